/*
 * Opens a finished match's result from the main screen's results tab and checks its header, the
 * winners list and the list of all players. row joins one row's name, kills and winnings with
 * spaces, so each row is compared as a single string.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A finished match's card on the results tab opens its result. */
@RunWith(RobolectricTestRunner.class)
public class LanratorResultActivityTest extends ServerStubTestBase {

	@Test
	public void resultCardShowsWinnersAndAllPlayers() throws Exception {
		LanratorMainActivity m = signedInMain("ann");
		// Uses the static tab helper from LanratorMainActivityTest to switch to the results tab.
		LanratorMainActivityTest.tab(m, R.id.lanrator_results);
		// This click loads the results list; the wait below holds until it is shown.
		m.findViewById(R.id.xmp_cr1).performClick();
		waitFor(() -> shown(m, R.id.lanrator_result_view));
		item(m, R.id.lanrator_result_view, 0).findViewById(R.id.safin_games_card).performClick();
		LanratorResultActivity a = next(m, LanratorResultActivity.class);
		// An adapter on the players list marks that the result has loaded.
		waitFor(() -> ((RecyclerView) a.findViewById(R.id.result_Recycler)).getAdapter() != null);
		assertEquals("BR Squad Final", text(a, R.id.xmp_title));
		assertEquals("Organised on 01/05/2024 at 08:00 PM", text(a, R.id.xmp_time));
		assertEquals("800 TK", text(a, R.id.lanrator_win_prize_value));
		assertEquals("5 TK", text(a, R.id.lanrator_per_kill_value));
		assertEquals("20 TK", text(a, R.id.lanrator_entry_fee_value));
		assertEquals("Rakib 7 235", row(item(a, R.id.winner_Recycler, 0)));
		// Only one winner row is bound.
		assertNull(item(a, R.id.winner_Recycler, 1));
		String[] all = {"Rakib 7 235", "Sakib 4 20", "Tamim 2 10", "Mushfiq 0 0"};
		// All four players are listed, in this order.
		for (int i = 0; i < 4; i++) assertEquals(all[i], row(item(a, R.id.result_Recycler, i)));
	}

	private String row(View v) {
		return text(v, R.id.safin_name) + " " + text(v, R.id.result_kill) + " " + text(v, R.id.result_winning);
	}
}
