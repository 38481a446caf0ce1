/*
 * Robolectric tests of the profile page (pager index 1) and the workout-start page (index 2) of
 * TabPage. They run against a real SQLite database holding user "u1" and, where needed, a
 * media-store provider with three playlists. A profile is seeded through target, which writes the
 * audio trigger, target distance and time, and the chosen playlist with its position. The pages
 * are then opened, and their views, dialogs, GPS listeners and started activities are checked.
 * Dialogs are driven by hand: confirm clicks the latest dialog's positive button and idles the
 * main looper.
 */
package com.pelteren.reebootTest;

import static com.pelteren.reebootTest.TestData.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelteren.library.SqliteController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Tab2 (profile and settings) and Tab3 (start a workout) of the tab page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SqliteController db = new SqliteController(app);

	/** The device's media store: playlists 7 "Running", 9 "Walking" and 8 with an empty name. */
	public static class Playlists extends TestData.MediaStoreProvider {
		/**
		 * An in-memory SQLite table holds the playlists; query passes the caller's projection,
		 * selection and order straight through.
		 */
		private final SQLiteDatabase store = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			store.execSQL("CREATE TABLE p(_id INTEGER PRIMARY KEY, name TEXT)");
			// One name is empty; the tests expect the spinner to list only the two named
			// playlists, with "Running" first.
			store.execSQL("INSERT INTO p VALUES(9, 'Walking'), (8, ''), (7, 'Running')");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return store.query("p", projection, selection, args, null, null, order);
		}
	}

	@Before
	public void signUp() {
		// Spinners tell their listener of a new selection at layout, as on a device.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		TestData.signUp();
	}

	@After
	public void restore() {
		// Cleared after each test so that the setting does not carry into other tests in the same
		// JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * Writes the target km, the time, the audio trigger, the playlist name and its spinner
	 * position for "u1", with fixed profile values and null for the rest.
	 */
	private void target(String km, String time, String trigger, String playlist, int pos) {
		db.UpdateUserDetails("u1", "Ann", "170", "60", "5/3/1990", "Female", null, null, trigger, km, null, time,
				null, null, null, null, null, null, playlist, pos);
	}

	private static TabPage open(int page) {
		return Robolectric.buildActivity(TabPage.class, new Intent().putExtra("current_tab", page)).setup().get();
	}

	/**
	 * Returns the first fragment of the given type in the activity's fragment manager, and fails
	 * the test when there is none.
	 */
	private static <T extends Fragment> T fragment(TabPage page, Class<T> type) {
		for (Fragment f : page.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type);
	}

	private static String text(TabPage page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static boolean checked(TabPage page, int id) {
		return ((CompoundButton) page.findViewById(id)).isChecked();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button posted before the test checks
		// its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	@Test
	public void tab2LoadsTheStoredProfile() {
		Robolectric.setupContentProvider(Playlists.class, "media");
		// The stored playlist "Walking" at position 1 must come back selected, even though
		// "Running" is listed first at position 0.
		target("5", "30", "DistanceTrigger", "Walking", 1);
		TabPage page = open(1);
		assertEquals("Ann", text(page, R.id.shName));
		assertEquals("60", text(page, R.id.shWeight));
		assertEquals("170", text(page, R.id.shHeight));
		// The stored date 5/3/1990 is shown padded as 05/03/1990.
		assertEquals("05/03/1990", text(page, R.id.regDOBSET));
		assertTrue(checked(page, R.id.radio_femaleSET));
		assertFalse(checked(page, R.id.radio_maleSET));
		assertTrue(checked(page, R.id.distrigger));
		assertEquals("5", text(page, R.id.HistNumberofRunKM));
		assertEquals("30", text(page, R.id.RUNHistAVGTime));
		Spinner playlists = (Spinner) page.findViewById(R.id.settingShowPlaylistID);
		assertEquals(2, playlists.getCount());
		assertEquals("Running", playlists.getItemAtPosition(0));
		assertEquals("Walking", playlists.getSelectedItem());
	}

	@Test
	public void tab2SaysPlaylistNotFoundWithoutPlaylists() {
		Spinner playlists = (Spinner) open(1).findViewById(R.id.settingShowPlaylistID);
		// Without the media-store provider there are no playlists, so a single placeholder entry
		// is shown.
		assertEquals(1, playlists.getCount());
		assertEquals("Playlist Not Found", playlists.getSelectedItem());
	}

	@Test
	public void dateOfBirthKeepsItsFormWhileTyping() {
		EditText dob = (EditText) open(1).findViewById(R.id.regDOBSET);
		dob.setText("");
		for (char digit : "120".toCharArray()) {
			// Digits are inserted one at a time at the cursor, as typing would do, so the date
			// field reformats after each one.
			dob.getText().insert(dob.getSelectionStart(), String.valueOf(digit));
		}
		// After "120", the mask shows day 12, a first month digit 0, and the placeholders M and
		// YYYY for the rest.
		assertEquals("12/0M/YYYY", dob.getText().toString());
		for (char digit : "31985".toCharArray()) {
			dob.getText().insert(dob.getSelectionStart(), String.valueOf(digit));
		}
		assertEquals("12/03/1985", dob.getText().toString());
	}

	@Test
	public void audioCueInfoOpensItsDialog() {
		open(1).findViewById(R.id.audio_info).performClick();
		assertTrue(dialog().isShowing());
		assertEquals("Audo Cues Info", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void updateNeedsATargetThenStoresTheProfileAndMovesToPage2() {
		// AsyncTask work runs inline, so the update finishes within the click and idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TabPage page = open(1);
		final List<String> shown = new ArrayList<String>();
		((TextView) page.findViewById(R.id.update_error)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		((EditText) page.findViewById(R.id.shName)).setText("Anna");
		// No target time or trigger has been set yet, so the update is refused with a warning and
		// the stored name stays unchanged.
		page.findViewById(R.id.btnUpdateSelf).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Warning", shadowOf(dialog()).getTitle().toString());
		assertEquals("Ann", db.getUserDetails("u1").get("fname"));

		((EditText) page.findViewById(R.id.RUNHistAVGTime)).setText("45");
		((CompoundButton) page.findViewById(R.id.timetrigger)).setChecked(true);
		// With a time and the time trigger set, the update stores the new name, time and trigger,
		// keeps the date in padded form and moves the pager to page 2.
		page.findViewById(R.id.btnUpdateSelf).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Anna", db.getUserDetails("u1").get("fname"));
		assertEquals("45", db.getUserDetails("u1").get("HistRunningTime"));
		assertEquals("TimeTrigger", db.getUserDetails("u1").get("audiosettingradiotext"));
		assertEquals("05/03/1990", db.getUserDetails("u1").get("dob"));
		assertTrue(shown.contains("Successfully Updated"));
		assertEquals(2, page.getPager().getCurrentItem());
	}

	@Test
	public void logoutConfirmClearsTheUserAndOpensLogin() throws Exception {
		TabPage page = open(1);
		page.findViewById(R.id.logoutbtn).performClick();
		confirm();
		assertNull(app.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("user_id", null));
		assertEquals(Login.class, next(page));
	}

	@Test
	public void tab3AveragesTheTargetWithTheSavedTracks() {
		// The tracks add 5 and 3 km with durations of 5000 and 5425 s, which the page averages
		// together with the target.
		target("4.5", "12:30", null, "Running", 0);
		db.addUserTracksMaster("u1", 1, "5", "", "", "", "", "1", "Running", "Road", "", 5000, 5f);
		db.addUserTracksMaster("u1", 2, "3", "", "", "", "", "1", "Running", "Road", "", 5425, 3f);
		TabPage page = open(2);
		// (4.5 + 5 + 3) / 3 = 4.1667, shown as 4.17.
		assertEquals("4.17", text(page, R.id.AvgDistanceTillNow));
		// (12:30 as 750 s + 5000 s + 5425 s) / 3 = 3725 s
		assertEquals("01:02:05", text(page, R.id.AvgtimeTillNow));

		// A target of a distance alone averages the distance, the time counting as 0.
		target("4", "", null, "Running", 0);
		page = open(2);
		assertEquals("4.00", text(page, R.id.AvgDistanceTillNow));
		// (0 + 5000 + 5425) / 3 = 3475 s, which is 57 min 55 s.
		assertEquals("00:57:55", text(page, R.id.AvgtimeTillNow));
	}

	@Test
	public void aStoredPlaylistThatIsGoneFallsBackToTheShownOne() {
		Robolectric.setupContentProvider(Playlists.class, "media");
		// The stored name "Deleted" and position 5 match nothing in the provider, so the start
		// uses the playlist the spinner shows, id 7.
		target("4", "30", null, "Deleted", 5);
		TabPage page = open(2);
		page.findViewById(R.id.btnGo).performClick();
		confirm();
		assertEquals("7", shadowOf(page).getNextStartedActivity().getStringExtra("playlistId"));
	}

	@Test
	public void tab3ListensToTheGpsOnlyWhileResumed() {
		ActivityController<TabPage> controller = Robolectric.buildActivity(TabPage.class, new Intent().putExtra("current_tab", 2)).setup();
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// There is one GPS listener while resumed and none after pause; resuming again after
		// another pause registers exactly one, not a duplicate.
		assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		controller.pause();
		assertEquals(0, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		controller.resume().pause().resume();
		assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void startWithoutATargetWarnsAndMovesToPage1() {
		TabPage page = open(2);
		page.findViewById(R.id.btnGo).performClick();
		assertEquals("Warning", shadowOf(dialog()).getTitle().toString());
		// Without a target, the page warns and moves the pager to the profile page, index 1.
		assertEquals(1, page.getPager().getCurrentItem());
	}

	@Test
	public void startAsksOnAWeakSignalAndNeedsTheGps() throws Exception {
		Robolectric.setupContentProvider(Playlists.class, "media");
		target("4", "30", "DistanceTrigger", "Walking", 1);
		TabPage page = open(2);
		page.findViewById(R.id.btnGo).performClick();
		// With no fix simulated, the signal counts as weak, and the start waits for the user to
		// confirm.
		assertEquals("Your GPS strength is WEAK ,Do you want to continue ?", message());
		assertNull(next(page));
		confirm();
		Intent tracking = shadowOf(page).getNextStartedActivity();
		assertEquals(Tracking.class.getName(), tracking.getComponent().getClassName());
		// The chosen playlist's id, the trigger, and the activity and location types go to
		// Tracking as extras.
		assertEquals("9", tracking.getStringExtra("playlistId"));
		assertEquals("DistanceTrigger", tracking.getStringExtra("trigger_settings_value"));
		assertTrue(tracking.hasExtra("activityType") && tracking.hasExtra("locationtype"));

		// With the GPS provider disabled, the start is refused with a message and no activity
		// opens.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		page.findViewById(R.id.btnGo).performClick();
		assertEquals("GPS is not enabled. Please enabled GPS for best accuracy.", message());
		assertNull(next(page));
	}

	@Test
	public void gpsFixesSetTheSignalAndAGoodOneStartsWithoutAsking() throws Exception {
		target("4", "30", null, "Running", 0);
		TabPage page = open(2);
		Tab3 tab3 = fragment(page, Tab3.class);
		ImageView icon = (ImageView) page.findViewById(R.id.receptionIcon);
		// Accuracies of 80, 50, 30 and 20 m step the icon and GpsStatus through four levels, one
		// per fix.
		int[] meters = {80, 50, 30, 20};
		int[] icons = {R.drawable.gps_empty_new, R.drawable.gps_fill_first_new, R.drawable.gps_fill_second_new, R.drawable.gps_fill_third_new};
		String[] status = {"WEAK", "OK", "GOOD", "EXCELLENT"};
		for (int i = 0; i < meters.length; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setAccuracy(meters[i]);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(status[i], tab3.GpsStatus);
		}
		page.findViewById(R.id.btnGo).performClick();
		// After an EXCELLENT fix, no dialog appears at all and Tracking starts directly.
		assertNull(dialog());
		assertEquals(Tracking.class, next(page));
	}
}
