/*
 * Robolectric tests for three screens: Tracking, its summary screen ShowRecordMap, and
 * Splash_Records, each run for the user that TestData signs up. Time moves through
 * ShadowSystemClock, and the main looper runs in bounded steps. GPS fixes go through the shadow
 * LocationManager, and speech and music are read back from the TextToSpeech and MediaPlayer
 * shadows. startWorkout keeps its ActivityController in workout, so lifecycle calls in a test act
 * on the latest workout. Stored rows are checked through SqliteController.
 */
package com.pelteren.reebootTest;

import static com.pelteren.reebootTest.TestData.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelteren.library.SqliteController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A workout: tracking, its music, the summary map and the records splash. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SqliteController db = new SqliteController(app);
	private final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * Replaced by every startWorkout call, so lifecycle steps and clicks through it reach the most
	 * recent workout.
	 */
	private ActivityController<Tracking> workout;

	@Before
	public void user() {
		TestData.signUp();
		// Running target: 2 km in 10 minutes.
		db.UpdateUserDetails("u1", "Ann", "170", "60", "5/3/1990", "Female", null, null, null, "2", null, "10:00", null, null, null, null, null, null, "Running", 0);
		// Lets the shadow speech engine report US English as available when a screen asks for it.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Fixes differ only in latitude, so distances between them run north-south: 0.01 degree is
	 * about 1.11 km.
	 */
	private static Location fix(double lat, float speed) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(4.0);
		l.setSpeed(speed);
		return l;
	}

	/** Runs the main looper a bounded number of tasks: Tracking's timer reposts itself at once. */
	private static void step() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private static String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	private static void media(String path) {
		// MediaInfo(600000, 0) gives each file a 600 s duration and no preparation delay, so the
		// shadow player accepts the path and is prepared at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** Tracking on playlist 7 from a last fix at 52.0, 4.0, once the speech engine is ready. */
	private Tracking startWorkout() {
		return startWorkout("7", "TimeTrigger", fix(52.0, 0));
	}

	/** Tracking on a playlist (8 has no songs) with a trigger and a last fix (or none); workout drives it. */
	private Tracking startWorkout(String playlist, String trigger, Location last) {
		TestData.mediaStore();
		media("/music/a.mp3");
		media("/music/b.mp3");
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A null last fix leaves no start point, which is the case
		// withoutAKnownFixTheTrackStartsAtTheFirstOne covers.
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		workout = Robolectric.buildActivity(Tracking.class, new Intent().putExtra("playlistId", playlist)
				.putExtra("activityType", "Running").putExtra("trigger_settings_value", trigger)).setup();
		// Calls onInit by hand to report the speech engine ready; the first test checks that this
		// call starts tracking.
		workout.get().onInit(TextToSpeech.SUCCESS);
		return workout.get();
	}

	private static void tick(int seconds) {
		// The clock moves first so that the timer task run by step reads the new time; 65 s then
		// shows as 1:05.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		step();
	}

	@Test
	public void trackingStartsOnInitAndAddsEachFix() {
		Tracking tracking = startWorkout();
		assertEquals("Workout Started!", spoken());
		// Track id 1 is the first track in the fresh database, and its single row is the last
		// known fix, stored at start.
		assertEquals(1, db.getTrackByStartTrackID(1).size());
		assertTrue(db.getTrackByStartTrackID(1).get(0).get("result").startsWith("52.0#4.0#"));
		tick(65);
		assertEquals("1:05", text(tracking, R.id.timeValue));

		shadowOf(gps).simulateLocation(fix(52.01, 2.5f)); // 1.11 km on, 9 km/h
		step();
		assertEquals("1.11", text(tracking, R.id.txtdistance));
		// Pace is in minutes per km: 2.5 m/s is 9 km/h, and 60 / 9 = 6.67. With one fix, the
		// average pace equals it.
		assertEquals("6.67", text(tracking, R.id.speed));
		assertEquals("6.67", text(tracking, R.id.TrackingAvgPace));
		shadowOf(gps).simulateLocation(fix(52.02, 5f)); // 18 km/h
		step();
		assertEquals("2.23", text(tracking, R.id.txtdistance));
		assertEquals("3.33", text(tracking, R.id.speed));
		// At 5 m/s (18 km/h) the pace is 60 / 18 = 3.33. The average is the mean of the per-fix
		// paces: (6.67 + 3.33) / 2 = 5.00.
		assertEquals("5.00", text(tracking, R.id.TrackingAvgPace));
		// Each accepted fix adds a row after the start row: 1 + 2 = 3.
		assertEquals(3, db.getTrackByStartTrackID(1).size());
		assertTrue(db.getTrackByStartTrackID(1).get(2).get("result").startsWith("52.02#4.0#"));
	}

	@Test
	public void audioCueSpeaksTheProgressEveryFiveMinutes() {
		startWorkout();
		shadowOf(gps).simulateLocation(fix(52.01, 2.5f));
		step();
		// After 299 s the start speech is still the last one. The time trigger speaks at the 300th
		// second, with the distance and paces of the one fix.
		tick(299);
		assertEquals("Workout Started!", spoken());
		tick(1);
		assertEquals("So far You have ran 1.11 kilometers Your current pace is 6.67 and your average pace is 6.67", spoken());

		// With the distance trigger a fix that passes another 100 m speaks at once.
		click(workout.get(), R.id.stopandsend);
		// The first workout is stopped beforehand, so only this one reacts. The 1.11 km fix passes
		// the 100 m step at once, with no clock advance.
		startWorkout("7", "DistanceTrigger", fix(52.0, 0));
		shadowOf(gps).simulateLocation(fix(52.01, 2.5f));
		step();
		assertEquals("So far You have ran 1.11 kilometers Your current pace is 6.67 and your average pace is 6.67", spoken());
	}

	@Test
	public void withoutAKnownFixTheTrackStartsAtTheFirstOne() {
		Tracking tracking = startWorkout("7", "TimeTrigger", null);
		// With no last fix the screen warns by toast. The first simulated fix then becomes row 0
		// and the origin of the distance.
		assertEquals("Weak GPS Strength", ShadowToast.getTextOfLatestToast());
		shadowOf(gps).simulateLocation(fix(52.0, 0));
		step();
		shadowOf(gps).simulateLocation(fix(52.01, 2.5f));
		step();
		assertEquals("1.11", text(tracking, R.id.txtdistance));
		assertEquals(2, db.getTrackByStartTrackID(1).size());
		assertTrue(db.getTrackByStartTrackID(1).get(0).get("result").startsWith("52.0#4.0#"));
	}

	@Test
	public void pauseStopsTimerAndUpdatesAndPlayResumesThem() {
		Tracking tracking = startWorkout();
		tick(30);
		click(tracking, R.id.pausebtn);
		// The clock moves without running the looper, and a fix arrives while paused; neither the
		// time nor the track may change.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		shadowOf(gps).simulateLocation(fix(52.01, 2.5f));
		step();
		assertEquals("0:30", text(tracking, R.id.timeValue));
		assertEquals(1, db.getTrackByStartTrackID(1).size());

		click(tracking, R.id.playbtn);
		tick(10);
		// The 60 paused seconds are not counted: 30 + 10 gives 0:40.
		assertEquals("0:40", text(tracking, R.id.timeValue));
		shadowOf(gps).simulateLocation(fix(52.01, 2.5f));
		step();
		// Distance is again measured from 52.0, since the fix that came during the pause was not
		// stored.
		assertEquals("1.11", text(tracking, R.id.txtdistance));
	}

	private static int phoneListeners(Tracking tracking) {
		TelephonyManager phone = (TelephonyManager) tracking.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the shadow's private map phoneStateRegistrations by reflection; getField throws if
		// that field is absent.
		return ReflectionHelpers.<Map<?, ?>>getField(shadowOf(phone), "phoneStateRegistrations").size();
	}

	@Test
	public void leavingAndComingBackKeepsAPausedWorkoutAndItsMusic() {
		Tracking tracking = startWorkout();
		MediaPlayer mp = ReflectionHelpers.getField(tracking, "mp");
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's
		click(tracking, R.id.pauseMedia);
		// A full leave-and-return cycle with the music paused; playing must then still work on the
		// same player.
		workout.pause().stop().restart().start().resume();
		click(tracking, R.id.playMedia);
		assertTrue(mp.isPlaying());

		tick(30);
		click(tracking, R.id.pausebtn);
		// The workout is left while paused, with a minute passing on each side of the return. The
		// timer must stay at 0:30, the play button must show, and the phone listener must be
		// registered once.
		workout.pause().stop();
		tick(60);
		workout.restart().start().resume();
		tick(60);
		assertEquals("0:30", text(tracking, R.id.timeValue));
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.playbtn).getVisibility());
		assertEquals(1, phoneListeners(tracking));
		click(tracking, R.id.playbtn);
		tick(10);
		assertEquals("0:40", text(tracking, R.id.timeValue));
	}

	@Test
	public void stopOrDestroyStillsTheTimerAndDestroyDropsTheListeners() {
		Tracking stopped = startWorkout();
		tick(5);
		click(stopped, R.id.stopandsend);
		workout.pause().stop();
		tick(60);
		// Stopping stills the timer: a minute later it still reads 0:05.
		assertEquals("0:05", text(stopped, R.id.timeValue));
		workout.destroy(); // as the map screen's cleared task does

		Tracking tracking = startWorkout();
		tick(65);
		// Leaving through destroy without stopping also stills the timer, and it must unregister
		// the GPS and phone listeners.
		workout.pause().stop().destroy();
		tick(60);
		assertEquals("1:05", text(tracking, R.id.timeValue));
		// The cast requires the LocationManager shadow in use to be GpsStatusShadow.
		assertTrue(((GpsStatusShadow) shadowOf((LocationManager) tracking.getSystemService(Context.LOCATION_SERVICE))).gpsListeners.isEmpty());
		assertEquals(0, phoneListeners(tracking));
	}

	@Test
	public void stopOpensShowRecordMapWithTheRun() {
		Tracking tracking = startWorkout();
		tick(65);
		shadowOf(gps).simulateLocation(fix(52.01, 2.5f));
		step();
		click(tracking, R.id.stopandsend);
		// Stop passes the run to ShowRecordMap as string extras: the track id, the start point
		// from the last known fix, the clock text, the distance in km and the average pace.
		Intent shown = shadowOf(tracking).getNextStartedActivity();
		assertEquals(ShowRecordMap.class.getName(), shown.getComponent().getClassName());
		assertEquals("1", shown.getStringExtra("current_track_id_value"));
		assertEquals("52.0", shown.getStringExtra("startLatitude_value"));
		assertEquals("4.0", shown.getStringExtra("startLongitude_value"));
		assertEquals("1:05", shown.getStringExtra("duration"));
		assertEquals("1.11", shown.getStringExtra("distance"));
		// 6.67 is the pace of the one fix, taken at 9 km/h.
		assertEquals("6.67", shown.getStringExtra("avg_speed_value"));
		assertEquals("Running", shown.getStringExtra("activityType"));
	}

	@Test
	public void musicPlaysThePlaylistStepsTogglesAndPicks() {
		Tracking tracking = startWorkout();
		MediaPlayer mp = ReflectionHelpers.getField(tracking, "mp");
		assertTrue(mp.isPlaying());
		assertEquals(DataSource.toDataSource("/music/a.mp3"), shadowOf(mp).getDataSource());
		assertEquals("Song A", text(tracking, R.id.songTitle));
		click(tracking, R.id.playback); // wraps back to the last song
		assertEquals("Song B", text(tracking, R.id.songTitle));
		// The player's data source follows the title to the second file.
		assertEquals(DataSource.toDataSource("/music/b.mp3"), shadowOf(mp).getDataSource());
		click(tracking, R.id.playlist_next); // wraps on to the first song
		assertEquals("Song A", text(tracking, R.id.songTitle));
		assertTrue(mp.isPlaying());

		click(tracking, R.id.pauseMedia);
		assertFalse(mp.isPlaying());
		click(tracking, R.id.playMedia);
		assertTrue(mp.isPlaying());

		click(tracking, R.id.songTitle);
		Intent pick = shadowOf(tracking).getNextStartedActivityForResult().intent;
		assertEquals(Playlist.class.getName(), pick.getComponent().getClassName());
		assertEquals("7", pick.getStringExtra("playlistId"));
		// Returns the picker's answer with result code 100 and songIndex 1, the second member, so
		// Song B plays.
		shadowOf(tracking).receiveResult(pick, 100, new Intent().putExtra("songIndex", 1));
		assertEquals("Song B", text(tracking, R.id.songTitle));
		assertTrue(mp.isPlaying());


		click(tracking, R.id.stopandsend);
		// Playlist 8 has no member rows, so stepping either way must leave the prompt text instead
		// of a title.
		Tracking noSongs = startWorkout("8", "TimeTrigger", fix(52.0, 0));
		click(noSongs, R.id.playback);
		click(noSongs, R.id.playlist_next);
		assertEquals("Choose playlist", text(noSongs, R.id.songTitle));
	}

	@Test
	public void binauralBeatsPlayAndPause() {
		// Registers the android.resource URI of R.raw.binureal1, so the shadow player accepts the
		// beats track the button loads.
		media("android.resource://" + app.getPackageName() + "/" + R.raw.binureal1);
		Tracking tracking = Robolectric.buildActivity(Tracking.class, new Intent().putExtra("playlistId", "7")).setup().get();
		click(tracking, R.id.BinaSoundPlay);
		MediaPlayer beats = ReflectionHelpers.getField(tracking, "BinauralMedia");
		assertEquals(R.raw.binureal1, shadowOf(beats).getSourceResId());
		assertTrue(beats.isPlaying());
		click(tracking, R.id.BinaSoundPause);
		assertFalse(beats.isPlaying());
	}

	/** The summary of a run stored as track 1: 52.0 to 52.01 at 4.0. */
	private ShowRecordMap summary() {
		// GetTrackId is given the start point as lat#long, and the id it returns is used for both
		// detail rows. The extras copy what Tracking sends on stop.
		long track = db.GetTrackId("u1", "52.0#4.0");
		db.addUserTracksinDetail("u1", track, "52.0", "4.0", "0", "0", "0", "1");
		db.addUserTracksinDetail("u1", track, "52.01", "4.0", "2.50", "6.00", "0", "1");
		return Robolectric.buildActivity(ShowRecordMap.class, new Intent().putExtra("current_track_id_value", "" + track)
				.putExtra("startLatitude_value", "52.0").putExtra("startLongitude_value", "4.0").putExtra("duration", "6:07")
				.putExtra("distance", "2.50").putExtra("avg_speed_value", "6.00").putExtra("activityType", "Running")).setup().get();
	}

	@Test
	public void aSummaryWithoutTheRunsFiguresShowsZerosSpeaksAndSaves() {
		// Runs AsyncTask background work on the calling thread. The idle() call below then
		// delivers what it posts to the main looper, so the save is finished before the asserts
		// run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Only a track id of 0 is given, so each figure falls back to a default, as the 00:00 time
		// and 0 calories show.
		ShowRecordMap map = Robolectric.buildActivity(ShowRecordMap.class, new Intent().putExtra("current_track_id_value", "0")).setup().get();
		assertEquals("00:00", text(map, R.id.getTime));
		assertEquals("0", text(map, R.id.getCalaries));
		click(map, R.id.saveActivity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00.00", db.getUserDetailsTrackMasterDetailsbyId(1).get("distance"));
		assertEquals(Splash_Records.class, next(map));

		ShowRecordMap noPace = Robolectric.buildActivity(ShowRecordMap.class, new Intent().putExtra("current_track_id_value", "0")
				.putExtra("duration", "6:07").putExtra("distance", "2.50")).setup().get();
		// Speech needs only the duration and distance here: no avg_speed_value extra is given.
		shadowOf(noPace.ttobj).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Distance 2.5 kilometers, Time taken: 6 minutes and7 seconds ", shadowOf(noPace.ttobj).getLastSpokenText());
	}

	private static String at(LatLng point) {
		return point.latitude + "," + point.longitude;
	}

	@Test
	public void showRecordMapShowsDrawsAndSpeaksTheRun() {
		ShowRecordMap map = summary();
		assertEquals("6:07", text(map, R.id.getTime));
		assertEquals("2.50", text(map, R.id.getDist));
		assertEquals("6.00", text(map, R.id.getAVGPACE));
		assertEquals("153.87", text(map, R.id.getCalaries)); // 0.75 * 60 kg in lb * 2.5 km in miles
		GoogleMap google = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// The camera is centred on the start extras at zoom 17.
		assertEquals("52.0,4.0 17.0", at(google.camera.target) + " " + google.camera.zoom);
		assertEquals(1, google.markers.size());
		List<LatLng> points = google.polygons.get(0).getPoints();
		assertEquals(2, points.size());
		// The polygon holds the stored detail points in their stored order.
		assertEquals("52.0,4.0 52.01,4.0", at(points.get(0)) + " " + at(points.get(1)));

		shadowOf(map.ttobj).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Distance 2.5 kilometers, Time taken: 6 minutes and7 seconds ", shadowOf(map.ttobj).getLastSpokenText());
	}

	@Test
	public void saveStoresTheTrackAndCancelReturnsToTabPage() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShowRecordMap map = summary();
		((EditText) map.findViewById(R.id.noteEditTextId)).setText("easy run");
		click(map, R.id.saveActivity);
		shadowOf(Looper.getMainLooper()).idle();
		// The typed note and the distance extra land in the track master row with id 1.
		assertEquals("easy run", db.getUserDetailsTrackMasterDetailsbyId(1).get("user_notes"));
		assertEquals("2.50", db.getUserDetailsTrackMasterDetailsbyId(1).get("distance"));
		assertEquals(Splash_Records.class, next(map));
		assertTrue(map.isFinishing());

		ShowRecordMap other = summary();
		click(other, R.id.cancelActivity);
		assertEquals(TabPage.class, next(other));
		assertTrue(other.isFinishing());
	}

	@Test
	public void shareSignsInAndPostsTheNote() {
		ShowRecordMap map = summary();
		click(map, R.id.Shareicon);
		click(map, R.id.sharetxt);
		// Sharing with an empty note shows this alert.
		assertEquals("Please enter some text", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) map.findViewById(R.id.noteEditTextId)).setText("5k done");
		click(map, R.id.sharetxt);
		assertEquals("5k done", map.adapter.status);
		assertEquals("Message posted on twitter", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Records opened after saving a run of km and seconds, next to an earlier 4 km run of 15 minutes. */
	private Splash_Records records(String km, int seconds) {
		db.addUserTracksMaster("u1", 1, "4.00", "15:00", "0", "0", "0", "1", "Running", null, "", 900, 4f);
		// The current run gets master id 2, the track that GetAvgDistAndTimeExcludeCurrentTrack is
		// later asked to leave out.
		db.addUserTracksMaster("u1", 2, km, "", "0", "0", "0", "1", "Running", null, "", seconds, Float.parseFloat(km));
		Splash_Records records = Robolectric.buildActivity(Splash_Records.class, new Intent().putExtra("kmrun", km)
				.putExtra("avgrun", "6.00").putExtra("total_duration", seconds)).setup().get();
		// onInit is called directly so the screen speaks its result.
		records.onInit(TextToSpeech.SUCCESS);
		return records;
	}

	@Test
	public void splashRecordsPraisesABetterRunSpeaksAndOpensTabPage3() {
		// Average of the earlier run and the target: 3 km in 12:30.
		Splash_Records records = records("5.00", 1200);
		assertEquals("CONGRATS !", text(records, R.id.kmRecord));
		// The comparison is against 3 km in 750 s: 5 - 3 gives 2.0 km more, and 1200 - 750 gives
		// 450 s, shown as 7:30.
		assertEquals("YOU'VE REEBOOTED YOUR RUN BY 2.0 KMS IN 7:30 MINS:SECS ", text(records, R.id.avgRunRecord));
		assertEquals("YOU'VE Rebooted YOUR RUN BY 2.0 Kilometers IN 7 minutes and 30 seconds YOU'VE REEBOOTED YOUR RUN BY 2.0 KMS IN 7:30 MINS:SECS ", spoken());
		// Six seconds after setup nothing has started; the seventh second opens TabPage on tab 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(null, next(records));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent tab = shadowOf(records).getNextStartedActivity();
		assertEquals(TabPage.class.getName(), tab.getComponent().getClassName());
		assertEquals(3, tab.getIntExtra("current_tab", 0));
	}

	@Test
	public void splashRecordsPraisesAFirstRunWithNothingToCompare() {
		// Clears the distance and time targets, so there is no target and no earlier run to
		// compare with.
		db.UpdateUserDetails("u1", "Ann", "170", "60", "5/3/1990", "Female", null, null, null, null, null, null, null, null, null, null, null, null, "Running", 0);
		Intent run = new Intent().putExtra("kmrun", "5.00").putExtra("avgrun", "6.00").putExtra("total_duration", 1200);
		assertEquals("CONGRATS !", text(Robolectric.buildActivity(Splash_Records.class, run).setup().get(), R.id.kmRecord));
		db.addUserTracksMaster("u1", 1, "5.00", "20:00", "0", "0", "0", "1", "Running", null, "", 1200, 5f);
		Splash_Records first = Robolectric.buildActivity(Splash_Records.class, run).setup().get();
		// The only stored run is 5 km in 1200 s, so the gain is the whole run: 5.0 km in 20
		// minutes, with the seconds shown unpadded as 20:0.
		assertEquals("YOU'VE REEBOOTED YOUR RUN BY 5.0 KMS IN 20:0 MINS:SECS ", text(first, R.id.avgRunRecord));
	}

	@Test
	public void splashRecordsShowsTheShortfallOfAShorterRun() {
		Splash_Records records = records("1.00", 300);
		// Excluding track 2 leaves only the earlier run's 900 s.
		assertEquals("900", db.GetAvgDistAndTimeExcludeCurrentTrack("u1", "2").get("total_duration"));
		// The shortfall against 3 km in 750 s is 3 - 1 = 2.0 km and 750 - 300 = 450 s, shown as
		// 7:30.
		assertEquals("YOU'RE 2.0 KMS SHORTER IN 7:30 MINS:SECS SLOWER TODAY ", text(records, R.id.kmRecord));
		assertEquals("BETTER LUCK NEXT TIME !", text(records, R.id.avgRunRecord));
		assertEquals("YOU'RE 2.0 Kilometers SHORTER IN 7 minutes and 30 seconds SLOWER today BETTER LUCK NEXT TIME !", spoken());
	}
}
