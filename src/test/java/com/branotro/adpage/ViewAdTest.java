/*
 * Opens the dealer ad from the result list and checks what its page shows: title, id, photo pager,
 * engine, accessories, description, contact people, seller name and finance offers, plus exactly
 * one page view counted on the server. It then follows the page's links in turn. The first tag and
 * the "similar" link start SearchResult with JSON in "search_url". The seller's-ads link is built
 * and loaded, and the ids it lists must match the ads the seller has for sale.
 */
package com.branotro.adpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.branotro.main.CarPager;
import com.branotro.main.SearchResult;
import com.branotro.models.BikeObjBean;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;
import com.google.android.material.chip.ChipGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J16: one ad's page from the result list, with its parts and its links to other searches. */
@RunWith(RobolectricTestRunner.class)
public class ViewAdTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Before
	public void server() {
		Backend.reset();
	}

	/**
	 * Casts the view to TextView, so an id whose view is not a TextView fails with a
	 * ClassCastException.
	 */
	static String text(CarPager pager, int id) {
		return ((TextView) pager.rootView.findViewById(id)).getText().toString();
	}

	@Test
	public void dealersAdShowsItsPartsAndLeadsToTagSimilarAndSellersAds() throws Exception {
		CarPager pager = AdPage.open(AdPage.DEALER_AD);
		View page = pager.rootView;

		assertTrue(text(pager, R.id.tvVifTitle).startsWith("BMW R 1250 GS"));
		assertEquals("ID 5002", text(pager, R.id.car_id));
		// The photo pager holds two pages for this ad.
		assertEquals(2, ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter().getCount());
		ImageView photo = page.findViewById(R.id.imgView);
		Backend.await(() -> photo.getDrawable() != null, 10000);      // the server's photo, as Glide loads it
		assertTrue(text(pager, R.id.carengine).startsWith("1200 cm³"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.accessories).getVisibility());
		assertTrue(text(pager, R.id.description).startsWith("R 1250 GS Adventure"));
		LinearLayout people = page.findViewById(R.id.llnumberlist);
		// Exactly one contact person row is shown for this dealer.
		assertEquals(1, people.getChildCount());
		assertTrue(((TextView) people.getChildAt(0).findViewById(R.id.con_name)).getText().toString().startsWith("Pekka Virtanen"));
		assertEquals("Moottoripaja Oy", text(pager, R.id.carcontactname));
		// the loader thread's finance offers arrive after the page is shown
		Backend.await(() -> page.findViewById(R.id.financialdetail).getVisibility() == View.VISIBLE, 10000);
		// Exactly one page view is counted by this point, so opening the page is counted once.
		assertEquals(1, AdPage.counted("vif-page-view", AdPage.DEALER_AD));

		ChipGroup tags = page.findViewById(R.id.cgtags);
		assertEquals(View.VISIBLE, page.findViewById(R.id.rltagsection).getVisibility());
		tags.getChildAt(0).performClick();
		Intent tagSearch = AdPage.next(pager);
		assertEquals(SearchResult.class.getName(), tagSearch.getComponent().getClassName());
		// The tag search's JSON carries a "tags" array whose first entry is 1.
		assertEquals(1, new JSONObject(tagSearch.getStringExtra("search_url")).getJSONArray("tags").getInt(0));

		page.findViewById(R.id.carsimilar).performClick();
		JSONObject similar = new JSONObject(AdPage.next(pager).getStringExtra("search_url"));
		// The similar-ads search carries the year range 2020 to 2022.
		assertEquals(2020, similar.getInt("yearFrom"));
		assertEquals(2022, similar.getInt("yearTo"));

		assertTrue(text(pager, R.id.tvGoToAdFromSamePerson).endsWith("(4)"));      // as many as the list shows
		page.findViewById(R.id.tvGoToAdFromSamePerson).performClick();
		SearchResult sellersAds = AdPage.build(SearchResult.class, AdPage.next(pager));
		// The list is read only when it has bikes and is no longer loading, so a partial page is
		// never compared.
		Backend.await(() -> sellersAds.bikes.size() > 0 && !sellersAds.loading, 10000);
		List<String> ids = new ArrayList<>();
		for (BikeObjBean bike : sellersAds.bikes) ids.add(bike.id);
		assertEquals("[5002, 5007, 5003, 5004]", ids.toString());      // for sale: not the Monster on hold
	}
}
