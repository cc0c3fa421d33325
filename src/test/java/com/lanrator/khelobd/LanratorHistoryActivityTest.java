/*
 * Tests the transaction history screen, reached from the profile tab through the wallet. Records
 * are created by posting straight to the test server. Each of three chips must then load its own
 * list with one row and its status colour, or show the empty message. Failures must hide the
 * loading view.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Transaction history. */
@RunWith(RobolectricTestRunner.class)
public class LanratorHistoryActivityTest extends ServerStubTestBase {

	/**
	 * Parallel arrays: chip n loads list n, in the order add money, match entry, withdraw.
	 */
	private static final int[] CHIPS = {R.id.xmp_addmoney, R.id.xmp_matchentry, R.id.xmp_withdrawtransaction};
	private static final int[] LISTS = {R.id.xmp_add_money_view, R.id.xmp_match_entry_view, R.id.xmp_withdraw_transaction_view};

	private Activity history() throws Exception {
		Activity main = profileTab("rafi");
		main.findViewById(R.id.lanrator_wallet_bg).performClick();
		Activity w = next(main, LanratorWalletActivity.class);
		w.findViewById(R.id.check_transaction).performClick();
		return next(w, LanratorHistoryActivity.class);
	}

	/** Each chip lists the user's records with their status colours. */
	@Test
	public void chipsListTheRecords() throws Exception {
		signedIn("rafi");
		// me is the signed-in user's credential suffix added to each direct post, and k is the key
		// those posts use.
		String me = "&username=rafi&password=secret&device_id=dev1", k = "YOUR_ENCRYPTION_KEY";
		server.payments().recordReceived("T1", "40");
		post("addmoney.php", k, "type=addmoney&method=Bkash&trxid=T1" + me);
		joined("rafi", "8", "solo", "name=Rafi");
		server.creditWinnings("rafi", "150");
		post("withdraw.php", k, "type=request&method=Nagad&number=01712345678&amount=100" + me);
		Activity h = history();
		// Expected text of the method, amount, detail and status views for each list; null means
		// that view must be GONE.
		String[][] rows = {{"Bkash", "TK 40", "TxnID: T1", "+ credited"}, {"MatchEntry", "TK 10", null, "- debited"}, {"Nagad", "TK 100", "A/N: 01712345678", "pending"}};
		// Expected status text colour for each list, as ARGB.
		int[] colours = {0xFF43A047, 0xFFE53935, 0xFFFFA726};
		for (int n = 0; n < 3; n++) {
			h.findViewById(CHIPS[n]).performClick();
			int list = LISTS[n];
			waitFor(() -> shown(h, list));
			View row = item(h, list, 0);
			// No second row: each list holds only the one record made above.
			assertNull(item(h, list, 1));
			int[] ids = {R.id.xmp_method, R.id.safin_amount, R.id.safin_mobile, R.id.m_status};
			for (int c = 0; c < 4; c++) {
				TextView t = row.findViewById(ids[c]);
				if (rows[n][c] == null) assertEquals(View.GONE, t.getVisibility());
				else assertEquals(rows[n][c], t.getText().toString());
			}
			assertEquals(colours[n], ((TextView) row.findViewById(R.id.m_status)).getCurrentTextColor());
			// The empty-state view stays hidden while records exist.
			assertFalse(shown(h, R.id.xmp_ntf_bg));
		}
	}

	/** A user without records sees "nothing found" under each chip. */
	@Test
	public void nothingFound() throws Exception {
		signedIn("rafi");
		Activity h = history();
		for (int n = 0; n < 3; n++) {
			h.findViewById(CHIPS[n]).performClick();
			// This is checked before the wait, so the empty state must not show while loading.
			assertFalse(shown(h, R.id.xmp_ntf_bg));
			waitFor(() -> shown(h, R.id.xmp_ntf_bg));
			assertEquals("Nothing found", text(h, R.id.xmp_ntf));
			assertFalse(shown(h, LISTS[n]));
		}
	}

	/** A failed request or a broken answer ends the loading with a message. */
	@Test
	public void failedOrBrokenAnswerEndsLoading() throws Exception {
		signedIn("rafi");
		Activity h = history();
		server.stop();
		h.findViewById(CHIPS[0]).performClick();
		waitForToast("Please check your network or try again.");
		// xmp_pw_bg is the loading view here, and it must be hidden once the failure toast
		// appears.
		assertFalse(shown(h, R.id.xmp_pw_bg));
		// Clears the first toast so the next wait matches only the second one.
		ShadowToast.reset();
		serverAnswersErrorPage();
		h.findViewById(CHIPS[1]).performClick();
		// Loading must show right after the click, before any answer arrives.
		assertTrue(shown(h, R.id.xmp_pw_bg));
		waitForToast("Please check your network or try again.");
		assertFalse(shown(h, R.id.xmp_pw_bg));
	}
}
