/*
 * Checks the rules behind the saved-search agent screen and the favourites sort. Agent tests open
 * ActSaveSearchAgent with search criteria passed as the editadvResponse JSON extra, drive its name
 * field and save button, and then read what the server stored through the saved-search URLs. The
 * sort test writes FavSortOrder into the default shared preferences before opening the favourites
 * screen, so the list starts from the stored value.
 */
package com.branotro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.branotro.main.ActSaveSearchAgent;
import com.branotro.main.FavMainActivity;
import com.branotro.main.Search;
import com.branotro.testsupport.Backend;
import com.branotro.util.Url;
import com.garvolix.branotro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the saved searches, agents and favourites jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListsRulesTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	private static ActSaveSearchAgent newAgent(Search search, JSONObject criteria) throws Exception {
		// The criteria travel as a string extra, in the same JSON form the screen reads them.
		return Lists.<ActSaveSearchAgent>open(new Intent(search, ActSaveSearchAgent.class)
				.putExtra("editadvResponse", criteria.toString())).get();
	}

	@Test
	public void anAgentNeedsAValidNameAndIsSentInTheServersForm() throws Exception {
		Search search = Lists.start(Lists.PRIVATE, "Salasana1");
		// powerClass carries three values; the server's stored record later holds 5, the highest
		// of them. excludeCountry and the closest sort are also given, to show that neither
		// survives the save.
		JSONObject criteria = new JSONObject().put("make", new JSONArray().put(2)).put("powerClass", new JSONArray().put(2).put(5).put(3))
				.put("region", new JSONArray().put(1)).put("excludeCountry", true).put("sortBy", "closest").put("sortOrder", "asc");
		ActSaveSearchAgent agent = newAgent(search, criteria);
		// a stored "closest" sort has no place in an agent: the fourth order stands in its place
		assertEquals(agent.getResources().getStringArray(R.array.savedsearchsort_array)[3], agent.sortText.getText().toString());

		// An empty name sets the emptySvAgtName error on the field instead of sending anything.
		agent.nameField.setText("");
		agent.saveButton.performClick();
		assertEquals(agent.getString(R.string.emptySvAgtName), agent.nameField.getError());
		// A name with angle brackets gets the separate invalidSvAgtName error.
		agent.nameField.setText("<pyörät>");
		agent.saveButton.performClick();
		assertEquals(agent.getString(R.string.invalidSvAgtName), agent.nameField.getError());
		// Still one saved search, the one the user already had, so neither rejected name reached
		// the server.
		assertEquals(1, Lists.getArray(Url.savedSearchesUrl).length());

		agent.nameField.setText("Yamahat");
		agent.saveButton.performClick();
		// A successful save starts another activity; collecting that intent marks the save as done
		// before the server is read.
		Backend.started(agent);
		// Index 1 is the new agent, after the user's existing saved search.
		JSONObject saved = Lists.getArray(Url.savedSearchesUrl).getJSONObject(1);
		assertEquals("Yamahat", saved.getString("name"));
		// The closest sort was replaced: the agent is stored sorted by price, ascending.
		assertEquals("price", saved.getString("sortBy"));
		assertEquals("asc", saved.getString("sortOrder"));
		JSONObject stored = Lists.get(Url.savedSearchItemUrl + saved.getString("id"));
		assertEquals(5, stored.getInt("powerClass"));
		assertFalse(stored.has("excludeCountry"));
	}

	@Test
	public void aFifthActiveAgentIsSavedSwitchedOff() throws Exception {
		Search search = Lists.start(Lists.PRIVATE, "Salasana1");
		// Three more searches posted straight to the server, which with the existing one makes
		// four before the screen opens.
		for (int i = 0; i < 3; i++)
			new com.branotro.util.RestClient(Url.savedSearchBareUrl).postJson(Url.savedSearchBareUrl,
					new JSONObject().put("name", "Haku " + i).put("make", new JSONArray().put(i + 1)));
		ActSaveSearchAgent agent = newAgent(search, new JSONObject().put("make", new JSONArray().put(4)));
		// The limit notice appears only once the screen has learned the count, hence the wait; the
		// active switch then starts off.
		Backend.await(() -> agent.agentLimitLayout.getVisibility() == android.view.View.VISIBLE, 10000);
		assertFalse(agent.activeSwitch.isChecked());
		agent.nameField.setText("Viides");
		agent.saveButton.performClick();
		Backend.started(agent);
		// Index 4 is the fifth search, saved with isActive false.
		assertFalse(Lists.getArray(Url.savedSearchesUrl).getJSONObject(4).getJSONObject("agentInfo").getBoolean("isActive"));
	}

	@Test
	public void theFavouritesSortIsKeptAndAnUnknownOneFallsBackToTheFirst() throws Exception {
		Search search = Lists.start(Lists.PRIVATE, "Salasana1");
		// The stored value is order and key joined by ##. selectedSort.icon holds the option's
		// label text, and the query sorts by price.
		PreferenceManager.getDefaultSharedPreferences(search).edit().putString("FavSortOrder", "desc##price").commit();
		FavMainActivity screen = FavouritesTest.favourites(search, 0, 1);
		assertEquals("Hinta: kallein ensin", screen.activeFragment.selectedSort.icon);
		assertEquals("price", screen.activeFragment.queryParams.getString("sortBy"));

		// An unknown value falls back to the first option, which puts no sortOrder in the query.
		PreferenceManager.getDefaultSharedPreferences(search).edit().putString("FavSortOrder", "sivu").commit();
		FavMainActivity again = FavouritesTest.favourites(search, 0, 1);
		assertEquals("Viimeksi suosikkilistatut", again.activeFragment.selectedSort.icon);
		assertFalse(again.activeFragment.queryParams.has("sortOrder"));
	}
}
