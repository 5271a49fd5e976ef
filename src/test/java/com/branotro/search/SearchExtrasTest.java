/*
 * Tests three extras of the search screen: a quick tag that starts the result list directly, a
 * stored previous search that restores its parameters, and an ad id lookup that opens the
 * single-ad view. The previous-search test runs a search with one vehicle type so that it gets
 * stored. It then pauses and resumes the screen through Screens.controller and clears the type.
 * Finally it picks the stored search from its dialog.
 */
package com.branotro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.branotro.main.CarAdviewSingle;
import com.branotro.main.Search;
import com.branotro.main.SearchResult;
import com.branotro.main.Searchlist;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J10 (quick search by tag), J11 (previous searches) and J12 (search by ad id) on the search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchExtrasTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Test
	public void aQuickTagOpensTheAdsWithThatTag() {
		Search search = Screens.start();
		search.findViewById(R.id.quicktxt).performClick();
		Dialog tags = Screens.dialogWithList();
		// Clicking a tag row's radio button starts the search itself, with no OK step.
		Screens.row(tags.findViewById(R.id.listView), "Huollettu").findViewById(R.id.rbselall).performClick();
		// The result list starts only after the server answers, so the test polls for a started
		// activity.
		Backend.await(() -> shadowOf(search).peekNextStartedActivity() != null, 5000);
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResult.class.getName(), started.getComponent().getClassName());
		SearchResult results = Robolectric.buildActivity(SearchResult.class, started).setup().visible().get();
		Backend.await(() -> results.bikes.size() > 0 && !results.loading, 10000);
		// Only two found ads carry that tag once the fast-lane ones are left out.
		assertEquals("[5001, 5002]", Screens.ids(results, false));
	}

	@Test
	public void aPreviousSearchComesBackFromTheDatabase() {
		Search search = Screens.start();
		search.findViewById(R.id.ajontyyppi).performClick();
		Dialog types = Screens.dialogWithList();
		((Switch) Screens.row(types.findViewById(R.id.listView), "Skootteri").findViewById(R.id.imgRight1)).setChecked(true);
		Screens.ok(types);
		Screens.awaitCount(search, 1);
		search.findViewById(R.id.btncount).performClick();       // the search is stored as it starts
		// Takes the result list's intent off the queue, so the last assertion sees only what the
		// previous search starts.
		shadowOf(search).getNextStartedActivity();
		// Leaving and coming back, so the screen resumes with the search already stored.
		Screens.controller.pause().resume();
		search.findViewById(R.id.ajontyyppi).performClick();
		types = Screens.dialogWithList();
		((Switch) Screens.row(types.findViewById(R.id.listView), "Skootteri").findViewById(R.id.imgRight1)).setChecked(false);
		Screens.ok(types);
		Screens.awaitCount(search, 5);

		// Enabled now that a search has been stored.
		assertTrue(search.findViewById(R.id.txtPrviSrch).isEnabled());
		search.findViewById(R.id.txtPrviSrch).performClick();
		ListView previous = ShadowDialog.getLatestDialog().findViewById(R.id.lvPrvSrch);
		Backend.await(() -> previous.getAdapter() != null, 10000);
		// Clicks the first stored search, the one run above.
		previous.performItemClick(previous.getAdapter().getView(0, null, previous), 0, 0);
		// The restored bikeType holds the single type picked above.
		assertEquals("[2]", search.searchParams.optJSONArray("bikeType") + "");
		// Restoring the search also goes on to the make picker.
		assertEquals(Searchlist.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAdIdOpensThatAd() {
		Search search = Screens.start();
		// The id search opens a dialog rather than an activity.
		search.findViewById(R.id.searchid).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtSearchId)).setText("5003");
		// The lookup answers asynchronously, so the started activity is polled for after the
		// confirm click.
		dialog.findViewById(R.id.iv_ok).performClick();
		Backend.await(() -> shadowOf(search).peekNextStartedActivity() != null, 10000);
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(CarAdviewSingle.class.getName(), started.getComponent().getClassName());
		// The typed id reaches the ad view as the fullAdId extra.
		assertEquals("5003", started.getStringExtra("fullAdId"));
	}
}
