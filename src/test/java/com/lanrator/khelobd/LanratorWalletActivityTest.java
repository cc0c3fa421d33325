/*
 * Drives the wallet screen, opened from a signed-in user's profile tab, against the local HTTP
 * server that ServerStubTestBase starts for each test. One test seeds winnings and a deposit, then
 * checks the balances and the Intent each link starts. The other test changes the account's
 * password first and expects the wallet's error toast.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet screen. */
@RunWith(RobolectricTestRunner.class)
public class LanratorWalletActivityTest extends ServerStubTestBase {

	/**
	 * Clicks the view and returns the Intent it started, or null if it started none. Each call
	 * takes that Intent off the shadow's queue.
	 */
	private Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Balances from the server; tutorial, add money, withdraw and history links. */
	@Test
	public void showsBalancesAndOpensLinks() throws Exception {
		signedIn("rafi");
		Activity main = profileTab("rafi");
		server.creditWinnings("rafi", "150");
		server.payments().recordReceived("T1", "40");
		// Credits the recorded T1 payment through addmoney.php, so the deposit balance is 40
		// before the wallet opens. With 150 in winnings, the total shown is 190.
		post("addmoney.php", "YOUR_ENCRYPTION_KEY", "type=addmoney&method=Bkash&trxid=T1&username=rafi&password=secret&device_id=dev1");
		main.findViewById(R.id.lanrator_wallet_bg).performClick();
		Activity w = next(main, LanratorWalletActivity.class);
		waitFor(() -> text(w, R.id.current_amount).equals("BDT 190"));
		assertEquals("BDT 150", text(w, R.id.w_winning));
		assertEquals("BDT 40", text(w, R.id.w_deposited));
		String[] h = {"bkash", "rocket", "nagad"};
		int[] ids = {R.id.lanrator_h1, R.id.lanrator_h2, R.id.lanrator_h3};
		for (int n = 0; n < 3; n++) {
			Intent i = click(w, ids[n]);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals("https://youtube.com/watch?v=" + h[n] + "-add-money", i.getDataString());
		}
		Intent add = click(w, R.id.linear393);
		assertEquals(LanratorMoneyActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("Add Money", add.getStringExtra("Type"));
		assertEquals("Withdraw", click(w, R.id.linear387).getStringExtra("Type"));
		assertEquals(LanratorHistoryActivity.class.getName(), click(w, R.id.check_transaction).getComponent().getClassName());
	}

	/** Credentials the server refuses leave the wallet's error message. */
	@Test
	public void refusedSessionShowsError() throws Exception {
		signedIn("rafi");
		Activity main = profileTab("rafi");
		// Changes rafi's password on the server to "x". The "secret" still stored in preferences
		// then no longer matches, so the wallet's request is refused.
		post("users.php", "YOUR_ENCRYPTION_KEY", "type=password&old_password=secret&new_password=x&confirm_password=x&username=rafi&password=secret&device_id=dev1");
		main.findViewById(R.id.lanrator_wallet_bg).performClick();
		next(main, LanratorWalletActivity.class);
		waitForToast("Error fetching wallet data");
	}
}
