/*
 * Decides the first screen at launch. A Logged entry in the User preferences sends the user to the
 * main screen, and otherwise to sign-in. The splash then finishes itself so back does not return
 * to it.
 */
package com.lanrator.khelobd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LanratorSplashActivity extends AppCompatActivity {
	
	private Intent I = new Intent();
	private SharedPreferences User;
	private SharedPreferences Notice;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_splash);
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);
		Notice = getSharedPreferences("Notice", Activity.MODE_PRIVATE);
		if (User.contains("Logged")) {
			// Each logged-in start blanks the stored notice, and commit writes it before the main
			// screen opens.
			Notice.edit().putString("Notice", "").commit();
			I.setClass(getApplicationContext(), LanratorMainActivity.class);
		}
		else {
			I.setClass(getApplicationContext(), LanratorSignInActivity.class);
		}
		startActivity(I);
		finish();
	}
}
