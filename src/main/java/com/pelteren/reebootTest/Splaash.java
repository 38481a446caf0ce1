/*
 * Splash screen: it shows its layout while a background thread waits three seconds, then opens
 * Landing and finishes itself so that back does not return here. The finally block makes the
 * hand-off happen even when the sleep throws.
 */
package com.pelteren.reebootTest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

public class Splaash extends Activity {
	NotificationManager mNotificationManager;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.splaash);
		
		Thread background = new Thread() {
		       public void run() {
		         try {
		           //sleep for 3 seconds (3000 milliseconds)
		           sleep(3*1000);
		         }
		         catch (Exception e) {
		           e.printStackTrace();
		         } 
		         finally {
		           startActivity(new Intent(getApplicationContext(), Landing.class));
		           finish();
		          }
		       }
		      };
		    background.start();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splaash, menu);
		// Returning true lets the inflated menu be shown.
		return true; 
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
  
}
