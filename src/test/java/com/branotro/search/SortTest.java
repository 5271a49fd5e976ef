/*
 * Picks a quick sort on the search screen and checks the order of the result list. It then picks
 * two sorts from the result list's sort dialog: newest year, and closest. The first pick of
 * closest only requests the location permission. The permission is then granted and a location
 * simulated, and a second pick from a fresh dialog runs the sort.
 */
package com.branotro.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J08: the quick sort of the search screen and the result list's sort dialog order the list, "closest" by the device's location. */
@RunWith(RobolectricTestRunner.class)
public class SortTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Test
	public void theQuickSortAndTheListsSortDialogOrderTheResults() {
		Search search = Screens.start();
		Screens.awaitCount(search, 5);
		search.findViewById(R.id.qsortlbl).performClick();
		Dialog sorts = ShadowDialog.getLatestDialog();
		// The quick sort is single choice, picked by its row's radio button and applied on OK.
		Screens.row(sorts.findViewById(R.id.listView), "Kalleimmat ensin").findViewById(R.id.rbselall).performClick();
		Screens.ok(sorts);
		assertEquals("Kalleimmat ensin", Screens.text(search, R.id.qsortsubtxt));

		SearchResult results = Screens.results(search);
		// Most expensive first, with the fast-lane ads left out.
		assertEquals("[5002, 5003, 5007, 5001, 5004]", Screens.ids(results, false));

		results.findViewById(R.id.btnsortsearch).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView choices = dialog.findViewById(R.id.sortlistView);
		int year = 6;     // "Uusin vuosimalli"
		// Clicking a freshly built row view at a fixed position picks that sort; the positions 6
		// and 5 hold only while the dialog's order of choices stays the same.
		choices.performItemClick(choices.getAdapter().getView(year, null, choices), year, year);
		// First waits for the reload carrying sortBy year, then for the new order, since the old
		// order can still be shown meanwhile.
		Backend.await(() -> !results.loading && results.bikes.size() > 0 && "year".equals(results.searchParams.optString("sortBy")), 10000);
		Backend.await(() -> Screens.ids(results, false).equals("[5003, 5002, 5004, 5001, 5007]"), 10000);

		// "Lähimmät ensin" asks for the location first; granted, with a fix in Oulu, it sorts by distance
		int closest = 5;
		choices.performItemClick(choices.getAdapter().getView(closest, null, choices), closest, closest);
		// Without the permission, picking closest only asks for fine location.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(results).getLastRequestedPermission().requestedPermissions[0]);
		// Grants the permission directly on the shadow application, since no permission dialog
		// appears under Robolectric.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location oulu = new Location(LocationManager.GPS_PROVIDER);
		oulu.setLatitude(65.0121);
		oulu.setLongitude(25.4651);
		// The simulated fix is the location the closest sort measures from.
		shadowOf((LocationManager) results.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(oulu);
		// The dialog is opened again, because the first pick ended in the permission request.
		results.findViewById(R.id.btnsortsearch).performClick();
		ListView again = ShadowDialog.getLatestDialog().findViewById(R.id.sortlistView);
		again.performItemClick(again.getAdapter().getView(closest, null, again), closest, closest);
		Backend.await(() -> !results.loading && "closest".equals(results.searchParams.optString("sortBy")), 10000);
		// The ads now run from nearest to farthest from the simulated location.
		Backend.await(() -> Screens.ids(results, false).equals("[5007, 5004, 5002, 5003, 5001]"), 10000);
	}
}
