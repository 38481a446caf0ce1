/*
 * Checks an email and password against the local database. On a match it stores the returned user
 * id under "user_id" in the "CurrentUser" preferences and opens the tab page; a miss only shows an
 * error line.
 */
package com.pelteren.reebootTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelteren.library.SqliteController;

/**
 * Log-in screen. It stays under the tab page, so logging out returns here.
 */
public class Login extends Activity {

	EditText email, password;
	TextView loginError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		email = (EditText) findViewById(R.id.loginEmail);
		password = (EditText) findViewById(R.id.loginPassword);
		loginError = (TextView) findViewById(R.id.login_error);

		Button login = (Button) findViewById(R.id.btnLogin);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String email_txt = email.getText().toString();
				String password_txt = password.getText().toString();
				// An empty field stops here with a dialog, and the database is not queried.
				if (email_txt.matches("") || password_txt.matches("")) {
					AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
					alertDialog.setTitle("Warning");
					alertDialog.setCancelable(true);
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.setMessage("Please enter your email and password.");
					alertDialog.setIcon(R.drawable.ic_action_warning);
					alertDialog.show();
					return;
				}
				String user_id = new SqliteController(Login.this).CheckLogin(email_txt, password_txt);
				if (user_id == null) {
					loginError.setText("Incorrect email or password");
				} else {
					// Clearing the error means that a later return to this screen, which is not
					// finished, shows no stale message.
					loginError.setText("");
					// commit is synchronous, so the id is in place before TabPage starts.
					getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit().putString("user_id", user_id).commit();
					startActivity(new Intent(Login.this, TabPage.class));
				}
			}
		});
	}
}
