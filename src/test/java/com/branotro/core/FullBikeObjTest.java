/*
 * Checks how FullBikeObj.fromJson turns the server's JSON for ad 5001 into a BikeObjBean. Each
 * test gets a freshly fetched copy of that JSON. Some tests first edit it in place, by removing
 * the seller type or by marking the ad sold and labelled, so every case starts from one known ad.
 * The assertions pin both forms of each value: the display text the screens show and, where one
 * exists, the plain value behind it.
 */
package com.branotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branotro.models.BikeObjBean;
import com.branotro.models.FullBikeObj;
import com.branotro.testsupport.Backend;
import com.branotro.util.RestClient;
import com.branotro.util.Url;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An ad as the server sends it, parsed into the fields that the result list and the ad page read. */
@RunWith(RobolectricTestRunner.class)
public class FullBikeObjTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	/**
	 * Set again by fetchAd before every test, so the in-place edits one test makes never reach
	 * another.
	 */
	JSONObject ad;

	@Before
	public void fetchAd() throws Exception {
		// Reset comes before the fetch, so the ad is read in whatever state reset leaves it, not
		// as an earlier test changed it.
		Backend.reset();
		RestClient client = new RestClient(Url.adPathUrl + "5001");
		client.fetchUrl();
		// A failed fetch stops here in setup, before any parsing assertion, so a server problem is
		// not reported as a parsing fault.
		assertEquals(200, client.responseCode);
		ad = new JSONObject(client.responseBody);
	}

	@Test
	public void anOpenAdGivesTheTextsTheScreensShow() throws Exception {
		BikeObjBean bike = new FullBikeObj().fromJson(ad);

		assertEquals("5001", bike.id);
		assertEquals(ad.getString("adUrl"), bike.shareUrl);
		assertEquals("Yamaha", bike.make);
		assertEquals("MT-07", bike.model);
		assertEquals("2019", bike.year);
		assertEquals("650", bike.engineSize);
		// price is the formatted display text, with digit grouping and currency sign, while
		// priceValue on the next line keeps the number 6490 for sorting and comparing.
		assertEquals("6 490 €", bike.price);
		assertEquals(6490, bike.priceValue);
		// Mileage is shown rounded to thousands ("12 tkm"), while mileageValue keeps the exact
		// 12400 as a string, not a number.
		assertEquals("12 tkm", bike.mileage);
		assertEquals("12400", bike.mileageValue);
		assertEquals("ABC-12", bike.registrationNumber);
		assertTrue(bike.showRegistration);
		assertEquals(2, bike.ownerCount);
		assertEquals("UUSI 24H", bike.newUpdateText);
		assertEquals("Helsinki", bike.locationLabel);
		// A private seller's location: the part before the first comma, then the rest.
		assertEquals("Helsinki", bike.address);
		// The rest after the comma is taken untrimmed, so zipCity keeps the leading space that
		// followed the comma.
		assertEquals(" Uusimaa", bike.zipCity);
		assertTrue(bike.messagingEnabled);
		assertFalse(bike.isFavourite);
		// imagesJson is kept as a JSON array string; for this ad it parses to an empty array
		// rather than being null.
		assertEquals(0, new JSONArray(bike.imagesJson).length());
		// An open ad gets an empty priceStatus, not null, so screens can show it without a check.
		assertEquals("", bike.priceStatus);
	}

	@Test
	public void anAdWithoutTheSellersTypeStillGivesItsVehicleAndPrice() throws Exception {
		// Only the nested contact object loses its field; the test shows that parsing goes on past
		// the missing userType instead of stopping with the vehicle fields unset.
		ad.getJSONObject("adContactInfo").remove("userType");

		BikeObjBean bike = new FullBikeObj().fromJson(ad);

		assertEquals("Yamaha", bike.make);
		assertEquals("6 490 €", bike.price);
	}

	@Test
	public void aSoldPrivateAdShowsNoPriceAndTheSoldText() throws Exception {
		// Setting status to sold blanks the price text and fills priceStatus instead, and the
		// favorite label alone is enough to turn isFavourite on.
		ad.put("status", "sold");
		ad.put("labels", new JSONArray().put("favorite"));

		BikeObjBean bike = new FullBikeObj().fromJson(ad);

		assertEquals("", bike.price);
		assertEquals("Myyty", bike.priceStatus);
		assertEquals("Yksityinen myyjä", bike.contactType);
		assertTrue(bike.isFavourite);
	}
}
