/*
 * Opens the accessory, colour and advanced option pickers from the search screen and changes one
 * choice in each. Backing out of the picker produces its result, which Screens.deliver hands to
 * the search screen before waiting for the live ad count. Every test first waits for the
 * unfiltered count of 5, so each later count is a subset of the seeded ads.
 */
package com.branotro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.branotro.main.ActivityAccesssories;
import com.branotro.main.ActivityAdvanceoption;
import com.branotro.main.ActivityColorSection;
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
import org.robolectric.shadows.ShadowDialog;

/** J04 (accessories), J05 (colours) and J06 (advanced options) from the search screen. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Test
	public void anAccessoryNarrowsTheCountAndNoneOfTheChosenKeepsTheAdsWithNeither() {
		Search search = Screens.start();
		Screens.awaitCount(search, 5);
		ActivityAccesssories picker = accessory(search, "Luistonesto");
		// Backing out is how the picker returns its choices; without the delivery the search
		// screen would never rerun the count.
		picker.onBackPressed();
		Screens.deliver(search, picker);
		Screens.awaitCount(search, 1);
		assertEquals("Luistonesto", Screens.text(search, R.id.lissatwosubtxt));

		// With a second accessory switched on, checking the not-button turns the filter around, so
		// the count becomes the ads carrying neither accessory.
		picker = accessory(search, "Sivulaukut");
		picker.notButton.setChecked(true);        // "Ei valittuja"
		picker.onBackPressed();
		Screens.deliver(search, picker);
		Screens.awaitCount(search, 3);            // the MT-07, the Sportster and the Lynx
	}

	/** The accessories picker, opened from the search screen, with one more accessory switched on. */
	private static ActivityAccesssories accessory(Search search, String name) {
		ActivityAccesssories picker = Screens.open(search, R.id.lissaTwo, ActivityAccesssories.class);
		LinearLayout rows = picker.findViewById(R.id.llAdvchildDlrAcrs);
		// The rows are added after a server load, so the wait for a first child is needed before a
		// row can be found by its name.
		Backend.await(() -> rows.getChildCount() > 0, 10000);
		((Switch) Screens.row(rows, name).findViewById(R.id.swtAccAdPost)).setChecked(true);
		return picker;
	}

	@Test
	public void aColourNarrowsTheCount() {
		Search search = Screens.start();
		Screens.awaitCount(search, 5);
		ActivityColorSection picker = Screens.open(search, R.id.vari, ActivityColorSection.class);
		ListView colours = picker.findViewById(R.id.listView);
		// The colour rows exist only once the adapter is set after the load.
		Backend.await(() -> picker.adapter != null, 10000);
		((Switch) Screens.row(colours, "Musta").findViewById(R.id.imgRight1)).setChecked(true);
		picker.onBackPressed();
		Screens.deliver(search, picker);
		Screens.awaitCount(search, 2);
		assertEquals("Musta", Screens.text(search, R.id.varisubtxt));

		search.findViewById(R.id.vari).performClick();      // back again before the colours have loaded
		// Only create() runs, so the picker backs out before its colours load; the earlier colour
		// choice and the count of 2 must survive that.
		ActivityColorSection early = Robolectric.buildActivity(ActivityColorSection.class,
				shadowOf(search).peekNextStartedActivityForResult().intent).create().get();
		early.onBackPressed();
		Screens.deliver(search, early);
		Screens.awaitCount(search, 2);
		assertEquals("Musta", Screens.text(search, R.id.varisubtxt));
	}

	@Test
	public void theModificationDateOptionNarrowsTheCount() {
		Search search = Screens.start();
		Screens.awaitCount(search, 5);
		ActivityAdvanceoption picker = Screens.open(search, R.id.tvadvanceopt, ActivityAdvanceoption.class);
		picker.findViewById(R.id.RlmdfDate).performClick();
		// The date choices appear as a dialog, taken as the latest one shown.
		Dialog dates = ShadowDialog.getLatestDialog();
		ListView list = dates.findViewById(R.id.listView);
		Screens.row(list, "Viikon sisällä").findViewById(R.id.rbselall).performClick();
		Screens.ok(dates);
		assertEquals("Viikon sisällä", Screens.text(picker, R.id.tvPstngMdfctnDatetxt));
		picker.onBackPressed();
		Screens.deliver(search, picker);
		Screens.awaitCount(search, 4);
		// The chosen period reaches the search parameters as lastModifiedFrom, narrowing 5 ads to
		// 4.
		assertTrue(search.searchParams.has("lastModifiedFrom"));
	}
}
