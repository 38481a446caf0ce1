package com.pelteren.reebootTest;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

/**
 * Lists the songs of the playlist named by the "playlistId" extra; a tap returns its index to
 * Tracking with result code 100.
 */
public class Playlist extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is a String. A missing or non-numeric value makes parseInt throw, and the
		// screen does not open.
		int playlistId = Integer.parseInt(getIntent().getStringExtra("playlistId"));
		setListAdapter(new SimpleAdapter(this, new SongsManager().PlaySongsFromAPlaylist(this, playlistId),
				android.R.layout.simple_list_item_1, new String[] {"songTitle"}, new int[] {android.R.id.text1}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent();
		// The position is the row index, in the order PlaySongsFromAPlaylist returned the songs.
		in.putExtra("songIndex", position);
		setResult(100, in);
		finish();
	}
}
