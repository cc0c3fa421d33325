/*
 * Opens match details from a card on a mode's list and checks the rules, the match fields and the
 * joiners list. details signs in, opens the mode's list, clicks the card at the given position and
 * returns the details screen once its info view is shown. Both tests start from it.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Match details, opened from a card of the match list. */
@RunWith(RobolectricTestRunner.class)
public class LanratorMatchDetailsActivityTest extends ServerStubTestBase {

	/**
	 * position is the card's zero-based index in the list's recycler.
	 */
	private LanratorMatchDetailsActivity details(int modeCard, int position) throws Exception {
		LanratorMainActivity m = signedInMain("ann");
		m.findViewById(modeCard).performClick();
		LanratorMatchActivity list = next(m, LanratorMatchActivity.class);
		waitFor(() -> shown(list, R.id.lanrator_matches_view));
		item(list, R.id.lanrator_matches_view, position).findViewById(R.id.safin_games_card).performClick();
		LanratorMatchDetailsActivity a = next(list, LanratorMatchDetailsActivity.class);
		// The info view being shown marks that the details have loaded.
		waitFor(() -> shown(a, R.id.informationtool));
		return a;
	}

	@Test
	public void showsRulesFieldsAndParticipants() throws Exception {
		LanratorMatchDetailsActivity a = details(R.id.lanrator_mode1_card, 0);
		// Paired by index with want below; both arrays must stay the same length.
		int[] ids = {R.id.lanrator_rules, R.id.xmp_title, R.id.xmp_entry_type_value, R.id.xmp_version_value, R.id.xmp_map_value, R.id.xmp_match_type_value,
				R.id.lanrator_entry_fee_value, R.id.xmp_winning_prize_value, R.id.xmp_per_kill, R.id.xmp_time_dat};
		String[] want = {"No hacks. No teaming. Join the room 10 minutes before start.", "BR Squad Night", "Squad", "Mobile", "Bermuda", "Paid",
				"20 TK", "1000 TK", "5 TK", "20/12/2099 at 08:00 PM"};
		for (int i = 0; i < ids.length; i++) assertEquals(want[i], text(a, ids[i]));
		String[] names = {"Rakib", "Sakib", "Tamim", "Mushfiq"};
		// Each joiner row shows its one-based position next to the name, in join order.
		for (int i = 0; i < 4; i++) {
			View row = item(a, R.id.lanrator_joiners_view, i);
			assertEquals(String.valueOf(i + 1), text(row, R.id.safin_position));
			assertEquals(names[i], text(row, R.id.safin_name));
		}
		// Exactly four child rows, so nothing is bound beyond the four joiners.
		assertEquals(4, ((RecyclerView) a.findViewById(R.id.lanrator_joiners_view)).getChildCount());
	}

	/** A free match nobody joined lists no participants. */
	@Test
	public void freeMatchWithoutJoinersListsNone() throws Exception {
		// Mode 3's second card is a free match that nobody has joined.
		LanratorMatchDetailsActivity a = details(R.id.lanrator_mode3_card, 1);
		assertEquals("Lone Wolf 2v2 Free", text(a, R.id.xmp_title));
		assertEquals("Free", text(a, R.id.xmp_match_type_value));
		// item gives null at position 0 when the joiners list has no rows.
		assertNull(item(a, R.id.lanrator_joiners_view, 0));
	}
}
