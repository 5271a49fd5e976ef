/*
 * Checks three rules directly. Utility.buildQueryString turns a JSON parameter object into a query
 * string. A stored sort choice sets sortBy and sortOrder when the search screen starts.
 * Search.InputFilterMinMax accepts or rejects each typed character.
 */
package com.branotro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;

import com.branotro.main.Search;
import com.branotro.testsupport.Backend;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

/** The rules the search jobs rest on: the query string, the stored sort choice, the min/max filter. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Test
	public void theQueryStringJoinsListsAndLeavesOutTheSearchsOwnKeys() throws Exception {
		JSONObject params = new JSONObject("{\"bikeType\":[1,2],\"model\":[201,\"\"],\"coolingType\":[\"air\",\"oil\"],"
				+ "\"searchText\":\"mt 07\",\"priceTo\":\"5000\",\"maxDaysSinceModification\":7,\"id\":\"3\",\"name\":\"Oma\"}");
		String query = Utility.buildQueryString(params);
		assertEquals('?', query.charAt(0));
		// The order of the query's pairs is not fixed, so the pairs are sorted in a TreeMap before
		// comparing.
		Map<String, String> pairs = new TreeMap<>();
		for (String pair : query.substring(1).split("&"))
			pairs.put(pair.split("=")[0], URLDecoder.decode(pair.split("=", 2)[1], "UTF-8"));
		// Lists are joined with commas and the empty model entry is dropped, leaving 201; id, name
		// and maxDaysSinceModification do not appear.
		assertEquals("{bikeType=1,2, coolingType=air,oil, model=201, priceTo=5000, searchText=mt 07}", pairs.toString());
	}

	@Test
	public void theStoredSortChoiceSortsTheNextSearch() {
		// The stored form is the order, then "##", then the field.
		Utility.saveUserSortOption("desc##year");
		Search search = Screens.start();
		assertEquals("year", search.searchParams.optString("sortBy"));
		assertEquals("desc", search.searchParams.optString("sortOrder"));
		assertEquals(search.getString(R.string.srt_year_desc), Screens.text(search, R.id.qsortsubtxt));
	}

	@Test
	public void theRangeFilterKeepsOnlyWholeNumbersWithinItsBounds() {
		// Built without setup, so only the inner filter is used, not the screen.
		Search search = Robolectric.buildActivity(Search.class).get();
		Search.InputFilterMinMax filter = search.new InputFilterMinMax("1", "999999999");
		// Typing 5 after 12 gives 125, which is within bounds; by the InputFilter contract, null
		// keeps the input as typed.
		assertNull(filter.filter("5", 0, 1, new SpannableString("12"), 2, 2));            // 125
		// An empty result drops the typed character.
		assertEquals("", filter.filter("0", 0, 1, new SpannableString(""), 0, 0));        // below 1
		// A tenth digit would make 9999999990, which is above the upper bound.
		assertEquals("", filter.filter("0", 0, 1, new SpannableString("999999999"), 9, 9)); // a tenth digit
		assertEquals("", filter.filter("-", 0, 1, new SpannableString(""), 0, 0));        // not a number
		Search.InputFilterMinMax reversed = search.new InputFilterMinMax("100", "10");
		// With bounds 100 and 10 the filter still accepts 50, so it works whichever bound is the
		// larger.
		assertNull(reversed.filter("0", 0, 1, new SpannableString("5"), 1, 1));           // 50, bounds either way
	}
}
