/*
 * Keeps the app's local SQLite data in one database file: user profiles, raw track points, track
 * counter rows and one summary row per finished track. Registration and log-in write user rows
 * whose passwords pass through hashPassword, and CheckLogin compares against that stored form.
 * While a track runs, point rows go into ree_current_tracks grouped by a start_track value, and a
 * finished track is written as a summary into track_master_details. Every read returns
 * HashMap<String, String> values keyed by column names, so callers depend on those exact key
 * strings. Schema version is 1, and any upgrade drops and rebuilds all four tables.
 */
package com.pelteren.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Each public method opens its own connection through getWritableDatabase or getReadableDatabase.
 * Some writers close it afterwards, and the helper reopens it on the next call.
 */
public class SqliteController extends SQLiteOpenHelper {
	private static final String LOGCAT = null;

	/**
	 * The file and its tables are only created on the first getWritableDatabase or
	 * getReadableDatabase call, which runs onCreate. Passing version 1 means onUpgrade runs only
	 * when this number is raised.
	 */
	public SqliteController(Context applicationcontext) {
		super(applicationcontext, "rebootcloude.db", null, 1);
		Log.d(LOGCAT, "Created");
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		String query1;
		String query2;
		String query3;
		String query4;


		// email and user_id are UNIQUE, so an insert that repeats either one is rejected. Every
		// lookup in this class relies on user_id matching at most one row.
		query1 = "CREATE TABLE rebook_user_master( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "fname TEXT, "
				+ "email TEXT UNIQUE,"
				+ "password TEXT,"
				+ "gender TEXT , "
				+ "dob TEXT , "
				+ "mobile TEXT, "
				+ "height TEXT, "
				+ "weight TEXT, "
				+ "user_id TEXT UNIQUE, "
				+ "WalkingPedio TEXT, "
				+ "RunningPedio TEXT,"
				+ "audiosettingradiotext  TEXT, "
				+ "HistRunning TEXT, "
				+ "HistRunningPace TEXT, "
				+ "HistRunningTime TEXT,"
				+ "HistWalking TEXT, "
				+ "HistWalkingPace TEXT,"
				+ "HistWalkingTime TEXT,"
				+ "HistCycle TEXT, "
				+ "HistCyclePace TEXT,"
				+ "HistCycleTime TEXT, "
				+ "selectruntype TEXT, "
				+ "playlist_id TEXT, "
				+ "playlist_name TEXT,"
				+ "playlist_pos INTEGER  "
				+ "score_avg_run TEXT DEFAULT '0.0', "
				+ "score_avg_dist TEXT DEFAULT '0.0', "
				+ "score_avg_pace TEXT DEFAULT '0.0', "
				+ "score_avg_cal TEXT DEFAULT '0.0',  "
				+ "created_at  DATETIME DEFAULT CURRENT_TIMESTAMP ,"
				+ "reg_type TEXT) ";

	
		// Holds one row per recorded point. start_track groups the points of a single track, and
		// getTrackByStartTrackID reads them back by that value.
		query2 = "CREATE TABLE ree_current_tracks( "
				+ "track_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "start_track LONG , "
				+ "user_id TEXT,"
				+ "current_lat TEXT, "
				+ "current_long TEXT ,"
				+ "current_speed TEXT, "
				+ "current_dist TEXT, "
				+ "current_booster TEXT, "
				+ "created_at  DATETIME DEFAULT CURRENT_TIMESTAMP, "
				+ "status INTEGER ) ";
		
		
		
		// The AUTOINCREMENT key of this table is the id that GetTrackId returns.
		query3 = "CREATE TABLE ree_current_tracks_ctr ( "
				+ "current_track_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id, "
				+ "result TEXT, "
				+ "status INTEGER,"
				+ "created_at  DATETIME DEFAULT CURRENT_TIMESTAMP"
				+ ")";
		
		// Holds one summary row per finished track. sync_with_server starts at 0, and getsyncData
		// selects on that value. total_duration and total_ditance are numeric columns, so the SUM
		// queries can add them.
		query4 = "CREATE TABLE track_master_details ( "
				+ "track_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "start_track LONG , "
				+ "user_id TEXT,"
				+ "distance TEXT, "
				+ "duration TEXT ,"
				+ "avg_distance TEXT, "
				+ "avg_speed TEXT, "
				+ "calories_burnt TEXT, "
				+ "activity_type TEXT, "
				+ "location_type TEXT, "
				+ "track_date DATETIME DEFAULT CURRENT_TIMESTAMP, "
				+ " user_notes TEXT,"
				+ "total_duration INTEGER, "
				+ " total_ditance REAL , "
				+ "status INTEGER ,"
				+ " sync_with_server INTEGER DEFAULT 0 ) ";
		
		
		// The four tables are independent, with no foreign keys, so the order of creation does not
		// matter.
		database.execSQL(query1);
		Log.d(LOGCAT,"rebook_user_master Created");
		
	
		database.execSQL(query2);
		Log.d(LOGCAT,"ree_current_tracks Created");
		
		database.execSQL(query3);
		Log.d(LOGCAT,"ree_current_tracks_ctr Created");
		
		database.execSQL(query4);
		Log.d(LOGCAT,"track_master_details Created");

		
	}

	/**
	 * Drops all four tables and recreates them, so every stored user, point and summary is lost
	 * whenever the schema version rises. The values of version_old and current_version are not
	 * consulted.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int version_old,
			int current_version) {
		String query1;
		String query2;
		String query3;
		String query4;

		query1 = "DROP TABLE IF EXISTS rebook_user_master";
		query2 = "DROP TABLE IF EXISTS ree_current_tracks";
		query3 = "DROP TABLE IF EXISTS ree_current_tracks_ctr";
		query4 = "DROP TABLE IF EXISTS track_master_details";

		
		database.execSQL(query1);
		
		database.execSQL(query2);
	
		database.execSQL(query3);
		
		database.execSQL(query4);
		
		// Recreating through onCreate keeps the rebuilt schema identical to a fresh install.
		onCreate(database);
	}
	
	/**
	 * Storing user details in database
	 * */
	public void addUser(String fname, String email, String password, String gender, String dob, String mobile,String height,String weight, String uid,String reg_type) {
		// Inserts a registration row. The password never reaches the table in plain form; it is
		// stored as hashPassword's "pbkdf2$salt$hash" string with a fresh salt.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("fname", fname); // Name
		values.put("email", email); // Email
		values.put("password", hashPassword(password, null)); // password, hashed
		values.put("gender", gender); // gender
		values.put("dob", dob); // dob
		values.put("mobile", mobile); // mobile
		values.put("height", height); // height
		values.put("weight", weight); // weight
		values.put("user_id", uid); // user id
		// getDateTime gives local time, whereas the column default CURRENT_TIMESTAMP is UTC. Rows
		// written here therefore carry local time.
		values.put("created_at", getDateTime()); // getdatetime
		values.put("reg_type", reg_type); // reg type
		
		
		
		// Inserting Row
		database.insert("rebook_user_master", null, values);
		// insert returns -1 when the email or user_id already exists, and that result is ignored,
		// so a duplicate registration leaves the table unchanged without any error.
		Log.d(LOGCAT, "user created");
		// Closing here ends the helper's shared connection, and the next get*Database call opens a
		// new one.
		database.close(); // Closing database connection
	}
	
	
	
	
	/**
	 * Storing user details in database
	 * */
	public void addUser2(String fname, String email, String gender, String dob, String mobile,String height,String weight, String uid,String reg_type) {
		// Same as addUser but writes no password column. The row's password stays NULL, so
		// CheckLogin returns null for this email.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("fname", fname); // Name
		values.put("email", email); // Email
		values.put("gender", gender); // gender
		values.put("dob", dob); // dob
		values.put("mobile", mobile); // mobile
		values.put("height", height); // height
		values.put("weight", weight); // weight
		values.put("user_id", uid); // user id
		values.put("created_at", getDateTime()); // getdatetime
		values.put("reg_type", reg_type); // reg type
		
		
		
		// Inserting Row
		database.insert("rebook_user_master", null, values);
		Log.d(LOGCAT, "user created");
		database.close(); // Closing database connection
	}
	
	/**
	 * Update user details in database
	 * */
	public int UpdateUserDetails(String uid,String fname,String upheight , String upweight , String updob ,String upgender ,String WalkingPedio, String RunningPedio, String audiosettingradiotext,  String HistRunning , String HistRunningPace ,  String HistRunningTime ,  String HistWalking ,  String HistWalkingPace ,String HistWalkingTime , String HistCycle , String HistCyclePace ,String HistCycleTime,String playlist_name,int pos) {
		// Overwrites profile, history and playlist columns of the row with this user_id. Any
		// argument passed as null sets its column to NULL. The connection is left open.
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("fname", fname); // Name
		values.put("height", upheight); // height
		values.put("weight", upweight); // weight
		values.put("dob", updob); // dob
		values.put("gender", upgender); // gender
		values.put("WalkingPedio", WalkingPedio); // walkpedio
		values.put("RunningPedio", RunningPedio); // runpedio
		values.put("audiosettingradiotext", audiosettingradiotext); // audiotxt
		values.put("HistRunning", HistRunning); // history run
		values.put("HistRunningPace", HistRunningPace); // history run pace
		values.put("HistRunningTime", HistRunningTime); // history run time
		values.put("HistWalking",HistWalking); // walk history
		values.put("HistWalkingPace", HistWalkingPace); // wlk pace
		values.put("HistWalkingTime", HistWalkingTime); // wlk time
		values.put("HistCycle", HistCycle); // cycle history
		values.put("HistCyclePace", HistCyclePace); // cycle history
		values.put("HistCycleTime", HistCycleTime); // cycle history
		values.put("playlist_name", playlist_name); // play lst
		values.put("playlist_pos",pos); //pos
		// Returns the number of rows changed, which is 0 when no row has this user_id and
		// otherwise 1 because user_id is UNIQUE.
		int i = database.update("rebook_user_master", values, "user_id = ?", new String[]{String.valueOf(uid)});
		Log.d(LOGCAT,"value:"+values);
		return i;
	}
	
	
	
	
	
	
	/**
	 * Storing track points in database
	 * */
	public void addUserTracksinDetail(String user_id,Long start_track,String CLAT,String CLONG,String CDIST,String CSPEED,String CBOOST,String CSTATUS) {
		// Appends one point row. CSTATUS is not used; status is always written as 1.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("user_id", user_id); 
		values.put("start_track", start_track); 
		values.put("current_lat", CLAT); 
	    values.put("current_long", CLONG); 
		values.put("current_speed", CSPEED); 
		values.put("current_dist", CDIST); 
		values.put("current_booster", CBOOST); 
		// created_at here is local time from getDateTime. getTrackByStartTrackID orders points of
		// a track by this text.
		values.put("created_at", getDateTime()); 
		// The string "1" is stored as integer 1 by the column's INTEGER affinity, which lets the
		// status = '1' filter match.
		values.put("status", "1"); 
		
		database.insert("ree_current_tracks", null, values);
		Log.d(LOGCAT, "user track created");
		database.close(); 
		
	}
	
	
	
	/**
	 * Storing track points in database
	 * */
	public void addUserTracks(String user_id,Long start_track,String CLAT,String CLONG,String CDIST,String CBOOST,String CSTATUS) {
		// Like addUserTracksinDetail but without a speed, and created_at is left to its default,
		// which is UTC CURRENT_TIMESTAMP. CSTATUS is unused here too.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("user_id", user_id); 
		values.put("start_track", start_track); 
		values.put("current_lat", CLAT); 
	    values.put("current_long", CLONG); 
		values.put("current_dist", CDIST); 
		values.put("current_booster", CBOOST); 
		values.put("status", "1"); 
		
		database.insert("ree_current_tracks", null, values);
		Log.d(LOGCAT, "user track created");
		database.close(); 
		
	}
	
	
	
	
	// here for check login
		 public String CheckLogin(String email,String uPassword)
		 { 
	    
	   // Returns the user_id when the email exists and the password matches; otherwise it returns
	   // null. Because email is UNIQUE, at most one row is examined. uPassword must not be null
	   // when a hashed password is stored, since hashPassword calls toCharArray on it.
	   SQLiteDatabase db=this.getWritableDatabase();
	   // The password column holds either a "pbkdf2$" hash or older plain text, and both forms are
	   // handled below.
	   String selectQuery = "SELECT user_id, email, fname, password from rebook_user_master where email = ?";
	   Log.e(LOGCAT, selectQuery);
	   Cursor cursor = db.rawQuery(selectQuery, new String[]{email});
	   String id = null;
	   if(cursor.moveToFirst()) {
	     Log.e(LOGCAT, cursor.getString(0) + cursor.getString(1)+ cursor.getString(2));
	     String stored = cursor.getString(3);
	     // a password that an earlier version kept in plain text is stored hashed at its first log-in
	     if (stored != null && !stored.startsWith("pbkdf2$") && stored.equals(uPassword)) {
	       ContentValues values = new ContentValues();
	       // Assigning the new hash to stored lets the check below accept this same log-in. For
	       // example, stored "abc" with uPassword "abc" becomes "pbkdf2$<salt>$<hash>", is written
	       // back, and is then verified against itself.
	       values.put("password", stored = hashPassword(uPassword, null));
	       db.update("rebook_user_master", values, "email = ?", new String[]{email});
	     }
	     // Splitting "pbkdf2$salt$hash" on '$' gives the salt at index 1; standard Base64 never
	     // contains '$'. Rehashing the given password with that salt must reproduce the whole
	     // stored string, so a wrong password, a NULL password or a plain-text mismatch all leave
	     // id null.
	     if (stored != null && stored.startsWith("pbkdf2$") && stored.equals(hashPassword(uPassword, stored.split("\\$")[1])))
	       id = cursor.getString(0);
	    } 
	   // The cursor is closed on both paths, but the connection stays open.
	   cursor.close();
	   return id;
	   
	 }

	
		/**
		 * Returns the audiosettingradiotext of the user, or null when no row matches or the column
		 * is NULL.
		 */
		public String GetTriggerSettings(String id) {
			
			String userval=null;
			SQLiteDatabase db = this.getReadableDatabase();
			
			String selectQuery = "SELECT audiosettingradiotext from rebook_user_master where user_id  = ?";
			
			Log.e(LOGCAT, selectQuery);
			
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
			if(cursor.moveToFirst()) 
			{
				
				
				
				
				// Looking the column up by name keeps this read correct even if the select list is
				// reordered.
				userval=cursor.getString(cursor.getColumnIndex("audiosettingradiotext"));
				
				Log.e(LOGCAT, String.valueOf(userval));

			} 
			cursor.close();
			
			return  userval;
		}
		
		/**
		 * Returns the stored playlist_name, with null meaning either no such user or no playlist
		 * saved yet.
		 */
		public String GetPlayListSettings(String id) {
			
			String userval=null;
			SQLiteDatabase db = this.getReadableDatabase();
			
			String selectQuery = "SELECT playlist_name from rebook_user_master where user_id  = ?";
			
			Log.e(LOGCAT, selectQuery);
			
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
			if(cursor.moveToFirst()) 
			{
				
				
				
				
				userval=cursor.getString(cursor.getColumnIndex("playlist_name"));
				
				Log.e(LOGCAT, String.valueOf(userval));

			} 
			cursor.close();
			
			return  userval;
		}
		
		
		
	
		/**
		 * Returns an empty map when no row matches. With a match, the map has these five keys, and
		 * each value may be null.
		 */
		public HashMap<String, String> getMusicPlayerandAvgDetails(String id) {
			HashMap<String, String> wordList = new HashMap<String, String>();
			SQLiteDatabase db = this.getReadableDatabase();
			String 
			selectQuery = " select playlist_name,playlist_pos,HistRunning,HistRunningTime,audiosettingradiotext from rebook_user_master where user_id  = ?";
			Log.e(LOGCAT, selectQuery);
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
			
			// user_id is UNIQUE, so the loop runs at most once; with several rows the last one
			// would overwrite the keys.
			if (cursor.moveToFirst()) {
				do {
					
					
					wordList.put("playlist_name", cursor.getString(0));
					// playlist_pos is an INTEGER column, and getString returns it as text, for
					// example "3".
					wordList.put("playlist_pos", cursor.getString(1));
					wordList.put("HistRunning", cursor.getString(2));
					wordList.put("HistRunningTime", cursor.getString(3));
					wordList.put("audiosettingradiotext", cursor.getString(4));
					
					
					
				} while (cursor.moveToNext());
			}
			cursor.close();
			return wordList;
		}
		
		
		
	
	
	
	// here for get the information of particular user
	public HashMap<String, String> getUserDetails(String id) {
		// Maps 23 profile columns to keys of the same names. The map is empty when no row has this
		// user_id, and password is never read here.
		HashMap<String, String> wordList = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		String 
		selectQuery = "SELECT fname, email, gender, dob, mobile,height,weight,user_id,WalkingPedio,RunningPedio,audiosettingradiotext,HistRunning,HistRunningPace,HistRunningTime,HistWalking, HistWalkingPace,HistWalkingTime,HistCycle,HistCyclePace,HistCycleTime,created_at,playlist_name,playlist_pos from rebook_user_master where user_id  = ?";
		Log.e(LOGCAT, selectQuery);
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
		
		// The map keys must match the select list index by index, so adding a column means
		// updating both together.
		if (cursor.moveToFirst()) {
			do {
				wordList.put("fname", cursor.getString(0));
				wordList.put("email", cursor.getString(1));
				wordList.put("gender", cursor.getString(2));
				wordList.put("dob", cursor.getString(3));
				wordList.put("mobile", cursor.getString(4));
				wordList.put("height", cursor.getString(5));
				wordList.put("weight", cursor.getString(6));
				wordList.put("user_id", cursor.getString(7));
				wordList.put("WalkingPedio", cursor.getString(8));
				wordList.put("RunningPedio", cursor.getString(9));
				wordList.put("audiosettingradiotext", cursor.getString(10));
				wordList.put("HistRunning", cursor.getString(11));
				wordList.put("HistRunningPace", cursor.getString(12));
				wordList.put("HistRunningTime", cursor.getString(13));
				wordList.put("HistWalking", cursor.getString(14));
				wordList.put("HistWalkingPace", cursor.getString(15));
				wordList.put("HistWalkingTime", cursor.getString(16));
				wordList.put("HistCycle", cursor.getString(17));
				wordList.put("HistCyclePace", cursor.getString(18));
				wordList.put("HistCycleTime", cursor.getString(19));
				wordList.put("created_at",cursor.getString(20));
				wordList.put("playlist_name", cursor.getString(21));
				wordList.put("playlist_pos", cursor.getString(22));
				
			
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		return wordList;
	}
	
	
	/**
	 * Returns one map per finished track of the user, newest first, because track_id grows with
	 * each insert.
	 */
	public ArrayList<HashMap<String, String>> GetTrackDetails(String user_id) {
		ArrayList<HashMap<String, String>> wordList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		// user_id is compared as text, so the argument must match the stored string exactly.
		String selectQuery = "SELECT track_id, avg_distance ,avg_speed , distance,duration,calories_burnt,track_date,user_id from track_master_details where user_id  = ? order by track_id desc";
		Log.d(LOGCAT, selectQuery);
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id)});
		if (cursor.moveToFirst()) {
			do {
                HashMap<String, String> map = new HashMap<String, String>();				
			
				map.put("track_id", cursor.getString(0));
				map.put("avg_distance", cursor.getString(1));
				map.put("avg_speed", cursor.getString(2));
				map.put("distance", cursor.getString(3));
				map.put("duration", cursor.getString(4));
				map.put("calories_burnt", cursor.getString(5));
				map.put("track_date",cursor.getString(6));
				map.put("user_id", cursor.getString(7));
			
				
				wordList.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return wordList;
	}

	
	
	
	/**
	 * Returns one map per point of the track, each holding a single "result" key. The value joins
	 * lat, long, booster, created_at, speed and dist with '#'.
	 */
	public ArrayList<HashMap<String, String>> getTrackByStartTrackID(long start_track_id) 
	{
		ArrayList<HashMap<String, String>> wordList=new ArrayList<HashMap<String,String>>();
		
        // Only rows with status 1 are returned, in created_at text order. Rows from addUserTracks
        // carry UTC defaults and rows from addUserTracksinDetail carry local time, so they sort by
        // these raw strings.
        String selectQuery = "SELECT  current_lat,current_long,current_booster,created_at,current_speed,current_dist FROM ree_current_tracks where start_track = "+ start_track_id +" and status = '1' order by created_at asc";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		 if (cursor.moveToFirst()) {
		         do {
		             // A NULL column becomes the text "null" in the joined string; for example, a
		             // point from addUserTracks has "null" in the speed slot.
		             HashMap<String, String> map = new HashMap<String, String>();
		             // lat#long#booster#created_at#speed#dist
		             map.put("result", cursor.getString(0)+"#"+ cursor.getString(1)+"#"+cursor.getString(2)+"#"+cursor.getString(3)+"#"+cursor.getString(4)+"#"+cursor.getString(5));
		             wordList.add(map);
		   } while (cursor.moveToNext());
		}
		cursor.close();
		return wordList;
	}
	
	
	
	/**
	 * Overall, current week and last week activity totals of a user
	 * */
	public HashMap<String, String> GetUserActivityDetailsMaster(String user_id) 
	{	
		// Runs three queries over track_master_details: one for all tracks, one for a recent
		// window and one for the window before it. Each query fills five keys with its own suffix.
		HashMap<String, String> wordList = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT track_id, avg_distance ,avg_speed , distance,duration,calories_burnt,track_date,user_id,total_duration from track_master_details where user_id  = ?";
		
		Log.d(LOGCAT, selectQuery);
		float total_distance = 0.0f;
		float total_avg = 0.0f;
		float total_calories = 0.0f;
		float total_duration = 0.0f;
		int ctr =0;
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id)});
		if (cursor.moveToFirst()) {
			do {
				
				// distance, avg_speed and calories_burnt are TEXT and parsed with
				// Float.parseFloat. A NULL value throws NullPointerException and non-numeric text
				// throws NumberFormatException, which ends the whole call.
				total_distance = total_distance + Float.parseFloat(cursor.getString(3));
				total_avg = total_avg + Float.parseFloat(cursor.getString(2));
				total_calories = total_calories + Float.parseFloat(cursor.getString(5));
				total_duration = total_duration + cursor.getInt(8);
				ctr++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Only speed and calories become means; distance and duration stay sums. For example,
		// distances 2.5 and 3.5, speeds 4 and 6 and calories 100 and 200 give total_runs "2",
		// avg_distance "6.0", avg_speed "5.0" and calories_burnt "150.0". The ctr check avoids
		// dividing by zero when the user has no tracks, which leaves all values at "0.0".
		if (ctr > 0) {
			total_avg = total_avg / ctr;
			total_calories = total_calories / ctr;
		}
		
		
		// Values are written with Float.toString, so callers receive text such as "6.0" or "0.0"
		// rather than formatted numbers.
		wordList.put("total_runs", Integer.toString(ctr));
		wordList.put("avg_distance", Float.toString(total_distance));
		wordList.put("avg_speed", Float.toString(total_avg));
		wordList.put("calories_burnt",Float.toString(total_calories));
		wordList.put("duration",Float.toString(total_duration));

		
		// The "current week" is the range (now minus 6 days, now]. DATETIME returns UTC text in
		// the same shape as the track_date default, so plain string comparison orders them
		// correctly.
		String selectQuery2 = "SELECT track_id, avg_distance ,avg_speed , distance,duration,calories_burnt,track_date,user_id,total_duration from track_master_details where user_id  = ? and (track_date <=(SELECT DATETIME('now')) and track_date > (SELECT DATETIME('now', '-6 days'))) ";
		
		Log.d(LOGCAT, selectQuery2);
		float total_distance_current_week = 0.0f;
		float total_avg_current_week = 0.0f;
		float total_calories_current_week = 0.0f;
		float total_duration_current_week = 0.0f;
		int ctr_current_week = 0;
		Cursor cursor2 = db.rawQuery(selectQuery2, new String[]{String.valueOf(user_id)});
		if (cursor2.moveToFirst()) {
			do {
				
				total_distance_current_week = total_distance_current_week + Float.parseFloat(cursor2.getString(3));
				total_avg_current_week = total_avg_current_week + Float.parseFloat(cursor2.getString(2));
				total_calories_current_week = total_calories_current_week + Float.parseFloat(cursor2.getString(5));
				total_duration_current_week = total_duration_current_week + cursor2.getInt(8);
				ctr_current_week++;
			} while (cursor2.moveToNext());
		}
		cursor2.close();
		
		if (ctr_current_week > 0) {
			total_avg_current_week = total_avg_current_week / ctr_current_week;
			total_calories_current_week = total_calories_current_week / ctr_current_week;
		}
		
		
		wordList.put("total_runs_current_week", Integer.toString(ctr_current_week));
		wordList.put("avg_distance_current_week", Float.toString(total_distance_current_week));
		wordList.put("avg_speed_current_week", Float.toString(total_avg_current_week));
		wordList.put("calories_burnt_current_week",Float.toString(total_calories_current_week));
		wordList.put("duration_current_week",Float.toString(total_duration_current_week));
		
		// The "last week" is the range (now minus 14 days, now minus 6 days], which spans 8 days.
		// A track exactly 6 days old falls here and not in the current week.
		String selectQuery3 = "SELECT track_id, avg_distance ,avg_speed , distance,duration,calories_burnt,track_date,user_id,total_duration from track_master_details where user_id  = ? and (track_date <= (SELECT DATETIME('now', '-6 days')) and track_date > (SELECT DATETIME('now', '-14 days')))";
		
		Log.d(LOGCAT, selectQuery3);
		float total_distance_last_week = 0.0f;
		float total_avg_last_week = 0.0f;
		float total_calories_last_week = 0.0f;
		float total_duration_last_week = 0.0f;
		int ctr_last_week = 0;
		Cursor cursor3 = db.rawQuery(selectQuery3, new String[]{String.valueOf(user_id)});
		if (cursor3.moveToFirst()) {
			do {
				
				total_distance_last_week = total_distance_last_week + Float.parseFloat(cursor3.getString(3));
				total_avg_last_week = total_avg_last_week + Float.parseFloat(cursor3.getString(2));
				total_calories_last_week = total_calories_last_week + Float.parseFloat(cursor3.getString(5));
				total_duration_last_week = total_duration_last_week + cursor3.getInt(8);
				ctr_last_week++;
			} while (cursor3.moveToNext());
		}
		cursor3.close();
		
		if (ctr_last_week > 0) {
			total_avg_last_week = total_avg_last_week / ctr_last_week;
			total_calories_last_week = total_calories_last_week / ctr_last_week;
		}
		
		wordList.put("total_runs_last_week", Integer.toString(ctr_last_week));
		wordList.put("avg_distance_last_week", Float.toString(total_distance_last_week));
		wordList.put("avg_speed_last_week", Float.toString(total_avg_last_week));
		wordList.put("calories_burnt_last_week",Float.toString(total_calories_last_week));
		wordList.put("duration_last_week",Float.toString(total_duration_last_week));
		
		
		
		
				return wordList;
		
	}
	
	
	/**
	 * Storing a track counter row in database, returns its id
	 * */
	public long GetTrackId(String user_id,String result) {
		// Inserts a counter row and returns its current_track_id, or -1 when insert fails. The
		// connection is left open.
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_id", user_id); 
		values.put("result", result); 
		values.put("status", "1"); 
		 // The INTEGER PRIMARY KEY is the rowid, so the value insert returns is that new key, for
		 // example 1 for the first row.
		 long id = database.insert("ree_current_tracks_ctr", null, values);
		
		
		 return id;
	}
	
	
	
	// for delete tracks
	public void deleteTrack(String id) {
		// Removes every point row of the user from ree_current_tracks, across all start_track
		// values. track_master_details is not touched.
		Log.d(LOGCAT, "delete");
		SQLiteDatabase database = this.getWritableDatabase();
		String deleteQuery = "DELETE FROM  ree_current_tracks where user_id= ?";
		Log.d("query", deleteQuery);
		// execSQL returns nothing, so a user with no points is not reported back.
		database.execSQL(deleteQuery, new Object[]{String.valueOf(id)});
	}
	
	// for delete tracks
	public int deleteTrackActivity(int id) {
		// Deletes the summary row with this track_id. It returns 0 only when SQLite throws; a
		// track_id that matches nothing still returns 1.
		Log.d(LOGCAT, "delete cancel track");
		SQLiteDatabase database = this.getWritableDatabase();
		String deleteQuery = "DELETE FROM  track_master_details where track_id ='" + id + "'";
		Log.d("query", deleteQuery);
		try 
		{
			database.execSQL(deleteQuery);
			// The point rows in ree_current_tracks that belong to this track are not removed here.
			return 1;
		
		} 
		
			catch (SQLException e) 
		{		
			return 0;
		}
	}
	
	
	
	/**
	 * Formats the current local time as "yyyy-MM-dd HH:mm:ss", the same text shape as SQLite's
	 * CURRENT_TIMESTAMP, though that default is in UTC.
	 */
	private String getDateTime()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	/**
	 * A password is stored as "pbkdf2$salt$hash": PBKDF2 of the password with a random salt of its
	 * own (a new one when salt is null), both in Base64.
	 */
	private static String hashPassword(String password, String salt)
	{
		// A null salt is the signal for a new password. Verification passes the stored salt
		// instead, so the same password and salt always produce the same string.
		if (salt == null) {
			// Sixteen random bytes give a 24-character Base64 salt, including "==" padding.
			byte[] random = new byte[16];
			new SecureRandom().nextBytes(random);
			salt = Base64.encodeToString(random, Base64.NO_WRAP);
		}
		try {
			// Uses PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit output, which is 32 bytes
			// and 44 Base64 characters. The result is "pbkdf2$" plus the salt, "$" and the hash,
			// 76 characters in total. These parameters must not change, or every stored hash stops
			// matching in CheckLogin.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
					new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256)).getEncoded();
			// NO_WRAP keeps line breaks out of both parts, so the string compares exactly and
			// splits cleanly on '$'.
			return "pbkdf2$" + salt + "$" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
	
     
	

	// stores the summary of a finished track
	public void addUserTracksMaster(String user_id,long current_track_id,String distance,String duration,String avg_track_distance,String avg_track_speed,String calories_burnt,String status,String activity_type,String location_type,String usernotes,int total_duration,float total_ditance) {
		// Writes one summary row per finished track. current_track_id goes into start_track, and
		// sync_with_server keeps its default 0, so the row is picked up by getsyncData.
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		// start_track is the same key that groups this track's points in ree_current_tracks.
		values.put("start_track", current_track_id);
		values.put("distance", distance);
		values.put("duration", duration);
		values.put("avg_distance", avg_track_distance);
		values.put("avg_speed", avg_track_speed);
		values.put("calories_burnt", calories_burnt);
		values.put("activity_type", activity_type);
		values.put("location_type", location_type);
		values.put("user_notes", usernotes);
		values.put("total_duration", total_duration);
		values.put("total_ditance", total_ditance);
		// status is fixed at 1 here, as in the point inserters.
		values.put("status", "1");
		
		database.insert("track_master_details", null, values);
		Log.d(LOGCAT, "master track created");
		database.close();
		
	}
	
	
	
	/**
	 * Returns the ten summary fields of one track, or an empty map when no track has this id.
	 */
	public HashMap<String, String> getUserDetailsTrackMasterDetailsbyId(int current_track_id) {
		HashMap<String, String> wordList = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT track_id, start_track,  user_id, distance,duration,avg_distance,avg_speed,calories_burnt,track_date, user_notes from   track_master_details where track_id  ='"
				+ current_track_id + "'";
		Log.e(LOGCAT, selectQuery);
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) {
			do {
				wordList.put("track_id", cursor.getString(0));
				wordList.put("start_track", cursor.getString(1));
				wordList.put("user_id", cursor.getString(2));
				wordList.put("distance", cursor.getString(3));
				wordList.put("duration", cursor.getString(4));
				wordList.put("avg_distance", cursor.getString(5));
				wordList.put("avg_speed", cursor.getString(6));
				wordList.put("calories_burnt", cursor.getString(7));
				wordList.put("track_date", cursor.getString(8));
				wordList.put("user_notes", cursor.getString(9));
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		return wordList;
	}
	
	
	
	
	public HashMap<String, String> GetAvgDistAndTime(String user_id) 
	{	
		HashMap<String, String> wordList = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// An aggregate without GROUP BY always yields exactly one row. With no tracks,
		// total_duration and total_distance are null and ctr is "0", so callers must handle null
		// before dividing.
		String selectQuery = "SELECT SUM(total_duration) as total_duration, SUM(total_ditance) as total_distance, count(user_id) as ctr "
				+ "  from track_master_details  where user_id  = ?";
		
		Log.e(LOGCAT, selectQuery);
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id)});
		
		if (cursor.moveToFirst()) {
			do {
				wordList.put("total_duration", cursor.getString(0));
				wordList.put("total_distance", cursor.getString(1));
				wordList.put("ctr", cursor.getString(2));
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return wordList;
		
	}
	
	
/**
 * Same totals as GetAvgDistAndTime, but leaving out one track. The text id is compared numerically
 * through the column's INTEGER affinity, so "12" excludes track 12.
 */
public HashMap<String, String> GetAvgDistAndTimeExcludeCurrentTrack(String user_id,String current_track_id) 
	{				
		HashMap<String, String> wordList = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT SUM(total_duration) as total_duration, SUM(total_ditance) as total_distance, count(user_id) as ctr "
				+ "  from track_master_details  where user_id  = ? and track_id != ? ";
		
		Log.e(LOGCAT, selectQuery);
		// Both values are bound as arguments, in the same order as the two placeholders.
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(current_track_id)});
		
		if (cursor.moveToFirst()) {
			do {
				wordList.put("total_duration", cursor.getString(0));
				wordList.put("total_distance", cursor.getString(1));
				wordList.put("ctr", cursor.getString(2));
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return wordList;
		
	}	
	
	
	
	
	
	
	
// here for get the not yet synced tracks of particular user
	public ArrayList<HashMap<String, String>> getsyncData(String id) {
		ArrayList<HashMap<String, String>> tracks = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns one map per summary row whose sync_with_server is still 0, in the order SQLite
		// returns them. The keys match the column names, including total_ditance.
		String 
		selectQuery = " select track_id ,start_track ,distance , duration ,avg_distance, avg_speed , calories_burnt , activity_type , location_type , track_date ,  user_notes ,total_duration ,total_ditance , status ,user_id from track_master_details where user_id  = ? and sync_with_server = 0 ";
		Log.e(LOGCAT, selectQuery);
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
		
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> wordList = new HashMap<String, String>();
				wordList.put("track_id", cursor.getString(0));
				wordList.put("start_track", cursor.getString(1));
				wordList.put("distance", cursor.getString(2));
				wordList.put("duration", cursor.getString(3));
				wordList.put("avg_distance", cursor.getString(4));
				wordList.put("avg_speed", cursor.getString(5));
				wordList.put("calories_burnt", cursor.getString(6));
				wordList.put("activity_type",cursor.getString(7));
				wordList.put("location_type", cursor.getString(8));
				wordList.put("track_date", cursor.getString(9));
				wordList.put("user_notes", cursor.getString(10));
				wordList.put("total_duration", cursor.getString(11));
				wordList.put("total_ditance", cursor.getString(12));
				wordList.put("status", cursor.getString(13));
				wordList.put("user_id", cursor.getString(14));
				tracks.add(wordList);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return tracks;
	}
	
	
	
	public String checkloginandreglocal(String user_id,String firstname,String email,String conpass, String mobile,String height,String  weight,String gender, String dob)
	{
			// Inserts the user row when the user_id is new and updates it otherwise. Either way
			// the password is rehashed with a fresh salt.
			SQLiteDatabase db=this.getWritableDatabase();
		    String selectdb = " select fname ,email ,password , gender ,dob, mobile , height , weight , user_id from rebook_user_master where user_id  = ?  ";
			Log.e(LOGCAT, selectdb);
			Cursor cursor = db.rawQuery(selectdb, new String[]{String.valueOf(user_id)});
		    
			// The cursor only tests whether a row exists; its columns are never read.
			if(cursor.moveToFirst()) 
			  {
				  ContentValues values = new ContentValues();
				  values.put("fname", firstname); // Name
				  values.put("email", email); // Email
				  // A new salt changes the stored string on each call, yet CheckLogin still
				  // accepts the same password because it reads the salt back from that string.
				  values.put("password", hashPassword(conpass, null));
				  values.put("gender", gender);
				  values.put("dob", dob);
				  values.put("mobile", mobile);
				  values.put("height", height);
				  values.put("weight", weight);
				  
				  db.update("rebook_user_master", values, "user_id = ?", new String[]{user_id});
				     
				  
			  }
			else
			  {
				  ContentValues values = new ContentValues();
				  values.put("user_id", user_id); // user id
				  values.put("fname", firstname); // Name
			      values.put("email", email); // Email
				  values.put("password", hashPassword(conpass, null));
				  values.put("gender", gender);
				  values.put("dob", dob);
				  values.put("mobile", mobile);
				  values.put("height", height);
				  values.put("weight", weight);
				  
				  // The insert returns -1 when the email already belongs to another user_id, and
				  // that result is ignored, so the row may not exist even though user_id is
				  // returned.
				  db.insert("rebook_user_master", null, values);
				 
			  }
			cursor.close();
			// The given user_id is returned whatever happened, so it does not show whether the
			// write succeeded.
			return  user_id;
	} 
	
	
	/**
	 * Returns null for every input and reads or writes no table.
	 */
	public String checkloginandreglocal2(String user_id,String firstname,String email,String conpass, String mobile,String height,String  weight,String gender, String dob)
	{
			return null;
	} 

	
}
