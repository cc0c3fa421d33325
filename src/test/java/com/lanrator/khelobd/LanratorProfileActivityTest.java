/*
 * Tests the my-profile screen: the account it shows, password change, and session expiry.
 * profileLink signs in, selects the profile tab, clicks my profile and returns the started intent,
 * so a test can build the screen itself. change fills the three password fields of the screen held
 * in a and clicks change. expired checks the sign-out outcome the screen shares with the main
 * screen. A successful change and a sign-in on another device both end in that same path.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My profile from the main screen's profile tab, change password, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class LanratorProfileActivityTest extends ServerStubTestBase {

	/**
	 * The screen under test; each test sets it before calling change.
	 */
	private Activity a;

	private Intent profileLink() throws Exception {
		Activity m = signedInMain("dan");
		((BottomNavigationView) m.findViewById(R.id.lanrator_bottom_navigation)).setSelectedItemId(R.id.lanrator_profile);
		m.findViewById(R.id.lanrator_my_profile_bg).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(LanratorProfileActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * a must already hold the profile screen.
	 */
	private void change(String old, String fresh, String confirm) {
		((EditText) a.findViewById(R.id.xmp_old_password)).setText(old);
		((EditText) a.findViewById(R.id.xmp_new_password)).setText(fresh);
		((EditText) a.findViewById(R.id.xmp_confirm_password)).setText(confirm);
		a.findViewById(R.id.lanrator_change_password).performClick();
	}

	/**
	 * The activity finishes, the last toast is "Session Expired.", sign-in is started and "Logged"
	 * is removed from the "User" preferences.
	 */
	private void expired(Activity x) {
		waitFor(x::isFinishing);
		assertEquals("Session Expired.", ShadowToast.getTextOfLatestToast());
		assertEquals(LanratorSignInActivity.class.getName(), shadowOf(x).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs("User").contains("Logged"));
	}

	/** The account shown, the password changed, the user signed out. */
	@Test
	public void profileShowsAccountAndPasswordChangeSignsOut() throws Exception {
		a = Robolectric.buildActivity(LanratorProfileActivity.class, profileLink()).setup().get();
		waitFor(() -> text(a, R.id.xmp_username).equals("dan"));
		assertEquals("dan@mail.test", text(a, R.id.xmp_email));
		assertEquals("01712345678", text(a, R.id.xmp_number));
		// A successful change signs the user out along the same path as an expired session.
		change("secret", "new1", "new1");
		expired(a);
		assertEquals("new1", server.user("dan").get("password"));
	}

	@Test
	public void emptyMismatchAndWrongOldPasswordAreRefused() throws Exception {
		signedIn("dan");
		// Built with no intent at all; the screen still loads the signed-in account.
		a = Robolectric.buildActivity(LanratorProfileActivity.class).setup().get();
		waitFor(() -> text(a, R.id.xmp_username).equals("dan"));
		change("secret", "", "");
		// This toast is read without waiting, so the empty-field check happens before any wait.
		assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
		change("secret", "new1", "new2");
		assertEquals("New password and confirm password do not match", ShadowToast.getTextOfLatestToast());
		change("wrong", "new1", "new1");
		// A wrong old password is only known from the server's answer, so the test waits for that
		// toast.
		waitForToast("Failed to update password");
		assertFalse(a.isFinishing());
		assertEquals("secret", server.user("dan").get("password"));
	}

	/** Signed in on another device, the main screen and then my profile send the user to sign-in. */
	@Test
	public void sessionExpiresOnMainAndProfile() throws Exception {
		Intent link = profileLink();
		// Signs in under another device id after the link was taken; screens opened after this
		// must treat the session as expired.
		post("auth.php", "ZSS", "type=sign_in&username=dan&password=secret&device_id=other&fcm_token=");
		expired(Robolectric.buildActivity(LanratorProfileActivity.class, link).setup().get());
		expired(signedInMain("dan"));
	}
}
