/*
 * Tests the sign-in screen: a successful sign-in, empty fields and a wrong password, and an error
 * page as the answer. Accounts are created by posting straight to the stub server, so the screen
 * only performs the sign-in.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in from the launcher; empty fields and the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class LanratorSignInActivityTest extends ServerStubTestBase {

	@Test
	public void signInOpensMainAndStoresCredentials() throws Exception {
		// Creates the account on the server, skipping the sign-up screen.
		post("auth.php", "KEY_PLACEHOLDER", "type=sign_up&username=bob&email=bob@mail.test&number=01712345678&password=secret&device_id=d&fcm_token=");
		Activity a = signIn("bob", "secret");
		waitFor(a::isFinishing);
		Activity main = next(a, LanratorMainActivity.class);
		waitFor(() -> text(main, R.id.lanrator_username).equals("bob"));
		assertEquals("Signed in successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("bob", prefs("User").getString("Username", null));
		assertEquals("secret", prefs("User").getString("Password", null));
		// The device entry is stored as the text "null", not left out.
		assertEquals("null", prefs("User").getString("Device", null));
		assertTrue(prefs("User").contains("Logged"));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		signedIn("bob");
		// The account stays on the server, but the cleared preferences make the screen start
		// signed out.
		prefs("User").edit().clear().commit();
		Activity a = signIn("bob", "");
		// The empty-field toast is read without waiting, so this check comes before any request.
		assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
		a = signIn("bob", "nope");
		waitForToast("Invalid username or password");
		assertFalse(a.isFinishing());
		assertFalse(prefs("User").contains("Logged"));
	}

	@Test
	public void brokenAnswerEndsLoadingWithMessage() throws Exception {
		serverAnswersErrorPage();
		Activity a = signIn("bob", "secret");
		waitForToast("Please check your network or try again.");
		// The latest dialog, which is the loading one, must be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
	}
}
