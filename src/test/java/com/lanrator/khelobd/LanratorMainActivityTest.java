/*
 * Tests the main screen against the test server. Home covers the counts, the image slider, the
 * notice dialog, the support button and the mode cards. The my-matches and results tabs are
 * checked with their empty states, then failure handling and the top-players and developer screens
 * opened from the profile tab. Most checks wait for network callbacks, then read views by id or
 * RecyclerView rows by position.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import me.relex.circleindicator.CircleIndicator3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen's tabs and the screens its profile links open. */
@RunWith(RobolectricTestRunner.class)
public class LanratorMainActivityTest extends ServerStubTestBase {

	/**
	 * Selecting the item in code fires the same listener as a tap, so the tab's content loads.
	 */
	static void tab(LanratorMainActivity m, int id) {
		((BottomNavigationView) m.findViewById(R.id.lanrator_bottom_navigation)).setSelectedItemId(id);
	}

	@Test
	public void homeTabShowsCountsSliderNoticeSupportAndModes() throws Exception {
		LanratorMainActivity m = signedInMain("ann");
		ViewPager2 pager = m.findViewById(R.id.viewPagerImageSlider);
		// Waits for all three home loads: the notice, the slider adapter and the mode counts.
		waitFor(() -> text(m, R.id.lanrator_notice).length() > 0 && pager.getAdapter() != null && text(m, R.id.lanrator_mode1_found).equals("3"));
		int[] found = {R.id.lanrator_mode1_found, R.id.lanrator_mode2_found, R.id.lanrator_mode3_found, R.id.lanrator_mode4_found, R.id.lanrator_mode5_found, R.id.xmp_mode6_found};
		// Expected match count for each mode card, in the same order as found.
		String[] counts = {"3", "2", "2", "2", "0", "2"};
		for (int i = 0; i < 6; i++) assertEquals(counts[i], text(m, found[i]));
		assertEquals(3, pager.getAdapter().getItemCount());
		assertEquals(3, ((CircleIndicator3) m.findViewById(R.id.indicator)).getChildCount());
		// Advances the main looper by 2900 ms, after which the slider must be on slide 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(1, pager.getCurrentItem());
		// The pager's inner RecyclerView holds the slides, and the slide at position 1 is taken to
		// check that its image loaded and to test its click.
		ImageView slide = (ImageView) ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(1);
		waitFor(() -> slide.getDrawable() != null);
		slide.performClick();
		// Clicking a slide opens that slide's link.
		assertEquals("https://youtube.com/@khelobd", shadowOf(m).getNextStartedActivity().getDataString());
		String notice = "Welcome to Khelo BD! Daily Free Fire tournaments, join now.";
		assertEquals(notice, text(m, R.id.lanrator_notice));
		// A TextView marquee scrolls only while selected, so the notice must be selected.
		assertTrue(m.findViewById(R.id.lanrator_notice).isSelected());
		// The notice also shows once in a dialog, which the okay button dismisses.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(notice, text(d.getWindow().getDecorView(), R.id.safin_notice_text));
		d.findViewById(R.id.safin_okay_button).performClick();
		assertFalse(d.isShowing());
		// The floating button opens the support link with ACTION_VIEW.
		tap(m, m.findViewById(R.id.lanrator_fab));
		Intent support = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, support.getAction());
		assertEquals("https://t.me/khelobd_support", support.getDataString());
		int[] cards = {R.id.lanrator_mode1_card, R.id.xmp_mode2_card, R.id.lanrator_mode3_card, R.id.lanrator_mode4_card, R.id.lanrator_mode5_card, R.id.lanrator_mode6_card};
		// Expected Type extra for each card, in card order.
		String[] types = {"Battle Royale", "Clash Squad", "Lone Wolf", "CS 2 VS 2", "BR Survival", "Free"};
		for (int i = 0; i < 6; i++) {
			m.findViewById(cards[i]).performClick();
			Intent open = shadowOf(m).getNextStartedActivity();
			assertEquals(LanratorMatchActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(types[i], open.getStringExtra("Type"));
		}
		// A second main screen must not show a new notice dialog, so the latest dialog is still d.
		LanratorMainActivity again = Robolectric.buildActivity(LanratorMainActivity.class).setup().get();
		waitFor(() -> text(again, R.id.lanrator_notice).length() > 0);
		assertSame(d, ShadowDialog.getLatestDialog());
	}

	/** The slider stops turning once the screen is closed. */
	@Test
	public void closingHomeStopsTheSlider() throws Exception {
		signedIn("ann");
		ActivityController<LanratorMainActivity> c = Robolectric.buildActivity(LanratorMainActivity.class).setup();
		ViewPager2 pager = c.get().findViewById(R.id.viewPagerImageSlider);
		waitFor(() -> pager.getAdapter() != null && text(c.get(), R.id.lanrator_notice).length() > 0);
		c.pause().stop().destroy();
		// Idles 2900 ms after destroying the screen so any step already scheduled runs before the
		// position is recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		int at = pager.getCurrentItem();
		// Two more periods of 2900 ms must leave the page unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5800));
		assertEquals(at, pager.getCurrentItem());
	}

	@Test
	public void myMatchesTabListsJoinedMatchesOrNoMatches() throws Exception {
		LanratorMainActivity m = signedInMain("ann");
		tab(m, R.id.lanrator_my_matches);
		// No joined matches yet, so the empty view shows and the list stays hidden.
		waitFor(() -> shown(m, R.id.FoundView1));
		assertFalse(shown(m, R.id.lanrator_my_matches_view));
		joined("ann", "15", "solo", "name=Ann");
		// Switching away and back reloads the tab after the server-side join.
		tab(m, R.id.lanrator_play);
		tab(m, R.id.lanrator_my_matches);
		waitFor(() -> shown(m, R.id.lanrator_my_matches_view));
		assertFalse(shown(m, R.id.FoundView1));
		View card = item(m, R.id.lanrator_my_matches_view, 0);
		assertEquals("Free Solo Fun", text(card, R.id.m_title));
		assertEquals("#15", text(card, R.id.m_matchno));
		// The free match cost nothing and has no winnings yet.
		assertEquals("TK 0", text(card, R.id.m_amountpaid));
		assertEquals("Won Amount: 0 TK", text(card, R.id.m_wonamount));
	}

	/** Each mode's chip lists its finished matches, Free has none. */
	@Test
	public void resultChipsListEachModesFinishedMatches() throws Exception {
		LanratorMainActivity m = signedInMain("ann");
		tab(m, R.id.lanrator_results);
		int[] chips = {R.id.xmp_cr1, R.id.xmp_cr2, R.id.xmp_cr3, R.id.xmp_cr4, R.id.xmp_cr5};
		String[] titles = {"BR Squad Final", "CS 4v4 Weekly", "Lone Wolf Showdown", "CS 2v2 Sunday", "Survival Marathon"};
		for (int i = 0; i < 5; i++) {
			m.findViewById(chips[i]).performClick();
			waitFor(() -> shown(m, R.id.lanrator_result_view));
			assertEquals(titles[i], text(item(m, R.id.lanrator_result_view, 0), R.id.safin_title));
			// Each mode has exactly one finished match.
			assertEquals(1, m.<androidx.recyclerview.widget.RecyclerView>findViewById(R.id.lanrator_result_view).getAdapter().getItemCount());
		}
		// The sixth chip has no finished matches, so its empty view shows.
		m.findViewById(R.id.xmp_cr6).performClick();
		waitFor(() -> shown(m, R.id.FoundView2));
		assertFalse(shown(m, R.id.lanrator_result_view));
	}

	/** The results, the home counts and the slider: a failed request or a broken answer ends the loading with a message, without a crash. */
	@Test
	public void failedOrBrokenAnswersEndLoadingWithoutCrash() throws Exception {
		LanratorMainActivity m = signedInMain("ann");
		waitFor(() -> text(m, R.id.lanrator_notice).length() > 0 && text(m, R.id.lanrator_mode1_found).equals("3"));
		tab(m, R.id.lanrator_results);
		server.stop();
		// With the server down, the failure toast appears and the loading view hides.
		m.findViewById(R.id.xmp_cr1).performClick();
		waitForToast("Failed to load results");
		assertFalse(shown(m, R.id.LoadingView2));
		// Clears the first toast so the next wait matches only the second one.
		ShadowToast.reset();
		serverAnswersErrorPage();
		m.findViewById(R.id.xmp_cr2).performClick();
		// Loading shows right after the click, before the broken answer arrives.
		assertTrue(shown(m, R.id.LoadingView2));
		waitForToast("Failed to load results");
		assertFalse(shown(m, R.id.LoadingView2));
		tab(m, R.id.lanrator_play);
		// A second main screen started while the server sends broken answers must hide its slider
		// and finish rather than crash.
		LanratorMainActivity again = Robolectric.buildActivity(LanratorMainActivity.class).setup().get();
		waitFor(() -> again.findViewById(R.id.viewPagerImageSlider).getVisibility() == View.INVISIBLE && again.isFinishing());
		// Waits one more second of real time so late callbacks can land, then checks that the
		// first screen's count was not overwritten.
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals("3", text(m, R.id.lanrator_mode1_found));
	}

	@Test
	public void topPlayersRankedByWinnings() throws Exception {
		account("bob");
		// Bob has 50 in winnings and ann has none, so bob must rank first.
		server.creditWinnings("bob", "50");
		LanratorMainActivity m = signedInMain("ann");
		tab(m, R.id.lanrator_profile);
		m.findViewById(R.id.lanrator_top_players_bg).performClick();
		LanratorTopPlayersActivity top = next(m, LanratorTopPlayersActivity.class);
		waitFor(() -> shown(top, R.id.lanrator_top_players_view));
		View first = item(top, R.id.lanrator_top_players_view, 0), second = item(top, R.id.lanrator_top_players_view, 1);
		assertEquals("#1", text(first, R.id.safin_rank));
		assertEquals("bob", text(first, R.id.safin_username));
		// Winnings show as a whole number followed by TK.
		assertEquals("50 TK", text(first, R.id.safin_winnings));
		assertEquals("ann", text(second, R.id.safin_username));
		assertEquals("0 TK", text(second, R.id.safin_winnings));
	}

	@Test
	public void developerProfileOpensAndBackCloses() throws Exception {
		LanratorMainActivity m = signedInMain("ann");
		tab(m, R.id.lanrator_profile);
		m.findViewById(R.id.lanrator_developer_profile_bg).performClick();
		LanratorDeveloperActivity dev = next(m, LanratorDeveloperActivity.class);
		assertEquals("KheloBD was made by Lanrator, the developer of this app.", text(dev, R.id.lanrator_developer_text));
		// Taps the second child of the back button's parent, and the developer screen must then
		// finish.
		tap(dev, ((ViewGroup) dev.findViewById(R.id.xmp_back).getParent()).getChildAt(1));
		assertTrue(dev.isFinishing());
	}
}
