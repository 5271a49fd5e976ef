/*
 * Exercises the search form's filters. Each test starts the search screen and waits for the
 * unfiltered count of 5. It then applies a filter through a dialog, wheel or switch and waits for
 * the count the server returns. Clear all, confirmed in its own dialog, must drop the filters from
 * searchParams, empty their summaries and uncheck the switches, bringing the count back to 5.
 */
package com.branotro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;

import com.branotro.handler.InspectDlg;
import com.branotro.handler.WidthTypeAdv;
import com.branotro.main.Search;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J01: filters, ranges and clear all with the live count (J00, the start, is StartTest's). */
@RunWith(RobolectricTestRunner.class)
public class SearchFormTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Test
	public void vehicleTypeAndPriceRangeNarrowTheCountAndClearAllResetsIt() {
		Search search = Screens.start();
		Screens.awaitCount(search, 5);      // the for-sale ads in Finland of the server's data

		search.findViewById(R.id.ajontyyppi).performClick();
		// The type dialog is the one holding a list, and the switch in the matching row selects
		// that type.
		Dialog types = Screens.dialogWithList();
		((Switch) Screens.row(types.findViewById(R.id.listView), "Moottoripyörä").findViewById(R.id.imgRight1)).setChecked(true);
		Screens.ok(types);
		Screens.awaitCount(search, 3);
		assertEquals("Moottoripyörä", Screens.text(search, R.id.ajontyysubtxt));

		search.findViewById(R.id.hinta).performClick();
		Dialog price = ShadowDialog.getLatestDialog();
		((EditText) price.findViewById(R.id.edtminval)).setText("10000");
		((EditText) price.findViewById(R.id.edtmaxval)).setText("5000");
		Screens.ok(price);
		Screens.awaitCount(search, 1);       // the MT-07 at 6 490 €; reversed bounds are swapped
		// The summary lists the lower bound first, whatever order the bounds were typed in.
		assertEquals("5000 - 10000", Screens.text(search, R.id.hinsubtxt));

		// The clear-all link is expected to be visible once a filter is set.
		assertEquals(View.VISIBLE, search.findViewById(R.id.txtclr).getVisibility());
		search.findViewById(R.id.txtclr).performClick();
		Screens.ok(ShadowDialog.getLatestDialog());
		Screens.awaitCount(search, 5);
		assertFalse(search.searchParams.has("bikeType"));
		assertEquals("", Screens.text(search, R.id.ajontyysubtxt));
	}

	@Test
	public void theGearboxAndTheSwitchesNarrowTheCountAndClearAllDropsThem() {
		Search search = Screens.start();
		Screens.awaitCount(search, 5);
		search.findViewById(R.id.vaihteisto).performClick();
		Dialog gears = Screens.dialogWithList();
		Screens.row(gears.findViewById(R.id.listView), "Automaatti").findViewById(R.id.rbselall).performClick();
		Screens.ok(gears);
		Screens.awaitCount(search, 2);       // the PCX and the Lynx
		assertEquals("Automaatti", Screens.text(search, R.id.vaisubtxt));

		search.findViewById(R.id.txtcostr).performClick();
		// Each click toggles one switch; together with the automatic gearbox no ad matches, so the
		// count falls to 0.
		search.findViewById(R.id.txtUndrvn).performClick();
		Screens.awaitCount(search, 0);

		search.findViewById(R.id.txtclr).performClick();
		Screens.ok(ShadowDialog.getLatestDialog());
		Screens.awaitCount(search, 5);
		assertFalse(search.searchParams.has("coSeater") || search.searchParams.has("undrivenVehicle") || search.searchParams.has("gearType"));
		// Clear all must also uncheck both switch views, not only remove their parameters.
		assertFalse(search.coSeaterSwitch.isChecked() || search.switchView.isChecked());
	}

	@Test
	public void aCancelledYearRangeLeavesTheSearchAsItWas() {
		Search search = Screens.start();
		Screens.awaitCount(search, 5);
		search.findViewById(R.id.vuosimalli).performClick();
		WidthTypeAdv years = search.widthTypeObj;
		// The year is picked by the index of its string in the wheel's options; cancelling
		// afterwards must leave the count, the parameters and the summary unchanged.
		years.minWheel.setSelection(years.options.indexOf("2020"));
		years.cancelButton.performClick();
		Screens.awaitCount(search, 5);
		assertFalse(search.searchParams.has("yearFrom"));
		assertEquals("", Screens.text(search, R.id.vuosubtxt));
	}

	@Test
	public void firstRegistrationMonthAndYearBothNarrowTheCount() {
		Search search = Screens.start();
		Screens.awaitCount(search, 5);
		search.findViewById(R.id.kayttoonottopaliva).performClick();
		InspectDlg wheels = search.inspectDialog;
		// The month wheel is set by position and the year wheel by looking up 2021 in yearValues;
		// OK applies both, and the summary shows them as month, year.
		wheels.minWheel.setSelection(4);
		wheels.maxWheel.setSelection(InspectDlg.yearValues.indexOf(2021));
		wheels.okButton3.performClick();
		Screens.awaitCount(search, 1);       // the R 1250 GS of 4/2021: not the MT-07 of 4/2019 nor the Sportster of 9/2021
		assertEquals("Huhtikuu, 2021", Screens.text(search, R.id.kayttoonottopalivatxt));
	}
}
