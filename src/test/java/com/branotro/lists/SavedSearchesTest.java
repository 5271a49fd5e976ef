/*
 * Drives the search-agent editor and the saved searches screen, then checks three things: what the
 * screen shows, what the server stores, and what the local cache and preferences hold. Each test
 * starts from Lists.start as a signed-in private user. That user's server data holds exactly one
 * saved search, with id 1, and the expected counts of 1 and 2 rest on it. The helper savedSearches
 * opens the list from the search screen's bottom bar. It waits until the adapter count matches and
 * the progress layout is gone, so later reads see the server's list rather than only the cached
 * one.
 */
package com.branotro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.branotro.main.ActSaveSearchAgent;
import com.branotro.main.Savedsearch;
import com.branotro.main.Search;
import com.branotro.main.SearchResult;
import com.branotro.models.BeanSaveSearchList;
import com.branotro.testsupport.Backend;
import com.branotro.util.SavedSrchCache;
import com.branotro.util.Url;
import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** J14, J15: search agents and the saved searches list. */
@RunWith(RobolectricTestRunner.class)
public class SavedSearchesTest {

	/**
	 * Every test runs under Backend.isolated, and each test assumes the seeded state. j15 expects
	 * one saved search even though another test in this class deletes it.
	 */
	@Rule
	public final TestRule isolated = Backend.isolated();

	/** The saved searches screen from the search screen's bottom bar, once the server's list has replaced the cached one. */
	private static Savedsearch savedSearches(Search search, int count) throws Exception {
		// Under Robolectric the click only records a started intent. The screen itself is built
		// from that intent by Lists.open.
		search.findViewById(R.id.savedsearch).performClick();
		Savedsearch screen = Lists.<Savedsearch>open(Backend.started(search)).get();
		// Both conditions are needed because the cache can already supply the same count before
		// the server answers; reading rows at that moment would check cached data.
		Backend.await(() -> screen.adapter.getCount() == count && screen.progressLayout.getVisibility() == View.GONE, 10000);
		return screen;
	}

	/** A row of the list, bound as the list binds it. */
	private static View row(Savedsearch screen, int position) {
		// Passing null as convertView makes the adapter bind a fresh row each call, so the same
		// position can be read again after its data changes.
		return screen.adapter.getView(position, null, screen.listView);
	}

	@Test
	public void j14_aSearchSavedAsAnAgentShowsInTheList() throws Exception {
		Search search = Lists.start(Lists.PRIVATE, "Salasana1");
		search.findViewById(R.id.btnGotoSrchAgts).performClick();
		ActSaveSearchAgent agent = Lists.<ActSaveSearchAgent>open(Backend.started(search)).get();
		agent.nameField.setText("Kaikki pyörät");
		agent.sortLayout.performClick();
		ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.sortlistView);
		// The chosen entry is the one the server stores as sortBy "year", which the assertion
		// further down checks.
		sorts.performItemClick(sorts.getAdapter().getView(5, null, sorts), 5, 5);       // "Vuosimalli: uusin ensin"
		agent.saveButton.performClick();

		// Saving leads to the saved searches list rather than back to search, and the class name
		// assertion pins that down.
		Intent back = Backend.started(agent);
		assertEquals(Savedsearch.class.getName(), back.getComponent().getClassName());
		Savedsearch screen = Lists.<Savedsearch>open(back).get();
		// Two rows are expected: the seeded saved search at position 0 and the new agent appended
		// at position 1. The server array is read by the same index.
		Backend.await(() -> screen.adapter.getCount() == 2, 10000);
		assertTrue(Lists.shows(row(screen, 1), "Kaikki pyörät"));
		JSONObject saved = Lists.getArray(Url.savedSearchesUrl).getJSONObject(1);
		assertEquals("Kaikki pyörät", saved.getString("name"));
		assertEquals("year", saved.getString("sortBy"));
		// The active switch is never touched, so a new agent is expected to be active.
		assertTrue(saved.getJSONObject("agentInfo").getBoolean("isActive"));
	}

	@Test
	public void j14_anAgentsSettingsAreEdited() throws Exception {
		Search search = Lists.start(Lists.PRIVATE, "Salasana1");
		// The edit intent carries the server's own JSON of saved search 1, its id and its name,
		// which puts the editor in edit mode.
		JSONObject stored = Lists.get(Url.savedSearchItemUrl + "1");
		Intent edit = new Intent(search, ActSaveSearchAgent.class).putExtra("editadvResponse", stored.toString())
				.putExtra("idSearchAgent", "1").putExtra("findAgentName", stored.getString("name"));
		ActSaveSearchAgent agent = Lists.<ActSaveSearchAgent>open(edit).get();
		assertTrue(agent.isEditMode);
		agent.dealerSwitch.setChecked(true);
		agent.activeSwitch.setChecked(false);
		agent.saveButton.performClick();

		// Polls the server until the dealer flag appears; an exception while the save is in flight
		// counts as not yet.
		Backend.await(() -> {
			try {
				return Lists.get(Url.savedSearchItemUrl + "1").getJSONObject("agentInfo").optBoolean("showAgentToDealer");
			} catch (Exception e) {
				return false;
			}
		}, 10000);
		JSONObject info = Lists.get(Url.savedSearchItemUrl + "1").getJSONObject("agentInfo");
		// Both switch changes go out in one save, so once the dealer flag is seen the active flag
		// must be false too. The untouched name must survive the edit.
		assertFalse(info.getBoolean("isActive"));
		assertEquals("BMW-pyörät", Lists.get(Url.savedSearchItemUrl + "1").getString("name"));
	}

	@Test
	public void j15_anAgentSwitchedOffStaysOffAndOpensItsResultsAndCriteria() throws Exception {
		Search search = Lists.start(Lists.PRIVATE, "Salasana1");
		Savedsearch screen = savedSearches(search, 1);
		View first = row(screen, 0);
		assertTrue(Lists.shows(first, "BMW-pyörät"));
		// Once the screen has loaded, the cache holds the server's list in the same order as the
		// rows.
		assertEquals("BMW-pyörät", SavedSrchCache.readCache(SavedSrchCache.getCacheFile(screen)).getJSONObject(0).getString("name"));
		Switch agentSwitch = first.findViewById(R.id.SwichNotificationStatus);
		assertTrue(agentSwitch.isChecked());
		agentSwitch.setChecked(false);
		// The wait is on the adapter's bean. After it, the server, the cache and the active-agent
		// count are all expected to agree.
		Backend.await(() -> !((BeanSaveSearchList) screen.adapter.getItem(0)).isActive, 10000);
		assertFalse(Lists.get(Url.savedSearchItemUrl + "1").getJSONObject("agentInfo").getBoolean("isActive"));
		// the cache and the count of active agents follow the change
		assertFalse(SavedSrchCache.readCache(SavedSrchCache.getCacheFile(screen)).getJSONObject(0).getJSONObject("agentInfo").getBoolean("isActive"));
		// With the single agent off the stored count is 0. The -1 default makes a missing key fail
		// the check instead of passing it.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(screen).getInt("prefActveAgntNum", -1));

		// kept: a new list, cache first and then the server, shows it off
		Savedsearch again = savedSearches(search, 1);
		// A second list opened from the same search screen still shows the switch off, so the
		// server's reload did not revert it.
		assertFalse(((Switch) row(again, 0).findViewById(R.id.SwichNotificationStatus)).isChecked());

		// The view button starts search results with the whole bean under fullSavedAgent; its id
		// ties the results to saved search 1.
		row(again, 0).findViewById(R.id.btn_vwsvs).performClick();
		Intent results = Backend.started(again);
		assertEquals(SearchResult.class.getName(), results.getComponent().getClassName());
		assertEquals("1", ((BeanSaveSearchList) results.getSerializableExtra("fullSavedAgent")).id);

		// The edit button opens the search screen and passes the saved search's JSON as
		// editadvResponse.
		row(again, 0).findViewById(R.id.btn_edtsvs).performClick();
		Intent criteria = Backend.started(again);
		assertEquals(Search.class.getName(), criteria.getComponent().getClassName());
		assertEquals("BMW-pyörät", new JSONObject(criteria.getStringExtra("editadvResponse")).getString("name"));
	}

	@Test
	public void j15_aDeletedSavedSearchLeavesTheListAndTheServer() throws Exception {
		Search search = Lists.start(Lists.PRIVATE, "Salasana1");
		Savedsearch screen = savedSearches(search, 1);
		row(screen, 0).findViewById(R.id.btn_delsvs).performClick();
		// The listener is called directly with the menu's first item as the chosen action.
		ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
		popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
		// The row leaves the adapter at once, before the server has confirmed, which is what makes
		// this immediate count check valid.
		assertEquals(0, screen.adapter.getCount());
		Backend.await(() -> {
			try {
				return Lists.getArray(Url.savedSearchesUrl).length() == 0;
			} catch (Exception e) {
				return false;
			}
		}, 10000);
		// With no rows left, the empty-state layout is shown.
		assertEquals(View.VISIBLE, screen.noSavedSearchLayout.getVisibility());
	}
}
