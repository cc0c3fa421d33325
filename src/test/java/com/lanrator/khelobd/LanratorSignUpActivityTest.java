/*
 * Tests the sign-up screen, opened from sign-in, whose email field is filled from an account
 * chooser's result. open reaches the screen and keeps it in a. fill sets the username, answers the
 * chooser with an address built from the username, sets the phone and password, and clicks the
 * terms box once. errorOf clicks create and reads the given field's error. The tests cover the
 * field errors in order, the number and terms toasts, a taken username, a password with
 * form-special characters, and an error-page answer.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, with the email from the account chooser; its field rules and the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class LanratorSignUpActivityTest extends ServerStubTestBase {

	private Activity a;

	/**
	 * signIn(null, null) opens the sign-in screen without filling it in.
	 */
	private Activity open() {
		Activity in = signIn(null, null);
		in.findViewById(R.id.lanrator_ianur).performClick();
		return a = next(in, LanratorSignUpActivity.class);
	}

	private void fill(String user, String phone) {
		((EditText) a.findViewById(R.id.lanrator_username)).setText(user);
		// The email click starts an activity for a result. The reply carries the address under
		// AccountManager.KEY_ACCOUNT_NAME, and the screen then shows it.
		a.findViewById(R.id.lanrator_email).performClick();
		ShadowActivity s = shadowOf(a);
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, user + "@gmail.com"));
		((EditText) a.findViewById(R.id.lanrator_phone)).setText(phone);
		((EditText) a.findViewById(R.id.lanrator_password)).setText("pw1");
		// Each click toggles the terms box, so after fill it is checked if it started unchecked.
		a.findViewById(R.id.lanrator_tac).performClick();
	}

	/**
	 * The errors are set by the create click, so it must come before getError.
	 */
	private CharSequence errorOf(int id) {
		a.findViewById(R.id.lanrator_ca).performClick();
		return ((EditText) a.findViewById(id)).getError();
	}

	@Test
	public void signUpOpensMainAndStoresTheAccount() {
		open();
		// The token arrives before sign-up, and the new account on the server must hold it.
		Robolectric.setupService(LanratorMessagingService.class).onNewToken("tok1");
		fill("neo", "01812345678");
		assertEquals("neo@gmail.com", text(a, R.id.lanrator_email));
		a.findViewById(R.id.lanrator_ca).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(LanratorMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("neo", prefs("User").getString("Username", null));
		assertEquals("pw1", prefs("User").getString("Password", null));
		assertEquals("neo@gmail.com", server.user("neo").get("email"));
		assertEquals("tok1", server.user("neo").get("fcm_token"));
	}

	@Test
	public void emptyFieldsWrongNumberTermsAndTakenUsernameAreRefused() throws Exception {
		open();
		// Errors appear one field at a time in this order: username, email, phone, password.
		assertEquals("Username is required", errorOf(R.id.lanrator_username));
		((EditText) a.findViewById(R.id.lanrator_username)).setText("x");
		assertEquals("Email is required", errorOf(R.id.lanrator_email));
		// Creates this username on the server, so that the final attempt is refused as taken.
		signedIn("ann");
		fill("ann", "");
		assertEquals("Mobile Number is Required", errorOf(R.id.lanrator_phone));
		((EditText) a.findViewById(R.id.lanrator_password)).setText("");
		((EditText) a.findViewById(R.id.lanrator_phone)).setText("0171234567");
		assertEquals("Password is required", errorOf(R.id.lanrator_password));
		((EditText) a.findViewById(R.id.lanrator_password)).setText("pw1");
		a.findViewById(R.id.lanrator_ca).performClick();
		assertEquals("Enter a valid mobile number starting with 01 and must be 11 digits", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.lanrator_phone)).setText("01712345678");
		// Unchecks the terms box that fill had checked.
		a.findViewById(R.id.lanrator_tac).performClick();
		a.findViewById(R.id.lanrator_ca).performClick();
		assertEquals("Please Agree Privacy Policy To Create Account", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.lanrator_tac).performClick();
		a.findViewById(R.id.lanrator_ca).performClick();
		waitForToast("Username already taken");
		assertFalse(a.isFinishing());
	}

	@Test
	public void passwordWithAmpersandAndEqualsReachesServerWhole() {
		open();
		fill("neo", "01812345678");
		((EditText) a.findViewById(R.id.lanrator_password)).setText("p&w=1");
		a.findViewById(R.id.lanrator_ca).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("p&w=1", server.user("neo").get("password"));
		assertEquals("p&w=1", prefs("User").getString("Password", null));
	}

	@Test
	public void brokenAnswerEndsLoadingWithMessage() throws Exception {
		open();
		fill("neo", "01812345678");
		serverAnswersErrorPage();
		a.findViewById(R.id.lanrator_ca).performClick();
		waitForToast("Please check your network or try again.");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
	}
}
