/*
 * Signs a user in and opens the result list of the unfiltered search. It hides one ad through its
 * row's spinner, then clicks the hidden-ads control twice: once so the list includes the hidden
 * ad, and once so it lists the remaining four again. Every wait also reads results.loading, so
 * each click waits for the previous reload to finish.
 */
package com.branotro.search;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.branotro.main.Search;
import com.branotro.main.SearchResult;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;
import com.netti.widgets.MySpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J09: a signed-in user hides an ad of the result list, and shows the hidden ads again. */
@RunWith(RobolectricTestRunner.class)
public class HideAdTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Test
	public void aHiddenAdLeavesTheListAndTheEyeShowsItAgain() {
		// The sign-in happens inside start, before the search screen opens, so the screen comes up
		// with the user already signed in.
		Search search = Screens.start("matti.meikalainen@example.com");
		Screens.awaitCount(search, 5);
		SearchResult results = Screens.results(search);
		ListView list = results.findViewById(R.id.searchresult_listView);

		((MySpinner) Screens.row(list, "Lynx").findViewById(R.id.spnOptHideSel)).setSelection(1);
		Backend.await(() -> results.bikes.stream().anyMatch(b -> b.id.equals("5007") && b.isHidden), 5000);

		// the eye reloads the list with the hidden ads, and again without them
		results.findViewById(R.id.llexcludehidden).performClick();
		Backend.await(() -> !results.loading && Screens.ids(results, false).contains("5007"), 10000);
		results.findViewById(R.id.llexcludehidden).performClick();
		// Without the hidden ad the four other found ads come back in the list's order, and 5007
		// is absent.
		Backend.await(() -> !results.loading && Screens.ids(results, false).equals("[5004, 5001, 5003, 5002]"), 10000);
		assertEquals(View.VISIBLE, results.findViewById(R.id.llexcludehidden).getVisibility());
	}
}
