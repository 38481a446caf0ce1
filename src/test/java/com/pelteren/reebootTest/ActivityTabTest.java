/*
 * Robolectric tests of the activity page (pager index 3) against a real SQLite database. Each test
 * starts from the signed-up user "u1" and stores tracks through the database class. It then checks
 * the page's totals, the saved-track list, the details screen with its map and delete, and the
 * upload to a local server. Some tests make AsyncTask work run inline, and each idles the main
 * looper so that posted results reach the views.
 */
package com.pelteren.reebootTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelteren.library.SqliteController;
import com.pelteren.server.SyncServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/** Tab4's weekly totals and track list, a saved track's details, and the sync. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTabTest {
	private SqliteController db;

	@Before
	public void setUp() {
		TestData.signUp();
		db = new SqliteController(RuntimeEnvironment.getApplication());
	}

	private void saveTrack(long start_track, String distance, String speed, String calories) {
		// Every track gets the same time, notes and duration of 600; the last argument repeats the
		// distance as a float.
		db.addUserTracksMaster("u1", start_track, distance, "10:00", "1.00", speed, calories, "1", "Running", "OutDoor", "Nice run", 600, Float.parseFloat(distance));
	}

	private static String text(TabPage page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static TabPage activityTab() {
		// current_tab 3 opens the pager on the activity page, and setup runs the full create,
		// start and resume cycle.
		return Robolectric.buildActivity(TabPage.class, new Intent().putExtra("current_tab", 3)).setup().get();
	}

	@Test
	public void totalsSplitThisWeekFromLastWeek() {
		saveTrack(1, "2.0", "5.0", "100");
		saveTrack(2, "3.0", "7.0", "300");
		// Moving track 2's date ten days back makes the page count it under last week, while track
		// 1 keeps today's date and counts as this week.
		db.getWritableDatabase().execSQL("UPDATE track_master_details SET track_date = DATETIME('now', '-10 days') WHERE start_track = ?", new Object[] {2});
		TabPage page = activityTab();

		// Runs are counted (1 + 1 = 2) and distance is summed (2.0 + 3.0 = 5.00), while speed and
		// calories are averaged: (5 + 7) / 2 = 6.00 and (100 + 300) / 2 = 200.00.
		assertEquals("2", text(page, R.id.avgRunRecord));
		assertEquals("1", text(page, R.id.avgRunRecord_current_week_txt));
		assertEquals("1", text(page, R.id.avgRunRecord_last_week_txt));
		assertEquals("5.00", text(page, R.id.avgDistance));
		assertEquals("2.00", text(page, R.id.avgDistance_current_week_txt));
		assertEquals("3.00", text(page, R.id.avgDistance_last_week_txt));
		assertEquals("6.00", text(page, R.id.avgSpeed));
		assertEquals("5.00", text(page, R.id.avgSpeed_current_week_txt));
		assertEquals("7.00", text(page, R.id.avgSpeed_last_week_txt));
		assertEquals("200.00", text(page, R.id.avgCalories));
		assertEquals("100.00", text(page, R.id.avgCalories_current_week_txt));
		assertEquals("300.00", text(page, R.id.avgCalories_last_week_txt));
		HashMap<String, String> totals = db.GetUserActivityDetailsMaster("u1");
		// Durations are summed as floats, 600 + 600 = 1200.0, and are read from the database class
		// rather than from the page.
		assertEquals("1200.0", totals.get("duration"));
		assertEquals("600.0", totals.get("duration_current_week"));
		assertEquals("600.0", totals.get("duration_last_week"));
	}

	@Test
	public void totalsShowZeroForAnAverageThatIsNoNumber() {
		// A speed stored as "NaN" makes the average not a number; the page shows 0.00 for it,
		// while the same track's calories still display.
		saveTrack(1, "2.0", "NaN", "100");
		TabPage page = activityTab();
		assertEquals("0.00", text(page, R.id.avgSpeed));
		assertEquals("100.00", text(page, R.id.avgCalories_current_week_txt));
	}

	@Test
	public void anUpgradeRecreatesEveryTable() {
		saveTrack(1, "2.0", "5.0", "100");
		// A version change from 1 to 2 drops the stored track, so none remain for "u1".
		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		assertEquals(0, db.GetTrackDetails("u1").size());
	}

	@Test
	public void theListShowsASavedTrackAndOpensIt() {
		saveTrack(1, "2.0", "5.0", "100");
		TabPage page = activityTab();
		page.findViewById(R.id.actbtntab2).performClick();
		ListView list = (ListView) page.findViewById(R.id.showtracklist);

		SimpleDateFormat today = new SimpleDateFormat("dd-MM-yyyy");
		today.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(today.format(new Date()), ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("start_date"));
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(page).getNextStartedActivity();
		assertEquals(MyTracksRecordSplash.class.getName(), opened.getComponent().getClassName());
		// The tapped row opens the details screen with its track id as a string extra.
		assertEquals("1", opened.getStringExtra("track_id"));
	}

	@Test
	public void detailsShowTheTrackDrawnFromItsStartTrackAndDelete() {
		// AsyncTask work runs inline on the calling thread, so the details load without a separate
		// thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Two track ids are fetched for two "#"-joined keys; the first gets one stray point and
		// the second a route of two points.
		long cancelled = db.GetTrackId("u1", "1#1");
		long saved = db.GetTrackId("u1", "2#2");
		db.addUserTracksinDetail("u1", cancelled, "1.0", "1.0", "0", "0", "0", "1");
		db.addUserTracksinDetail("u1", saved, "51.5", "-0.1", "0", "0", "0", "1");
		db.addUserTracksinDetail("u1", saved, "51.6", "-0.2", "1.2", "6.0", "0", "1");
		saveTrack(saved, "1.2", "6.0", "80");
		// Opening the one saved track must draw only the points stored under its start track: two
		// of them, ending at latitude 51.6, and not the other id's single point.
		MyTracksRecordSplash details = Robolectric.buildActivity(MyTracksRecordSplash.class, new Intent().putExtra("track_id", "1")).setup().get();

		assertEquals("10:00", ((TextView) details.findViewById(R.id.MygetTime)).getText().toString());
		assertEquals("1.2", ((TextView) details.findViewById(R.id.MygetDist)).getText().toString());
		assertEquals("Nice run", ((TextView) details.findViewById(R.id.Mynotes)).getText().toString());
		List<LatLng> points = ((MapFragment) details.getFragmentManager().findFragmentById(R.id.map2)).getMap().polygons.get(0).getPoints();
		assertEquals(2, points.size());
		assertEquals(51.6, points.get(1).latitude, 0);

		details.findViewById(R.id.deleteActivity).performClick();
		// Delete asks first; the positive button confirms, and idling the looper lets the deletion
		// and the return to page 3 run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.GetTrackDetails("u1").size());
		Intent opened = shadowOf(details).getNextStartedActivity();
		assertEquals(TabPage.class.getName(), opened.getComponent().getClassName());
		assertEquals(3, opened.getIntExtra("current_tab", 0));
	}

	@Test
	public void syncPostsTheStoredTracks() throws Exception {
		saveTrack(1, "2.0", "5.0", "100");
		saveTrack(2, "3.0", "6.0", "200");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connectivity service reports a connected Wi-Fi network, so the page sees a network
		// when sync is pressed.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ServerSocket server = SyncServer.start(0);
		String[] keys = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
		String[] old = new String[3];
		// Plain HTTP requests in this JVM go through localhost on the test server's port. An empty
		// nonProxyHosts stops localhost from being bypassed, which Java's default list would
		// otherwise do.
		String[] proxy = {"localhost", String.valueOf(server.getLocalPort()), ""};
		for (int i = 0; i < 3; i++) {
			// The old values are kept so that the finally block can restore or clear them for
			// other tests.
			old[i] = System.getProperty(keys[i]);
			System.setProperty(keys[i], proxy[i]);
		}
		try {
			TabPage page = activityTab();
			page.findViewById(R.id.syncbutton).performClick();
			// Polls up to 100 times at 100 ms, about 10 seconds, idling the main looper each time
			// so that results posted by the sync run. It stops once two tracks have arrived.
			for (int i = 0; i < 100 && SyncServer.tracks.size() < 2; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			server.close();
			for (int i = 0; i < 3; i++) {
				if (old[i] == null) {
					System.clearProperty(keys[i]);
				} else {
					System.setProperty(keys[i], old[i]);
				}
			}
		}
		assertEquals(2, SyncServer.tracks.size());
		// Tracks arrive in the order they were saved, with their stored fields and the user id.
		assertEquals("1", SyncServer.tracks.get(0).get("track_id"));
		assertEquals("2.0", SyncServer.tracks.get(0).get("distance"));
		assertEquals("Nice run", SyncServer.tracks.get(0).get("user_notes"));
		assertEquals("u1", SyncServer.tracks.get(0).get("user_id"));
		assertEquals("3.0", SyncServer.tracks.get(1).get("distance"));
	}
}
