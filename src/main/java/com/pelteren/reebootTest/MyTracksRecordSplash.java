/*
 * Shows one saved track. The track id arrives as an intent extra, and its summary row fills the
 * duration, distance, calorie, notes and speed labels. The recorded points are drawn as a polygon
 * on the map, centred on the first point. A delete button asks for confirmation, then runs a
 * background task that removes the track and returns to the tab page on success.
 */
package com.pelteren.reebootTest;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelteren.library.JSONParser;
import com.pelteren.library.SqliteController;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MyTracksRecordSplash extends Activity {

	private GoogleMap googleMap;
	/**
	 * Created with the activity as context during field initialisation, before onCreate runs; it
	 * serves only the summary lookup, while the point query and the delete each build their own
	 * instance on the application context.
	 */
	SqliteController controller = new SqliteController(this);
	/**
	 * Holds every point of the track in stored order, and the polygon joins them in that order.
	 */
	ArrayList<LatLng> outline = new ArrayList<LatLng>();	
	Polygon polygon;
	TextView DistanceShow,ShowCalary,ShowNotes,ShowAvg_speed,Timeshow;
	String distance,calories_burnt,mynotesText,track_id_text,Tracks_id_db,avg_speed,duration;
	Button deleteAct, addnote, saveActivity;	
	ArrayList<HashMap<String, String>> user_track_details;	
	long elapsedTime = 0;	
	JSONParser jParser = new JSONParser();
	String user_val,startLatitude,startLongitude,end_lat,end_long,booster;
	/**
	 * Running sums and averages over the parsed points; the averages are computed but only kept in
	 * these fields.
	 */
	float avg_track_distance =0,avg_track_speed=0,total_track_distance = 0,total_track_speed = 0;
	String activity_type= "Walking", location_type = "OutDoor";
	ArrayList<String> latitude,longitude;
	long current_track_id = 0, calaries;
	LatLng latlong;
	int total_temp_track = 0,current_track_val;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tracks_record_splash);	
		
		ActionBar actionBar = getActionBar();
		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		                
		actionBar.setDisplayShowCustomEnabled(true);
		Drawable background = getResources().getDrawable(R.drawable.actionbar_background);
		actionBar.setBackgroundDrawable(background);
	    Date now = new Date();			 
	    String dateString = now.toString();	    
	    deleteAct = (Button)findViewById(R.id.deleteActivity);
		SharedPreferences mpref = getSharedPreferences("CurrentUser",MODE_PRIVATE);
	    // Null when no user id has been stored under "CurrentUser".
	    user_val = mpref.getString("user_id", null);
	    getActionBar().setTitle(""+dateString);
	    
	    //Extract value from previous activity
	    Bundle extras = getIntent().getExtras();
	    // getExtras returns null when the activity starts without extras, and the track_id extra
	    // must be present; either gap throws before any view is set up.
	    Log.e("Error REsponse ", extras.getString("track_id").toString());
	    Tracks_id_db = extras.getString("track_id").toString();
	    
	    // This numeric copy is only used by the delete button's log line, and a non-numeric id
	    // makes parseLong throw here.
	    current_track_id = Long.parseLong(extras.getString("track_id"));
	    
	    track_id_text = extras.getString("track_id");
	    Timeshow = (TextView)findViewById(R.id.MygetTime);
	    DistanceShow = (TextView)findViewById(R.id.MygetDist);
	    ShowCalary =(TextView)findViewById(R.id.MygetCalaries);
	    ShowNotes = (TextView)findViewById(R.id.Mynotes);
	    ShowAvg_speed = (TextView)findViewById(R.id.MygetSpeed);
	    
	    deleteAct.setOnClickListener(new View.OnClickListener() {
        	
        	
			public void onClick(View v) {
				Log.d("Current Track Id", String.valueOf(current_track_id));
				    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyTracksRecordSplash.this);
					alertDialogBuilder.setTitle("Reeboot");
    
					// set dialog icon	
					alertDialogBuilder.setIcon(R.drawable.ic_launcher);	
					alertDialogBuilder.setMessage("Are you sure want to delete this ?")
							.setCancelable(false)
							.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									// Runs the delete off the UI thread; clicking Yes also closes
									// this dialog.
									new deleteRecord().execute();
								}
							  })
							.setNegativeButton("No",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							});
	 
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
	 
					// show it
					alertDialog.show();
				}
			});
	    
	    // An empty result leaves the five summary fields null, so the labels below show no text.
	    HashMap<String, String> FetchUsers = controller.getUserDetailsTrackMasterDetailsbyId(Integer.parseInt(track_id_text));	    			
		if(FetchUsers.size()!=0){
			Log.e("User Results", FetchUsers.toString());			
			duration = FetchUsers.get("duration");
			distance = FetchUsers.get("distance");
			calories_burnt = FetchUsers.get("calories_burnt");
			mynotesText = FetchUsers.get("user_notes");
			avg_speed = FetchUsers.get("avg_speed");
		}		
		ShowCalary.setText(calories_burnt);
		Timeshow.setText(duration);
		DistanceShow.setText(distance);
		ShowNotes.setText(mynotesText);
		ShowAvg_speed.setText(avg_speed);
	    try {
			user_track_details = new ArrayList<HashMap<String,String>>();
			
			SqliteController controller = new SqliteController(getApplicationContext());
			
			// The start_track value selects the stored points; a missing or non-numeric value
			// makes parseLong throw into the outer catch, leaving the map blank.
			user_track_details = controller.getTrackByStartTrackID(Long.parseLong(FetchUsers.get("start_track")));
			
			for(int i = 0; i < user_track_details.size(); i++)
		    {				
				// Each point is stored as "lat#long#...#speed#distance"
				String results = user_track_details.get(i).get("result");				
				// A record with fewer than six fields throws out of the loop, and the outer catch
				// then skips all map drawing.
				String[] alltrack = results.split("#");				
				    if(i == 0){
	        		startLatitude  = alltrack[0];
	        		startLongitude = alltrack[1];
				 } 				
		    		latlong = new LatLng(Double.parseDouble(alltrack[0]), Double.parseDouble(alltrack[1]));				    
				    total_track_speed += Float.parseFloat(alltrack[4]);
				    total_track_distance += Float.parseFloat(alltrack[5]);
					outline.add(new LatLng(Double.parseDouble(alltrack[0]), Double.parseDouble(alltrack[1])));
					end_lat=alltrack[0];
					end_long=alltrack[1];
					total_temp_track += 1;
			}			
			  // With no points the count stays 0, so float division gives NaN instead of throwing;
			  // three points with speeds 2, 3 and 4 give 9/3 = 3.
			  avg_track_speed = total_track_speed/total_temp_track;
			  avg_track_distance = total_track_distance/total_temp_track;
			  
			  // The second fillColor overrides the first, so the fill is blue inside a red
			  // outline.
			  PolygonOptions rectOptions = new PolygonOptions()
			     .addAll(outline)
			     .fillColor(Color.YELLOW)
			     .visible(true)
			     .strokeColor(Color.RED)
			     .fillColor(Color.BLUE); 
			  // Get a handle to the Map Fragment
			  if (googleMap == null) 
			  {	
				 googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map2)).getMap();
				 // Failures from the map calls are logged here, so the summary labels filled above
				 // still show.
				 try 
				 {
					 // Both values are null exactly when the loop read no points, because only the
					 // first point sets them.
					 if(startLatitude == null && startLongitude == null)
					 {	 
						// no recorded start point, nothing to draw
					 }else {
						 LatLng mycurrentloc = new LatLng(Double.parseDouble(startLatitude),Double.parseDouble(startLongitude));
						 googleMap.setMyLocationEnabled(true);
						 // Zoom level 17 frames the start point at street scale.
						 googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mycurrentloc,17));
						 googleMap.addPolygon(rectOptions);
				 }
        		} 
        		catch (Exception e) 
        		{
        			Log.d(null, "something data not come in this", e);
        		}
			}		
		} 		
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	    
	  }	
	
    @Override
    protected void onResume() {
        super.onResume();
    }
	
    /**
     * Deletes the shown track in the background while a progress dialog shows, then either returns
     * to the tab page or shows an error toast.
     */
    private class deleteRecord extends AsyncTask<String, String, Boolean> {
		private ProgressDialog nDialog;
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			nDialog = new ProgressDialog(MyTracksRecordSplash.this);
			nDialog.setMessage("Please wait records removing...");
			nDialog.setTitle("Reeboot");
			nDialog.setIndeterminate(false);
			nDialog.setCancelable(true);
			nDialog.show();
		}
		@Override
		protected Boolean doInBackground(String... args) {
			SqliteController controller = new SqliteController(getApplicationContext());
			// Only a return of exactly 1 counts as success; any other value reports failure.
			int success = controller.deleteTrackActivity(Integer.parseInt(Tracks_id_db));
			if (success == 1) {
				
				return true;
			} else {				
				return false;
			}

		}
		@Override

		protected void onPostExecute(Boolean status){			
			if (status) {
				nDialog.setMessage("Successfully deleted!");
				nDialog.dismiss();

				Intent mainIntent = new Intent(MyTracksRecordSplash.this,TabPage.class);
				// CLEAR_TOP reuses a TabPage already in the task and closes the activities above
				// it; the extra passes 3 as current_tab.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.putExtra("current_tab", 3);
				MyTracksRecordSplash.this.startActivity(mainIntent);				

			} else {
				nDialog.dismiss();	
				// On failure the user stays on this screen and can try the delete again.
				Toast.makeText(MyTracksRecordSplash.this, "Something problem happen while deleting records try again later!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
