/*
 * Shows how a finished run compares with the user's average over earlier runs, speaks the result,
 * then moves on to the tab page. onCreate reads the run's distance, speed and duration in seconds
 * from the intent extras. It then loads stored totals and history from SqliteController for the
 * user id kept in preferences, averages them, and stores the chosen messages in the display_msg
 * fields. onInit, the TextToSpeech callback, speaks two of those messages and then opens TabPage
 * after a delay. onDestroy stops and releases the speech engine.
 */
package com.pelteren.reebootTest;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import com.pelteren.library.SqliteController;

import java.util.HashMap;
import java.util.Locale;

public class Splash_Records extends Activity implements TextToSpeech.OnInitListener {

	String val1, val2, text1, text2;
	TextView firstText, SecText;
	String display_msg1, display_msg2, display_msg3;
	/**
	 * Created in onCreate with this activity as its listener, used in onInit and released in
	 * onDestroy.
	 */
	private TextToSpeech ttobj;

	private SharedPreferences mPreferences;
	Bundle extras;
	String kmRun, sectomint, finaldata, recordDistance, last_track_id;
	int total_time_duration;

	float avgSpeed;
	int time_difference;
	float dist_difference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash__records);

		// Configure the action bar
		ActionBar actionBar = getActionBar();

		// Hides the home icon and title so only the custom drawable background shows.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		Drawable d = getResources()
				.getDrawable(R.drawable.actionbar_background);
		getActionBar().setBackgroundDrawable(d);

		try {
			ttobj = new TextToSpeech(getApplicationContext(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		extras = getIntent().getExtras();

		firstText = (TextView) findViewById(R.id.kmRecord);
		SecText = (TextView) findViewById(R.id.avgRunRecord);

		// Kept as a string here and parsed to a float further down for the comparison.
		kmRun = extras.getString("kmrun");

		avgSpeed = extras.getFloat("avgrun");

		// Duration of the current run in seconds, matched against the averaged seconds below.
		total_time_duration = extras.getInt("total_duration");

		/* On Screen AVG Messages */

		SqliteController controller = new SqliteController(this);

		// user_id is null when no user is stored, and the stored-details lookup is skipped.
		mPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);

		String user_id = mPreferences.getString("user_id", null);
		if (user_id != null) {

			HashMap<String, String> getDetails = controller
					.GetAvgDistAndTime(user_id);
			Log.d("User Details : ", getDetails.toString());
			if (getDetails.size() != 0) {

				recordDistance = getDetails.get("total_distance");
				sectomint = getDetails.get("total_duration");

				// Total stored duration is turned from seconds into minutes, e.g. 150 becomes 2.5; with
				// no stored run it stays null.
				if (sectomint != null)
					finaldata = String.valueOf(Float.parseFloat(sectomint) / 60);

			}
		}

		// kmRun
		float run_distance = Float.parseFloat(kmRun);
		// recordDistance stays null when there is no user or no stored details, and counts as 0.
		float stored_distance = recordDistance == null ? 0 : Float.parseFloat(recordDistance);

		float avg_db_dist;
		float avg_hist_dist;
		float avg_disp_dist = 0;
		int avg_db_time_intval;
		int avg_disp_time_int = 0;
		int avg_hist_time_int;

		/*
		 * Averages the stored runs and the history values, so the current run
		 * can be compared against the user's average
		 */

		try {
			// Runs inside a try so a parse failure anywhere leaves both display averages at their
			// initial 0, since they are only assigned together at the end.
			HashMap<String, String> getMusicPlayist = controller
					.getMusicPlayerandAvgDetails(user_id);

			// With no history row the averages stay 0, so any run of positive duration takes the
			// success branch below.
			if (getMusicPlayist.size() != 0) {

				HashMap<String, String> getDbDetails = controller
						.GetAvgDistAndTime(user_id);

				int total_db_tracks = 0;
				if (getDbDetails.size() != 0) {
					if (getDbDetails.get("total_distance") != null
							&& !getDbDetails.get("total_distance").trim().isEmpty()) {
						avg_db_dist = Float.parseFloat(getDbDetails
								.get("total_distance"));
						// The current run is taken off the stored total, matching ctr being
						// reduced by one below, so only earlier runs are averaged.
						avg_db_dist = avg_db_dist - run_distance;
					} else {
						avg_db_dist = 0;
					}

					if (getDbDetails.get("total_duration") != null
							&& !getDbDetails.get("total_duration").trim().isEmpty()) {
						avg_db_time_intval = Integer.parseInt(getDbDetails
								.get("total_duration"));
						avg_db_time_intval = avg_db_time_intval
								- total_time_duration;
					} else {
						avg_db_time_intval = 0;
					}

					if (getDbDetails.get("ctr") != null
							&& !getDbDetails.get("ctr").trim().isEmpty()) {
						// Stored run count minus the current run; e.g. ctr 3 gives 2 earlier runs.
						total_db_tracks = Integer.parseInt(getDbDetails
								.get("ctr")) - 1;
					} else {
						total_db_tracks = 0;
					}

				} else {
					avg_db_dist = 0;
					avg_db_time_intval = 0;
					total_db_tracks = 0;
				}

				if (getMusicPlayist.get("HistRunning") != null
						&& !getMusicPlayist.get("HistRunning").trim().isEmpty()) {

					avg_hist_dist = Float.parseFloat(getMusicPlayist
							.get("HistRunning"));
				} else {
					avg_hist_dist = 0;
				}

				if (getMusicPlayist.get("HistRunningTime") != null
						&& !getMusicPlayist.get("HistRunningTime").trim().isEmpty()) {

					String hist_time = getMusicPlayist.get("HistRunningTime");

					// Accepts "minutes:seconds" or whole minutes and yields seconds; "12:30" gives
					// 12*60+30 = 750, and "12" gives 720.
					if (hist_time.contains(":")) {
						String[] hist_time_parts = hist_time.split(":");
						Log.e("Hist duration ", hist_time_parts.toString());
						avg_hist_time_int = ((Integer.parseInt(hist_time_parts[0])) * 60)
								+ (Integer.parseInt(hist_time_parts[1].trim()));

					} else {
						avg_hist_time_int = Integer.parseInt(hist_time) * 60;
					}

					Log.e("History Values : ", "Timing : " + avg_hist_time_int);

				} else {
					avg_hist_time_int = 0;
				}

				// History counts as one more run only when both its distance and its time are
				// non-zero.
				if (avg_hist_dist == 0 || avg_hist_time_int == 0) {
					// Do nothing
				} else {
					total_db_tracks = total_db_tracks + 1;
				}

				// Divides by the number of stored runs other than the current one, plus one when
				// history holds both a distance and a time. With no stored runs and no usable
				// history there is nothing to average, and both averages stay 0.
				if (total_db_tracks != 0) {
					// Example: stored total 15 km with a 5 km current run and ctr 3 gives 10 km
					// over 2 runs; history of 8 km and 750 s makes 3 runs, so the average is
					// (8+10)/3 = 6 km.
					avg_disp_dist = (avg_hist_dist + avg_db_dist) / total_db_tracks;
					avg_disp_time_int = (avg_db_time_intval + avg_hist_time_int)
							/ total_db_tracks;
				}

			} else {
				avg_disp_dist = 0;
				avg_disp_time_int = 0;

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		int success_msg = 0;

		// Success needs a distance at least the average and a duration strictly longer than the
		// average time.
		if (run_distance >= avg_disp_dist
				&& total_time_duration > avg_disp_time_int) { // Positive

			// Message
			success_msg = 1;
			dist_difference = run_distance - avg_disp_dist;
			time_difference = total_time_duration - avg_disp_time_int;

		} else {
			// Differences are taken average minus current, so a run falling short on both counts
			// reads as positive amounts.
			dist_difference = avg_disp_dist - run_distance;
			time_difference = avg_disp_time_int - total_time_duration;
			success_msg = 0;
		}

		// breaking duration into minutes and seconds
		int minutes = (time_difference % 3600) / 60;
		// Seconds are not zero-padded, so 750 shows as "12:30" but 65 shows as "1:5".
		int seconds = time_difference % 60;
		String Final_timing_display = String.valueOf(minutes) + ":"
				+ String.valueOf(seconds);

		String success_msg_txt = "CONGRATS !";
		String success_msg_txt2 = "YOU'VE REEBOOTED YOUR RUN BY "
				+ dist_difference + " KMS IN " + Final_timing_display
				+ " MINS:SECS ";
		String success_msg_txt3 = "YOU'VE Rebooted YOUR RUN BY "
				+ dist_difference + " Kilometers IN " + String.valueOf(minutes)
				+ " minutes and " + String.valueOf(seconds) + " seconds ";

		String tryagain_msg_txt = "YOU'RE " + dist_difference
				+ " KMS SHORTER IN " + Final_timing_display
				+ " MINS:SECS SLOWER TODAY ";
		String tryagain_msg_txt3 = "YOU'RE " + dist_difference
				+ " Kilometers SHORTER IN " + String.valueOf(minutes)
				+ " minutes and " + String.valueOf(seconds)
				+ " seconds SLOWER today ";

		String tryagain_msg_txt2 = "BETTER LUCK NEXT TIME !";

		/* Final Assignment */

		if (success_msg == 1) {
			// The first two messages go on screen; the third, written out in words, is only
			// spoken.
			display_msg1 = success_msg_txt;
			display_msg2 = success_msg_txt2;
			display_msg3 = success_msg_txt3;
		} else {
			display_msg1 = tryagain_msg_txt;
			display_msg2 = tryagain_msg_txt2;
			display_msg3 = tryagain_msg_txt3;
		}

		firstText.setText(display_msg1);
		SecText.setText(display_msg2);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash__records, menu);
		return true;
	}

	@Override
	public void onInit(int status) {

		// Speech and the later navigation happen only when the engine started and the US locale is
		// usable; otherwise the error is logged and the activity stays on screen.
		if (status == TextToSpeech.SUCCESS) {

			int result = ttobj.setLanguage(Locale.US);
			float pitch_rate = 0.8f;
			float speechRate = 1f;
			ttobj.setPitch(pitch_rate);
			ttobj.setSpeechRate(speechRate);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			} else {

				// Spoken text is the worded message followed by the second on-screen line.
				String speechtext = "" + display_msg3 + display_msg2;

				ttobj.speak(speechtext, TextToSpeech.QUEUE_FLUSH, null);

				// Waits 7000 ms, about 7 seconds, on the main thread before leaving, so the spoken
				// result can play.
				new Handler().postDelayed(new Runnable() {

					// Opens the tab page once the spoken message has had time to play

					@Override
					public void run() {
						try {
							Intent i = new Intent(Splash_Records.this,
									TabPage.class);

							// Tab index 3 is passed so TabPage opens on that tab.
							i.putExtra("current_tab", 3);

							startActivity(i);
							// Finishing removes this screen from the back stack so it is not
							// returned to.
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 7000);

			}

		} else {
			Log.e("TTS", "Initilization Failed!");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes a first back press to onBackPressed, which does nothing, before the default key
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onBackPressed() {
		// Back navigation is ignored on this screen
		return;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {

			// Stops any speech still in progress before shutdown frees the engine; the catch also
			// covers ttobj being null if its construction failed.
			if (ttobj.isSpeaking()) {
				ttobj.stop();
			}
			ttobj.shutdown();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
