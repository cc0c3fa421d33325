/*
 * Tests the main screen's profile tab: the figures it shows from the server, the screen each link
 * starts, and logout's confirmation dialog. profileTab returns the main screen with that tab
 * showing, so setup calls made before it decide the figures.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's profile tab. */
@RunWith(RobolectricTestRunner.class)
public class LanratorProfileTabTest extends ServerStubTestBase {

	/** The user's figures from the server; each link opens its screen. */
	@Test
	public void showsFiguresAndOpensLinks() throws Exception {
		signedIn("rafi");
		server.creditWinnings("rafi", "150");
		// A single joined match gives a played count of 1.
		joined("rafi", "8", "solo", "name=Rafi");
		Activity main = profileTab("rafi");
		assertTrue(shown(main, R.id.lanrator_profile_bg));
		assertEquals("1", text(main, R.id.lanrator_match_played));
		assertEquals("BDT 140", text(main, R.id.lanrator_balance));
		assertEquals("150", text(main, R.id.lanrator_won_amount));
		// Paired by index with screens below.
		int[] links = {R.id.lanrator_wallet_bg, R.id.lanrator_withdraw_bg, R.id.lanrator_my_profile_bg, R.id.lanrator_top_players_bg, R.id.lanrator_developer_profile_bg};
		Class<?>[] screens = {LanratorWalletActivity.class, LanratorMoneyActivity.class, LanratorProfileActivity.class, LanratorTopPlayersActivity.class, LanratorDeveloperActivity.class};
		for (int n = 0; n < links.length; n++) {
			main.findViewById(links[n]).performClick();
			Intent i = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[n].getName(), i.getComponent().getClassName());
			// Only the withdraw link, at index 1, is checked for "Type" = "Withdraw", the extra
			// that marks this start of the money screen as a withdrawal.
			if (n == 1) assertEquals("Withdraw", i.getStringExtra("Type"));
		}
	}

	/** Logout asks first; "NO" keeps the user in, "YES" clears the session and opens sign-in. */
	@Test
	public void logoutAsksThenSignsOut() throws Exception {
		signedIn("rafi");
		Activity main = profileTab("rafi");
		main.findViewById(R.id.lanrator_logout).performClick();
		assertEquals("Are You Sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The negative button is "NO".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs queued main-looper work, so anything the button posted has happened before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		// After "NO" the stored username is still there.
		assertEquals("rafi", prefs("User").getString("Username", ""));
		main.findViewById(R.id.lanrator_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LanratorSignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// After "YES" both "Logged" and "Username" are gone.
		assertFalse(prefs("User").contains("Logged") || prefs("User").contains("Username"));
		assertTrue(main.isFinishing());
	}
}
