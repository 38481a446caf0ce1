/*
 * Records a GPS workout while playing music and speaking progress. onCreate only wires the views
 * and creates the TextToSpeech engine; its onInit callback checks the GPS provider and, through
 * start_tracker and speakOut, creates the player, starts the timer Runnable, loads the playlist
 * and calls showCurrentLocation, which opens a track and requests GPS updates. MyLocationListener
 * turns each moved fix into distance, current pace and average pace, shown on screen and stored
 * under current_track_id. The pause and play buttons stop and restart timer, GPS and both players,
 * and their visibility doubles as the paused flag that onPause, onResume and onRestart read; the
 * stop button hands the totals to ShowRecordMap.
 */
package com.pelteren.reebootTest;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelteren.library.SqliteController;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Tracking extends Activity implements DialogInterface.OnClickListener,MediaPlayer.OnCompletionListener,TextToSpeech.OnInitListener,GpsStatus.Listener {

	/**
	 * Zero time and zero distance ask the location provider for every fix it produces, with no
	 * throttling.
	 */
	public static final long MINIMUM_TIME_BETWEEN_UPDATES = 0;
	public static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 0; // in Meters
	
	private TextView timerValue,speedText;
	TextView TrackAvgPace;
	/**
	 * Last accepted position; each new fix measures its distance from here and then replaces it.
	 */
	double clat,clon;
	float speed;
	/**
	 * Sum of the per-fix paces in minutes per kilometre; avg_speed is this sum divided by ctr, so
	 * it holds an average pace, not a speed.
	 */
	double total_pace;
	double avg_speed;
	float avg_pace;
	ImageButton BinaAudioPause,BinaAudioPlay;
	private AudioManager myAudioManager;
	FrameLayout BinaAudioPause2,BinaAudioPlay2;
	SqliteController controller 	= new SqliteController(this);
	TextView showdist,Gpsinfo;
	protected LocationManager locManager;
    LocationListener locListener;
    double startLatitude,startLongitude; 
    Button playButton, pauseButton;
    private MediaPlayer mp;
    private MediaPlayer BinauralMedia;
    double plat;
    Button stopandsend;
    double plon;
    ImageButton playback,playAudio,pauseAudio,playnext;
    private SongsManager songManager;
    private TextView songTitleLabel;
    TextView songTitleLabelIFNOT;
    String playlistId,activityType;
    ArrayList<Double> onchangeLat;
	ArrayList<Double> onchangeLon;
	Long r1,s1;
    private int currentSongIndex = 0;
    private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
    String Trigger_text;
    private boolean gps_enabled=false;
    /**
     * Uptime in ms when the current running segment began; timeSwapBuff holds the time of all
     * earlier segments, so pausing keeps the elapsed time.
     */
    private long startTime = 0L;
    private Handler customHandler = new Handler();
    long timeInMilliseconds = 0L;
	/**
	 * Zero until showCurrentLocation obtains a track id; the location listener reads zero as no
	 * track yet.
	 */
	long current_track_id=0;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
	private TextToSpeech ttobj;            
	double dis;
	/**
	 * Total distance in kilometres, summed over accepted fixes.
	 */
	float final_dist = 0;
	String trigger_settings;
    static double n=0; 
	/**
	 * Starts at 1 and grows after each averaged pace, so it equals the number of paces in
	 * total_pace whenever avg_speed is computed.
	 */
	int ctr=1;
	String CurrentSpeed;
	NotificationManager nm;
	PhoneStateListener phoneListener;
	int check_network;
	int avg_speed_ctr=0;
	/**
	 * Last whole minute at which the timer's five-minute check ran; it keeps a minute from being
	 * announced on every tick.
	 */
	int spoken_minute=0;
	/**
	 * alert_min starts at 1 and is not cleared, so the five-minute announcement runs whatever the
	 * trigger setting; alert_dist adds the per-100-metre announcement.
	 */
	int alert_min=1;
	int alert_dist=0;
	/**
	 * Upper bounds, in metres of reported fix accuracy, for the reception bands in
	 * getGPSReception; anything above MAX_METERS_BAD counts as no reception.
	 */
	private static final int MAX_METERS_GOOD = 20;
	private static final int MAX_METERS_OK = 40;
	private static final int MAX_METERS_WEAK = 60;
	private static final int MAX_METERS_BAD = 100;
	/**
	 * Stored as the booster value of every point the location listener writes.
	 */
	public String current_booster="0";
	/**
	 * Text form of the last reception band, written by toImageResource.
	 */
	String GpsStatus="WEAK";
	
	/**
	 * Reception bands from best to none, chosen by reported fix accuracy.
	 */
	public enum GPSReception {
		GOOD, 
		OK, 
		WEAK, 
		BAD, 
		NONE
	}
			
	/**
	 * Reads playlistId, activityType and the trigger setting from the launching intent, which must
	 * carry extras. The TextToSpeech engine is created with this activity as its listener, and
	 * onInit does the rest of the start, so mp, locManager and locListener stay null until it
	 * runs; the button handlers set up here work on that state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracking);
		
		Intent myIntent 	= getIntent();
		Bundle extras 		= myIntent.getExtras();
		playlistId 			= extras.getString("playlistId");
		activityType 		= extras.getString("activityType");
		trigger_settings 	= extras.getString("trigger_settings_value");
		
		ttobj = new TextToSpeech(this, this);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		Drawable d = getResources().getDrawable(R.drawable.actionbar_background);
		actionBar.setBackgroundDrawable(d);
		
		TrackAvgPace 		= (TextView) findViewById(R.id.TrackingAvgPace);
		timerValue 			= (TextView) findViewById(R.id.timeValue);
		showdist 			= (TextView) findViewById(R.id.txtdistance);
		pauseButton 		= (Button) findViewById(R.id.pausebtn);
		playButton 			= (Button) findViewById(R.id.playbtn);
		speedText 			= (TextView) findViewById(R.id.speed);
		stopandsend 		= (Button) findViewById(R.id.stopandsend);
		playnext 			= (ImageButton) findViewById(R.id.playlist_next);
		playback 			= (ImageButton) findViewById(R.id.playback);
		pauseAudio 			= (ImageButton) findViewById(R.id.pauseMedia);
		playAudio 			= (ImageButton) findViewById(R.id.playMedia);
		songTitleLabel 		= (TextView) findViewById(R.id.songTitle);
		songTitleLabel.setSelected(true);
		BinaAudioPlay 		= (ImageButton) findViewById(R.id.BinaSoundPlay);
		BinaAudioPause 		= (ImageButton) findViewById(R.id.BinaSoundPause);
		
		// Only the exact value DistanceTrigger enables the distance alert; alert_min is already 1,
		// so the else branch changes nothing.
		if("DistanceTrigger".equals(trigger_settings)) {
			alert_dist=1;
		} else {
			alert_min=1;
		}
		
		//This is used to change the playlist while recording
		songTitleLabel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(Tracking.this, Playlist.class);
				i.putExtra("playlistId",playlistId);
				// onActivityResult matches the pick by result code 100, so Playlist has to finish
				// with that code for the chosen song to play.
				startActivityForResult(i, 100);
			}
		});
		
		//Play previous song on click
		playback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps around: stepping back from the first song goes to the last one, and on an
				// empty list this reaches index -1, which playSong passes over.
				if(currentSongIndex > 0){
					playSong(currentSongIndex - 1);
					currentSongIndex = currentSongIndex - 1;
				}else{
					// play last song
					playSong(songsList.size() - 1);
					currentSongIndex = songsList.size() - 1;
				}
			}
		});
		
		//Play next song on click
		playnext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Past the last song it wraps to the first; with an empty list both branches reach
				// playSong(0), whose lookup fails and is caught there.
				if(currentSongIndex < (songsList.size() - 1)){
					playSong(currentSongIndex + 1);
					currentSongIndex = currentSongIndex + 1;
				}else{
					// play first song
					playSong(0);
					currentSongIndex = 0;
				}
			}
		});
		
		//Pause the audio on click
		pauseAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// mp is created in start_tracker, so these handlers rely on onInit having run.
				mp.pause();
				pauseAudio.setVisibility(view.INVISIBLE);
				playAudio.setVisibility(view.VISIBLE);
			}
		});
		
		//Play the audio on click
		playAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mp.start();
				pauseAudio.setVisibility(view.VISIBLE);
				playAudio.setVisibility(view.INVISIBLE);
			}
		});
		
		//This is used to play and pause Binaural Beats
		BinauralMedia = new MediaPlayer();
		myAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		BinaAudioPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {	 
					try {
						// Each press releases the current player and builds a new one from the raw
						// resource, so playback restarts from the beginning; the pause handler
						// keeps the position, but the next play press still starts over.
						BinauralMedia.release();
						BinauralMedia = MediaPlayer.create(Tracking.this,R.raw.binureal1);
    					BinauralMedia.start();
    				} catch (IllegalArgumentException e) {
    					e.printStackTrace();
    				} catch (IllegalStateException e) {
    					e.printStackTrace();
    				}
						
						BinaAudioPlay.setVisibility(view.INVISIBLE);
						 BinaAudioPause.setVisibility(view.VISIBLE);
				}
			});
		 
			//Pause the audio on click
			BinaAudioPause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
			             BinauralMedia.pause();
						 BinaAudioPause.setVisibility(view.INVISIBLE);
						 BinaAudioPlay.setVisibility(view.VISIBLE);
				}
			});
			
			
		
		pauseButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {  
					// Location updates stop first so no fix adds distance while paused.
					locManager.removeUpdates(locListener); 
					// Banks the running segment before the Runnable is removed; play resets
					// startTime, so the display goes on from the banked total. Example: 90 s of
					// running, pause, then 30 s more shows 2:00.
					timeSwapBuff += timeInMilliseconds;
			    	customHandler.removeCallbacks(updateTimerThread);
			    	pauseButton.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.VISIBLE);
					mp.pause();
					pauseAudio.setVisibility(View.INVISIBLE);
					playAudio.setVisibility(View.VISIBLE);
					BinauralMedia.pause();
					BinaAudioPause.setVisibility(View.INVISIBLE);
					BinaAudioPlay.setVisibility(View.VISIBLE);
		    	
				} catch (Exception e) {	
					e.printStackTrace();
				}
				
			}
			
		});
		
		playButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// A fresh startTime makes timeInMilliseconds measure only the new segment; the
					// Runnable adds timeSwapBuff back.
					startTime = SystemClock.uptimeMillis();
			    	customHandler.postDelayed(updateTimerThread, 0);
			    	pauseButton.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.INVISIBLE);
					mp.start();
					// Same listener as before, so the first fix after resuming is measured from
					// the last accepted point clat, clon, and the straight line from the pause
					// point counts as distance.
					locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locListener);
					pauseAudio.setVisibility(View.VISIBLE);
					playAudio.setVisibility(View.INVISIBLE);
					BinauralMedia.start();
					BinaAudioPause.setVisibility(View.VISIBLE);
					BinaAudioPlay.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		stopandsend.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String text=("Workout Stopped!");
				stopandsend.setEnabled(true);
					try {
						ttobj.speak(text,TextToSpeech.QUEUE_FLUSH, null);
						// Each player is stopped and released only when it is playing at this
						// moment.
						if(mp.isPlaying())
						{	
							mp.stop();
							mp.release();	
						}	
						if(BinauralMedia.isPlaying())
			    		{	
							BinauralMedia.stop();
							BinauralMedia.release();	
			    		}	
						customHandler.removeCallbacks(updateTimerThread);
						if (locManager != null)
						{
							locManager.removeUpdates(locListener);	
						}	
						// Nulling locListener marks the workout as stopped; onPause and onRestart
						// check it before restarting the timer.
						locListener = null;
						locManager = null;
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					Intent ShowRecordView=new Intent(getApplicationContext(),ShowRecordMap.class);
					try
					{
						// Duration, distance and average pace are sent as the text shown on
						// screen, so ShowRecordMap receives formatted values such as 12:05 and
						// 2.31.
						ShowRecordView.putExtra("current_track_id_value", Long.toString(current_track_id));
						ShowRecordView.putExtra("startLatitude_value", Double.toString(startLatitude));
						ShowRecordView.putExtra("startLongitude_value", Double.toString(startLongitude));
                        ShowRecordView.putExtra("duration" , timerValue.getText().toString());
                        ShowRecordView.putExtra("distance" , showdist.getText().toString() );
                        ShowRecordView.putExtra("avg_speed_value", TrackAvgPace.getText().toString());
                        ShowRecordView.putExtra("activityType", activityType);
					} 
					catch(Exception e)
					{
						Log.d(null,"unable to send data",e);
					}
					
					// CLEAR_TASK with NEW_TASK replaces the current task, so this screen is not
					// kept behind the record view.
					ShowRecordView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(ShowRecordView);
				}			  	 	
		});
		
	}
	

	    
    //When the Tracking functionality is killed
	public void onDestroy()
	{
		super.onDestroy();
		// Tears down what onInit and onPause may have set up: the timer Runnable, both players,
		// GPS updates, the speech engine, the GPS status listener and the call listener. The null
		// checks cover a screen closed before onInit ran or after stop cleared the location
		// fields.
		customHandler.removeCallbacks(updateTimerThread);
		try
		{
			if(mp != null)
				mp.release();
			if(BinauralMedia != null)
				BinauralMedia.release();
			if (locManager != null)
	    		locManager.removeUpdates(locListener);
	    	locListener = null;
	    	locManager = null;
	    	if(ttobj!=null)
			{
				ttobj.stop();
				ttobj.shutdown();
	    	}
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeGpsStatusListener(this);
			if (phoneListener != null)
				((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
    }
	
	//Plays the song picked on the playlist screen
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 100 from the playlist screen is handled.
		if(resultCode == 100)
		{
			try
			{
				// currentSongIndex takes the returned value even when negative, so a later next or
				// previous press counts from it; only a non-negative index stops and resets the
				// current song and plays the pick.
				currentSongIndex = data.getExtras().getInt("songIndex");
				if(currentSongIndex>=0)
				{	
					if (mp.isPlaying()) 
					{
						mp.stop();
					}
					mp.reset();
					playSong(currentSongIndex);
				}	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
    
	 //This method is used to play the song at the given index and show its title
	 private void playSong(int songIndex)
	 {
		 try
	     {	
			 // The player is reset whatever its state, playing or paused, so that setDataSource
			 // finds it idle.
			 mp.reset();
			 
				  // Each entry maps songPath to a file path and songTitle to the label text;
				  // prepare is synchronous, so start runs only once the file is loaded. Any listed
				  // failure is printed and leaves the title unchanged.
				  mp.setDataSource(songsList.get(songIndex).get("songPath"));
		          mp.prepare();
		          mp.start();
		          // Displaying Song title
		          String songTitle = songsList.get(songIndex).get("songTitle");
		          songTitleLabel.setText(songTitle);
		 }
		 catch(IllegalArgumentException e) {
			 e.printStackTrace();
		 } catch(IndexOutOfBoundsException e) {
			 e.printStackTrace();
		 } catch(IllegalStateException e) {
			 e.printStackTrace();
		 } catch(IOException e) {
			 e.printStackTrace();
		 }
     }
	   	
	/**
	 * Uses the last known GPS fix as the start of the track. It creates the track id from
	 * "lat#lon" and stores the first row with zero distance and pace. If there is no fix, tracking
	 * shows a toast and asks for updates, and the location listener comes back here with the
	 * first fix.
	 */
	private void showCurrentLocation() {
		// Last known GPS fix, which can be stale or missing; with none, the else branch waits for
		// the listener.
		Location l = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		if(l !=null)
		{
			clat=l.getLatitude();
			clon=l.getLongitude();
			// The user id falls back to the literal user_id when nothing is stored.
			SharedPreferences mprefs 			= this.getSharedPreferences("CurrentUser", MODE_PRIVATE);
			String data_user_id 				= mprefs.getString("user_id","user_id");
			startLatitude						= l.getLatitude();
    		startLongitude						= l.getLongitude();
    		// The start position joined as lat#lon, for example 52.1#4.3, is passed with the user
    		// id to GetTrackId.
    		String Results						= startLatitude+"#"+startLongitude;
    		current_track_id 					= controller.GetTrackId(data_user_id,Results);
			// First stored point of the track, with distance, pace and booster all 0.
			controller.addUserTracksinDetail(data_user_id,current_track_id,Double.toString(clat),Double.toString(clon),"0","0","0","1");
			// Updates are requested after the track id exists, so the listener's zero-id branch
			// runs only when no fix was known here.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locListener);
		}	
		else
		{
			Toast.makeText(this, "Weak GPS Strength",Toast.LENGTH_LONG).show();
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locListener);
		}	
    }
	
	/**
	 * Buckets the fix's accuracy radius in metres: 35 m is above 20 and within 40, so OK; a fix
	 * without accuracy or over 100 m is NONE.
	 */
	private GPSReception getGPSReception(Location location) {
		if (!location.hasAccuracy()) {
			return GPSReception.NONE;
		}
		if (location.getAccuracy() <= MAX_METERS_GOOD) {
			return GPSReception.GOOD;
		} else if (location.getAccuracy() <= MAX_METERS_OK) {
			return GPSReception.OK;
		} else if (location.getAccuracy() <= MAX_METERS_WEAK) {
			return GPSReception.WEAK;
		} else if (location.getAccuracy() <= MAX_METERS_BAD) {
			return GPSReception.BAD;
		} else {
			return GPSReception.NONE;
		}
	}
	
	/**
	 * Maps each band to a rank string, from 6 for GOOD down to 0 for NONE.
	 */
	private String toString(GPSReception reception) {
		String s ="0";
		switch (reception) {
			case GOOD:
				s = "6";
				break;
			case OK:
				s = "4";
				break;
			case WEAK:
				s = "2";
				break;
			case BAD:
				s = "1";
				break;
			case NONE:
				s = "0";
				break;
		}
		return s;
	}
	
	/**
	 * Returns the drawable for the band and, as a side effect, records its name in GpsStatus; BAD
	 * and NONE share the empty icon and both write BAD.
	 */
	private int toImageResource(GPSReception reception) {
		int i = R.drawable.gps_empty_new;
		
		switch (reception) {
			case GOOD:
				GpsStatus 	= "GOOD";
				i = R.drawable.gps_fill_third_new;
				break;
			case OK:
				GpsStatus 	= "OK";
				i = R.drawable.gps_fill_second_new;
				break;
			case WEAK:
				GpsStatus 	= "WEAK";
				i = R.drawable.gps_fill_first_new;
				break;
			case BAD:
				GpsStatus 	= "BAD";
				break;
			case NONE:
				GpsStatus 	= "BAD";
				break;
		}
		return i;
	}
	

	
	 //Receives GPS fixes, accumulates distance and pace and stores each point
	 private class MyLocationListener implements LocationListener {
		 
		
	     /**
	      * Runs for every GPS fix. After the reception icon is updated, the fix counts only if its
	      * position rounded to five decimals differs from clat, clon; then its distance is added,
	      * pace and average pace are updated when the fix carries speed, the point becomes the new
	      * clat, clon and a row is stored.
	      */
	     @Override
	     public void onLocationChanged(Location location) {
	    	 
	    	 // With no track started yet (no fix was known at the start), this first fix starts it.
	    	 if(current_track_id == 0) {
	    		 showCurrentLocation();
	    		 return;
	    	 }
	    	 GPSReception reception = getGPSReception(location);
	    	 int res 				= toImageResource(reception);
	    	
	    	 try {
	 	    		 ImageView img = (ImageView) findViewById(R.id.receptionIcon2);	 	    	 		
	 	    		 img.setImageResource(res);
	    	 } catch(Exception e) {
	    	  e.printStackTrace();
	    	 }
	    	 
	    	 plat   = location.getLatitude();
	    	 plon   = location.getLongitude();
	    	 // Five decimals is about one metre of latitude, so smaller jitter is skipped:
	    	 // 52.123456 and 52.123459 both print as 52.12346 and add nothing.
	    	 DecimalFormat decform  = new DecimalFormat("#0.#####");
	    	 String firstLat 		= decform.format(plat);
	    	 String firstLong 		= decform.format(plon);
	    	 String secLat 			= decform.format(clat);
	    	 String seclong 		= decform.format(clon);
	    	 
	    	 if(!(firstLat.equals(secLat)) || !(firstLong.equals(seclong))) {
	    	 
					// Each list is rebuilt holding only this fix.
					onchangeLat 		= new ArrayList<Double>();
					onchangeLat.add(plat);
					onchangeLon 		= new ArrayList<Double>();
					onchangeLon.add(plon);
					double dLat 		= Math.toRadians(clat-plat);
					double dLon 		= Math.toRadians(clon-plon);
	
					// Haversine formula: a is the squared half-chord, c the central angle in
					// radians, and 6378.1 turns it into kilometres. Example: a move of 0.001
					// degrees of latitude gives c of about 1.745e-5 and adds about 0.111 km.
					double a 			= Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(clat)) * Math.cos(Math.toRadians(plat)) * Math.sin(dLon/2) * Math.sin(dLon/2);
					double c 			= 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
					float distance_tp 	= (float) (6378.1 * c);
					final_dist 			+= distance_tp;					
					// Shown with two decimals, and this same string is stored with the point.
					String d 			= String.format("%.2f", final_dist);
					showdist.setText(""+d);
				    
					if(location.hasSpeed()) {
							
						// getSpeed is metres per second; times 3.6 gives km/h and 60 over that
						// gives minutes per kilometre. Example: 2.5 m/s is 9 km/h, a pace of 6.67.
						// A speed of 0 makes the pace infinite, and such fixes skip the pace
						// update.
						speed 					= location.getSpeed();
						double kmphSpeed 		= (3.6 * speed);
						double pacetemp			= (60 / kmphSpeed);
						if(!(Double.isInfinite(pacetemp))) {
							
							CurrentSpeed 			= String.format("%.2f", pacetemp);
							speedText.setText(""+CurrentSpeed);
							total_pace				+= pacetemp;
							// Average of the per-fix paces, not total time over distance: paces 6
							// and 8 give 6 after the first fix and 7 after the second.
							avg_speed 				= (total_pace / ctr);
							
							if(!(Double.isInfinite(avg_speed))) {
								
								String avg_speed_val	= String.format("%.2f", avg_speed);
								TrackAvgPace.setText(""+avg_speed_val);
								ctr++;
							}
							
						}
						
					}    								
						
						// Only a fix that passed the rounding check moves the reference point, so
						// skipped fixes do not shorten the next measured step.
						clat 					= plat;
						clon 					= plon;
				
						SharedPreferences mpref = getSharedPreferences("CurrentUser", MODE_PRIVATE);
						// No default here, so a missing user id is stored as null.
						String data_user_id 	= mpref.getString("user_id",null);
						
						// CurrentSpeed keeps the last finite pace, so a fix without speed repeats
						// the previous value, or null before any, in the text and the stored row.
						String d_speedto 		= String.format("%.2f", avg_speed);
						Trigger_text 			= "So far You have "+"ran"+" "+d+" "+"kilometers"+" "+"Your current pace is"+" "+CurrentSpeed+" "+"and your average pace is"+" "+d_speedto;
						
					   // The alert fires when this fix takes final_dist past another 100 metres, and
					   // only with alert_dist set to 1.
					   if((int)(final_dist*10) != (int)((final_dist-distance_tp)*10) && alert_dist==1) {
									// Example: going from 0.95 to 1.02 km moves the tenths from 9
									// to 10, so the alert fires; the toast shows whole kilometres,
									// here 1.
									Toast.makeText(Tracking.this, "kilometers"+((int)final_dist),Toast.LENGTH_LONG).show();
  								    ttobj.speak(Trigger_text,TextToSpeech.QUEUE_ADD, null);
	                   }		
		    	 
					   // Each accepted fix is stored under current_track_id, which is set in
					   // showCurrentLocation.
					   controller.addUserTracksinDetail(data_user_id,current_track_id,Double.toString(clat),Double.toString(clon),d,CurrentSpeed,current_booster,"1");
					
	    	 } 		
	     }	
	    
	  
	    @Override
	    public void onProviderDisabled(String provider) {
		   // Disabling GPS stops updates; onProviderEnabled does not request them again, so they
		   // come back only through play, onResume or onRestart.
		   locManager.removeUpdates(locListener); 	
	    }

	    @Override
	    public void onProviderEnabled(String provider) {
	    
	    }

	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {
	  
	    }

	 }
	 
	 /**
	  * Haversine with the earth radius in miles, converted at 1609 metres per mile, so the result
	  * is in metres.
	  */
	 public static float distFrom(double lat1, double lng1, double lat2, double lng2) {
	     double earthRadius = 3958.75;
	     double dLat = Math.toRadians(lat2-lat1);
	     double dLng = Math.toRadians(lng2-lng1);
	     double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
	                        Math.sin(dLng/2) * Math.sin(dLng/2);
	     double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	     double dist = earthRadius * c;

	     int meterConversion = 1609;

	     return (float) (dist * meterConversion);
     }


     private Runnable updateTimerThread = new Runnable() {

		 @Override
		 public void run() {

	    	  // Elapsed time of the current segment plus the banked earlier segments. Example:
	    	  // 125400 ms gives 125 s, shown as 2:05; minutes do not roll over into hours, so 75
	    	  // minutes shows 75:00.
	    	  timeInMilliseconds 	= SystemClock.uptimeMillis() - startTime;
	    	  updatedTime 			= timeSwapBuff + timeInMilliseconds;   
	    	  int secs 				= (int)(updatedTime / 1000);
	    	  int mins 				= secs / 60;
	    	  secs 					= secs % 60;
	    	  String d_dist 			= String.format("%.2f",final_dist);
	    	  String d_speed 		= String.format("%.2f",avg_speed);
	    	  
	          // Announces progress at each whole minute divisible by 5, including minute 0.
	          // spoken_minute holds the last minute handled, so each qualifying minute speaks only
	          // once even though this runs on every tick.
	          if(alert_min==1 && mins%5==0) {
	        	  if(spoken_minute!=mins){
	        		  Trigger_text 	= "So far You have ran";
	        	      Trigger_text 	+= " "+ d_dist+" kilometers ";
	        		  Trigger_text 	+= "Your current pace is"+" "+CurrentSpeed+" and ";
	        		  Trigger_text 	+= "your average pace is"+" "+d_speed;
	        		  ttobj.speak(Trigger_text,TextToSpeech.QUEUE_ADD, null);
	        	  }
	        	  spoken_minute 		= mins;
	          }
	        	  
	          timerValue.setText(""+ mins + ":"+String.format("%02d",secs));
	          // A zero delay re-posts the Runnable at once, so it keeps running on the main
	          // thread's queue until pause, stop or onDestroy removes it.
	          customHandler.postDelayed(this, 0);

	     }

     };
     
     
     @Override
     public void onPause() {
		   super.onPause();       
		   try
		   { 
		    			
	    		// Posting updateTimerThread here schedules a second copy alongside the one already
	    		// queued, so only a running workout does it: a paused or stopped one keeps its timer
	    		// still. removeCallbacks removes every pending copy of the same Runnable.
	    		if (pauseButton.getVisibility() == View.VISIBLE && locListener != null)
	    			customHandler.postDelayed(updateTimerThread, timeInMilliseconds);
		    	// Keeps the screen on from the first pause of the activity onward; nothing in this
		    	// class clears the flag.
		    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    	// The call listener is created once and registered on every pause; onDestroy
		    	// unregisters it.
		    	if (phoneListener == null)
		    		phoneListener = new PhoneCallListener();
				TelephonyManager telephonyManager 	= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE );
				telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
		   }	
		   catch(Exception e)
		   {
			   e.printStackTrace();
		   }
    	 
    }
    
	
	/**
	 * Pauses both players when a call rings and restarts them when an answered call ends.
	 * isPhoneCalling is set only on OFFHOOK, so a call that rings and is not answered leaves both
	 * players paused.
	 */
	private class PhoneCallListener extends PhoneStateListener {

		private boolean isPhoneCalling 						= false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			if (TelephonyManager.CALL_STATE_RINGING == state) {
				
				if(mp.isPlaying())
					mp.pause();
				
				if(BinauralMedia.isPlaying())
					BinauralMedia.pause();
			} else if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				isPhoneCalling = true;
			} else if (TelephonyManager.CALL_STATE_IDLE == state) {
				if (isPhoneCalling) {
					isPhoneCalling 				= false;
					mp.start();
					BinauralMedia.start();
				}	
			}
		}
	}
  
	@Override
	public void onResume() {
		super.onResume(); 
		// a workout that the user paused stays paused, with its players and location updates
		if (playButton.getVisibility() == View.VISIBLE)
			return;
		pauseButton.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.INVISIBLE);
		
		 try
	     {
			 // A player is prepared and started again only if it reports playing; the play and
			 // pause icons are then set to match.
			 if(mp.isPlaying())
			 {
				 mp.prepare();
		    	 mp.start();
		    	 playAudio.setVisibility(View.INVISIBLE);
		    	 pauseAudio.setVisibility(View.VISIBLE);
			 }
			 else
			 {
				 playAudio.setVisibility(View.VISIBLE);
		    	 pauseAudio.setVisibility(View.INVISIBLE);
			 }							 
			
			 if(BinauralMedia.isPlaying())
		     {
				 BinauralMedia.prepare();
				 BinauralMedia.start();
		    	 BinaAudioPause.setVisibility(View.INVISIBLE);
		    	 BinaAudioPlay.setVisibility(View.VISIBLE);
			 }
		     else
			 {
				 BinaAudioPause.setVisibility(View.INVISIBLE);
		    	 BinaAudioPlay.setVisibility(View.VISIBLE);
			 }
			 // Requesting again with the same listener replaces its earlier request rather than
			 // adding a second one.
			 locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locListener);
		}
	    catch(Exception e)
	    { 
	    	e.printStackTrace(); 
	    }
	}

	
	@Override
	public void onRestart() {
		super.onRestart();
		// a workout that the user paused or stopped stays so
		if (pauseButton.getVisibility() != View.VISIBLE || locListener == null)
			return;
		try {
				// The delay is the last segment length, so ticks resume that many milliseconds
				// later; the Runnable works from startTime, so the shown time is not shifted by
				// it.
				customHandler.postDelayed(updateTimerThread, timeInMilliseconds);
				pauseButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.INVISIBLE);
				locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locListener);
			} catch (Exception e) {	
				e.printStackTrace();
			}
	}
		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tracking, menu);
		return true;
	}
	
	@Override
	public void onGpsStatusChanged(int arg0) {
		 	 
	}

	/**
	 * Runs when a song ends and advances to the next one, wrapping to the first, as the next
	 * button does. Exceptions here are dropped without logging.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		try{
			Log.i("Completion Listener", "Song Complete");
			 mp.stop();
			 mp.reset();
			 if(currentSongIndex < (songsList.size() - 1))
			 {
	             playSong(currentSongIndex + 1);
	             currentSongIndex = currentSongIndex + 1;
	         }else{
	             playSong(0);
	             currentSongIndex = 0;
	         }
		}
		catch(Exception e){
		}
	}
    
    /**
     * Called once the speech engine is ready; status is passed on so start_tracker can skip the
     * speech-dependent start on failure. When GPS is off only the settings dialog appears and
     * start_tracker is not called, so the player, song manager and location listener stay unset.
     */
    @Override
	public void onInit(int status) {
	
    	locManager   								= (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	gps_enabled									= locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
							
        	if(gps_enabled) {
								
        		start_tracker(status);
								
        	} else {
	    	    	
	    	    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      	        builder.setTitle("Attention!");
	      	        builder.setMessage("GPS is not enabled. Do you want to go to settings menu?");
	      	        builder.setPositiveButton("OK",this);
	      	        builder.setNeutralButton("Cancel", this);
	      	        final AlertDialog alert = builder.create();
	      	        alert.show();							        
        	}

	}
			
	/**
	 * Creates the location listener, the music player and the song manager, then announces the
	 * start and opens the track only if speech started and US English is available. Otherwise
	 * neither the timer nor GPS updates start until play is pressed.
	 */
	public void start_tracker(int status) {
									
			locListener 			 				= new MyLocationListener();	
			locManager.addGpsStatusListener(this);
			
			mp 									= new MediaPlayer();
			
			if(mp.isLooping()) {
				mp.release();
				mp.stop();
			}	
	    	 	 	    	 
			songManager 						= new SongsManager();
	    	
			if (status == TextToSpeech.SUCCESS) {
				
				int result = ttobj.setLanguage(Locale.US);
				float pitch_rate = 0.8f;
				float speechRate = 1.1f;
				ttobj.setPitch(pitch_rate);
				ttobj.setSpeechRate(speechRate);

				if(result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED)
						Log.e("TTS", "This Language is not supported");
				else {
						speakOut();
						showCurrentLocation();
				}
			}
						
			// The completion listener is attached after speakOut has started the first song, and
			// it still fires at that song's end.
			mp.setOnCompletionListener(this);
	}
	 
    /**
     * Speech plays in the background, and Thread.sleep blocks this thread for three seconds before
     * startTime is taken, so the clock starts after that pause.
     */
    private void speakOut() {
		 
		 String text = ("Workout Started!");
		 ttobj.speak(text,TextToSpeech.QUEUE_FLUSH, null);
		 
		 try
		 {
			 Thread.sleep(3000);
			 
			 startTime = SystemClock.uptimeMillis();
	    	 customHandler.postDelayed(updateTimerThread, 0);
	    	 if(playlistId!=null)
			 {
				// A playlistId of 0 shows No Playlist but still loads playlist 0 and plays its
				// first entry; a non-numeric id makes parseInt throw, which the catch below
				// prints, and the song list stays empty.
				if("0".equals(playlistId)) {
		    		 
					songTitleLabel.setText("No Playlist");
				} 
				
				songsList = songManager.PlaySongsFromAPlaylist(this,Integer.parseInt(playlistId));
	             // playing first song
	             playSong(0); 
			 }	 
		 }
		 catch(Exception e) {	 
			 e.printStackTrace();
		 }
	 }  
	 
    /**
     * Back calls the empty onBackPressed below, so Back does not close the workout screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  { 
    
           if ((keyCode == KeyEvent.KEYCODE_BACK)  && event.getRepeatCount() == 0)  {  
                   onBackPressed();   
           }   
            return super.onKeyDown(keyCode, event);  
    }
    
    @Override
    public void onBackPressed() {
    	return;
    }

	/**
	 * Handles the GPS dialog: Cancel only explains with a toast and OK opens the location
	 * settings; neither starts tracking here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			Toast.makeText(this, "Sorry, location is not determined. To fix this please enable location providers", Toast.LENGTH_LONG).show();
		} else if (which == DialogInterface.BUTTON_POSITIVE){
			startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		} 	
	          
	}
	
	/**
	 * Spherical law of cosines with a 6371 km radius, returning kilometres; the location listener
	 * computes its distance with its own inline haversine.
	 */
	public double getDistance(double lat1, double lon1, double lat2, double lon2) {

	    double latA = Math.toRadians(lat1);
	    double lonA = Math.toRadians(lon1);
	    double latB = Math.toRadians(lat2);
	    double lonB = Math.toRadians(lon2);
	   
	    double cosAng = Math.cos(latA) * Math.cos(latB) * Math.cos(lonB - lonA) +
	            (Math.sin(latA) * Math.sin(latB));
	    
	    double dist = Math.acos(cosAng);
	    double earthRadi = 6371;

	    return (earthRadi * dist);

      }
	
}
