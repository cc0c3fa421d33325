/*
 * Drives each mode's match list, reached from the main screen's mode cards, against the stub
 * server. list opens a mode's list and returns it once loading has ended. sheet opens a dialog
 * from a card and checks its three text fields. Server setup calls such as joined and account run
 * before the list loads or before a refresh, so what the list shows depends on when they are made.
 * The tests cover card fields and button states, the prize and room sheets, the join intent,
 * refresh, a mode without matches, and failures that must still end the loading.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The match list of a mode. */
@RunWith(RobolectricTestRunner.class)
public class LanratorMatchActivityTest extends ServerStubTestBase {

	/**
	 * Clicks the mode card and picks up the started LanratorMatchActivity through next. It returns
	 * only after the loading background is hidden, so callers read finished list contents.
	 */
	private LanratorMatchActivity list(LanratorMainActivity m, int card) {
		m.findViewById(card).performClick();
		LanratorMatchActivity a = next(m, LanratorMatchActivity.class);
		waitFor(() -> !shown(a, R.id.lanrator_loading_bg));
		return a;
	}

	/**
	 * Clicks the given button inside a card and treats the latest dialog as the sheet it opened.
	 * The sheet's views are searched from the dialog window's decor view, since they are not in
	 * the activity's view tree. The dialog is returned so a caller can close it.
	 */
	private Dialog sheet(View card, int button, String title, String subtitle, String details) {
		card.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View v = d.getWindow().getDecorView();
		assertEquals(title, text(v, R.id.safin_title));
		assertEquals(subtitle, text(v, R.id.safin_title_2));
		assertEquals(details, text(v, R.id.safin_description));
		return d;
	}

	@Test
	public void cardsShowMatchesWithPrizeSheetJoinAndRefresh() throws Exception {
		LanratorMatchActivity a = list(signedInMain("ann"), R.id.lanrator_mode1_card);
		assertEquals("Battle Royale", text(a, R.id.type_matches_tolbar));
		View c = item(a, R.id.lanrator_matches_view, 0);
		// Paired by index with ids below, so both arrays must keep the same order and length. The
		// player count and spots go together: 48 places with 4 joined leaves 48 − 4 = 44.
		String[] want = {"#1", "BR Squad Night", "20/12/2099 at 08:00 PM", "1000 TK", "Squad", "20 TK", "5 TK", "Bermuda", "Mobile", "4/48", "Only 44 spots are left", "Join"};
		int[] ids = {R.id.safin_game_id, R.id.safin_title, R.id.safin_time, R.id.safin_win_prize_value, R.id.safin_entry_type_value, R.id.safin_entry_fee_value,
				R.id.safin_per_kill_value, R.id.safin_map_value, R.id.safin_version_value, R.id.playercount, R.id.spots, R.id.join_button};
		for (int i = 0; i < ids.length; i++) assertEquals(want[i], text(c, ids[i]));
		// The countdown changes every second, so only its shape is checked: days, then two-digit
		// hours, minutes and seconds.
		assertTrue(text(c, R.id.xmp_timer).matches("\\d+d \\d\\dh:\\d\\dm:\\d\\ds"));
		// The third card (index 2) is a match whose registration has closed.
		assertEquals("Registration Closed", text(item(a, R.id.lanrator_matches_view, 2), R.id.join_button));
		Dialog d = sheet(c, R.id.safin_total_prize_details_bg, "TOTAL WINPRIZE", "BR Squad Night", "1st: 500 TK\n2nd: 300 TK\n3rd: 200 TK");
		d.findViewById(R.id.safin_close).performClick();
		assertFalse(d.isShowing());
		// This user has not joined the first match, so room details give a toast instead of a
		// sheet.
		c.findViewById(R.id.safin_room_details_bg).performClick();
		waitForToast("Room details not available");
		c.findViewById(R.id.join_button).performClick();
		// Join starts the join screen with the match id passed as the "Id" extra.
		Intent join = shadowOf(a).getNextStartedActivity();
		assertEquals(LanratorJoinActivity.class.getName(), join.getComponent().getClassName());
		assertEquals("1", join.getStringExtra("Id"));
		// A second account joins match 2 on the server after the list has loaded, so only a
		// refresh can show it.
		account("bob");
		joined("bob", "2", "solo", "name=Bob");
		a.findViewById(R.id.lanrator_refresh).performClick();
		// The loading background shows as soon as refresh is clicked, before any answer arrives.
		assertTrue(shown(a, R.id.lanrator_loading_bg));
		waitFor(() -> shown(a, R.id.lanrator_matches_view));
		// After the refresh the second card counts the new solo join: 45 spots are left.
		assertEquals("Only 45 spots are left", text(item(a, R.id.lanrator_matches_view, 1), R.id.spots));
	}

	/** Joined with its room details sheet (or none), Match Full. */
	@Test
	public void buttonAndRoomDetailsFollowServerData() throws Exception {
		LanratorMainActivity m = signedInMain("ann");
		server.creditWinnings("ann", "80");
		// A squad join sends four player names and a solo join one. Both are recorded before the
		// list opens, so the first load already shows them.
		joined("ann", "1", "squad", "name=A&name2=B&name3=C&name4=D");
		joined("ann", "2", "solo", "name=A");
		LanratorMatchActivity a = list(m, R.id.lanrator_mode1_card);
		View c = item(a, R.id.lanrator_matches_view, 0);
		assertEquals("Joined", text(c, R.id.join_button));
		// The match is joined and has room data, so the room sheet shows the room id and password.
		sheet(c, R.id.safin_room_details_bg, "ROOM DETAILS", "BR Squad Night", "Room ID: 8812345\nPassword: br2099");
		c = item(a, R.id.lanrator_matches_view, 1);
		assertEquals("Joined", text(c, R.id.join_button));
		// The second match is joined too but has no room data, so the same button only gives a
		// toast.
		c.findViewById(R.id.safin_room_details_bg).performClick();
		waitForToast("Room details not available");
		// Mode 2's second card has no spots left, and its button reads "Match Full" instead of
		// Join.
		c = item(list(m, R.id.xmp_mode2_card), R.id.lanrator_matches_view, 1);
		assertEquals("Match Full", text(c, R.id.join_button));
		assertEquals("Only 0 spots are left", text(c, R.id.spots));
	}

	/** A mode without upcoming matches shows the not-found view. */
	@Test
	public void modeWithoutMatchesShowsNotFound() throws Exception {
		// Mode 5 has no upcoming matches on the stub server.
		LanratorMatchActivity a = list(signedInMain("ann"), R.id.lanrator_mode5_card);
		assertTrue(shown(a, R.id.lanrator_not_found_bg));
		assertFalse(shown(a, R.id.lanrator_matches_view));
	}

	/** A failed request or a broken answer ends the loading with a message, so refresh works again; closing stops the countdown. */
	@Test
	public void failedOrBrokenAnswerEndsLoadingAndClosingStopsCountdown() throws Exception {
		LanratorMainActivity m = signedInMain("ann");
		// Countdown threads running before this list opens; after destroy the count must fall back
		// to this level.
		long timers = timerThreads();
		// With the server stopped, the list's request fails.
		server.stop();
		m.findViewById(R.id.lanrator_mode1_card).performClick();
		// The list is built by hand from the started intent, so that its controller can later
		// drive pause, stop and destroy.
		ActivityController<LanratorMatchActivity> c = Robolectric.buildActivity(LanratorMatchActivity.class, shadowOf(m).getNextStartedActivity()).setup();
		LanratorMatchActivity a = c.get();
		waitForToast("Please check your network or try again.");
		assertFalse(shown(a, R.id.lanrator_loading_bg));
		// Clears the first toast, so the message checked next has to come from the refresh.
		ShadowToast.reset();
		// The server now answers with an error page in place of data; loading must still end with
		// the same message.
		serverAnswersErrorPage();
		a.findViewById(R.id.lanrator_refresh).performClick();
		assertTrue(shown(a, R.id.lanrator_loading_bg));
		waitForToast("Please check your network or try again.");
		assertFalse(shown(a, R.id.lanrator_loading_bg));
		// Ending the lifecycle has to stop the countdown, which shows up as the thread count
		// returning to its earlier level.
		c.pause().stop().destroy();
		waitFor(() -> timerThreads() <= timers);
	}
}
