/*
 * Checks the launcher's routing. With no "Logged" entry in the "User" preferences, it starts
 * sign-in and writes no "Notice" preference. With that entry, it starts the main screen and a
 * "Notice" entry appears. Both cases also require the splash to finish itself.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes signed-out users to sign-in, signed-in ones to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LanratorSplashActivityTest {

	/**
	 * Opens the same private preference files the app uses, so a test can seed them before launch
	 * and inspect them afterwards.
	 */
	private SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void signedOutUserGoesToSignIn() {
		Activity splash = Robolectric.buildActivity(LanratorSplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LanratorSignInActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertFalse(prefs("Notice").contains("Notice"));
	}

	@Test
	public void signedInUserGoesToMainAndGetsTheNoticeOnce() {
		// Only the key is seeded, with an empty value, and the test expects that alone to count as
		// signed in.
		prefs("User").edit().putString("Logged", "").commit();
		Activity splash = Robolectric.buildActivity(LanratorSplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LanratorMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(prefs("Notice").contains("Notice"));
	}
}
