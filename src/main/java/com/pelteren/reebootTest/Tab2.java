/*
 * A fragment for viewing and editing the signed-in user's profile. When the view is built, it
 * fills a playlist spinner from the device's MediaStore playlists and reads the user id from the
 * "CurrentUser" preferences. It then loads that user's row from SqliteController into the text
 * fields and radio buttons. The radio listeners keep the current gender and audio-cue choice in
 * fields. The update button copies every input into static strings and then starts
 * UpdateProfileDetails, which passes those strings to UpdateUserDetails on a background thread. So
 * the copy must happen before execute(). The logout label clears the stored preferences and
 * returns to Login.
 */
package com.pelteren.reebootTest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelteren.library.SqliteController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Tab2 extends Fragment{

	TextView logoutbtn,textviewRunKM,textviewAVGTime,textCycleHistAVGPace,textCycleHistAVGTime,textWalkedHistAVGPace,textWalkedHistAVGTime,textviewAVGPace,textviewKmWalked,textKmCycle;
	Button updateBtn ;
	/**
	 * Names of the device playlists, in the same order as spinner2's entries, so a spinner
	 * position indexes straight into this list; both spinner2 adapters wrap this same list object.
	 */
	ArrayList<String> list = new ArrayList<String>();
	Spinner spinner2;
	/**
	 * gender_text and radioAudiosettingtext first take the stored values, then follow the radio
	 * listeners, and are read when the update is saved.
	 */
	String PlaylistPositionDB, gender_text, playlistname, radioAudiosettingtext;
	/**
	 * Filled by the update click handler right before UpdateProfileDetails runs; doInBackground
	 * reads them from there, so the two share state only through these static fields.
	 */
	private static String nametext_txt,height_txt,weight_txt, dob_txt, playlistdb_text,radioAudiosetting_txt,
    WalkingPedio_txt,RunningPedio_txt,HistCycle_txt,HistRunning_txt,HistCyclePace_txt,HistWalking_txt,HistCycleTime_txt,HistWalkingTime_txt,HistWalkingPace_txt,HistRunningPace_txt,HistRunningTime_txt,
    gender_txt;
	int playlistposition;
	long playlistId;
	private int year,month,day;
	private Calendar cal;
	RadioGroup radioAudiosetting;
	private RadioGroup radioSexGroup; 
	RadioButton male_radio,female_radio,timetrigger,distancetrigger;
	TextView updateError;
	private static EditText HistRunning,RunningPedio,WalkingPedio,HistCycle,name,height,weight,HistRunningTime;
	private static EditText gender, dob, HistWalking,HistRunningPace,HistCycleTime;
	EditText dob2 ;
	private static EditText HistCyclePace,HistWalkingTime,HistWalkingPace;
	private String user_id;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		
		View pelteren = inflater.inflate(R.layout.fragment_tab2, container, false);
		
		
		Spinner spinner1 = (Spinner) pelteren.findViewById(R.id.settingCreatePlaylistID);

        // Every collapsed spinner1 row reads "Create Playlist" whatever is selected; only the
        // drop-down rows show the array items.
        spinner1.setAdapter(new WrapAdapter(getActivity(), getResources().getStringArray(R.array.items)));
		
		
		logoutbtn = (TextView)pelteren. findViewById(R.id.logoutbtn);
		
		logoutbtn.setClickable(true);
		
		
		spinner2 = (Spinner)pelteren. findViewById(R.id.settingShowPlaylistID);
		
		
		// Column order matters: the loop below reads index 1, which is NAME.
		final String[] cols = {MediaStore.Audio.Playlists._ID,MediaStore.Audio.Playlists.NAME};
		ContentResolver resolver = getActivity().getContentResolver();
		if (resolver == null) {
			System.out.println("resolver = null");
		} else {
			// Playlists with an empty name are skipped, and results come back sorted by name.
			String whereclause = MediaStore.Audio.Playlists.NAME + " != ''";

			Cursor cur = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, whereclause, null,MediaStore.Audio.Playlists.NAME);

			if (cur != null && cur.getCount() > 0) {
				try {
					// The list is emptied before refilling, so rebuilding the view does not append
					// duplicate names.
					list.removeAll(list);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					list.add(cur.getString(1));
					cur.moveToNext();
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_item, list);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner2.setAdapter(adapter);
				

				// Each selection resolves the chosen name to its MediaStore id; playlistId becomes
				// -1 if no playlist with that exact name is found.
				spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						playlistname = list.get(position);
						playlistId = getPlaylistfromplaylistname(getActivity().getContentResolver(), playlistname);
							
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});

			}

			else{
			// With no playlists, or a null cursor, the spinner gets one placeholder entry; because
			// the adapter wraps list itself, clearing and adding after construction still shows
			// up.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, list);
			list.removeAll(list);
			list.add("Playlist Not Found");
			adapter.notifyDataSetChanged();
			spinner2.setAdapter(adapter);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
			
			// The cursor is closed on both branches once the names have been copied into list.
			if (cur != null) {
				cur.close();
			}
		}
		
		logoutbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();

			}});
		
	// Find Edit View control by id

			name = (EditText) pelteren.findViewById(R.id.shName);
			height = (EditText) pelteren.findViewById(R.id.shHeight);
			weight = (EditText) pelteren.findViewById(R.id.shWeight);
			
			cal = Calendar.getInstance();
			day = cal.get(Calendar.DAY_OF_MONTH);
			month = cal.get(Calendar.MONTH);
			year = cal.get(Calendar.YEAR);
			
			dob2 = (EditText) pelteren.findViewById(R.id.regDOBSET);
			// The watcher is attached before the stored date is written at setText below, so the
			// loaded value also passes through the DD/MM/YYYY formatter.
			dob2.addTextChangedListener(dobTextWatcher);
			
			radioSexGroup = (RadioGroup) pelteren.findViewById(R.id.radioGroupGenderSET);
			male_radio = (RadioButton) pelteren.findViewById(R.id.radio_maleSET);
			female_radio = (RadioButton) pelteren.findViewById(R.id.radio_femaleSET);
			
			HistRunning = (EditText) pelteren.findViewById(R.id.HistNumberofRunKM);
			
			HistRunningTime = (EditText) pelteren.findViewById(R.id.RUNHistAVGTime);
			
			radioAudiosetting = (RadioGroup) pelteren.findViewById(R.id.ProfAudioradiosetting);
			updateBtn = (Button) pelteren.findViewById(R.id.btnUpdateSelf);
			updateError = (TextView) pelteren.findViewById(R.id.update_error); 
			textviewRunKM = (TextView) pelteren.findViewById(R.id.textviewRunKM);
			textviewAVGTime = (TextView) pelteren.findViewById(R.id.textviewAVGTime);
			
			timetrigger = (RadioButton) pelteren.findViewById(R.id.timetrigger);
			distancetrigger = (RadioButton) pelteren.findViewById(R.id.distrigger);
			
			
			SharedPreferences mpref = getActivity().getSharedPreferences(
		               "CurrentUser", Context.MODE_PRIVATE);
		        // If no user id is stored, the literal string "user_id" is returned as the
		        // default.
		        user_id = mpref.getString("user_id", "user_id");
		  
		  if(user_id != null){
			
						SqliteController control = new SqliteController(getActivity());
						// Get User record in Hashmap
						HashMap<String, String> FetchUsers = control.getUserDetails(user_id);
						Log.e("User Details :", FetchUsers.toString());
					
						// Fields are filled only when the lookup returned at least one column.
						if(FetchUsers.size() != 0){
						String dateformat=null;
						// Pads single-digit day and month, e.g. "5/3/1990" becomes "05/03/1990"; a
						// null dob or fewer than three parts throws, the error is printed, and the
						// date field is left as it was.
						try{
							String dobmp = FetchUsers.get("dob");
							String[] dobtemp = dobmp.split("/");
							String day,month;
							// Length is tested before trimming, so " 5" (length 2) is not padded
							// and becomes "5" after trim.
							if(dobtemp[0].length() < 2){
								day = "0"+dobtemp[0].trim();
							}else{
								day = dobtemp[0].trim();
							}
							if(dobtemp[1].length() < 2){
								month = "0"+dobtemp[1].trim();
							}else{
								month = dobtemp[1].trim();
							}
							
							dateformat = day + "/" + month + "/" + dobtemp[2].trim();
						dob2.setText(dateformat);
						}catch(Exception e){
							e.printStackTrace();
						}
						name.setText(FetchUsers.get("fname"));
						weight.setText(FetchUsers.get("weight"));
						gender_text = FetchUsers.get("gender");
						if(gender_text != null){
							// contains is case-sensitive, so "Female" does not match "Male" (it
							// holds lowercase "male") and the Female branch is reached.
							if(gender_text.contains("Male")){
								male_radio.setChecked(true);
							}else if(gender_text.contains("Female")){
								female_radio.setChecked(true);
							}
						}
						PlaylistPositionDB = FetchUsers.get("playlist_pos");
						radioAudiosettingtext = FetchUsers.get("audiosettingradiotext");
						if(radioAudiosettingtext != null){
							// Values other than the two known strings leave both trigger buttons
							// as the layout set them.
							if(radioAudiosettingtext.contains("TimeTrigger")){
								timetrigger.setChecked(true);
							} else if (radioAudiosettingtext.contains("DistanceTrigger")){
								distancetrigger.setChecked(true);
							}
						}
						// Throws if playlist_pos is null or not a number, and nothing here catches
						// it; a stored position past the end of the playlist list selects nothing.
						if (Integer.parseInt(PlaylistPositionDB) < list.size())
							spinner2.setSelection(Integer.parseInt(PlaylistPositionDB));
						
						HistRunning.setText(FetchUsers.get("HistRunning"));
						
						HistRunningTime.setText(FetchUsers.get("HistRunningTime"));
						
						
						height.setText(FetchUsers.get("height"));
						
						}
			}else{
				
				
				updateError.setText("Something error while fetching");
				name.setText("");
				height.setText("");
				weight.setText("");
				dob2.setText("");
			}
		
		TextView audio_cues = (TextView) pelteren.findViewById(R.id.audio_info);
		audio_cues.setClickable(true);
		audio_cues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Audo Cues Info");
				alertDialog.setCancelable(true);
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.setMessage("You can listen to the summary of your progress (time, distance, current pace and average pace) through audio cues during your workout");
				alertDialog.setIcon(R.drawable.ic_dialog_info);
				alertDialog.show();
			}});
	// Any other checked id leaves radioAudiosettingtext unchanged.
	radioAudiosetting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId) {
					case R.id.timetrigger:
						radioAudiosettingtext = "TimeTrigger";
						break;
					case R.id.distrigger:
						radioAudiosettingtext = "DistanceTrigger";
						break;
					}
				}
			});	
	
	radioSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId) {
			case R.id.radio_maleSET:
				gender_text = "Male";
				break;
			case R.id.radio_femaleSET:
				gender_text = "Female";
				break;
			}
		}
	});
	
			// The handler snapshots every input into the static fields first, because the
			// background task reads only those copies.
			updateBtn.setOnClickListener(new View.OnClickListener (){
				@Override
				public void onClick(View view) {
					nametext_txt = name.getText().toString();
					height_txt = height.getText().toString();
					weight_txt = weight.getText().toString();
					dob_txt = dob2.getText().toString();
					// When no playlists were found, this stores the placeholder text "Playlist Not
					// Found" and position 0.
					playlistdb_text = spinner2.getSelectedItem().toString();
					playlistposition = spinner2.getSelectedItemPosition();
					
					radioAudiosetting_txt = radioAudiosettingtext;

					HistRunning_txt =  HistRunning.getText().toString();
					
					HistRunningTime_txt = HistRunningTime.getText().toString();
					
					
					// matches("") is true only for an empty string, so the save is blocked only
					// when both target fields are empty; filling either one lets the update run.
					if(HistRunning_txt.matches("") && HistRunningTime_txt.matches(""))
					{
						AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
						alertDialog.setTitle("Warning");
						alertDialog.setCancelable(true);
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.setMessage("Looks like, this is your first time :). Help us by entering a target you'd like to beat. Best of luck.");
						alertDialog.setIcon(R.drawable.ic_action_warning);
						alertDialog.show();
					}else{
					
					try {
						new UpdateProfileDetails().execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
				}
			});
			
			EditText dummyEditText = new EditText(getActivity());
			dummyEditText.addTextChangedListener(new CustomTextWatcher(dummyEditText));

			// Typing in either target field makes its matching label visible; see
			// CustomTextWatcher.
			HistRunning.addTextChangedListener(new CustomTextWatcher(HistRunning));

			HistRunningTime.addTextChangedListener(new CustomTextWatcher(HistRunningTime));
			
		return pelteren;
	}
	
	
	
	// Keeps the date of birth field in DD/MM/YYYY form while typing
	TextWatcher dobTextWatcher = new TextWatcher() {

        private String current = "";
        private String ddmmyyyy = "DDMMYYYY";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skips the call caused by its own setText below, since by then the text equals
            // current; without this check the watcher would recurse.
            if (!s.toString().equals(current)) {
                // Keeps digits and dots only, so the slashes it inserted earlier are removed
                // before the text is laid out again.
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");

                int cl = clean.length();
                // The cursor goes after the last digit, plus one for each slash passed: 3 digits
                // gives 4 ("12/3"), 5 digits gives 7.
                int sel = cl;
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                //Fix for pressing delete next to a forward slash
                if (clean.equals(cleanC)) sel--;

                // Short input is padded from the template, e.g. "123" becomes "123" + "MYYYY" and
                // is then shown as "12/3M/YYYY".
                if (clean.length() < 8){
                    clean = clean + ddmmyyyy.substring(clean.length());
                }

                // Only the first eight characters are used, so digits typed past the year are
                // dropped.
                clean = String.format("%s/%s/%s", clean.substring(0, 2),
                        clean.substring(2, 4),
                        clean.substring(4, 8));

                sel = sel < 0 ? 0 : sel;
                // current is set before setText so that the re-entrant onTextChanged sees matching
                // text and returns at once.
                current = clean;
                dob2.setText(current);
                // The cursor position is clamped to the text length, so it never points past the
                // end.
                dob2.setSelection(sel < current.length() ? sel : current.length());
            }
        }
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {}

        };

	/**
	 * Shows the logout confirmation dialog; only the Confirm button changes any state.
	 */
	protected void openOptionsMenu() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		alertDialog.setTitle("Reeboot");

		alertDialog.setMessage("Do you want to logout?");

		alertDialog.setIcon(R.drawable.ic_launcher);

		alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try{
					// Forget the current user
					SharedPreferences preferences = getActivity().getSharedPreferences("CurrentUser",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.clear();
					editor.commit();
					// Go back to the login screen, clearing activities above it
					Intent send = new Intent(getActivity(), Login.class);
					// With CLEAR_TOP, if Login is already in the task, the activities above it are
					// finished rather than a new copy being stacked on top.
					send.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(send);
			}catch(Exception e){e.printStackTrace();}
			}
		});
		// "No" has an empty handler; the dialog's default button behaviour just closes it.
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// Showing Alert Dialog
		alertDialog.show();
	}
	
	/**
	 * Gives the playlist-creation spinner a fixed collapsed label and multi-line drop-down rows,
	 * both inflated from spinner_createplaylist.
	 */
	class WrapAdapter extends ArrayAdapter<String> {
		private String[] mItems;
		private Context mContext;

		public WrapAdapter(Context context, String[] items) {
			// Resource id 0 is passed because both view methods below inflate their own layout and
			// never use the base class's.
			super(context, 0, items);
			mContext = context;
			mItems = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored; the text is always
			// "Create Playlist", whatever the position.
			final TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.spinner_createplaylist, parent, false);
			textView.setText("Create Playlist");

			return textView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			final TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.spinner_createplaylist, parent, false);
			textView.setText(mItems[position]);
			// The single-line setting is turned off in a posted runnable, so it runs on the UI
			// thread after the view has been returned.
			textView.post(new Runnable() {
				@Override
				public void run() {
					textView.setSingleLine(false);
				}
			});

			return textView;
		}
	}
	
	
	/**
	 * Returns the _ID of the first playlist whose name matches exactly, or -1 if no row matches or
	 * the query returns a null cursor.
	 */
	public static long getPlaylistfromplaylistname(ContentResolver resolver,
			String name)
	{
		long id = -1;
		Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[]
						{ MediaStore.Audio.Playlists._ID },
						MediaStore.Audio.Playlists.NAME + "=?",
						new String[]
								{ name }, null);
		if (cursor != null)
		{
			if (cursor.moveToNext())
			{
				id = cursor.getLong(0);
			}
			cursor.close();
		}
		return id;
	}
	
	
	
	/**
	 * Saves the profile off the UI thread: a progress dialog opens in onPreExecute, the database
	 * write runs in doInBackground, and the result text is shown in onPostExecute.
	 */
	class UpdateProfileDetails extends AsyncTask<String,String,Boolean> {
		ProgressDialog nDialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// This dialog replaces the one made by the field initializer, and it is the one both
			// branches of onPostExecute dismiss.
			nDialog = new ProgressDialog(getActivity());
			nDialog.setMessage("Please wait while updating your data..");
			nDialog.setTitle("Reeboot");
			nDialog.setIndeterminate(false);
			nDialog.setCancelable(true);
			nDialog.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			SqliteController Controller = new SqliteController(getActivity());
			// Reads the static snapshot and gender_text together with user_id; a return value of
			// exactly 1 maps to true, and any other value to false.
			int success = Controller.UpdateUserDetails(user_id, nametext_txt,height_txt,weight_txt,dob_txt,gender_text,WalkingPedio_txt,RunningPedio_txt,radioAudiosetting_txt,HistRunning_txt, HistRunningPace_txt, HistRunningTime_txt,HistWalking_txt, HistWalkingPace_txt, HistWalkingTime_txt,HistCycle_txt, HistCyclePace_txt, HistCycleTime_txt, playlistdb_text, playlistposition);  
			if( success == 1){
				return true;
			}else{
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the message is set, the pager is moved to item 0 and then to item 2, and
			// the message is cleared; if the cast or pager call throws, the error is printed and
			// "Successfully Updated" stays visible.
			if(result){
				nDialog.dismiss();
				updateError.setText("Successfully Updated");
				try {
					((TabPage) getActivity()).getPager().setCurrentItem(0);
					((TabPage) getActivity()).getPager().setCurrentItem(2);
					updateError.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				nDialog.dismiss();
				updateError.setText("Updation Error");
			}
		}
	}

	/**
	 * One watcher class serves several fields: it branches on the id of the EditText passed to the
	 * constructor.
	 */
	class CustomTextWatcher implements TextWatcher {

		private EditText mEditText;

		public CustomTextWatcher(EditText e) {
			mEditText = e;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A field whose id matches neither case changes no label.
			switch(mEditText.getId()){

			case R.id.HistNumberofRunKM:
				textviewRunKM.setVisibility(View.VISIBLE);
				break;

			case R.id.RUNHistAVGTime:
				textviewAVGTime.setVisibility(View.VISIBLE);
				break;
			}
		}

		public void afterTextChanged(Editable s) {
		}
	}


}
