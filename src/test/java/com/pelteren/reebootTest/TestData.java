/*
 * Fixtures shared by the Robolectric tests. signUp stores a user through SqliteController and
 * marks it current, and next reports which activity another one launched. mediaStore registers
 * MediaStoreProvider, an in-memory content provider that answers the app's playlist and member
 * queries from two fixed tables.
 */
package com.pelteren.reebootTest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelteren.library.SqliteController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Test data: a signed-up user in "CurrentUser", and the device's media store (the host's part,
 * not the app's) holding playlist 7 "Running" with two songs.
 */
public class TestData {

	public static String signUp() {
		Context app = RuntimeEnvironment.getApplication();
		new SqliteController(app).addUser("Ann", "ann@example.com", "secret", "Female", "5/3/1990", "0123", "170", "60", "u1", "local");
		// commit writes synchronously, so screens built right after this see u1 as the current
		// user.
		app.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit().putString("user_id", "u1").commit();
		return "u1";
	}

	/** The class of the activity that activity started last, or null. */
	public static Class<?> next(Activity activity) {
		// getNextStartedActivity consumes the most recent launch, so a second call reports an
		// earlier one, or null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		try {
			return intent == null ? null : Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// An unknown class name fails the calling test as an assertion instead of a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	public static void mediaStore() {
		// Each call creates and registers a fresh provider for the media authority, so its
		// onCreate rebuilds both tables.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	public static class MediaStoreProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path opens an in-memory database, which lasts only as long as this provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE playlists(_id INTEGER PRIMARY KEY, name TEXT)");
			db.execSQL("CREATE TABLE members(playlist_id INTEGER, _id INTEGER, _data TEXT, _display_name TEXT, _size INTEGER)");
			db.execSQL("INSERT INTO playlists VALUES(7, 'Running')");
			db.execSQL("INSERT INTO members VALUES(7, 1, '/music/a.mp3', 'Song A', 10), (7, 2, '/music/b.mp3', 'Song B', 10)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			List<String> path = uri.getPathSegments();
			if (path.get(path.size() - 1).equals("members")) {
				return db.query("members", projection, "playlist_id = ?", new String[] {path.get(3)}, null, null, sortOrder);
			}
			// Any other URI reads the playlists table with the caller's selection.
			return db.query("playlists", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
