/*
 * Tests joining a match. Each test opens the match list for one mode card, taps join on a row and
 * waits for the join form. The squad test walks the fee chips, four player names, the confirm view
 * and its edit path, then payment and the return to the list, where the row must read Joined. The
 * other tests check refusals from the form and from the server, made by changing server state
 * while the form is open.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Joining a match from the match list. */
@RunWith(RobolectricTestRunner.class)
public class LanratorJoinActivityTest extends ServerStubTestBase {

	/**
	 * Match-list controller, kept so the test can stop it during the join and later restart it to
	 * check that it reloads.
	 */
	private ActivityController<LanratorMatchActivity> list;

	/**
	 * modeCard picks the mode on the main screen, and position picks the row in that mode's list.
	 */
	private LanratorJoinActivity join(int modeCard, int position) throws Exception {
		LanratorMainActivity m = signedInMain("ann");
		m.findViewById(modeCard).performClick();
		list = Robolectric.buildActivity(LanratorMatchActivity.class, shadowOf(m).getNextStartedActivity()).setup();
		waitFor(() -> shown(list.get(), R.id.lanrator_matches_view));
		item(list.get(), R.id.lanrator_matches_view, position).findViewById(R.id.join_button).performClick();
		LanratorJoinActivity a = next(list.get(), LanratorJoinActivity.class);
		// Pausing and stopping the list mimics it going to the background behind the join screen.
		list.pause().stop();
		waitFor(() -> shown(a, R.id.JoinView));
		return a;
	}

	private void type(LanratorJoinActivity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private void click(LanratorJoinActivity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void squadJoinConfirmsPaysAndRefreshesList() throws Exception {
		LanratorJoinActivity a = join(R.id.lanrator_mode1_card, 0);
		// The 80 credited after the form opened is exactly the top fee, so payment must leave 0.
		server.creditWinnings("ann", "80");
		assertEquals("BR Squad Night", text(a, R.id.xmp_title));
		assertEquals("Win Prize: 1000TK", text(a, R.id.win_join));
		int[] chips = {R.id.xmp_chip_1, R.id.xmp_chip_2, R.id.xmp_chip_3};
		// Fee for each chip; the third chip is clicked last, so 80 is the fee paid.
		String[] fees = {"20", "40", "80"};
		for (int i = 0; i < 3; i++) {
			click(a, chips[i]);
			assertEquals("Entry Fee: " + fees[i] + "TK", text(a, R.id.entryfee_join));
		}
		int[] players = {R.id.player_1, R.id.player_2, R.id.player_3, R.id.player_4};
		for (int i = 0; i < 4; i++) type(a, players[i], "P" + (i + 1));
		click(a, R.id.lanrator_join);
		assertTrue(shown(a, R.id.confirm_layout_view));
		assertEquals("Player 4: P4", text(a, R.id.confirm_player4));
		// Edit returns to the form with the names kept, and only player 4 is changed.
		click(a, R.id.id_edit_players);
		assertTrue(shown(a, R.id.edit_layout));
		type(a, R.id.player_4, "Ann");
		click(a, R.id.lanrator_join);
		assertEquals("Player 4: Ann", text(a, R.id.confirm_player4));
		click(a, R.id.confirm_and_pay);
		waitFor(() -> shown(a, R.id.xmp_join_success_bg));
		waitForToast("You have joined the match successfully");
		assertEquals("Paid: 80TK", text(a, R.id.xmp_join_entry_fee));
		assertEquals("Player 1: P1", text(a, R.id.textview3));
		assertEquals("Player 4: Ann", text(a, R.id.textview8));
		// 80 credited minus the 80 fee leaves 0, and the match counts as one played.
		assertEquals("0", server.user("ann").get("winning_balance"));
		assertEquals("1", server.user("ann").get("total_play"));
		// Counts timer threads before done; leaving the success screen must end at least one of
		// them.
		long timers = timerThreads();
		click(a, R.id.done_button);
		waitFor(() -> timerThreads() < timers);
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(LanratorMainActivity.class.getName(), main.getComponent().getClassName());
		// Restarting the stopped list must reload it, so the first row now reads Joined.
		list.restart().resume();
		waitFor(() -> shown(list.get(), R.id.lanrator_matches_view));
		assertEquals("Joined", text(item(list.get(), R.id.lanrator_matches_view, 0), R.id.join_button));
	}

	/** An empty player name is refused, and the server refuses an already-joined match. */
	@Test
	public void emptyNameAndAlreadyJoinedRefused() throws Exception {
		LanratorJoinActivity a = join(R.id.lanrator_mode6_card, 0);
		// Ann joins match 15, the Free mode's match in the main-screen test, directly on the
		// server while the form is open, so the later payment is refused.
		joined("ann", "15", "solo", "name=Ann");
		click(a, R.id.xmp_chip_1);
		// With player 1 empty, the form sets an error on that field and does not move on to
		// confirm.
		click(a, R.id.lanrator_join);
		assertEquals("This field is required", ((EditText) a.findViewById(R.id.player_1)).getError().toString());
		assertFalse(shown(a, R.id.confirm_layout_view));
		type(a, R.id.player_1, "Ann");
		click(a, R.id.lanrator_join);
		click(a, R.id.confirm_and_pay);
		waitForToast("You have already joined this match");
		assertFalse(shown(a, R.id.xmp_join_success_bg));
	}

	/** The server refuses a short balance, then a match that filled up meanwhile. */
	@Test
	public void shortBalanceAndFullMatchRefused() throws Exception {
		LanratorJoinActivity a = join(R.id.lanrator_mode3_card, 0);
		// Only the first fee chip shows for this mode.
		assertTrue(shown(a, R.id.xmp_chip_1));
		assertFalse(shown(a, R.id.xmp_chip_2));
		click(a, R.id.xmp_chip_1);
		type(a, R.id.player_1, "Ann");
		click(a, R.id.lanrator_join);
		click(a, R.id.confirm_and_pay);
		// Ann has no balance yet, so payment is refused; the confirm view stays up, which lets pay
		// be clicked again below.
		waitForToast("Insufficient balance, please add money");
		// Ann gets enough credit, but bob joins match 8 with his own credit first, and the server
		// then reports no spots left.
		server.creditWinnings("ann", "10");
		account("bob");
		server.creditWinnings("bob", "10");
		joined("bob", "8", "solo", "name=Bob");
		click(a, R.id.confirm_and_pay);
		waitForToast("Match is full, only 0 spots are left");
		// The refused join must leave ann's 10 untouched.
		assertEquals("10", server.user("ann").get("winning_balance"));
		assertFalse(shown(a, R.id.xmp_join_success_bg));
	}

	/** A broken answer to the join ends the loading with a message. */
	@Test
	public void brokenJoinAnswerEndsLoadingWithMessage() throws Exception {
		LanratorJoinActivity a = join(R.id.lanrator_mode6_card, 0);
		click(a, R.id.xmp_chip_1);
		type(a, R.id.player_1, "Ann");
		click(a, R.id.lanrator_join);
		serverAnswersErrorPage();
		click(a, R.id.confirm_and_pay);
		waitForToast("Please check your network or try again.");
		// The loading dialog must be dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(shown(a, R.id.xmp_join_success_bg));
	}
}
