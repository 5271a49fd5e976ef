/*
 * Robolectric tests of the banner keywords. results reaches a live SearchResult by starting the
 * app, pressing the count button and replaying the intent it started. banner and values build a
 * bare ad and read back its keyword pairs. Consent arrives either as a stored consent result
 * naming the WELREDOR vendor or as the PurposeConsent preference.
 */
package com.branotro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.appnexus.opensdk.BannerAdView;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.welredor.android.PageTracker;
import com.branotro.main.Search;
import com.branotro.main.SearchResult;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;
import com.ralrevio.AlmaGDPR;
import com.ralrevio.CustomXandr;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** J38: the targeting keywords on the result list's banner, with the price buckets; the welredor keywords and page tracking. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	static BannerAdView banner(boolean purposeConsent) {
		// commit writes synchronously, so the preference is in place before the ad is built; the
		// last test shows that true adds the _RE keywords.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("PurposeConsent", purposeConsent).commit();
		return new BannerAdView(RuntimeEnvironment.getApplication());
	}

	static List<String> values(BannerAdView ad, String key) {
		List<String> out = new ArrayList<>();
		// Keeps every value for the key in insertion order, duplicates included, and gives an
		// empty list when the key is absent.
		for (Pair<String, String> p : ad.getCustomKeywords()) if (p.first.equals(key)) out.add(p.second);
		return out;
	}

	static ActivityController<SearchResult> results() {
		Search search = App.start();
		search.findViewById(R.id.btncount).performClick();
		Intent next;
		// Skips any other activities the click started until the SearchResult intent turns up.
		// setup then takes that activity through create, start and resume.
		do next = shadowOf(search).getNextStartedActivity();
		while (!SearchResult.class.getName().equals(next.getComponent().getClassName()));
		return Robolectric.buildActivity(SearchResult.class, next).setup();
	}

	@Test
	public void searchResultsBannerCarriesTheSearchKeywords() {
		SearchResult results = results().get();
		// The default search from the launcher gives one ad-type value and one tier-1 category,
		// each as a single-element list.
		assertEquals(List.of("forsale"), values(results.bannerAd, "nm_app_adType_CT"));
		assertEquals(List.of(AlmaGDPR.getIABNames("IAB2")), values(results.bannerAd, "iabTier1_CT"));
		// without consent to the targeting vendor, no welredor keywords and no page tracking
		assertEquals(List.of(), values(results.bannerAd, "puid"));
		assertNull(results.pageTracker);
	}

	/** With the vendor's consent the result list's banner gets the welredor keywords, and the page is tracked with the screen. */
	@Test
	public void withConsentTheWelredorKeywordsAndPageTrackingFollowTheScreen() {
		// Grants all eleven purposes, both special features and only the WELREDOR vendor.
		SpConsentLib.setStoredConsents(ConsentTest.consents("11111111111", "11", ConsentTest.WELREDOR));
		try {
			ActivityController<SearchResult> controller = results();
			SearchResult results = controller.get();
			// ptime arrives after the screen is up, so the test polls for it with Backend.await
			// before checking that exactly one puid is present.
			Backend.await(() -> !values(results.bannerAd, "ptime").isEmpty(), 10000);
			assertEquals(1, values(results.bannerAd, "puid").size());
			assertEquals(PageTracker.State.ACTIVE, results.pageTracker.getState());
			// The tracker follows the activity lifecycle: pause gives PAUSED, resume gives ACTIVE
			// again, and destroy gives CLOSED.
			controller.pause();
			assertEquals(PageTracker.State.PAUSED, results.pageTracker.getState());
			controller.resume();
			assertEquals(PageTracker.State.ACTIVE, results.pageTracker.getState());
			controller.pause().stop().destroy();
			assertEquals(PageTracker.State.CLOSED, results.pageTracker.getState());
		} finally {
			// Cleared in finally, so a failed assertion does not leave this consent in place for
			// later tests.
			SpConsentLib.setStoredConsents(null);
		}
	}

	@Test
	public void filtersGiveKeywordsAndEveryPriceBucketBetweenTheBounds() throws Exception {
		BannerAdView ad = CustomXandr.setXandrAdCustomKeyFromObj(new JSONObject(
				"{\"make\":[\"Honda\",\"Yamaha\"],\"priceFrom\":\"3500\",\"priceTo\":\"12000\",\"yearFrom\":\"2010\",\"yearTo\":\"2016\"}"),
				banner(false));
		assertEquals(List.of("Honda", "Yamaha"), values(ad, "nm_app_vehicleBrand_CT"));
		// priceMin repeats the lower bound as it was given.
		assertEquals(List.of("3500"), values(ad, "nm_app_priceMin_CT"));
		// Every bucket that overlaps 3500 to 12000 is listed: 3500 falls in 2000-4999, 12000 falls
		// in 10000-14999, and 5000-9999 lies between them.
		assertEquals(List.of("2000-4999", "5000-9999", "10000-14999"), values(ad, "nm_app_basePrice_CT"));
		// years below 2014 give no single-year keyword, and the range starts at 2014
		assertEquals(List.of(), values(ad, "nm_app_productionDateMin_CT"));
		assertEquals(List.of("2014", "2015", "2016"), values(ad, "nm_app_productionDate_CT"));
		// no purpose consent: no retargeting twins
		assertEquals(List.of(), values(ad, "nm_app_basePrice_RE"));
	}

	@Test
	public void purposeConsentAddsTheRetargetingTwinAndAListingPriceHasOneBucket() throws Exception {
		BannerAdView ad = banner(true);
		// A single price maps to one bucket, appended in call order: 80000 gives the open top
		// bucket 80000-max, and 999 gives the lowest, 1-999.
		CustomXandr.getPriceRangeByPrice(80000, ad);
		CustomXandr.getPriceRangeByPrice(999, ad);
		assertEquals(List.of("80000-max", "1-999"), values(ad, "nm_app_basePrice_CT"));
		// With PurposeConsent true, each _CT value gets an identical _RE twin.
		assertEquals(List.of("80000-max", "1-999"), values(ad, "nm_app_basePrice_RE"));
	}
}
