/*
 * Builds a checkable list from one server answer and turns the checked rows back into the extras
 * the search screen reads. onCreate reads the earlier choice from the intent, adds the header
 * radios and starts one request. onTaskComplete fills items and marks what was chosen before.
 * finishWithResult walks items once and writes the result into the same intent. items is shared
 * with the adapter, so every change to it is followed by notifyDataSetChanged.
 */
package com.branotro.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import com.branotro.models.BeanItemChoice;
import com.branotro.util.AsyncHttpsRequestManage;
import com.branotro.util.AsyncHttpsRequestMultiTown;
import com.branotro.util.CompleteTaskListner;
import com.branotro.util.MultipCHKBoxAdapterForRegionTown;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Region and town picker of the search screen, a multi-check list with a search bar. With
 * "selectedDoms" it lists the towns of those regions (1500 stands for the countries abroad),
 * otherwise the regions of apiUrl with the "all", "Finland" and "abroad" choices on top. The
 * choice goes back in the launching intent: selectedList, selectedListinstrarr, selectedCtryList,
 * comboDomTown (region id to "townId##name" entries), beanDomicile (region id to name), tvsetval,
 * tvsetvalCtry and, for towns, doStartDomicile.
 */
public class CommonSearchbarWthMultiChk extends AppCompatActivity implements CompleteTaskListner, SearchView.OnQueryTextListener {

    public ListView listView;
    public final ArrayList<BeanItemChoice> items = new ArrayList<>();
    public MultipCHKBoxAdapterForRegionTown adapter;
    /**
     * True when the intent carries selectedDoms; this decides the request, the headers shown and
     * the shape of the result.
     */
    public boolean townMode;
    /**
     * Earlier chosen region or town ids. In town mode the rows of region 1500 are matched against
     * selectedCtryList instead.
     */
    public ArrayList selectedList;
    public ArrayList selectedCtryList;
    /**
     * Read only in region mode, to keep the towns already picked for a region that stays chosen.
     */
    public HashMap comboDomTown;
    /**
     * Region id as text mapped to its name; it labels the region headings in town mode.
     */
    public HashMap beanDomicile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.activity_enginemake_searchlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent in = getIntent();
        getSupportActionBar().setTitle(in.getStringExtra("title"));
        townMode = in.hasExtra("selectedDoms");
        // Missing extras become empty collections, so the lookups below never meet null.
        selectedList = in.hasExtra("selectedList") ? (ArrayList) in.getSerializableExtra("selectedList") : new ArrayList();
        selectedCtryList = in.hasExtra("selectedCtryList") ? (ArrayList) in.getSerializableExtra("selectedCtryList") : new ArrayList();
        comboDomTown = in.getSerializableExtra("comboDomTown") != null ? (HashMap) in.getSerializableExtra("comboDomTown") : new HashMap();
        beanDomicile = in.getSerializableExtra("beanDomicile") != null ? (HashMap) in.getSerializableExtra("beanDomicile") : new HashMap();

        listView = (ListView) findViewById(R.id.multiChkListView);
        SearchView searchView = (SearchView) findViewById(R.id.multiChkSearchView);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.haku));

        // The adapter shares items and holds the radios; the click handler and finishWithResult
        // reach the radios through it.
        adapter = new MultipCHKBoxAdapterForRegionTown();
        adapter.activity = this;
        adapter.inflater = LayoutInflater.from(this);
        adapter.items = items;
        adapter.selectAllButton = addRadio(getString(R.string.kaikki));
        // Only region mode gets the Finland and abroad radios. In town mode firstSubButton and
        // secondSubButton are not set here.
        if (!townMode) {
            adapter.firstSubButton = addRadio(getString(R.string.def_country));
            adapter.secondSubButton = addRadio(getString(R.string.lbl_outoffinland));
        }
        listView.setAdapter(adapter);

        String apiUrl = in.getStringExtra("apiUrl");
        // Town mode fetches the towns of every id in selectedDoms; region mode fetches the region
        // list from apiUrl. Both answers arrive in onTaskComplete.
        if (townMode) {
            AsyncHttpsRequestMultiTown towns = new AsyncHttpsRequestMultiTown();
            towns.activity = this;
            towns.listener = this;
            towns.ids = (ArrayList) in.getSerializableExtra("selectedDoms");
            towns.baseUrl = apiUrl;
            towns.showDialog = true;
            towns.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new AsyncHttpsRequestManage(this, apiUrl, this, 1, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** A header radio; picking it clears the list's choices and the other radios. */
    public final RadioButton addRadio(String label) {
        // The radio sits inside an inflated row, and that whole row becomes the list header.
        // Headers therefore appear above the items in the order of the calls.
        RadioButton radio = (RadioButton) LayoutInflater.from(this).inflate(R.layout.mkmdl_eivalia, listView, false).findViewById(R.id.rbEiValia);
        radio.setText(label);
        radio.setOnClickListener(v -> {
            // groupSize -999 marks the "all" rows, so a radio click leaves those checked and
            // unchecks every other row.
            for (BeanItemChoice item : items) {
                item.selected = item.groupSize == -999;
            }
            // Only the clicked radio stays checked. Null entries are the radios that town mode
            // does not have.
            for (RadioButton other : new RadioButton[]{adapter.selectAllButton, adapter.firstSubButton, adapter.secondSubButton}) {
                if (other != null) other.setCheckedImmediately(other == v);
            }
            adapter.notifyDataSetChanged();
        });
        listView.addHeaderView((android.view.View) radio.getParent());
        return radio;
    }

    /**
     * Stores the id in count, the group in maxSelect (a region id, or -1 in region mode) and the
     * row type in groupSize: -111 is a region heading, -999 an "all" row and 1 a selectable entry.
     */
    public final BeanItemChoice addItem(String label, int id, int group, int type, boolean selected) {
        BeanItemChoice item = new BeanItemChoice();
        item.label = label;
        item.count = id;
        item.maxSelect = group;
        item.groupSize = type;
        item.selected = selected;
        items.add(item);
        return item;
    }

    @Override
    public void onTaskComplete(JSONArray result) {
        // Clearing first means an answer replaces the rows rather than adding to them.
        items.clear();
        boolean any = false;
        try {
            if (townMode) {
                // [{"<region id>": [towns or, for 1500, countries]}, ...]
                for (int i = 0; i < result.length(); i++) {
                    JSONObject group = result.getJSONObject(i);
                    // Each object has one key, the region id as text; only the first key is read.
                    String key = group.keys().next();
                    int region = Integer.parseInt(key);
                    JSONArray rows = group.getJSONArray(key);
                    // Region 1500 is abroad: its rows are countries and are matched against
                    // selectedCtryList.
                    ArrayList chosen = region == 1500 ? selectedCtryList : selectedList;
                    addItem(region == 1500 ? getString(R.string.lbl_outoffinland) : "" + beanDomicile.get(key), region, region, -111, false);
                    // Every region gets an "all" row that starts checked and is unchecked as soon
                    // as one of its entries was chosen before. Example: region 5 with towns 10 and
                    // 11 and selectedList [11] gives a heading, an unchecked "all" row, 10
                    // unchecked and 11 checked.
                    BeanItemChoice all = addItem(getString(R.string.kaikki), region, region, -999, true);
                    for (int j = 0; j < rows.length(); j++) {
                        int id = rows.getJSONObject(j).getInt("id");
                        boolean selected = chosen.contains(id);
                        // The label is read under the key Utility.languageCode.
                        addItem(rows.getJSONObject(j).getString(Utility.languageCode), id, region, 1, selected);
                        if (selected) all.selected = false;
                        any |= selected;
                    }
                }
            } else {
                for (int i = 0; i < result.length(); i++) {
                    int id = result.getJSONObject(i).getInt("id");
                    boolean selected = selectedList.contains(id);
                    addItem(result.getJSONObject(i).getString(Utility.languageCode), id, -1, 1, selected);
                    any |= selected;
                }
                // Finland is preselected only when no region is chosen and the country list is
                // exactly [73]. Abroad is preselected when selectedList holds 1500.
                adapter.firstSubButton.setCheckedImmediately(!any && selectedCtryList.size() == 1 && selectedCtryList.contains(73));
                adapter.secondSubButton.setCheckedImmediately(selectedList.contains(1500));
                // From here, any tells whether anything below the "all" radio is chosen.
                any |= adapter.firstSubButton.isChecked() || adapter.secondSubButton.isChecked();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "all" radio is checked exactly when nothing else was preselected.
        adapter.selectAllButton.setCheckedImmediately(!any);
        adapter.notifyDataSetChanged();
    }

    /** Returns the choice to the caller; isBackPress asks the search screen to reopen the region picker. */
    public final void finishWithResult(boolean isBackPress) {
        // The result is written into the launching intent itself, so extras not overwritten here
        // go back to the caller unchanged.
        Intent intent = getIntent();
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> idTexts = new ArrayList<>();
        ArrayList<Integer> countries = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> countryNames = new ArrayList<>();
        HashMap<Integer, ArrayList<String>> towns = new HashMap<>();
        HashMap<String, String> regions = new HashMap<>();
        for (BeanItemChoice item : items) {
            // Every region heading except abroad gets an empty town list, so a region with no town
            // picked is still a key of comboDomTown.
            if (item.groupSize == -111 && item.count != 1500) {
                towns.put(item.count, new ArrayList<>());
            }
            // Only checked rows of type 1 count; headings and "all" rows are skipped.
            if (!item.selected || item.groupSize != 1) continue;
            // Countries under abroad go to the country lists rather than to ids.
            if (townMode && item.maxSelect == 1500) {
                countries.add(item.count);
                countryNames.add(item.label);
            } else {
                ids.add(item.count);
                idTexts.add("" + item.count);
                names.add(item.label);
                if (townMode) {
                    // Towns are stored under their region as "id##label", for example "11##name"
                    // under 5.
                    towns.get(item.maxSelect).add(item.count + "##" + item.label);
                } else {
                    regions.put("" + item.count, item.label);
                    // In region mode a region that is still chosen keeps its earlier towns; a
                    // newly chosen region gets an empty list.
                    towns.put(item.count, comboDomTown.containsKey(item.count) ? (ArrayList<String>) comboDomTown.get(item.count) : new ArrayList<>());
                }
            }
        }
        if (!townMode) {
            // At most one country is added, and Finland (73) is tested before abroad (1500).
            if (adapter.firstSubButton.isChecked()) {
                countries.add(73);
                countryNames.add(getString(R.string.def_country));
            } else if (adapter.secondSubButton.isChecked()) {
                countries.add(1500);
                countryNames.add(getString(R.string.lbl_outoffinland));
            }
            // beanDomicile is rewritten only in region mode; in town mode it goes back as
            // received.
            intent.putExtra("beanDomicile", regions);
        }
        intent.putExtra("selectedList", ids);
        intent.putExtra("selectedListinstrarr", idTexts);
        intent.putExtra("selectedCtryList", countries);
        intent.putExtra("comboDomTown", towns);
        // Turns a list into plain text without brackets. For example, [A, B] becomes "A, B", and
        // an empty list gives an empty string.
        intent.putExtra("tvsetval", names.toString().replace("[", "").replace("]", ""));
        intent.putExtra("tvsetvalCtry", countryNames.toString().replace("[", "").replace("]", ""));
        // The search screen is asked to reopen the region picker only on back or up, and only when
        // the caller set backToDomicile.
        intent.putExtra("doStartDomicile", isBackPress && intent.getBooleanExtra("backToDomicile", false));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Jumps to the first row whose label starts with the typed text, ignoring case; headings
        // and "all" rows are searched too. setSelection counts header views, hence the offset. An
        // empty query moves nothing.
        String text = query.toLowerCase(Locale.getDefault());
        for (int i = 0; text.length() > 0 && i < items.size(); i++) {
            if (items.get(i).label.toLowerCase(Locale.getDefault()).startsWith(text)) {
                listView.setSelection(i + listView.getHeaderViewsCount());
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to SearchView's default handling.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and the done item both return the choice; only up is treated as a back press.
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.action_addpost) {
            finishWithResult(item.getItemId() == android.R.id.home);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back also returns the choice instead of cancelling it.
        finishWithResult(true);
    }
}
