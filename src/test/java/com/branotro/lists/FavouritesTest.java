/*
 * Covers favourites from two sides. On the ad page a favourite is added through a dialog and
 * removed through a confirmation. On the favourites screen there are two tabs, for sale and sold,
 * with sorting, opening an ad, deleting and the show-to-dealer switch. Each test signs in through
 * Lists.start and changes favourites either by clicking in the UI or straight through RestClient.
 * It then polls until the server's favourites search, read by serverFavourites, and the loaded
 * FavoritePager lists both reflect the change. favourites() is the shared way in: search screen
 * button, then the Favourites activity, then FavMainActivity.
 */
package com.branotro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.branotro.main.CarAdviewSingle;
import com.branotro.main.CarPager;
import com.branotro.main.FavMainActivity;
import com.branotro.main.FavoritePager;
import com.branotro.main.Favourites;
import com.branotro.main.Search;
import com.branotro.models.BikeObjBean;
import com.branotro.testsupport.Backend;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;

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

/** J23, J24: favourites from an ad page, and the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	/** The favourites screen from the search screen's bottom bar, once the given tab has loaded count favourites. */
	static FavMainActivity favourites(Search search, int tab, int count) throws Exception {
		// The click starts Favourites; Backend.started hands back the intent it started, which
		// open then builds.
		search.findViewById(R.id.favourite).performClick();
		Favourites entry = Lists.<Favourites>open(Backend.started(search)).get();
		FavMainActivity screen = Lists.<FavMainActivity>open(Backend.started(entry)).get();
		// Favourites only forwards, so it has finished by the time FavMainActivity is built.
		assertTrue(entry.isFinishing());
		screen.pager.setCurrentItem(tab);
		// Idling lets the pager's page change and the fragment creation run before the adapter
		// item is read.
		ShadowLooper.idleMainLooper();
		FavoritePager list = screen.sectionsAdapter.getItem(tab);
		// pageNumber > 0 rules out a list that has not loaded any page yet, which with count 0
		// would otherwise already pass as an empty, finished list.
		Backend.await(() -> !list.loading && list.items.size() == count && list.pageNumber > 0, 10000);
		return screen;
	}

	static List<String> ids(FavoritePager list) {
		List<String> ids = new ArrayList<>();
		for (BikeObjBean bike : list.items) ids.add(bike.id);
		return ids;
	}

	static List<Integer> serverFavourites(String status) throws Exception {
		List<Integer> ids = new ArrayList<>();
		// Asks the search endpoint for the signed-in user's favourites with one status and keeps
		// their numeric ids, so callers compare with Integer 5003 rather than a string.
		org.json.JSONArray ads = Lists.getArray(Url.searchUrl + "?isMyFavorite=true&status=" + status);
		for (int i = 0; i < ads.length(); i++) ids.add(ads.getJSONObject(i).getInt("id"));
		return ids;
	}

	/** The ad page of one ad, as a notification or the favourites screen opens it. */
	static CarPager adPage(Search search, String adId) throws Exception {
		// Opened straight with the fullAdId extra, as a notification would. The CarPager fragment
		// reaches carframe only later, so the wait comes before the cast.
		CarAdviewSingle single = Lists.<CarAdviewSingle>open(new Intent(search, CarAdviewSingle.class).putExtra("fullAdId", adId)).get();
		Backend.await(() -> single.getSupportFragmentManager().findFragmentById(R.id.carframe) != null, 10000);
		return (CarPager) single.getSupportFragmentManager().findFragmentById(R.id.carframe);
	}

	@Test
	public void j23_aFavouriteAddedOnAnAdPageShowsInTheFavouritesAndGoesWhenRemoved() throws Exception {
		Search search = Lists.start(Lists.PRIVATE, "Salasana1");
		CarPager page = adPage(search, "5003");
		// For a private user this click opens the favourite dialog rather than saving at once; the
		// confirm button is clicked once the dialog has its views.
		page.getView().findViewById(R.id.btnfavourite).performClick();
		// a private user confirms in the favourite dialog, which shows the allow-offers setting
		Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnMakRmvFav) != null, 10000);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnMakRmvFav).performClick();
		Backend.await(() -> {
			try {
				// A request that throws while polling counts as not yet, so a passing failure only
				// means another try within the 10 s bound.
				return serverFavourites("forsale").contains(5003);
			} catch (Exception e) {
				return false;
			}
		}, 10000);
		// The private user already has 5002 as a favourite (it is all that is left at the end), so
		// adding 5003 makes the for-sale tab load 2.
		FavMainActivity screen = favourites(search, 0, 2);
		assertTrue(ids(screen.activeFragment).contains("5003"));

		// A second click on the same button now removes. It asks with a plain confirmation dialog
		// instead of the favourite dialog, confirmed with the ok string.
		page.getView().findViewById(R.id.btnfavourite).performClick();
		assertTrue(Lists.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Poistetaanko ilmoitus suosikeista?"));
		Lists.clickInDialog(ShadowDialog.getLatestDialog(), search.getString(R.string.ok));
		Backend.await(() -> {
			try {
				return !serverFavourites("forsale").contains(5003);
			} catch (Exception e) {
				return false;
			}
		}, 10000);
		FavMainActivity again = favourites(search, 0, 1);
		assertEquals(List.of("5002"), ids(again.activeFragment));
	}

	@Test
	public void j24_favouritesForSaleAndSoldSortedOpenedAndDeleted() throws Exception {
		Search search = Lists.start(Lists.PRIVATE, "Salasana1");
		// Added straight on the server, skipping the dialog. With 5002 already there and 5005
		// sold, the for-sale tab holds 2 and the sold tab 1.
		for (String id : new String[]{"5003", "5005"})
			new RestClient(Url.myFavoriteUrl).putForm(Url.myFavoriteUrl + id, new java.util.HashMap<>());
		FavMainActivity screen = favourites(search, 0, 2);
		FavoritePager forSale = screen.activeFragment;

		// sort: cheapest first, kept for the next visit
		forSale.sortButton.performClick();
		ListView options = forSale.sortDialog.findViewById(R.id.sortlistView);
		// Item 4 is cheapest first. Afterwards 5003 leads 5002, and the screen keeps sortPosition
		// 4 for its next opening.
		options.performItemClick(null, 4, 4);
		Backend.await(() -> !forSale.loading && forSale.items.size() == 2 && "5003".equals(forSale.items.get(0).id), 10000);
		assertEquals(List.of("5003", "5002"), ids(forSale));
		assertEquals(4, screen.sortPosition);

		// open an ad: its page comes to the front, as a row's click brings it (without the
		// row's slide-up animation, which the build can't package: see the README)
		screen.activePager.bringToFront();
		screen.selectPage(0, true);
		ShadowLooper.idleMainLooper();
		// After selectPage, hideListLayout is no longer the third child of rootLayout, meaning the
		// ad pager now stands in front of the list.
		assertNotSame(screen.hideListLayout, screen.rootLayout.getChildAt(2));
		// Page 0 is the first ad in the current order, which after the sort is 5003, so the page
		// counts as open once a CarPager for 5003 exists.
		Backend.await(() -> {
			for (Fragment f : screen.getSupportFragmentManager().getFragments())
				if (f instanceof CarPager && ((CarPager) f).bike.id.equals("5003")) return true;
			return false;
		}, 10000);
		// The list is brought back in front before switching tabs, so the sold tab's list is what
		// is shown.
		screen.hideListLayout.bringToFront();

		// the sold tab
		screen.pager.setCurrentItem(1);
		FavoritePager sold = screen.sectionsAdapter.getItem(1);
		Backend.await(() -> !sold.loading && sold.items.size() == 1, 10000);
		assertEquals("5005", sold.items.get(0).id);

		// delete the sold ones
		screen.showAskFavDialog(screen, false);
		Lists.clickInDialog(ShadowDialog.getLatestDialog(), "Poista myydyt suosikit");
		Lists.clickInDialog(ShadowDialog.getLatestDialog(), search.getString(R.string.ok));
		Backend.await(() -> sold.items.isEmpty(), 10000);
		assertEquals(List.of(), serverFavourites("sold"));
		// Deleting the sold favourites leaves both for-sale ones on the server.
		assertEquals(2, serverFavourites("forsale").size());

		// delete all
		screen.showAskFavDialog(screen, false);
		Lists.clickInDialog(ShadowDialog.getLatestDialog(), "Poista kaikki suosikit");
		Lists.clickInDialog(ShadowDialog.getLatestDialog(), search.getString(R.string.ok));
		Backend.await(() -> forSale.items.isEmpty(), 10000);
		assertEquals(List.of(), serverFavourites("forsale"));
	}

	@Test
	public void j24_theShowToDealerSwitchIsSavedToTheProfile() throws Exception {
		Search search = Lists.start(Lists.PRIVATE, "Salasana1");
		FavMainActivity screen = favourites(search, 0, 1);
		screen.showAskFavDialog(screen, false);
		// The switch sits in the same dialog, and checking it is enough: no save is clicked, the
		// test only polls the profile.
		Switch toDealer = ShadowDialog.getLatestDialog().findViewById(R.id.sw_allowoffer);
		toDealer.setChecked(true);
		// The profile is looked up by the device id from Utility.getUuid, and the uuid the server
		// returns is what the poll below queries with.
		String uuid = Lists.get(Url.restUserUrl + "?uuid=" + com.branotro.util.Utility.getUuid()).getString("uuid");
		Backend.await(() -> {
			try {
				return Lists.get(Url.restUserUrl + "?uuid=" + uuid).getJSONObject("Branotro").optBoolean("showFavoriteListToDealer");
			} catch (Exception e) {
				return false;
			}
		}, 10000);
	}
}
