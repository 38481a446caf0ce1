/*
 * Fragment for one tab that prepares a workout. It lists the device's named audio playlists in a
 * spinner. It reads the saved playlist position, trigger setting and history figures for the user
 * id kept in the "CurrentUser" preferences, and shows an average distance and an average time. The
 * Go button refuses to start while those averages are blank or zero, checks that the GPS provider
 * is on, and then launches Tracking with the chosen playlist id and trigger setting as extras.
 * While the fragment is resumed, a GPSModel sends fixes back through receiveLocation, which grades
 * each fix, swaps the reception icon and updates the GpsStatus that the Go button reads.
 */
package com.pelteren.reebootTest;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelteren.library.SqliteController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passed to GPSModel as its LocationReceiver, so location callbacks arrive on this fragment and
 * update its fields.
 */
public class Tab3 extends Fragment implements LocationReceiver {

	TextView AVgTimeText;
	Spinner  ActivityType;
	String 	 ActivityTypeText;

	Spinner  LocationType;
	String 	 LocationTypeText;

	Intent 	 newAct;

	private static final String 	TAG = "MusicUtils";
	private String 				user_id;
	/**
	 * Accuracy bounds in metres for grading a fix. getGPSReception tests them from smallest up, so
	 * each grade covers the range just above the previous bound.
	 */
	private static final int MAX_METERS_GOOD = 20;
	private static final int MAX_METERS_OK = 40;
	private static final int MAX_METERS_WEAK = 60;
	private static final int MAX_METERS_BAD = 100;
	private LocationManager manager = null;
	private GPSModel gpsModel = null;
	private LocationReceiver receiver;
	private SharedPreferences mPreferences;
	private SqliteController controller;
	/**
	 * Static, so this spinner reference is shared by all instances of the class and replaced each
	 * time a view is created.
	 */
	static Spinner playlistspiner;
	TextView playlistspinertext,Avgtime,AvgDist;
	String playlistname,Playlistname_db,MusicPlaylistitem ;
	/**
	 * Saved spinner index for the user's playlist. It stays 0 until a stored playlist_pos is
	 * parsed.
	 */
	int playlist_db_position = 0; 
	/**
	 * Set by the spinner listener from MediaStore and sent to Tracking as a string. It stays 0 if
	 * the listener never runs, and becomes -1 if no playlist has the selected name.
	 */
	long playlistId,playlistIds ;
	String sectomint,total_dist;
	/**
	 * Starts as WEAK, so pressing Go before any fix arrives asks for confirmation. toImageResource
	 * overwrites it on every fix.
	 */
	String GpsStatus = "WEAK";

	private  ArrayList<HashMap<String, String>> listPlaylists = new ArrayList<HashMap<String, String>>();
	String playlist_settings_value,trigger_settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab3, container, false);

		controller = new SqliteController(getActivity());


		manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		playlistspiner =(Spinner)view.findViewById(R.id.MusicPlaylistspinner);
		AvgDist = (TextView)view.findViewById(R.id.AvgDistanceTillNow);
		Avgtime = (TextView)view.findViewById(R.id.AvgtimeTillNow);
		playlistspinertext = (TextView)view.findViewById(R.id.MusicPlaylisttext);

		// Playlist names in name order. The spinner adapters read this list directly, so entries
		// added later appear after notifyDataSetChanged.
		ArrayList<String > list = new ArrayList<String>();
		String[] cols = new String[] {
				BaseColumns._ID,
				MediaStore.Audio.PlaylistsColumns.NAME
		};

		ContentResolver mResolver = this.getActivity().getContentResolver();
		if (mResolver == null) {
			System.out.println("resolver = null");
		} else {
			// Skips playlists whose name is the empty string.
			String whereclause = MediaStore.Audio.PlaylistsColumns.NAME + " != ''" + " ";
			Cursor cur = mResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, whereclause, null,
					MediaStore.Audio.PlaylistsColumns.NAME);
			// Column 1 is NAME, as set in cols. A null or empty cursor leaves the list empty.
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					{
						list.add(cur.getString(1));
					}
					cur.moveToNext();
				}
			}
			if (cur != null) {
				cur.close();
			}
		}

		mPreferences = this.getActivity().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
		// Without a stored user id the whole statistics block is skipped, and the average views
		// keep their layout text.
		user_id = mPreferences.getString("user_id", null);

		if( user_id != null ){
			HashMap<String, String> getDetails = controller.GetAvgDistAndTime(user_id);
			Log.d("User Details : ",getDetails.toString());

			if( getDetails.size() != 0){
				// These raw totals are kept in fields; the displayed averages are computed again
				// further down.
				sectomint = getDetails.get("total_duration");
				total_dist = getDetails.get("total_distance"); 
			} 


			// Any failure below is caught and printed, such as a missing playlist_pos key or a
			// number that does not parse. The views not yet set then keep their previous text.
			try{

				HashMap<String, String> getMusicPlayist = controller.getMusicPlayerandAvgDetails(user_id);

				if( getMusicPlayist.size() != 0 ){
					if (!getMusicPlayist.get("playlist_pos").isEmpty()){
						getMusicPlayist.get("playlist_name").toString();
						playlist_db_position = Integer.parseInt(getMusicPlayist.get("playlist_pos").toString());

						// Only this branch installs a selection listener, so only here does
						// playlistId get set.
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, list);
						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						playlistspiner.setAdapter(dataAdapter);

						playlistspiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent, View view,
									int position, long id) {

								// the stored playlist position always wins over the user's choice,
								// while it still names a playlist
								if ( playlist_db_position < list.size())
									playlistspiner.setSelection(playlist_db_position);

								int selected_position;
								// A stored position that is negative, or past the end of the list (for
								// example after playlists were deleted), falls back to the row the user
								// tapped.
								if ( playlist_db_position >= 0 && playlist_db_position < list.size())
									selected_position = playlist_db_position;
								else
									selected_position = position;

								playlistname = list.get(selected_position);
								playlistId = getPlaylistfromplaylistname(getActivity().getContentResolver(), playlistname);
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
					}
					else{
						// Without a saved position, the spinner gets the playlists plus a trailing
						// "No Music selected" entry and no selection listener, so playlistId keeps
						// its previous value.
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, list);

						list.add("No Music selected");
						dataAdapter.notifyDataSetChanged();

						playlistspiner.setAdapter(dataAdapter);

						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					}

					// A missing or blank trigger setting defaults to time-based triggering.
					if (getMusicPlayist.get("audiosettingradiotext") == null || getMusicPlayist.get("audiosettingradiotext").trim().isEmpty())
						trigger_settings = "TimeTrigger";
					else
						trigger_settings = getMusicPlayist.get("audiosettingradiotext");

					// Each stored figure is parsed on its own, and a null or blank value counts as
					// 0. A zero ctr makes the averages fall back to the history figures alone.
					HashMap<String, String> getDbDetails = controller.GetAvgDistAndTime(user_id);
					
					float avg_hist_dist_float,avg_db_dist_float;
					int avg_hist_time_int,avg_db_time_int;
					float  avg_disp_dist;
					int avg_disp_time_int;
					int total_db_tracks,total_records;
					
					if( getDbDetails.size() != 0){
						
						if (getDbDetails.get("total_distance") == null || getDbDetails.get("total_distance").trim().isEmpty())
							avg_db_dist_float = 0 ;
						else
							avg_db_dist_float = Float.parseFloat(getDbDetails.get("total_distance"));

						if (getDbDetails.get("total_duration") == null || getDbDetails.get("total_duration").trim().isEmpty())
							avg_db_time_int = 0 ;
						else
							avg_db_time_int = Integer.parseInt(getDbDetails.get("total_duration"));

						if (getDbDetails.get("ctr") == null || getDbDetails.get("ctr").trim().isEmpty())
							total_db_tracks = 0 ;
						else
							total_db_tracks = Integer.parseInt(getDbDetails.get("ctr"));
						
						Log.e(" records found " , String.valueOf(avg_db_dist_float));
						Log.e(" records found " , String.valueOf(total_db_tracks));
						Log.e(" records found " , String.valueOf(avg_db_time_int));
					}
					else{
						avg_db_dist_float = 0 ;
						avg_db_time_int = 0;
						total_db_tracks = 0;
						Log.e("zero records " , String.valueOf(avg_db_dist_float));
					}



					if (getMusicPlayist.get("HistRunning") == null || getMusicPlayist.get("HistRunning").trim().isEmpty())
						avg_hist_dist_float = 0 ;
					else
						avg_hist_dist_float = Float.parseFloat(getMusicPlayist.get("HistRunning"));


					if (getMusicPlayist.get("HistRunningTime") == null || getMusicPlayist.get("HistRunningTime").trim().isEmpty())
						avg_hist_time_int = 0 ;
					else{
						String hist_time = getMusicPlayist.get("HistRunningTime");
						// HistRunningTime is read as minutes, optionally followed by seconds after
						// a colon: "30:15" gives 30*60+15 = 1815 seconds, and "45" gives 2700
						// seconds.
						if (hist_time.contains(":")){
							String[] hist_time_parts = hist_time.split(":");
							Log.e("Hist duration ", hist_time_parts.toString());
							avg_hist_time_int = (Integer.parseInt(hist_time_parts[0])*60) + (Integer.parseInt(hist_time_parts[1].trim()));
						}
						else
							avg_hist_time_int = Integer.parseInt(hist_time) * 60;
					}


					Log.e("avg_hist_dist " , String.valueOf(avg_hist_dist_float));
					Log.e("avg_hist_time_int " , String.valueOf(avg_hist_time_int));

					
					
					Log.e("avg_db_dist " , String.valueOf(avg_db_dist_float));
					Log.e("avg_db_time_intval " , String.valueOf(avg_db_time_int));


					// The history entry counts as one extra record next to the ctr stored records.
					// Example: history 5.0 and 1815 s, stored totals 15.0 and 5385 s over ctr 3.
					// total_records is 4, giving 5.00 and (5385+1815)/4 = 1800 s; the integer
					// division drops any remainder.
					if (total_db_tracks != 0 ){
						total_records = total_db_tracks + 1;
						avg_disp_dist = (avg_hist_dist_float + avg_db_dist_float)/total_records;
						avg_disp_time_int = ((avg_db_time_int + avg_hist_time_int)/total_records);	
					}else{
						avg_disp_dist = avg_hist_dist_float;
						avg_disp_time_int = avg_hist_time_int;
					}
					
					// The averaged seconds become the HH:MM:SS text that the Go button later
					// checks against "00:00:00".
					String Final_timing_display = formatIntoHHMMSS(avg_disp_time_int);
					Avgtime.setText(Final_timing_display);
					// String.format uses the default locale, so the decimal separator may be a
					// comma. The Go check still treats "0,00" as zero, because matches reads
					// "0.00" as a pattern in which the dot matches any character.
					String dist_format = String.format("%.2f", avg_disp_dist);
					AvgDist.setText(dist_format);

				}else{
					playlistspinertext.setText("Music Not Found");
				}

			}catch (Exception e) {
				e.printStackTrace();
			}

		}
		Button startWorkBtn = (Button) view.findViewById(R.id.btnGo);
		startWorkBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				final String timetext = Avgtime.getText().toString().trim();
				final String Disttext = AvgDist.getText().toString().trim();

				// Blank or all-zero averages mean there is no target yet. The user sees a warning,
				// and the pager moves to item 0 and then item 1, ending on the second page.
				if ( timetext.equals("") || Disttext.equals("") || timetext.matches("00:00:00") || Disttext.matches("0.00")   ){

					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setTitle("Warning");
					alertDialog.setCancelable(true);
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.setMessage("Looks like, this is your first time :). Help us by entering a target you'd like to beat. Best of luck.");
					alertDialog.setIcon(R.drawable.ic_action_warning);
					alertDialog.show();
					((TabPage)getActivity()).getPager().setCurrentItem(0);
					((TabPage)getActivity()).getPager().setCurrentItem(1);

				}else{
					// With GPS disabled, this press only offers the settings dialog and does not
					// start tracking.
					if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
						showGPSDisabledDialog();
					}else{
						// GpsStatus is WEAK for BAD or NONE fixes and before any fix has arrived.
						// In that case, launching needs the user's Yes.
						if ( GpsStatus == "WEAK" ){
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
							alertDialogBuilder.setTitle("Reeboot");
							alertDialogBuilder.setIcon(R.drawable.ic_launcher);
							// set dialog message
							alertDialogBuilder
							.setMessage("Your GPS strength is "+ GpsStatus +" ,Do you want to continue ?")
							.setCancelable(false)
							.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {

									// playlistId is passed through String.valueOf, so an
									// unresolved playlist arrives as "-1", or as "0" if no
									// selection ever happened.
									Intent newAct = new Intent(getActivity(), Tracking.class);
									String playlistidfromlong = String.valueOf(playlistId);
									newAct.putExtra("playlistId",playlistidfromlong );
									newAct.putExtra("activityType",ActivityTypeText );
									newAct.putExtra("locationtype",LocationTypeText );
									newAct.putExtra("trigger_settings_value", trigger_settings );
									newAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									newAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(newAct);
								}
							})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();

						}else{
							// Same launch as the Yes button, without asking, when the latest fix
							// had an accuracy of 60 m or less.
							Intent newAct = new Intent(getActivity(), Tracking.class);
							String playlistidfromlong = String.valueOf(playlistId);
							newAct.putExtra("playlistId",playlistidfromlong );
							newAct.putExtra("activityType",ActivityTypeText );
							newAct.putExtra("locationtype",LocationTypeText );
							newAct.putExtra("trigger_settings_value", trigger_settings );
							newAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							newAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(newAct);
						}
					}

				}

			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public interface Defs {
		public final static int OPEN_URL = 0;
		public final static int ADD_TO_PLAYLIST = 1;
		public final static int USE_AS_RINGTONE = 2;
		public final static int PLAYLIST_SELECTED = 3;
		public final static int NEW_PLAYLIST = 4;
		public final static int PLAY_SELECTION = 5;
		public final static int GOTO_START = 6;
		public final static int GOTO_PLAYBACK = 7;
		public final static int PARTY_SHUFFLE = 8;
		public final static int SHUFFLE_ALL = 9;
		public final static int DELETE_ITEM = 10;
		public final static int SCAN_DONE = 11;
		public final static int QUEUE = 12;
		public final static int CHILD_MENU_BASE = 13; // this should be the last item
	}

	/**
	 * Looks up a playlist's MediaStore _ID by exact name, passing the name as a bound selection
	 * argument. It returns the first row's id, or -1 when nothing matches or the query returns
	 * null. Duplicate names resolve to whichever row the provider returns first.
	 */
	public static long getPlaylistfromplaylistname(ContentResolver resolver,
			String name) {
		long id = -1;
		Cursor cursor = resolver.query(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] {
				BaseColumns._ID
				}, MediaStore.Audio.Playlists.NAME + "=?",
				new String[] {
						name
				}, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				id = cursor.getLong(0);
			}
			cursor.close();
		}
		return id;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When GPS is off, no model is created here, so gpsModel keeps whatever it held before.
		if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledDialog();
		} else {
			// A new GPSModel is created on every resume; onPause closes it again.
			gpsModel = new GPSModel(getActivity(), this);
			gpsModel.startReceivingGPS();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// the GPS listener that onResume started stops until the next resume
		if (gpsModel != null)
			gpsModel.closeGPS();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exceptions here, such as those from a gpsModel that was never created, are printed and
		// ignored so that destruction completes.
		try {
			manager.removeUpdates(gpsModel);
			gpsModel.closeGPS();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits seconds into zero-padded hours, minutes and seconds. For 3725: 1 h with remainder
	 * 125, then 2 min and 5 s, giving "01:02:05". Hours of 100 or more print all their digits.
	 */
	public String formatIntoHHMMSS(int secsIn)
	{

		int hours = secsIn / 3600,
				remainder = secsIn % 3600,
				minutes = remainder / 60,
				seconds = remainder % 60;

		return ( (hours < 10 ? "0" : "") + hours
				+ ":" + (minutes < 10 ? "0" : "") + minutes
				+ ":" + (seconds< 10 ? "0" : "") + seconds );

	}



	/**
	 * Grades produced by getGPSReception, from the best fix down to no usable fix.
	 */
	public enum GPSReception {
		GOOD, OK, WEAK, BAD, NONE
	}

	/**
	 * Not cancelable, so only Enable (which opens the system location settings) or Cancel closes
	 * it.
	 */
	private void showGPSDisabledDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle("Reeboot").setIcon(R.drawable.ic_launcher)
		.setMessage("GPS is not enabled. Please enabled GPS for best accuracy.")
		.setCancelable(false)
		.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent callGPSSettingIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(callGPSSettingIntent,0);
			}
		});
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Called with each fix from GPSModel, and a null fix changes nothing. The icon is looked up in
	 * the host activity; if the fragment is detached or the view is missing, the exception is
	 * printed and the icon stays as it was.
	 */
	@Override
	public void receiveLocation(final Location newLocation) {
		if(newLocation == null) {
			return;
		}
		final GPSReception reception = getGPSReception(newLocation);
		toString(reception);
		final int res = toImageResource(reception);
		try {
			final ImageView img = (ImageView) getActivity().findViewById(R.id.receptionIcon);
			img.setImageResource(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Grades a fix by its accuracy radius, testing the bounds from smallest up. A 35 m fix fails
	 * the 20 m test and passes the 40 m one, so it is OK. Anything over 100 m, or no accuracy at
	 * all, is NONE.
	 */
	private GPSReception getGPSReception(final Location location) {
		if (!location.hasAccuracy()) return GPSReception.NONE;
		if (location.getAccuracy() <= MAX_METERS_GOOD)  return GPSReception.GOOD;
		if (location.getAccuracy() <= MAX_METERS_OK)   return GPSReception.OK;
		if (location.getAccuracy() <= MAX_METERS_WEAK)   return GPSReception.WEAK;
		if (location.getAccuracy() <= MAX_METERS_BAD) return GPSReception.BAD;
		return GPSReception.NONE;
	}

	/**
	 * Maps each grade to a digit string, with GOOD highest and NONE or anything else "0".
	 */
	private String toString(final GPSReception reception) {
		String txt = null;
		switch(reception) {
		case GOOD:
			txt = "6"; break;
		case OK:
			txt = "4"; break;
		case WEAK:
			txt = "2"; break;
		case BAD:
			txt = "1"; break;
		case NONE:
			txt = "0"; break;
		default:
			txt = "0"; break;
		}
		return txt;
	}

	/**
	 * Besides picking the icon, this sets the GpsStatus read by the Go button, one step below the
	 * grade name: a WEAK fix reports OK, and BAD or NONE report WEAK. Example: a 50 m fix grades
	 * WEAK, shows the first-fill icon, and lets Go start without the confirmation dialog.
	 */
	private int toImageResource(final GPSReception reception) {
		int imageResource = R.drawable.gps_empty_new;
		switch(reception) {
		case GOOD:
			GpsStatus = "EXCELLENT";
			imageResource = R.drawable.gps_fill_third_new; break;
		case OK:
			GpsStatus = "GOOD";
			imageResource = R.drawable.gps_fill_second_new; break;
		case WEAK:
			GpsStatus = "OK";
			imageResource = R.drawable.gps_fill_first_new; break;
		case BAD:
			GpsStatus = "WEAK";
			imageResource = R.drawable.gps_empty_new; break;
		case NONE:
			GpsStatus = "WEAK";
			imageResource = R.drawable.gps_empty_new; break;
		default:
			break;
		}
		return imageResource;
	}

	// returning from the location settings screen needs no handling
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
}
