/*
 * Robolectric tests of the entry flow: the splash timer, sign-up, log-in, the stored-user
 * shortcut, the tab page's start page and the playlist picker. The signed-in state lives in the
 * "CurrentUser" preferences, so tests that need a fresh sign-up or log-in clear it first. Results
 * are read through the database class and the next started activity.
 */
package com.pelteren.reebootTest;

import static com.pelteren.reebootTest.TestData.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelteren.library.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch, sign-up, log-in, the tab page and the playlist picker. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private static String userId() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("user_id", null);
	}

	/**
	 * Reads the raw stored password column, so a test can see whether the typed text is what gets
	 * kept; it expects a matching row.
	 */
	private static String storedPassword(String email) {
		Cursor cursor = new SqliteController(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT password FROM rebook_user_master WHERE email = ?", new String[] {email});
		cursor.moveToFirst();
		return cursor.getString(0);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Signs up as Bob, a man, with the given email and password. */
	private static Activity register(String email, String password) {
		// setupActivity takes Landing through create, start and resume; all eight fields and a
		// gender are filled so that the empty-field check passes.
		Activity landing = Robolectric.setupActivity(Landing.class);
		type(landing, R.id.regFname, "Bob");
		type(landing, R.id.regEmail, email);
		type(landing, R.id.regPassword, password);
		((RadioButton) landing.findViewById(R.id.radio_male)).setChecked(true);
		type(landing, R.id.regDOB, "01/02/1990");
		type(landing, R.id.regMobile, "555");
		type(landing, R.id.regHeight, "180");
		type(landing, R.id.regWeight, "80");
		landing.findViewById(R.id.btnRegister).performClick();
		return landing;
	}

	@Test
	public void splashOpensLandingAfterThreeSeconds() throws Exception {
		Activity splash = Robolectric.setupActivity(Splaash.class);
		assertNull(next(splash));
		// A real wait past the three-second delay; before it, no activity may have been started.
		Thread.sleep(3500);
		assertEquals(Landing.class, next(splash));
	}

	@Test
	public void signUpStoresTheUserAndOpensTabPage() {
		Activity landing = register("bob@example.com", "pw");

		assertEquals(TabPage.class, next(landing));
		assertTrue(landing.isFinishing());
		// The id stored in the preferences must be the one the database gives for the new
		// credentials.
		assertEquals(new SqliteController(landing).CheckLogin("bob@example.com", "pw"), userId());
		assertNotNull(userId());
		assertEquals("Male", new SqliteController(landing).getUserDetails(userId()).get("gender"));

		// The same email again is refused with an error on the screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit().clear().commit();
		// The preferences were cleared just before; otherwise Landing would skip the form and go
		// straight to the tab page.
		Activity again = register("bob@example.com", "other");
		assertNull(next(again));
		assertEquals("This email is already registered", ((TextView) again.findViewById(R.id.register_error)).getText().toString());
	}

	@Test
	public void signUpWithAnEmptyFieldWarnsAndStoresNothing() {
		Activity landing = Robolectric.setupActivity(Landing.class);
		type(landing, R.id.regFname, "Bob");
		type(landing, R.id.regEmail, "bob@example.com");
		type(landing, R.id.regPassword, "pw");
		// Only three fields are filled and no gender is chosen, so the warning dialog shows and
		// nothing is added.
		landing.findViewById(R.id.btnRegister).performClick();

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(next(landing));
		assertNull(new SqliteController(landing).CheckLogin("bob@example.com", "pw"));
	}

	@Test
	public void logInWithTheRightPasswordOnly() {
		TestData.signUp();
		// The password is kept in a form other than the typed text.
		assertNotEquals("secret", storedPassword("ann@example.com"));
		RuntimeEnvironment.getApplication().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit().clear().commit();
		// as an earlier version stored it, in plain text
		new SqliteController(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("UPDATE rebook_user_master SET password = 'secret'");
		// After the column is overwritten with the plain password, a wrong entry is refused and
		// the right one logs in as "u1". The stored value no longer equals the password
		// afterwards, and the same entry still logs in again.
		Activity login = Robolectric.setupActivity(Login.class);
		type(login, R.id.loginEmail, "ann@example.com");
		type(login, R.id.loginPassword, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		assertNull(next(login));
		assertNull(userId());
		assertEquals("Incorrect email or password", ((TextView) login.findViewById(R.id.login_error)).getText().toString());

		type(login, R.id.loginPassword, "secret");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(TabPage.class, next(login));
		assertEquals("u1", userId());
		assertNotEquals("secret", storedPassword("ann@example.com"));
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(TabPage.class, next(login));
	}

	@Test
	public void landingWithAStoredUserOpensTabPage() {
		TestData.signUp();
		Activity landing = Robolectric.setupActivity(Landing.class);
		assertEquals(TabPage.class, next(landing));
		assertTrue(landing.isFinishing());
	}

	@Test
	public void tabPageOpensThePageThatCurrentTabNames() {
		TestData.signUp();
		TabPage page = Robolectric.buildActivity(TabPage.class, new Intent().putExtra("current_tab", 3)).setup().get();
		assertEquals(3, page.getPager().getCurrentItem());
		assertNotNull(page.findViewById(R.id.showtracklist));
		// Without the extra, the pager starts on page 0.
		assertEquals(0, Robolectric.setupActivity(TabPage.class).getPager().getCurrentItem());
	}

	@Test
	public void playlistReturnsTheTappedSongIndex() {
		// The test expects playlist 7 to list two songs.
		TestData.mediaStore();
		Activity playlist = Robolectric.buildActivity(Playlist.class, new Intent().putExtra("playlistId", "7")).setup().get();
		ListView list = (ListView) playlist.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		// The result code is 100, and the extra carries the tapped position, here 1.
		assertEquals(100, shadowOf(playlist).getResultCode());
		assertEquals(1, shadowOf(playlist).getResultIntent().getIntExtra("songIndex", -1));
		assertTrue(playlist.isFinishing());
	}
}
