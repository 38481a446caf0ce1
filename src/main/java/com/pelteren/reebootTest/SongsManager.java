/*
 * Gathers songs from the device in three ways: getAllSongs asks MediaStore for the ids of items
 * flagged as music, getPlayList scans the music folder on external storage for .mp3 files, and
 * PlaySongsFromAPlaylist reads the members of one MediaStore playlist. The two list methods append
 * to the same songsList field and return it, so calling them again on one instance adds to the
 * entries already there. Each entry maps "songTitle" and "songPath".
 */
package com.pelteren.reebootTest;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;

public class SongsManager {
	final String MEDIA_PATH = Environment.getExternalStorageDirectory() + "/music/";
	private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
	
	// Constructor
	public SongsManager(){
		
	}
	public int[] getAllSongs(Context con){

		Cursor cursor = con.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID},
				MediaStore.Audio.Media.IS_MUSIC + "=1",
				null, null);
		// Stays null when the query fails or finds no music, so callers must handle a null array.
		int[] songs = null;

		try {
			if (cursor == null) {
				// query failed
			} else if (cursor.getCount() == 0) {
				// no media on the device
			} else {
			    int count = cursor.getCount();
			   
			    songs = new int[count];
			    
			    for (int i = 0; i < count; i++) {
			    	// The first moveToNext moves the cursor from before the first row onto row 0,
			    	// so the ids are read in cursor order.
			    	cursor.moveToNext();
			        songs[i] = cursor.getInt(0);
			    }
			      
			      
			}
		} finally {
			if (cursor != null) {
			    cursor.close();
			}
		}

		return songs; 
	}


	// Get all sound path from a folder that's phyically available.
	public ArrayList<HashMap<String, String>> getPlayList(){
		
		File home = new File(MEDIA_PATH);
		
		// listFiles returns null when the folder is not a directory or cannot be listed; the loop
		// is then skipped and the list is returned unchanged.
		if (home.listFiles(new FileExtensionFilter()) != null && home.listFiles(new FileExtensionFilter()).length > 0) {
			for (File file : home.listFiles(new FileExtensionFilter())) {
				HashMap<String, String> song = new HashMap<String, String>();
				// Drops the last four characters; the filter guarantees a .mp3 or .MP3 ending, so
				// "run.mp3" becomes "run".
				song.put("songTitle", file.getName().substring(0, (file.getName().length() - 4)));
				song.put("songPath", file.getPath());
				songsList.add(song);
			}
		}
		return songsList;
	}
	
	// Get all songs from a playlist user has.
		public ArrayList<HashMap<String, String>> PlaySongsFromAPlaylist(Context con, int playlistID){
			String[] ARG_STRING={MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA , MediaStore.Audio.Playlists.Members.DISPLAY_NAME, MediaStore.Audio.Playlists.Members.SIZE,MediaStore.Audio.AudioColumns.DATA};

			Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
			Cursor ccur = con.getContentResolver().query(membersUri,
				     ARG_STRING,null,null,null);
			
			Log.d("Message getdata :",ccur.toString());
			
			while (ccur.moveToNext()){
				HashMap<String, String> song = new HashMap<String, String>();
				
				String display_Name = ccur.getString(ccur.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DISPLAY_NAME));
				String detailData = ccur.getString(ccur.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
				
				song.put("songTitle", display_Name);
				song.put("songPath", detailData);
				songsList.add(song);
			}
			ccur.close();
			return songsList;
		}
	/**
	 * The check is case-sensitive: only the all-lowercase and all-uppercase extensions pass, so a
	 * name ending in ".Mp3" is skipped.
	 */
	class FileExtensionFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return (name.endsWith(".mp3") || name.endsWith(".MP3"));
		}
	}

}
