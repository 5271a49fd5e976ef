/*
 * Picks a region and delivers it to the search screen. The search screen then starts the town
 * picker for that region, so the test builds that picker from the recorded intent and picks a
 * town. Both pickers go through pick, which waits for the items, switches on the labelled row and
 * confirms with the add menu item.
 */
package com.branotro.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.branotro.main.CommonSearchbarWthMultiChk;
import com.branotro.main.Search;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** J03: a region, then a town of it, from the region and town picker. */
@RunWith(RobolectricTestRunner.class)
public class RegionTownTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Test
	public void aRegionThenOneOfItsTownsNarrowTheCount() {
		Search search = Screens.start();
		Screens.awaitCount(search, 5);

		CommonSearchbarWthMultiChk regions = Screens.open(search, R.id.maakunta, CommonSearchbarWthMultiChk.class);
		pick(regions, "Pirkanmaa");
		Screens.deliver(search, regions);
		// Three of the five ads are in the chosen region.
		Screens.awaitCount(search, 3);
		assertEquals("Pirkanmaa", Screens.text(search, R.id.maasubtxt));

		// the first region choice goes on to its towns
		CommonSearchbarWthMultiChk towns = Robolectric.buildActivity(CommonSearchbarWthMultiChk.class,
				shadowOf(search).peekNextStartedActivityForResult().intent).setup().get();
		// The town picker's request was only peeked, so deliver below takes it as the request
		// whose result the search screen receives.
		pick(towns, "Tampere");
		Screens.deliver(search, towns);
		Screens.awaitCount(search, 2);
		assertEquals("Tampere", Screens.text(search, R.id.kunsubtxt));
	}

	static void pick(CommonSearchbarWthMultiChk picker, String name) {
		ListView list = picker.findViewById(R.id.multiChkListView);
		// Screens.row throws when no row shows the label, so the lookup waits until picker.items
		// is non-empty.
		Backend.await(() -> !picker.items.isEmpty(), 10000);
		((Switch) Screens.row(list, name).findViewById(R.id.imgRight1)).setChecked(true);
		picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_addpost));
	}
}
