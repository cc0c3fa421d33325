/*
 * Drives the forgot-password screen end to end against the test server, opening it from the
 * sign-in screen's link. Helpers fill the email through the result of the activity that focusing
 * the email field starts, and type a four-digit code one digit per box. Each step is then
 * submitted, and the tests wait for a toast or for the next layout to show.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Forgot password, from sign-in's link: code by mail, verify, new password, sign in with it. */
@RunWith(RobolectricTestRunner.class)
public class LanratorForgotActivityTest extends ServerStubTestBase {

	/**
	 * The forgot-password activity, set by open; every helper acts on it.
	 */
	private Activity a;

	private void type(int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * The address arrives as the authAccount extra of a RESULT_OK answer, not by typing. This
	 * relies on focusing the field having started that request.
	 */
	private void email(String e) {
		a.findViewById(R.id.lanrator_email).requestFocus();
		ShadowActivity s = shadowOf(a);
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", e));
		a.findViewById(R.id.lanrator_send_otp).performClick();
	}

	/**
	 * c needs at least four characters, and any past the fourth are ignored.
	 */
	private void code(String c) {
		int[] ids = {R.id.first_code, R.id.second_code, R.id.third_code, R.id.fourth_code};
		for (int i = 0; i < 4; i++) type(ids[i], c.substring(i, i + 1));
		a.findViewById(R.id.lanrator_verify_otp).performClick();
	}

	private void open() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Activity in = signIn(null, null);
		in.findViewById(R.id.lanrator_fyp).performClick();
		a = next(in, LanratorForgotActivity.class);
	}

	/** The whole reset, with the refusals of an unknown email and a wrong code on the way. */
	@Test
	public void resetPasswordByMailedCodeThenSignInWithIt() throws Exception {
		signedIn("cat");
		// Keeps the account but empties the User preferences, removing the Logged entry the splash
		// checks.
		prefs("User").edit().clear().commit();
		open();
		email("who@mail.test");
		waitForToast("No account found with this email");
		// An unknown address must produce no mail at all.
		assertNull(server.mail().lastBodyTo("who@mail.test"));
		email("cat@mail.test");
		waitFor(() -> shown(a, R.id.lanrator_verify_otp_layout));
		// Removing every non-digit leaves the code, which must be exactly four digits long.
		String otp = server.mail().lastBodyTo("cat@mail.test").replaceAll("\\D", "");
		assertEquals(4, otp.length());
		// Picks a code that surely differs from the real one: 1111 when the real one is 0000,
		// otherwise 0000.
		code(otp.equals("0000") ? "1111" : "0000");
		waitForToast("Invalid verification code");
		code(otp);
		waitFor(() -> shown(a, R.id.lanrator_new_password_layout));
		assertEquals("UserName: cat", text(a, R.id.username_));
		type(R.id.lanrator_new_password, "fresh9");
		a.findViewById(R.id.btn_save).performClick();
		waitFor(() -> shown(a, R.id.lanrator_success));
		// The server-side record must now hold the new password.
		assertEquals("fresh9", server.user("cat").get("password"));
		a.findViewById(R.id.lanrator_done).performClick();
		assertTrue(a.isFinishing());
		// The new password must work: sign-in finishes and starts the main screen.
		Activity again = signIn("cat", "fresh9");
		waitFor(again::isFinishing);
		assertEquals(LanratorMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** A failed request or a broken answer gives the button back with a message. */
	@Test
	public void failedOrBrokenAnswerGivesTheButtonBack() throws Exception {
		open();
		server.stop();
		email("cat@mail.test");
		waitForToast("Please check your network or try again.");
		assertTrue(shown(a, R.id.lanrator_send_otp));
		assertFalse(shown(a, R.id.lanrator_send_otp_progress));
		// Clearing the first toast lets the next wait match only the second failure's toast.
		ShadowToast.reset();
		serverAnswersErrorPage();
		a.findViewById(R.id.lanrator_send_otp).performClick();
		// This is checked right after the click, before any answer, so progress must show while
		// the request is waiting.
		assertTrue(shown(a, R.id.lanrator_send_otp_progress));
		waitForToast("Please check your network or try again.");
		assertTrue(shown(a, R.id.lanrator_send_otp));
		assertFalse(shown(a, R.id.lanrator_send_otp_progress));
	}
}
