/*
 * Drives OwnAdActivity for several users. It covers the tab count per user, listing, sorting and
 * opening ads, the statistics row and promotion SMS, and status changes: sold, reactivated,
 * removed, on hold, back on sale and deleted. tab() switches the pager and waits until the current
 * TabOneFragment is the requested position and holds count ads. row() binds a row through the
 * list's adapter so its buttons can be clicked directly. After each action the test waits for the
 * lists to change, then checks the ad's status on the server.
 */
package com.branotro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.branotro.main.AdShowActivity;
import com.branotro.main.CarPager;
import com.branotro.main.Mainpromo;
import com.branotro.main.OwnAdActivity;
import com.branotro.main.Search;
import com.branotro.main.TabOneFragment;
import com.branotro.models.BikeObjBean;
import com.branotro.testsupport.Backend;
import com.branotro.util.Url;
import com.garvolix.branotro.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** J25, J26, J27: own ads by status, their statistics and promotion, and status changes. */
@RunWith(RobolectricTestRunner.class)
public class OwnAdsTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	/** The tab's list once it has loaded count ads. */
	static TabOneFragment tab(OwnAdActivity screen, int position, int count) {
		screen.viewPager.setCurrentItem(position);
		ShadowLooper.idleMainLooper();
		Backend.await(() -> {
			// The fragment is looked up again on every poll, since the one for the new position
			// may not exist yet. Checking tabposition keeps the previous tab's fragment from
			// passing when it happens to hold the same count.
			screen.findCurrentTabFragment();
			return screen.currentTabFragment != null && screen.currentTabFragment.getArguments().getInt("tabposition") == position
					&& screen.currentTabFragment.ads.size() == count;
		}, 10000);
		return screen.currentTabFragment;
	}

	static List<String> ids(TabOneFragment tab) {
		List<String> ids = new ArrayList<>();
		for (BikeObjBean bike : tab.ads) ids.add(bike.id);
		return ids;
	}

	/** The row of the ad at position, bound as the list binds it. */
	static View row(TabOneFragment tab, int position) {
		ListView list = tab.getView().findViewById(R.id.lvOwnAds);
		// Adapter positions include the header views, so the ad index is shifted by their count. A
		// null convertView binds a fresh row on each call, so a row shows the data from the moment
		// it is bound.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	static String status(String adId) throws Exception {
		return Lists.get(Url.adPathUrl + adId).getString("status");
	}

	@Test
	public void j25_ownAdsByStatusSortedAndOpened() throws Exception {
		Search search = Lists.start(Lists.DEALER, "Salasana2");
		OwnAdActivity screen = Lists.open(search, OwnAdActivity.class).get();
		assertEquals(4, screen.pagerAdapter.getCount());
		// The dealer's for-sale tab loads five ads.
		TabOneFragment forSale = tab(screen, 0, 5);
		View row = row(forSale, ids(forSale).indexOf("5002"));
		assertTrue(Lists.shows(row, "ID 5002"));
		assertTrue(Lists.shows(row, "2021"));

		// sorted by model year, oldest first: an option past the fourth
		forSale.getView().findViewById(R.id.btnsortsearch).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sortlistView)).performItemClick(null, 6, 6);
		// After the sort the order is 5007, 5004, 5002, 5003, 5009.
		Backend.await(() -> ids(forSale).equals(List.of("5007", "5004", "5002", "5003", "5009")), 10000);
		// Position 1 holds the dealer's single on-hold ad, 5010.
		assertEquals(List.of("5010"), ids(tab(screen, 1, 1)));

		TabOneFragment sorted = tab(screen, 0, 5);
		// In the sorted order, position 2 is 5002, which the opened page's bike id confirms.
		row(sorted, 2).findViewById(R.id.btn_view).performClick();
		Intent view = Backend.started(screen);
		assertEquals(AdShowActivity.class.getName(), view.getComponent().getClassName());
		AdShowActivity shown = Lists.<AdShowActivity>open(view).get();
		Fragment page = shown.getSupportFragmentManager().findFragmentById(R.id.carframe);
		assertEquals("5002", ((CarPager) page).bike.id);
	}

	@Test
	public void j26_statisticsGraphAndPromotion() throws Exception {
		Search search = Lists.start(Lists.PRIVATE, "Salasana1");
		// Favouriting 5001 first is what makes the statistics row show a favourite count of 1.
		new com.branotro.util.RestClient(Url.myFavoriteUrl).putForm(Url.myFavoriteUrl + "5001", new java.util.HashMap<>());
		OwnAdActivity screen = Lists.open(search, OwnAdActivity.class).get();
		TabOneFragment forSale = tab(screen, 0, 1);
		int position = 0;
		// The first bind sets off the statistics load that the wait watches. Only a second bind,
		// after statisticsJson contains pageViews, shows the statistics section and graph.
		row(forSale, position);
		Backend.await(() -> forSale.ads.get(position).statisticsJson != null && forSale.ads.get(position).statisticsJson.contains("pageViews"), 10000);
		View stats = row(forSale, position);
		assertEquals(View.VISIBLE, stats.findViewById(R.id.llSectionViewStatics).getVisibility());
		assertEquals(View.VISIBLE, stats.findViewById(R.id.graph).getVisibility());
		assertEquals("1", ((android.widget.TextView) stats.findViewById(R.id.tvMarkAsFavoriteCount)).getText().toString());

		stats.findViewById(R.id.btn_promote).performClick();
		Mainpromo promo = Lists.<Mainpromo>open(Backend.started(screen)).get();
		// The five-day promotion sends an SMS intent to the promosms_recnum number, whose body is
		// the prom5 text, a space and the ad id.
		promo.findViewById(R.id.btnlblfivepromo).performClick();
		Intent sms = Backend.started(promo);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + promo.getString(R.string.promosms_recnum), sms.getData().toString());
		assertEquals(promo.getString(R.string.promosms_prom5) + " 5001", sms.getStringExtra("sms_body"));
	}

	@Test
	public void j27_soldMovesToTheSoldTabRenewedBackAndRemovedToTheExpired() throws Exception {
		Search search = Lists.start(Lists.PRIVATE, "Salasana1");
		OwnAdActivity screen = Lists.open(search, OwnAdActivity.class).get();
		// The private user gets three tabs: for sale at 0, removed ads at 1, sold at 2.
		assertEquals(3, screen.pagerAdapter.getCount());
		TabOneFragment forSale = tab(screen, 0, 1);
		// Marking sold empties the for-sale tab, and the server records the sale as made through
		// the app.
		row(forSale, 0).findViewById(R.id.btn_mark_sold).performClick();
		Backend.await(() -> forSale.ads.isEmpty(), 10000);
		JSONObject sold = Lists.get(Url.adPathUrl + "5001");
		assertEquals("sold", sold.getString("status"));
		assertTrue(sold.getJSONObject("soldInfo").getBoolean("soldThroughBranotro"));

		TabOneFragment soldTab = tab(screen, 2, 2);
		// 5005 was already sold, so the tab holds two; the ids are compared sorted because the
		// tab's order is not what this checks.
		assertEquals(List.of("5001", "5005"), sorted(ids(soldTab)));
		// Activating 5005 sets it back to forsale and takes it out of the sold tab.
		row(soldTab, ids(soldTab).indexOf("5005")).findViewById(R.id.btn_activateAd).performClick();
		Backend.await(() -> ids(soldTab).equals(List.of("5001")), 10000);
		assertEquals("forsale", status("5005"));

		TabOneFragment renewed = tab(screen, 0, 1);
		// Not for sale sets the status to removed, which moves 5005 into tab 1 next to 5006.
		row(renewed, 0).findViewById(R.id.btn_notforsale).performClick();
		Backend.await(() -> renewed.ads.isEmpty(), 10000);
		assertEquals("removed", status("5005"));
		assertEquals(List.of("5005", "5006"), sorted(ids(tab(screen, 1, 2))));
	}

	@Test
	public void j27_aDealersAdOnHoldGoesBackOnSale() throws Exception {
		Search search = Lists.start(Lists.DEALER, "Salasana2");
		OwnAdActivity screen = Lists.open(search, OwnAdActivity.class).get();
		assertEquals(4, screen.pagerAdapter.getCount());
		TabOneFragment onHold = tab(screen, 1, 1);
		// Putting the ad back on sale asks in a dialog, confirmed with the tallenna string button.
		row(onHold, 0).findViewById(R.id.btn_mark_sale).performClick();
		Lists.clickInDialog(ShadowDialog.getLatestDialog(), search.getString(R.string.tallenna));
		Backend.await(() -> onHold.ads.isEmpty(), 10000);
		assertEquals("forsale", status("5010"));

		// 5010 has joined the dealer's five for-sale ads, making six.
		TabOneFragment forSale = tab(screen, 0, 6);
		row(forSale, ids(forSale).indexOf("5002")).findViewById(R.id.btn_mark_hold).performClick();
		// Putting 5002 on hold takes it out of the for-sale tab, back to five.
		Backend.await(() -> forSale.ads.size() == 5, 10000);
		assertEquals("onhold", status("5002"));
	}

	@Test
	public void j27_aPurchaseAdIsDeleted() throws Exception {
		// This user's only ad is 5008; once it is deleted, fetching it gives 404.
		Search search = Lists.start("uusi.kayttaja@example.com", "Salasana4");
		OwnAdActivity screen = Lists.open(search, OwnAdActivity.class).get();
		TabOneFragment forSale = tab(screen, 0, 1);
		row(forSale, 0).findViewById(R.id.btn_delAd).performClick();
		Backend.await(() -> forSale.ads.isEmpty(), 10000);
		com.branotro.util.RestClient client = new com.branotro.util.RestClient(Url.adPathUrl + "5008");
		client.fetchUrl();
		assertEquals(404, client.responseCode);
	}

	static List<String> sorted(List<String> ids) {
		// Sorting a copy leaves the fragment's own list order as it was.
		List<String> copy = new ArrayList<>(ids);
		java.util.Collections.sort(copy);
		return copy;
	}
}
