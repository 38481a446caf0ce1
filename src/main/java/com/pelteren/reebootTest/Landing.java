/*
 * Registers a new local account from eight form fields and signs it in by storing its id under
 * "user_id" in the "CurrentUser" preferences, which Login also writes and which this screen reads
 * at start to skip the form. The register click checks every field, adds the user, then looks the
 * account up by email and password to get its id. Only a found id is stored and leads on to the
 * tab page.
 */
package com.pelteren.reebootTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelteren.library.SqliteController;

import java.util.UUID;

/**
 * Sign-up screen, opened by the splash. A user already stored in "CurrentUser" goes straight to
 * the tab page.
 */
public class Landing extends Activity {

	EditText fname, email, password, dob, mobile, height, weight;
	RadioButton male_radio, female_radio;
	TextView registerError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mpref = getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
		// This check runs before setContentView, and the return is needed because the code below
		// looks up views that would not exist on this path.
		if (mpref.getString("user_id", null) != null) {
			startActivity(new Intent(this, TabPage.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_landing);

		fname = (EditText) findViewById(R.id.regFname);
		email = (EditText) findViewById(R.id.regEmail);
		password = (EditText) findViewById(R.id.regPassword);
		dob = (EditText) findViewById(R.id.regDOB);
		mobile = (EditText) findViewById(R.id.regMobile);
		height = (EditText) findViewById(R.id.regHeight);
		weight = (EditText) findViewById(R.id.regWeight);
		male_radio = (RadioButton) findViewById(R.id.radio_male);
		female_radio = (RadioButton) findViewById(R.id.radio_female);
		registerError = (TextView) findViewById(R.id.register_error);

		Button register = (Button) findViewById(R.id.btnRegister);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With neither radio button checked, gender is the empty string, so the loop below
				// treats a missing gender like any empty field.
				String gender = male_radio.isChecked() ? "Male" : female_radio.isChecked() ? "Female" : "";
				String[] values = {fname.getText().toString(), email.getText().toString(), password.getText().toString(), gender,
						dob.getText().toString(), mobile.getText().toString(), height.getText().toString(), weight.getText().toString()};
				for (String value : values) {
					// matches("") is true only for a string of length zero, so a field holding
					// only spaces passes.
					if (value.matches("")) {
						AlertDialog alertDialog = new AlertDialog.Builder(Landing.this).create();
						alertDialog.setTitle("Warning");
						alertDialog.setCancelable(true);
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.setMessage("Please fill in every field.");
						alertDialog.setIcon(R.drawable.ic_action_warning);
						alertDialog.show();
						return;
					}
				}
				SqliteController controller = new SqliteController(Landing.this);
				controller.addUser(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7],
						UUID.randomUUID().toString(), "local");
				// The lookup after the insert decides success: a null id is reported as an email
				// already in use.
				String user_id = controller.CheckLogin(values[1], values[2]);
				if (user_id == null) {
					registerError.setText("This email is already registered");
				} else {
					// commit writes synchronously, so the id is stored before the next screen
					// reads it.
					getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit().putString("user_id", user_id).commit();
					startActivity(new Intent(Landing.this, TabPage.class));
					// Finishing keeps the back button from returning to the sign-up form.
					finish();
				}
			}
		});

		Button toLogin = (Button) findViewById(R.id.btnLinkToLogin);
		toLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Landing.this, Login.class));
			}
		});
	}
}
