/*
 * Opens the result list of the unfiltered search and checks its count text and its order of ads.
 * It then opens one ad's page from its row and swipes the pager to another ad.
 */
package com.branotro.search;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.branotro.main.Search;
import com.branotro.main.SearchResult;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J07: the result list of a search, its fast-lane ads, and the ad pages opened and swiped from it. */
@RunWith(RobolectricTestRunner.class)
public class ResultListTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Test
	public void theListShowsTheFoundAdsAndOpensAnAdPageToSwipe() {
		Search search = Screens.start();
		Screens.awaitCount(search, 5);
		SearchResult results = Screens.results(search);
		assertEquals("5 kpl", Screens.text(results, R.id.search_kpl));
		// the fast-lane ads first, then the five found, cheapest first
		assertEquals("[5002, 5004, 5004, 5001, 5007, 5003, 5002]", Screens.ids(results, true));

		ListView list = results.findViewById(R.id.searchresult_listView);
		// Clicking the row's full layout opens the ad page inside the result screen, and
		// visibleCarPager then holds the page shown.
		Screens.row(list, "Lynx").findViewById(R.id.full_layout).performClick();
		Backend.await(() -> results.visibleCarPager != null && results.visibleCarPager.bike.id.equals("5007"), 10000);
		// The pager indexes the full list, fast-lane ads included: in [5002, 5004, 5004, 5001,
		// 5007, 5003, 5002] the Lynx, 5007, is at index 4 and index 5 is 5003.
		results.resultPager.setCurrentItem(5);
		Backend.await(() -> results.visibleCarPager.bike.id.equals("5003"), 10000);
	}

}
