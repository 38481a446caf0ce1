/*
 * Shows the summary of a recorded track and lets the user save it, share a note about it, or
 * discard it. onCreate reads the track id, start point, duration, distance and speed from the
 * intent extras and fills the text views. It estimates calories from the user's row in the local
 * SQLite store, then loads the stored rows for that track id to average their speed and distance
 * and to draw the route on the map. A text-to-speech engine reads the distance and time aloud once
 * it has initialised, and a SocialAuth adapter on the share icon connects Twitter so the note text
 * can be posted. Saving runs CreateMyTrack, which writes the summary to the database off the UI
 * thread and then opens Splash_Records.
 */
package com.pelteren.reebootTest;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelteren.library.JSONParser;
import com.pelteren.library.SqliteController;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class ShowRecordMap extends Activity { 
	private GoogleMap googleMap;
	private static final int MAKE_WORD_READABLE = 0;
	/**
	 * Created near the end of onCreate, used by its own init callback to speak, and shut down in
	 * onDestroy.
	 */
	TextToSpeech ttobj;
	SocialAuthAdapter adapter;
	long elapsedTime = 0;
	LatLng latlong;
	String end_lat;
	String end_long;
	ArrayList<String> latitude;
	ArrayList<String> longitude;
	Button AddNoteBtn;
	/**
	 * Built with the activity as its context when the activity is constructed; CreateMyTrack uses
	 * this instance, while the track query in onCreate builds its own with the application
	 * context.
	 */
	SqliteController controller = new SqliteController(this);
	double TempPace;
	float avg_track_distance = 0;
	String avg_distance_string;
	float avg_track_speed = 0;
	String avg_track_speed_string;
	Button update;
	private ProgressDialog pDialog;
	EditText addnoteText;
	LinearLayout newsMenu;
	LinearLayout tweetClick;
	LinearLayout btnsharetwit;
	LinearLayout btnsharefb;
	Button shareTextBtn;
	float total_track_distance = 0;
	float total_track_speed = 0;
	ArrayList<HashMap<String, String>> user_track_details;
	TextView PaceShow;
	TextView DistanceShow;
	Button cancelActivity;
	Polygon polygon;
	Button fb_share;
	Button twit_share;
	Button addnote;

	Button saveActivity;
	TextView ShowCalary;
	TextView Timeshow;
	String user_val;
	String startLatitude;
	String startLongitude;
	private static String myTrack = "http://www.app.example/reeboot/mobiletest/index.php";  
	private static String save_activity_tag = "track";
	private static final String TAG_SUCCESS = "1";
	String booster;
	String distance; 
	String duration;
	String paceR;
	String weightR;
	String calories_burnt;
	String avgSpeed;
	String location_type;
	String activityType;
	Button share;
	/**
	 * Route points in the order the database returned them; this list becomes the polygon drawn on
	 * the map.
	 */
	ArrayList<LatLng> outline = new ArrayList<LatLng>(); 
	/**
	 * Stays 0 when the intent carries no extras, so the track query then runs with id 0.
	 */
	long current_track_id= 0;
	JSONParser jParser = new JSONParser();
	/**
	 * Number of track rows read, and the divisor for both averages.
	 */
	int total_temp_track=0;
	double calariesShow;
	long calaries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_record_map);

		ActionBar actionBar = getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		
		actionBar.setDisplayShowCustomEnabled(true);
		Drawable d = getResources().getDrawable(R.drawable.actionbar_background);
		actionBar.setBackgroundDrawable(d); 
		
		Date now = new Date();
	    String dateString = now.toString();
		
		SharedPreferences mpref = getSharedPreferences("CurrentUser", MODE_PRIVATE);
		// Null when no user has been stored; that null is then passed to getUserDetails and to the
		// saved record.
		user_val = mpref.getString("user_id", null);
		
		addnoteText=(EditText)this.findViewById(R.id.noteEditTextId);
		
		
		PaceShow=(TextView)this.findViewById(R.id.getAVGPACE);
		shareTextBtn=(Button)this.findViewById(R.id.sharetxt);
		

		// The title is the moment this screen is created, formatted by Date.toString.
		getActionBar().setTitle(dateString+"");

		Bundle extras = getIntent().getExtras();

		if (extras == null) {
			current_track_id = 0;
		} else { 
			// When extras are present they must hold current_track_id_value as a decimal string,
			// otherwise parseLong throws here, outside any try block.
			current_track_id = Long.parseLong(extras.getString("current_track_id_value"));
			startLatitude = extras.getString("startLatitude_value");
			startLongitude = extras.getString("startLongitude_value");
			duration = extras.getString("duration");
			distance = extras.getString("distance");
			avgSpeed = extras.getString("avg_speed_value");
			activityType = extras.getString("activityType");
			location_type=extras.getString("locationtype");
		}

		
		Timeshow = (TextView) this.findViewById(R.id.getTime);
		DistanceShow = (TextView) this.findViewById(R.id.getDist);
		
	if(duration!=null)
	{
		Timeshow.setText(duration);
    }
	else
	{
		// without a duration or a distance the run counts as the zero that is shown
		duration = "00:00";
		Timeshow.setText(duration);
	}
		
		
		if(distance!=null)
		{
			DistanceShow.setText(distance);
		}
		else
		{
			distance = "00.00";
			DistanceShow.setText(distance);
		}
		
		// Without a speed extra the pace view keeps the text from the layout.
		if(avgSpeed != null)
		{
			PaceShow.setText(avgSpeed);
		}
		
		ShowCalary = (TextView) this.findViewById(R.id.getCalaries);
		
		//sqllite calaries calculate
		
		   
		   HashMap<String, String> FetchUsers = controller.getUserDetails(user_val);
		   
		   // Calories are computed only when the user row exists; otherwise calories_burnt stays
		   // null and is passed as null when the track is saved.
		   if(FetchUsers.size()!=0)
		   {
			   String Calheight   =  FetchUsers.get("height");
			   String Caldob      =  FetchUsers.get("dob");	
		       String Calgender   =  FetchUsers.get("gender");
		       String Calweight 	  =  FetchUsers.get("weight");
		       
		       String[] dob_parts = Caldob.split("/");
		       String Age = "21";
		       
		      
		       // Height and weight must be numeric strings; parseFloat throws otherwise, and
		       // nothing in onCreate catches it at this point.
		       float height =  Float.parseFloat(Calheight);
		       float weight =  Float.parseFloat(Calweight);
			
				
				// The duration is "minutes:seconds", "00:00" when none was given.
				String[] duration_parts = duration.split(":");
				int minute = Integer.parseInt(duration_parts[0]);
				int second  = Integer.parseInt(duration_parts[1]);
				
				// For example, "12:30" gives 12*60 + 30 = 750 seconds.
				int duration_temp = (minute*60 + second);
				weightR = Calweight;
				DecimalFormat df = new DecimalFormat("#.##");
				int randomValue = nextInt(70, 100);
				// For example, a weight of "70" and a distance of "5" give 0.75 * 154.42 * 3.1 =
				// 359.0265, which the #.## format shows as "359.03".
				calariesShow = 0.75*(2.206*Double.parseDouble(weightR))*(Double.parseDouble(distance)* 0.62);
				calories_burnt = df.format(calariesShow);
				
				ShowCalary.setText(calories_burnt);
				
				if("Male".equals(Calgender))
				{
					Double Mcalaries1 = 0.2017*Integer.parseInt(Age) + 0.09036*weight;
					Double Mcalaries2 = 0.6309*randomValue - 55.0969;
					Double Mcalaries3 = duration_temp/4.184;
					
					Double M_calaries = Mcalaries1+Mcalaries2*Mcalaries3;
				}
				else
				{
					
					 Double Fcalaries1 = 0.074*Integer.parseInt(Age) + 0.05741*weight;
					 Double Fcalaries2 = 0.4472*randomValue - 20.4022;
					 Double Fcalaries3 = duration_temp/4.184;
					 
					 Double F_calaries = Fcalaries1+Fcalaries2*Fcalaries3;
					
				}
			   
		   }
	
		
		
		saveActivity = (Button) this.findViewById(R.id.saveActivity);
		
		// Each tap constructs a new CreateMyTrack, whose field initializers parse duration and
		// distance at that moment.
		saveActivity.setOnClickListener(new View.OnClickListener() {

			@Override 
			public void onClick(View v) {
				new CreateMyTrack().execute();
			}
		});
		 
		 

		// Any exception while loading the track or setting up the map, speech or sharing is
		// printed, and the remaining steps of this block are skipped.
		try {

			user_track_details = new ArrayList<HashMap<String, String>>();

			SqliteController controller = new SqliteController(
					getApplicationContext());
			user_track_details = controller
					.getTrackByStartTrackID(current_track_id);

			for (int i = 0; i < user_track_details.size(); i++) {
				// Each row's "result" is a '#'-separated record: fields 0 and 1 are latitude and
				// longitude, 4 is a speed and 5 is a distance; fields 2 and 3 are not read here.
				String strTrack = user_track_details.get(i).get("result");

				// split track details by #
				String[] trackDetails = strTrack.split("#");

				latlong = new LatLng(Double.parseDouble(trackDetails[0]),
						Double.parseDouble(trackDetails[1]));

				total_track_speed = total_track_speed
						+ Float.parseFloat(trackDetails[4]);
				total_track_distance = total_track_distance
						+ Float.parseFloat(trackDetails[5]);

				outline.add(new LatLng(Double.parseDouble(trackDetails[0]),
						Double.parseDouble(trackDetails[1])));

				// These are overwritten on each pass, so after the loop they hold the last row's
				// coordinates.
				end_lat = trackDetails[0];
				end_long = trackDetails[1];
				
				 
				total_temp_track++;

			}

			
			 
			// With no rows, 0 divided by 0 gives NaN, which the checks below turn into 0; for
			// example, speeds 2.0 and 4.0 average to 3.0, formatted as "3.00" in the default
			// locale's number style.
			avg_track_speed = total_track_speed/total_temp_track;
			avg_track_distance = total_track_distance/total_temp_track; 
			if(Float.isNaN(avg_track_speed))
		    {
				avg_track_speed = 0;
		    }
			if(Float.isNaN(avg_track_distance))
			{
				avg_track_distance = 0;
			}
			avg_distance_string = String.format("%.2f",avg_track_distance);
			avg_track_speed_string = String.format("%.2f",avg_track_speed);
			
			if(avg_track_speed_string.equals("NAN"))
			{
				avg_track_speed_string = "0";
			} 
		    
			// The second fillColor call replaces the first, so the route is filled blue with a red
			// outline; it is added to the map only inside the block below.
			PolygonOptions polygonOptions = new PolygonOptions().addAll(outline)
					   .fillColor(Color.YELLOW).visible(true).strokeColor(Color.RED)
					   .fillColor(Color.BLUE);
					 

			cancelActivity = (Button) this.findViewById(R.id.cancelActivity);
			// Discarding returns to TabPage with CLEAR_TOP and finishes this screen without saving
			// anything.
			cancelActivity.setOnClickListener(new View.OnClickListener() {
 
				@SuppressLint("ShowToast")
				@Override
				public void onClick(View v) {
					Intent mainIntent = new Intent(ShowRecordMap.this,
							TabPage.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
					finish();

				}
			});

			// The camera centres on the start point at zoom 17, with a marker there and the route
			// polygon; nothing is drawn when both start values are null.
			if (googleMap == null) {
				googleMap = ((MapFragment) getFragmentManager()
						.findFragmentById(R.id.map)).getMap();

				try {
					if (startLatitude != null || startLongitude != null) {
						LatLng mycurrentloc = new LatLng(
								Double.parseDouble(startLatitude),
								Double.parseDouble(startLongitude));

						
						googleMap.setMyLocationEnabled(true);
						googleMap.moveCamera(CameraUpdateFactory
								.newLatLngZoom(mycurrentloc, 17));
						googleMap.addMarker(new MarkerOptions()
								.title("My Tracks").snippet(
										"This my Very first Locations")
								.position(mycurrentloc));
						
						googleMap.addPolygon(polygonOptions);

					}
				} catch (Exception e) {
					Log.d(null, "something data not come in this", e);
				}
			}
            
			// text to speech objects
			
			ttobj=new TextToSpeech(getApplicationContext(), 
				      new TextToSpeech.OnInitListener() {
						@Override
						public void onInit(int status) {
							// onInit runs asynchronously after the engine is created; on any
							// status other than ERROR it sets US English, a lower pitch and a
							// slightly faster rate before speaking.
							if(status != TextToSpeech.ERROR){
								ttobj.setLanguage(Locale.US);
								float pitch_rate = 0.8f;
								float speechRate = 1.1f;
							    ttobj.setPitch(pitch_rate);
							    ttobj.setSpeechRate(speechRate);
 
							      // Without a duration extra nothing is spoken.
							      if (getIntent().getStringExtra("duration") == null)
							    	 return;

							      
							      final String[]  valuePace = avgSpeed == null ? null : avgSpeed.split(":");
							      final String  valuedistance = DistanceShow.getText().toString();
							      final String  valuetime =Timeshow.getText().toString();
							      String[] valduration = duration.split(":");
							      
							      try {
									  // For example, distance "3.5" and duration "12:30" give a
									  // sentence with 3.5 kilometers, 12 minutes and 30 seconds;
									  // QUEUE_FLUSH drops anything still queued, and a parse
									  // failure is printed with nothing spoken.
									  String toSpeak = "Distance " + Float.parseFloat(distance)
											  + " kilometers, Time taken: " + Integer.parseInt(valduration[0])
											  + " minutes and" + Integer.parseInt(valduration[1]) + " seconds ";
									  Toast.makeText(ShowRecordMap.this, toSpeak, Toast.LENGTH_LONG).show();
									  ttobj.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}  
						}
				      });

			// share button listening

			share = (Button) this.findViewById(R.id.Shareicon);

			// Registers Twitter with its callback URL and binds the adapter to the share icon; the
			// outcome of signing in arrives in ResponseListener.
			adapter = new SocialAuthAdapter(new ResponseListener());

			// Add providers
			adapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter);
			adapter.addCallBack(SocialAuthAdapter.Provider.TWITTER, "http://www.app.example");
			adapter.enable(share);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	
	/**
	 * Computes (U_limit - L_limit) + 1 + L_limit, which equals U_limit + 1; for (70, 100) it
	 * returns 101.
	 */
	public int nextInt(int L_limit, int U_limit){
	    return (U_limit-L_limit)+1+L_limit;
	}

	/**
	 * function to load map. If map is not created it will create it for you
	 * */

	private void initializeMap() {

		// Acts only while googleMap is still null, so once onCreate has assigned it this returns
		// at once; when it does act, it centres at zoom 13 with a marker but draws no route.
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();

			try {
				if (startLatitude != null || startLongitude != null) {

					LatLng mycurrentloc = new LatLng(
							Double.parseDouble(startLatitude),
							Double.parseDouble(startLongitude));

					// One way to add a single marker
					googleMap.setMyLocationEnabled(true);
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							mycurrentloc, 13));

					googleMap.addMarker(new MarkerOptions()
							.title("Sample Studio")
							.snippet("This my Very first Locations")
							.position(mycurrentloc));
				}
			} catch (Exception e) {
				Log.d(null, "something data not come in this", e);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			initializeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// override back button
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the speech engine; the null check covers setup that stopped before the engine
		// was created.
		if (ttobj != null)
			ttobj.shutdown();
	}

	/**
	 * Receives the outcome of the SocialAuth sign-in; only onComplete does more than log.
	 */
	private final class ResponseListener implements DialogListener 
	{

		@Override
		public void onBack() {
			Log.d("Share-Button", "Dialog Closed by pressing Back Key");

		}

		@Override
		public void onCancel() {
			Log.d("ShareButton", "Authentication Cancelled");
		}

		@Override
		public void onComplete(Bundle values) {

			String providerName = values.getString("provider");
			Toast.makeText(ShowRecordMap.this, providerName + " connected", Toast.LENGTH_LONG)
					.show();

			// The share-text button gets its listener only here, so it does nothing until a
			// provider has connected; each later connection replaces the listener.
			shareTextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

				String update = addnoteText.getText().toString();
				
				// Empty note text shows a dismissable alert instead of posting.
				if(update.equals("")|| update.length()==0|| update.isEmpty())
					
				{
				   Log.e("Please enter test errr", view.toString());
				   
				   
				   AlertDialog alertDialog = new AlertDialog.Builder(
							ShowRecordMap.this).create();  

					// Setting Dialog Title
					alertDialog.setTitle("Reeboot"); 

					// Setting Dialog Message
					alertDialog.setMessage("Please enter some text");

					// Setting Icon to Dialog
					alertDialog.setIcon(R.drawable.ic_launcher);

					alertDialog.setCanceledOnTouchOutside(true);
					
					alertDialog.show(); 
				}
					
					
				else
				{	
					
					// Posts the note as a status update; the HTTP status comes back to
					// MessageListener.onExecute.
					adapter.updateStatus(update, new MessageListener(), false);	
				}
				}
			});

		}

		@Override
		public void onError(SocialAuthError error) {
			Log.d("ShareButton", "Authentication Error: " + error.getMessage());

		}

	}

	private final class MessageListener implements
			SocialAuthListener<Integer> {

		@Override
		public void onError(SocialAuthError error) {

			Log.d("ShareButton", "getting error: " + error.getMessage());

		}

		@Override
		public void onExecute(String provider, Integer t) {

			// Codes 200, 201 and 204 count as a successful post; any other code shows the failure
			// alert.
			if (t == HttpURLConnection.HTTP_OK || t == HttpURLConnection.HTTP_CREATED
					|| t == HttpURLConnection.HTTP_NO_CONTENT) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						ShowRecordMap.this).create();

				// Setting Dialog Title
				alertDialog.setTitle("Reeboot"); 

				// Setting Dialog Message
				alertDialog.setMessage("Message posted on " + provider);

				// Setting Icon to Dialog
				alertDialog.setIcon(R.drawable.ic_launcher);

				alertDialog.setCanceledOnTouchOutside(true);
				
				alertDialog.show(); 
				
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(
						ShowRecordMap.this).create();

				// Setting Dialog Title
				alertDialog.setTitle("Reeboot"); 

				// Setting Dialog Message
				alertDialog.setMessage("Message not posted on " + provider);

				// Setting Icon to Dialog
				alertDialog.setIcon(R.drawable.ic_launcher);

				alertDialog.setCanceledOnTouchOutside(true);
				
				alertDialog.show();
			}
		}
	}

	/**
	 * Saves the summary from a background thread and then moves on to Splash_Records.
	 */
	class CreateMyTrack extends AsyncTask<String, String, String> {
		 
		/**
		 * Field initializers run on the UI thread when the task is constructed in the click
		 * handler, so the note text is taken as it stands at the moment of the tap.
		 */
		String TextStringNotes = addnoteText.getText().toString();
		/**
		 * These fields are set up when the task is constructed on the click, from the duration and
		 * distance that the screen shows.
		 */
		String[] duration_temp = duration.split(":");
		int minute = Integer.parseInt(duration_temp[0]);
		int second  = Integer.parseInt(duration_temp[1]);

		 /**
		  * For example, "12:30" and "3.5" give total_duration 750 and total_distance 3.5; a
		  * non-numeric value throws during construction, inside the click handler, so the task
		  * never starts.
		  */
		 int total_duration = (minute*60 + second);
		 
		float total_distance = Float.parseFloat(distance);

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pDialog is the activity's field and is dismissed in onPostExecute.
			pDialog = new ProgressDialog(ShowRecordMap.this); 
			pDialog.setMessage("Please Wait..."); 
			pDialog.setIndeterminate(false); 
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Saves the track summary to the local database
		 * */
		@Override
		protected String doInBackground(String... args) {
			// Passes the extras as strings together with the averages and calories computed in
			// onCreate; calories_burnt may be null when no user row was found.
			controller.addUserTracksMaster(user_val, current_track_id, distance,
					duration, avg_distance_string, avg_track_speed_string,
					calories_burnt, "1", activityType, location_type,TextStringNotes,total_duration,total_distance);

			return"done";
		}
		 
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			
			if (file_url == ("done")) {
				Log.d("MESSAGE response  ", file_url);
				// The record screen receives the distance string, the formatted average speed and
				// the duration in seconds as an int extra; finish then removes this screen.
				Intent mainIntent = new Intent(ShowRecordMap.this, Splash_Records.class);
				mainIntent.putExtra("kmrun", distance);
				mainIntent.putExtra("avgrun", avg_track_speed_string);
				mainIntent.putExtra("total_duration", total_duration);
				pDialog.dismiss();
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
			}
		}

	}

}
