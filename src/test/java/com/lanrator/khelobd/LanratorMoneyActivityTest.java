/*
 * Tests the add-money and withdraw flows, which both run in LanratorMoneyActivity but are reached
 * by different links. addMoney signs in and goes through the profile tab and the wallet. withdraw
 * credits 150 in winnings first and waits until textview22 ends in 100 before returning. click,
 * tap and type are short helpers: click a view and follow the started activity, click and wait for
 * a toast, and set a field's text. Each refusal test checks afterwards that the server balance did
 * not change.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Add money and withdraw. */
@RunWith(RobolectricTestRunner.class)
public class LanratorMoneyActivityTest extends ServerStubTestBase {

	/**
	 * Add money is reached through the wallet screen, not straight from the profile tab.
	 */
	private Activity addMoney() throws Exception {
		signedIn("rafi");
		Activity w = click(profileTab("rafi"), R.id.lanrator_wallet_bg, LanratorWalletActivity.class);
		return click(w, R.id.linear393, LanratorMoneyActivity.class);
	}

	private Activity withdraw() throws Exception {
		signedIn("rafi");
		server.creditWinnings("rafi", "150");
		// The profile tab's withdraw link opens the same activity class as add money.
		Activity m = click(profileTab("rafi"), R.id.lanrator_withdraw_bg, LanratorMoneyActivity.class);
		waitFor(() -> text(m, R.id.textview22).endsWith("100"));
		return m;
	}

	/**
	 * Clicks the view and returns the activity of class c that a started.
	 */
	private Activity click(Activity a, int id, Class<? extends Activity> c) {
		a.findViewById(id).performClick();
		return next(a, c);
	}

	private void tap(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		waitForToast(toast);
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Each method shows its payment number; copy puts it on the clipboard. */
	@Test
	public void methodsShowTheirNumbers() throws Exception {
		Activity m = addMoney();
		// The click is repeated inside the wait condition, so it is made again until the first
		// method's number appears.
		waitFor(() -> m.findViewById(R.id.lanrator_am_bkash).performClick() && text(m, R.id.xmp_payment_number).equals("01711000001"));
		m.findViewById(R.id.lanrator_am_rocket).performClick();
		assertEquals("01811000002", text(m, R.id.xmp_payment_number));
		m.findViewById(R.id.lanrator_am_nagad).performClick();
		// The third method's number is checked only on the clipboard after copy, not in the view.
		tap(m, R.id.xmp_copy_number, "Copied");
		assertEquals("01911000003", ((ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** No method, no transaction id, an unpaid transaction id are refused. */
	@Test
	public void addMoneyRefusals() throws Exception {
		Activity m = addMoney();
		// The checks come in this order: method first, then an empty transaction id, then the
		// server's payment lookup.
		tap(m, R.id.lanrator_verify, "Please select a payment method.");
		m.findViewById(R.id.lanrator_am_bkash).performClick();
		tap(m, R.id.lanrator_verify, "Fill All The Details");
		type(m, R.id.lanrator_transaction, "TRX1");
		tap(m, R.id.lanrator_verify, "Payment not found or not verified for this transaction ID");
		// A refused payment keeps the screen open and leaves the deposit balance at 0.
		assertFalse(m.isFinishing());
		assertEquals("0", server.user("rafi").get("deposit_balance"));
	}

	/** A received payment is credited to the deposit balance once. */
	@Test
	public void receivedPaymentIsCreditedOnce() throws Exception {
		// The payment is recorded as received before any screen opens.
		server.payments().recordReceived("TRX9", "250");
		// The same transaction id is sent twice, each time from a fresh screen: the first credits
		// it and the second is refused.
		for (String toast : new String[]{"250 TK added to your deposit balance", "This transaction ID has already been used"}) {
			Activity m = addMoney();
			m.findViewById(R.id.lanrator_am_nagad).performClick();
			type(m, R.id.lanrator_transaction, "TRX9");
			tap(m, R.id.lanrator_verify, toast);
		}
		// The deposit balance holds one credit of 250, not two.
		assertEquals("250", server.user("rafi").get("deposit_balance"));
	}

	/** A withdrawal within the winning balance is accepted and lowers it. */
	@Test
	public void withdrawLowersWinnings() throws Exception {
		Activity m = withdraw();
		// The withdrawable amount is the full 150 credited in withdraw.
		assertEquals("BDT 150", text(m, R.id.withdrawbale_amount));
		// The add-money section is hidden while the screen is in withdraw mode.
		assertFalse(shown(m, R.id.lanrator_addmoney_bg));
		m.findViewById(R.id.lanrator_bkash_wd).performClick();
		type(m, R.id.w_bkashMobile, "01712345678");
		type(m, R.id.w_amount, "120");
		tap(m, R.id.lanrator_withdraw, "Withdraw request submitted successfully");
		assertTrue(m.isFinishing());
		// 150 − 120 = 30 winnings remain on the server.
		assertEquals("30", server.user("rafi").get("winning_balance"));
	}

	/** No method, empty fields, below the minimum and above the winning balance are refused. */
	@Test
	public void withdrawRefusals() throws Exception {
		Activity m = withdraw();
		// The checks come in this order: method, then empty fields, then the minimum, then the
		// balance.
		tap(m, R.id.lanrator_withdraw, "Please select a payment method");
		m.findViewById(R.id.lanrator_rocket_wd).performClick();
		tap(m, R.id.lanrator_withdraw, "Please fill all fields");
		type(m, R.id.w_bkashMobile, "01712345678");
		type(m, R.id.w_amount, "50");
		// 50 is below the 100 TK minimum.
		tap(m, R.id.lanrator_withdraw, "Minimum withdraw amount is 100 TK");
		type(m, R.id.w_amount, "200");
		// 200 is over the 150 winning balance.
		tap(m, R.id.lanrator_withdraw, "Insufficient winning balance");
		assertEquals("150", server.user("rafi").get("winning_balance"));
	}
}
