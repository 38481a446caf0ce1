/*
 * Shows a signed-in user's running statistics and track history, and pushes unsynced tracks to a
 * server. onCreateView reads the user id from the "CurrentUser" preferences and pulls aggregate
 * figures from the local SQLite helper into twelve text views. It then wires three buttons. The
 * two tab buttons switch which of two frames is visible, and the second one also rebuilds the
 * track list from the database and opens a detail screen when a row is tapped. The sync button
 * starts networkcheck, which starts syncTracks only after a confirmed connection, and syncTracks
 * posts each unsynced track to testurl in turn.
 */
package com.pelteren.reebootTest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelteren.library.JSONParser;
import com.pelteren.library.SqliteController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab4 extends Fragment {

	/**
	 * Lets the preference lookups below use the plain name MODE_PRIVATE, the same constant as
	 * Context.MODE_PRIVATE.
	 */
	protected static final int MODE_PRIVATE = Context.MODE_PRIVATE;
	Context context = getActivity();
	JSONObject json;
	private JSONParser jsonParser = new JSONParser();
	private static String testurl ="http://localhost/test.php";
	static final String TESTERR =null;
	FrameLayout frm1;
	FrameLayout frm2;
	Button actBtn1; 
	Button actBtn2;
	Button syncbutton ;
	/*For Activity info*/
	private static TextView avgRunRecord;
	private static TextView avgRunRecord_current_week;
	private static TextView avgRunRecord_last_week;
	private static TextView avgDistance;
	private static TextView avgDistance_current_week;
	private static TextView avgDistance_last_week;
	private static TextView avgSpeed;
	private static TextView avgSpeed_current_week;
	private static TextView avgSpeed_last_week;
	private static TextView avgCalories;
	private static TextView avgCalories_current_week;
	private static TextView avgCalories_last_week;
	/**
	 * Rebuilt on each click of the second tab button. The row click handler indexes it by list
	 * position, so it must keep the same order as the rows given to the adapter.
	 */
	ArrayList<HashMap<String, String>> TrackList;
	JSONObject jsonobject;
	JSONArray usertrack = null;
	ProgressDialog pDialog ;
	private SharedPreferences mPreferences;
	SharedPreferences fbpreference;
	/******For login **************/
	private static final String PERMISSION = "publish_actions, email";
	/**
	 * Set in onCreateView and read later by syncTracks to pick which user's tracks to send. The
	 * sync button only exists once the view is inflated, so the value is assigned before any sync
	 * can start.
	 */
	String user_val;
	/**
	 * These six keys serve both as the map keys of each track row and as the SimpleAdapter "from"
	 * columns, so both uses must stay in step.
	 */
	private static final String TRACK_ID = "track_id";
	private static final String TRACK_DATE = "start_date";
	private static final String TRACK_DISTANCE = "distance";
	private static final String TRACK_SPEED = "speed";
	private static final String TRACK_DURATION = "duration";
	private static final String TRACK_CALORIES = "calories_burnt";
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching it, because the fragment framework attaches the
		// returned view itself.
		final View v =  inflater.inflate(R.layout.fragment_tab4, container, false);
		setHasOptionsMenu(true);
		SharedPreferences mpref=getActivity().getSharedPreferences("CurrentUser", MODE_PRIVATE);
       user_val =mpref.getString("user_id", null);
      
		frm1 =(FrameLayout) v.findViewById(R.id.frame1);
		frm2 = (FrameLayout) v.findViewById(R.id.frame2);
		actBtn1 = (Button) v.findViewById(R.id.actbtntab1);
		/*Text for Activity*/
		avgRunRecord = (TextView) v.findViewById(R.id.avgRunRecord);
		avgRunRecord_current_week=(TextView) v.findViewById(R.id.avgRunRecord_current_week_txt);
		avgRunRecord_last_week=(TextView) v.findViewById(R.id.avgRunRecord_last_week_txt);
		avgDistance = (TextView) v.findViewById(R.id.avgDistance);
		avgDistance_current_week = (TextView) v.findViewById(R.id.avgDistance_current_week_txt);
		avgDistance_last_week= (TextView) v.findViewById(R.id.avgDistance_last_week_txt);
		avgSpeed= (TextView) v.findViewById(R.id.avgSpeed);
		avgSpeed_current_week= (TextView) v.findViewById(R.id.avgSpeed_current_week_txt);
		avgSpeed_last_week= (TextView) v.findViewById(R.id.avgSpeed_last_week_txt);
		avgCalories= (TextView) v.findViewById(R.id.avgCalories);
		avgCalories_current_week=(TextView) v.findViewById(R.id.avgCalories_current_week_txt);
		avgCalories_last_week=(TextView) v.findViewById(R.id.avgCalories_last_week_txt);
		//Fetching current user activity data
		SqliteController db = new SqliteController(getActivity());
		mPreferences = getActivity().getSharedPreferences("CurrentUser", MODE_PRIVATE);
		String user_id=mPreferences.getString("user_id", null);
		// With no stored user id, the statistics views keep whatever text the layout gives them.
		if(user_id !=null)
		{ 
		try {
				SqliteController control = new SqliteController(getActivity());
				HashMap<String,String> FetchUsers= control.GetUserActivityDetailsMaster(user_id);
				// An empty map means the helper found no statistics row, and the views are left
				// untouched.
				if(FetchUsers.size()!=0)
				{
				// If a key is absent, get returns null and toString throws. The catch below then
				// swallows it, leaving every view after that point unset.
				String total_runs =(FetchUsers.get("total_runs").toString());
				
				String avg_distance =(FetchUsers.get("avg_distance").toString());
				String avg_speed =(FetchUsers.get("avg_speed").toString());
				String calories_burnt =(FetchUsers.get("calories_burnt").toString());
				String duration =(FetchUsers.get("duration").toString());
				
				String total_runs_current_week =(FetchUsers.get("total_runs_current_week").toString());
				String avg_distance_current_week =(FetchUsers.get("avg_distance_current_week").toString());
				String avg_speed_current_week =(FetchUsers.get("avg_speed_current_week").toString());
				String calories_burnt_current_week =(FetchUsers.get("calories_burnt_current_week").toString());
				String duration_current_week =(FetchUsers.get("duration_current_week").toString());
				
				String total_runs_last_week =(FetchUsers.get("total_runs_last_week").toString());
				String avg_distance_last_week =(FetchUsers.get("avg_distance_last_week").toString());
				String avg_speed_last_week =(FetchUsers.get("avg_speed_last_week").toString());
				String calories_burnt_last_week =(FetchUsers.get("calories_burnt_last_week").toString());
				String duration_last_week =(FetchUsers.get("duration_last_week").toString());
								
				/*Check if variable is numeric*/
				if((!isNumeric(total_runs)) && total_runs.contains(""))
				{
					total_runs="0";
				}
				if((!isNumeric(total_runs_current_week)) && total_runs_current_week.contains(""))
				{
					total_runs_current_week="0";
				}
				if((!isNumeric(total_runs_last_week)) && total_runs_last_week.contains(""))
				{
					total_runs_last_week="0";
				}
				
				avgRunRecord.setText(total_runs);
				avgRunRecord_current_week.setText(total_runs_current_week);
				avgRunRecord_last_week.setText(total_runs_last_week);
				
				/*If value is null/infinity then put zero*/
				
				Double avg_distance_disp =isNumeric(avg_distance) ? Double.parseDouble(avg_distance) : 00.00;
				if(avg_distance_disp.isNaN() || avg_distance_disp.isInfinite())
				{
					avg_distance_disp=00.00;
				}
								
				Double avg_distance_current_week_disp =isNumeric(avg_distance_current_week) ? Double.parseDouble(avg_distance_current_week) : 00.00;
				if(avg_distance_current_week_disp.isNaN() || avg_distance_current_week_disp.isInfinite())
				{
					avg_distance_current_week_disp=00.00;
				}
				
				Double avg_distance_last_week_disp =isNumeric(avg_distance_last_week) ? Double.parseDouble(avg_distance_last_week) : 00.00;
				if(avg_distance_last_week_disp.isNaN() || avg_distance_last_week_disp.isInfinite())
				{
					avg_distance_last_week_disp=00.00;
				}
				
				
				// Two decimals in the default locale: 3.456 is shown as "3.46", and the 0.00
				// fallback as "0.00".
				avgDistance.setText(String.format("%.2f",avg_distance_disp ));
				avgDistance_current_week.setText(String.format("%.2f",avg_distance_current_week_disp ));
				avgDistance_last_week.setText(String.format("%.2f",avg_distance_last_week_disp ));
				
				Double avg_speed_disp =isNumeric(avg_speed) ? Double.parseDouble(avg_speed) : 00.00;
				if(avg_speed_disp.isNaN() || avg_speed_disp.isInfinite())
				{
					avg_speed_disp=00.00;
				}
				
				Double avg_speed_current_week_disp =isNumeric(avg_speed_current_week) ? Double.parseDouble(avg_speed_current_week) : 00.00;
				if(avg_speed_current_week_disp.isNaN() || avg_speed_current_week_disp.isInfinite())
				{
					avg_speed_current_week_disp=00.00;
				}
				
				Double avg_speed_last_week_disp =isNumeric(avg_speed_last_week) ? Double.parseDouble(avg_speed_last_week) : 00.00;
				if(avg_speed_last_week_disp.isNaN() || avg_speed_last_week_disp.isInfinite())
				{
					avg_speed_last_week_disp=00.00;
				}
				
				
				avgSpeed.setText(String.format("%.2f",avg_speed_disp));
				avgSpeed_current_week.setText(String.format("%.2f",avg_speed_current_week_disp));
				avgSpeed_last_week.setText(String.format("%.2f",avg_speed_last_week_disp ));
				
				Double calories_burnt_disp =isNumeric(calories_burnt) ? Double.parseDouble(calories_burnt) : 00.00;
				if(calories_burnt_disp.isNaN() || calories_burnt_disp.isInfinite())
				{
					calories_burnt_disp=00.00;
				}
				
				Double calories_burnt_current_week_disp =isNumeric(calories_burnt_current_week) ? Double.parseDouble(calories_burnt_current_week) : 00.00;
				if(calories_burnt_current_week_disp.isNaN() || calories_burnt_current_week_disp.isInfinite())
				{
					calories_burnt_current_week_disp=00.00;
				}
				
				Double calories_burnt_last_week_disp =isNumeric(calories_burnt_last_week) ? Double.parseDouble(calories_burnt_last_week) : 00.00;
				if(calories_burnt_last_week_disp.isNaN() || calories_burnt_last_week_disp.isInfinite())
				{
					calories_burnt_last_week_disp=00.00;
				}
				
				
				avgCalories.setText(String.format("%.2f", calories_burnt_disp));
				avgCalories_current_week.setText(String.format("%.2f", calories_burnt_current_week_disp));
				avgCalories_last_week.setText(String.format("%.2f", calories_burnt_last_week_disp));
				
				} //end if
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// actBtn2 is assigned further down in this method, after this listener is registered but
		// before any click can run it.
		actBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Showing frame1 and hiding frame2 keeps exactly one of the two tab frames visible
				// at a time.
				frm1.setVisibility(View.VISIBLE);
				frm2.setVisibility(View.GONE);
				if (v == actBtn1) {
					actBtn1.setBackgroundResource(R.drawable.button_bg_active);
					actBtn2.setBackgroundResource(0);
				}
			}
		});
		syncbutton = (Button) v.findViewById(R.id.syncbutton);
		syncbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new check, and a sync follows only if that check succeeds.
				new networkcheck().execute();
			}
		});
		actBtn2 = (Button) v.findViewById(R.id.actbtntab2);
		actBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frm2.setVisibility(View.VISIBLE);
				frm1.setVisibility(View.GONE);
				if (v == actBtn2) {
					actBtn2.setBackgroundResource(R.drawable.button_bg_active);
					actBtn1.setBackgroundResource(0);
				}
				// A fresh list on every click means repeated clicks replace the rows instead of
				// appending duplicates.
				TrackList = new ArrayList<HashMap<String, String>>();
				SqliteController controller = new SqliteController(getActivity());
			
				mPreferences =getActivity().getSharedPreferences("CurrentUser", MODE_PRIVATE);
				String user_id=mPreferences.getString("user_id", null);
				if(user_id !=null)
				{
					// The result is logged before the loop, so an empty result shows up as "[]".
					ArrayList<HashMap<String,String>> trackfetch= controller.GetTrackDetails(user_id);
					Log.e("Message ERR", trackfetch.toString());
					try {
							for (int i = 0; i < trackfetch.size(); i++) {
								Date startDate 	= new Date();
								HashMap<String, String> map = new HashMap<String, String>();
								
								String speed ="0";
								// An empty avg_speed is shown as "0". A null value would throw
								// here, and the outer catch would then abandon the whole list, so
								// no adapter gets set.
								if(!(trackfetch.get(i).get("avg_speed").equals(""))&& !(trackfetch.get(i).get("avg_speed").isEmpty()))
								{
								  speed =(trackfetch.get(i).get("avg_speed").toString());	
								}
								
								String track_id =(trackfetch.get(i).get("track_id").toString());
								
								String distance ="0";
								if(!(trackfetch.get(i).get("distance").equals(""))&& !(trackfetch.get(i).get("distance").isEmpty()))
								{
								   distance =(trackfetch.get(i).get("distance").toString());
								}
								
								String start_date =(trackfetch.get(i).get("track_date").toString());
								
								/*convert date into dd-mm-yyyy format*/
							    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
							    Date datetime;
							    try {
							    		datetime = formatter.parse(start_date);
							        SimpleDateFormat out = new SimpleDateFormat("dd-MM-yyyy");
							        String output = out.format(datetime);
							        start_date=output;
							    } catch (ParseException ex) {
							    	start_date =(trackfetch.get(i).get("track_date").toString());
							    				   }
								
								String calories_burnt =(trackfetch.get(i).get("calories_burnt").toString());
								String duration =(trackfetch.get(i).get("duration").toString());
								map.put(TRACK_ID, track_id);
								map.put(TRACK_DISTANCE, distance);
								map.put(TRACK_SPEED,speed);
								map.put(TRACK_DATE, start_date);
								map.put(TRACK_CALORIES, calories_burnt);
								map.put(TRACK_DURATION,duration);
								TrackList.add(map);
								
							
						}
						// The list view is looked up through the activity, so its id must be in
						// the hierarchy the activity currently shows.
						ListView listView = (ListView) getActivity().findViewById(R.id.showtracklist);
				        // from[i] fills the view with id to[i]. The two arrays pair up by
				        // position, so reordering one means reordering the other.
				        String[] from = new String[] {TRACK_ID,TRACK_DATE, TRACK_DISTANCE, TRACK_SPEED,TRACK_CALORIES,TRACK_DURATION};
				       
			            int[] to = new int[] {R.id.tractid,R.id.tractDate, R.id.trackDist,
			            		R.id.trackSpeed,R.id.trackCalory,R.id.trackTime};
			           
			            ListAdapter adapter = new SimpleAdapter(getActivity(), TrackList,
			                    R.layout.track_list_item, from, to);
			            listView.setAdapter(adapter);  
					        
			            /***** List onItem Click *****/
						listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// position maps straight into TrackList because the adapter was
								// built from that same list in the same order.
								String track = TrackList.get(position).get(TRACK_ID);

								// The chosen row's track id is passed under "track_id" for the
								// detail screen to read.
								Intent newAct = new Intent(getActivity(), MyTracksRecordSplash.class);
								newAct.putExtra("track_id", track);
								Log.e("Message trackid", track);
								startActivity(newAct);
								
								
							}
					       });
			        
				
			      }catch(Exception e) {
				   e.printStackTrace();
			        }
				}
			}
		});
		
		return v;
	}
	/**
	 * Returns true for anything Double.parseDouble accepts, including surrounding spaces, "NaN"
	 * and "Infinity". Callers still check for NaN and infinity after parsing.
	 */
	public static boolean isNumeric(String str)  
	{  
	  try  
	  {  
	    double d = Double.parseDouble(str);  
	  }  
	  catch(NumberFormatException nfe)  
	  {  
	    return false;  
	  }  
	  return true;  
	}
	  
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/************For Syncing data to server**************/
	private class networkcheck extends AsyncTask<String, String, Boolean> {
		/**
		 * Shown from onPreExecute while the connection probe runs, and dismissed in onPostExecute
		 * whatever the outcome.
		 */
		ProgressDialog nDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			nDialog = new ProgressDialog(getActivity());
			nDialog.setTitle("Checking Network");
			nDialog.setMessage("Loading..");
			nDialog.setIndeterminate(false);
			nDialog.setCancelable(true);
			nDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {

			/**
			 * Gets current device state and checks for working internet connection by trying Google.
			 **/
			ConnectivityManager cm 	= (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active. The check below then
			// skips the probe and the method falls through to return false.
			NetworkInfo netInfo 	= cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				HttpURLConnection urlc = null;
				try {
					// A device can report a connected network that carries no traffic, so a real
					// HTTP request confirms the link.
					URL url 	= new URL("http://www.google.com");
					urlc = (HttpURLConnection) url.openConnection();
					// Connect timeout of 3000 milliseconds. No read timeout is set, so reading the
					// status code can wait longer.
					urlc.setConnectTimeout(3000);
					urlc.connect();
					// Only a 200 status counts as online. Any other code, or an IOException, leads
					// to the false return below.
					if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
						return true;
					}
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// urlc stays null if openConnection threw, so this guard only disconnects a
					// connection that was actually opened.
					if (urlc != null)
						urlc.disconnect();
				}
			}
			getActivity().finish();
			return false;

		}

		@Override
		protected void onPostExecute(Boolean online) {

			// The dialog is closed on both paths, and only a confirmed connection goes on to start
			// the sync task.
			if (online) {
				nDialog.dismiss();
				new syncTracks().execute();
			} else {
				nDialog.dismiss();
			}
		}
	}

	/**
	 * Sends each of the user's unsynced tracks to the server as form parameters.
	 */
	private class syncTracks extends AsyncTask <String, String, String> {
	    private ProgressDialog pDialog;
		 /**
		  * Created when the task object is built, which happens on the UI thread from
		  * networkcheck's onPostExecute while the fragment is still attached.
		  */
		 SqliteController control = new SqliteController(getActivity());
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        // A new dialog each run. The same field is dismissed in onPostExecute, so each run
		        // shows and closes its own dialog.
		        pDialog= new ProgressDialog(getActivity());
	              pDialog.setTitle("Contacting Servers");
	              pDialog.setMessage("Please wait,Syncronise data ...");
	              pDialog.setIndeterminate(false);
	              pDialog.setCancelable(true);
	              pDialog.show();
		    }
		    @Override
		    protected String doInBackground(String... params) {
		    	/*Get the track data for syncing*/
		    	ArrayList<HashMap<String,String>> tracks= control.getsyncData(user_val);
		    	// Each track gets its own request, sent one after another on this background
		    	// thread. An empty result sends nothing and still returns "done".
		    	for (HashMap<String,String> syncdata : tracks) {
			    	// Wrapping the row map in a JSONObject lets getString below reject any missing
			    	// key with a JSONException.
			    	JSONObject jsonobject =new JSONObject(syncdata);
			    	/*Sync the values one by one to the server as request params*/
			    	List<NameValuePair> postParams =new ArrayList<NameValuePair>();
			    	// The "tag" parameter comes first in every request, ahead of the track fields.
			    	postParams.add(new BasicNameValuePair("tag", "syncronize"));
		    	
			    	try {
		    		
			    		// getString throws JSONException when a key is absent, which stops adding
			    		// parameters and skips this track's request; the task still returns "done".
			    		postParams.add(new BasicNameValuePair("track_id",jsonobject.getString("track_id")));
			    		postParams.add(new BasicNameValuePair("start_track",jsonobject.getString("start_track")));
			    		postParams.add(new BasicNameValuePair("distance",jsonobject.getString("distance")));
			    		postParams.add(new BasicNameValuePair("duration",jsonobject.getString("duration")));
			    		postParams.add(new BasicNameValuePair("avg_distance",jsonobject.getString("avg_distance")));
			    		postParams.add(new BasicNameValuePair("calories_burnt",jsonobject.getString("calories_burnt")));
			    		postParams.add(new BasicNameValuePair("activity_type",jsonobject.getString("activity_type")));
			    		postParams.add(new BasicNameValuePair("location_type",jsonobject.getString("location_type")));
			    		postParams.add(new BasicNameValuePair("track_date",jsonobject.getString("track_date")));
			    		postParams.add(new BasicNameValuePair("user_notes",jsonobject.getString("user_notes")));
			    		postParams.add(new BasicNameValuePair("total_duration",jsonobject.getString("total_duration")));
			    		postParams.add(new BasicNameValuePair("total_ditance",jsonobject.getString("total_ditance")));
			    		postParams.add(new BasicNameValuePair("status",jsonobject.getString("status")));
			    		postParams.add(new BasicNameValuePair("user_id",jsonobject.getString("user_id")));
				    	// String.valueOf turns a null reply into the text "null", so the log call
				    	// always gets a non-null message.
				    	String result=String.valueOf(jsonParser.getJSONFromUrl(testurl, postParams));
				    	Log.e("result", result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    	}
		    	
		    	// Returned no matter how many tracks failed, so onPostExecute always sees "done".
		    	return "done";
		}
		private String convertInputStreamToString(InputStream inputStream) throws IOException{
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
            String result = "";
            String line = "";
            while((line = bufferedReader.readLine()) != null)
                result += line;

            inputStream.close();
            return result;
            
	    }
		   
	    @Override
	    protected void onPostExecute(String result) {
	    	/*Display if result is done*/
	        if ( result =="done") {
	        	pDialog.dismiss();
	        	Log.e("Message to dispaly", result);
	        } else {
	        	pDialog.dismiss();
	        }
	    }
		    
	}

}
