/*
 * Drives the make picker and the model picker it starts, then hands each picker's result back up
 * the chain. It checks that the live count and the row summaries reflect the choices. The second
 * test first picks a vehicle type and checks that the make list then loaded holds only makes of
 * that type. Each picker is built from the intent its parent recorded, because Robolectric records
 * started activities without starting them.
 */
package com.branotro.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.branotro.main.ModelList;
import com.branotro.main.Search;
import com.branotro.main.Searchlist;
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

/** J02: a make, then one of its models, from the search screen's make and model pickers. */
@RunWith(RobolectricTestRunner.class)
public class MakeModelTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Test
	public void aMakeAndOneOfItsModelsNarrowTheCount() {
		Search search = Screens.start();
		Screens.awaitCount(search, 5);

		Searchlist makes = Screens.open(search, R.id.merkki, Searchlist.class);
		ListView list = makes.findViewById(R.id.Lv_searchlistview);
		// The adapter fills only after the server answers, so the lookup by label waits for more
		// than five rows.
		Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 5, 10000);
		((Switch) Screens.row(list, "Yamaha").findViewById(R.id.imgRight1)).setChecked(true);
		// The action_addpost menu item confirms the picker; here it leads on to the model picker
		// for the chosen make.
		makes.onOptionsItemSelected(new RoboMenuItem(R.id.action_addpost));

		// the chosen make goes on to its models; one model closes both pickers
		ModelList models = Robolectric.buildActivity(ModelList.class, shadowOf(makes).peekNextStartedActivityForResult().intent).setup().get();
		Dialog modelDialog = Screens.dialogWithList();
		((Switch) Screens.row(modelDialog.findViewById(R.id.listView), "MT-07").findViewById(R.id.imgRight1)).setChecked(true);
		Screens.ok(modelDialog);
		// Order matters: the model result must reach the make picker first, so that the make
		// picker's own result can then reach the search screen.
		Screens.deliver(makes, models);
		Screens.deliver(search, makes);

		Screens.awaitCount(search, 1);       // the chosen make and model are searched for, not left out
		assertEquals("Yamaha", Screens.text(search, R.id.mersubtxt));
		assertEquals("Yamaha: MT-07", Screens.text(search, R.id.mallitxt));
	}

	@Test
	public void aVehicleTypeNarrowsTheMakeList() {
		Search search = Screens.start();
		search.findViewById(R.id.ajontyyppi).performClick();
		Dialog types = Screens.dialogWithList();
		((Switch) Screens.row(types.findViewById(R.id.listView), "Moottorikelkka").findViewById(R.id.imgRight1)).setChecked(true);
		Screens.ok(types);
		Screens.awaitCount(search, 1);

		Searchlist makes = Screens.open(search, R.id.merkki, Searchlist.class);
		ListView list = makes.findViewById(R.id.Lv_searchlistview);
		Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);
		// popularNames is a static list that mixes section letters with make names; with one
		// vehicle type chosen, two makes remain, each under its own letter.
		assertEquals("[L, Lynx, S, Ski-Doo]", Searchlist.popularNames.toString());     // section letters and makes
	}
}
