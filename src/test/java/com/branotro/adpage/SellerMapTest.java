/*
 * Opens the dealer ad's map link and checks the address and "mapcircle" extras on the intent, then
 * builds SearchMap and waits for a single marker. A Robolectric shadow replaces
 * Geocoder.getFromLocationName so that every lookup returns one fixed coordinate. The test then
 * finds that coordinate in the marker's position and in the map's destination string.
 */
package com.branotro.adpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.branotro.main.CarPager;
import com.branotro.main.SearchMap;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** J20: the dealer's address on a map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SellerMapTest.TampereGeocoder.class)
public class SellerMapTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	/** The device's geocoding service, which the host lacks: every address is in Tampere. */
	@Implements(Geocoder.class)
	public static class TampereGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			// The locale only serves the constructor; only the latitude and longitude matter to
			// the test.
			Address tampere = new Address(Locale.getDefault());
			tampere.setLatitude(61.4866);
			tampere.setLongitude(23.7698);
			return Collections.singletonList(tampere);
		}
	}

	@Before
	public void server() {
		Backend.reset();
	}

	@Test
	public void dealersAddressIsMarkedOnTheMap() {
		CarPager pager = AdPage.open(AdPage.DEALER_AD);
		pager.rootView.findViewById(R.id.map).performClick();
		Intent intent = AdPage.next(pager);
		assertEquals("Hatanpään valtatie 10, 33100 Tampere", intent.getStringExtra("mapAddress"));
		assertEquals("N", intent.getStringExtra("mapcircle"));
		SearchMap map = AdPage.build(SearchMap.class, intent);
		// The map and its marker are set up asynchronously, so the wait needs both the map and
		// exactly one marker.
		Backend.await(() -> map.map != null && map.map.markers.size() == 1, 10000);
		Marker marker = map.map.markers.get(0);
		assertEquals("Moottoripaja Oy", marker.options.getTitle());
		assertEquals("Hatanpään valtatie 10, 33100 Tampere", marker.options.getSnippet());
		// The info window is expected to be open without any tap on the marker.
		assertTrue(marker.isInfoWindowShown());
		assertEquals(61.4866, marker.options.getPosition().latitude, 1e-6);
		// The destination joins latitude and longitude with a comma and no space, giving
		// "61.4866,23.7698" from the shadow's values.
		assertEquals("61.4866,23.7698", map.destination);
	}
}
