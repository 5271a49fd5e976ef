/*
 * Lets the user pick one model for a vehicle make and hands the choice back to the calling screen.
 * onCreate reads the make list and the index of the make being edited from the intent, builds a
 * model-query URL and starts an asynchronous request. onTaskComplete turns the JSON reply into
 * BeanItemChoice rows and shows them in a searchable single-choice list, with an "all models"
 * radio as header. Picking a row, or a home or done menu item, calls finishWithSelection, which
 * writes features, type and sometimes extras into that BeanMakeModel and returns the make list in
 * the result intent. The adapter's item list is the same list object as choices, so selection
 * flags set on either side are what finishWithSelection reads.
 */
package com.branotro.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branotro.models.BeanItemChoice;
import com.branotro.models.BeanItemModeltype;
import com.branotro.models.BeanMakeModel;
import com.branotro.util.AsyncHttpsRequestManage;
import com.branotro.util.CompleteTaskListner;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Acts as listener for both the HTTP reply (onTaskComplete) and the search box text
 * (onQueryTextChange).
 */
public class ActivitySingleChoiceforModel extends AppCompatActivity implements CompleteTaskListner, SearchView.OnQueryTextListener  {
    public ListView listView;
    public SearchView searchView;
    public View headerView;
    public RadioButton noneRadio;
    public SingleModelCHKBoxAdpter adapter;
    /**
     * BeanItemChoice rows built from the reply; null until onTaskComplete runs, which the search
     * and header handlers check.
     */
    public ArrayList choices;
    public ArrayList selectedIds;
    public ArrayList selectedNames;
    public String url;
    /**
     * Data index of the last preselected row, or 0; used for the first scroll and as the adapter's
     * starting checkedPosition.
     */
    public int initialPosition = 0;
    /**
     * Index into makeModels of the make whose model is being chosen; defaults to 0.
     */
    public int makePosition;
    public ArrayList makeModels;
    /**
     * When false, a selected row is drawn in red with strike-through; the value is also returned
     * as "includeMakeModel".
     */
    public boolean activeEdit = true;
    public String vehicleType = "";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setTheme(R.style.MyActivityTheme);
        // Without the "alldata" extra, makeModels and url stay null.
        if (this.getIntent().getSerializableExtra("alldata") != null) {
            makePosition = this.getIntent().getIntExtra("beanposition", 0);
            makeModels = (ArrayList) this.getIntent().getSerializableExtra("alldata");
            // For a make with id 12 the URL ends in "model?makeId=12", and with vehicle type 3 it
            // gains "&bikeTypeId=3".
            this.url = Url.optionsUrl + "model?makeId=" + ((BeanMakeModel) this.makeModels.get(this.makePosition)).id;
            this.vehicleType = this.getIntent().getStringExtra("vehicleTypeinfo");
            if (this.vehicleType != null && this.vehicleType.length() > 0) {
                this.url += "&bikeTypeId=" + this.vehicleType;
            }
        }
        // A missing extra counts as true.
        if (this.getIntent().getBooleanExtra("isactiveeditange", true)) {
            this.activeEdit = true;
        } else {
            this.activeEdit = false;
        }
        this.setContentView(R.layout.activity_enginemake_searchlist);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(this.getResources().getString(R.string.malli));
        this.listView = (ListView) this.findViewById(R.id.multiChkListView);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService("layout_inflater");
        this.headerView = layoutInflater.inflate(R.layout.layout_eivalia, null, false);
        this.noneRadio = (RadioButton) this.headerView.findViewById(R.id.rbEiValia);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.noneRadio.getLayoutParams();
        // A 12 dp top margin converted to pixels, e.g. 24 px at a density scale of 2.0.
        layoutParams.topMargin = (int) (12.0f * Utility.densityScale);
        this.noneRadio.setLayoutParams(layoutParams);
        this.noneRadio.setText(this.getResources().getString(R.string.kaikkimallit));
        // Choosing "all models" clears the selected flag on every row; before the reply arrives
        // the adapter is null and nothing happens.
        this.noneRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivitySingleChoiceforModel.this.adapter == null) {
                    return;
                }
                int i = 0;
                while (i < ActivitySingleChoiceforModel.this.choices.size()) {
                    ((BeanItemChoice) choices.get(i)).selected = false;
                    i++;
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Reduces to: stored features exist and are non-empty, so "all models" starts unchecked; a
        // missing make list, null features or an empty list leave it checked.
        if (this.makeModels != null && ((BeanMakeModel) this.makeModels.get(this.makePosition)).getFeatures() != null && (((BeanMakeModel) this.makeModels.get(this.makePosition)).getFeatures() == null || ((BeanMakeModel) this.makeModels.get(this.makePosition)).getFeatures().size() != 0)) {
            this.noneRadio.setChecked(false);
        } else {
            this.noneRadio.setChecked(true);
        }
        // With the header in place, list position n shows data row n - 1.
        this.listView.addHeaderView(this.headerView);
        this.searchView = (SearchView) this.findViewById(R.id.multiChkSearchView);
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setQueryHint(this.getResources().getString(R.string.haku));
        // Request id 1; the parsed reply comes back through onTaskComplete.
        new AsyncHttpsRequestManage(this, this.url, this, 1, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Rebuilds choices from the reply, marks rows that open a group of repeated ids, preselects a
     * stored model and attaches a fresh adapter.
     */
    @Override
    public void onTaskComplete(JSONArray array) {
        this.choices = new ArrayList();
        try {
            // id and index of the most recent entry that starts a group of equal ids
            String string = "-1";
            int i = -1;
            // A null array concatenates to "null", so no rows are built and an empty list is
            // shown.
            if (!("" + array).equalsIgnoreCase("null")) {
                for (int i2 = 0; i2 < array.length(); i2++) {
                    String id = array.getJSONObject(i2).getString("id");
                    String name = array.getJSONObject(i2).getString("name");
                    BeanItemChoice beanItemChoice = new BeanItemChoice();
                    beanItemChoice.subtitle = id;
                    beanItemChoice.label = name;
                    // An id without a comma is visible only if the next entry has the same id; an
                    // id with a comma is always visible. Either visible case records this index
                    // and id as the current group start.
                    if (!id.contains(",")) {
                        beanItemChoice.visible = false;
                        if (array.length() > i2 + 1 && array.getJSONObject(i2 + 1).getString("id").equalsIgnoreCase(id)) {
                            beanItemChoice.visible = true;
                            i = i2;
                            string = id;
                        }
                    } else {
                        beanItemChoice.visible = true;
                        i = i2;
                        string = id;
                    }
                    // Each row remembers the index of the latest group start, or -1 if none has
                    // been seen yet.
                    beanItemChoice.position = i;
                    // A row whose id repeats the current group id is preselected only if it is
                    // that group's visible first row. For ids "5","5","7" with "5" stored, row 0
                    // is selected, row 1 is not, and row 2 is selectable if "7" is stored.
                    if ((!string.equalsIgnoreCase(id) || beanItemChoice.visible) && ((BeanMakeModel) this.makeModels.get(this.makePosition)).getFeatures() != null && ((BeanMakeModel) this.makeModels.get(this.makePosition)).getFeatures().contains(id)) {
                        beanItemChoice.selected = true;
                        this.initialPosition = i2;
                    }
                    this.choices.add(beanItemChoice);
                }
            }
        } catch (Exception e2) {
            // A parse failure keeps the rows built so far; the adapter is still created below.
            e2.printStackTrace();
        }
        // A preselection survives only when exactly one feature is stored; with two stored ids
        // every row is cleared.
        if (this.makeModels != null && ((BeanMakeModel) this.makeModels.get(this.makePosition)).getFeatures() != null && ((BeanMakeModel) this.makeModels.get(this.makePosition)).getFeatures().size() != 1) {
            for (int i3 = 0; i3 < this.choices.size(); i3++) {
                ((BeanItemChoice) this.choices.get(i3)).selected = false;
            }
        }
        // Passes choices itself, not a copy, so row clicks update the same objects.
        this.adapter = new SingleModelCHKBoxAdpter(this, this.choices, this.noneRadio);
        this.listView.setAdapter(this.adapter);
        // initialPosition is a data index and is passed as a list position unchanged.
        this.listView.smoothScrollToPosition(this.initialPosition);
        this.listView.setSelection(this.initialPosition);
    }

    @Override
    public boolean onQueryTextChange(String s) {
        if (this.choices == null) {
            return true;
        }
        // Lowercased with the default locale so the prefix match below ignores case.
        String query = s.toLowerCase().toLowerCase(Locale.getDefault());
        int index = 0;
        // An empty query skips the search and selects position 0, the header.
        if (query.length() > 0) {
            while (true) {
                if (index >= this.choices.size()) {
                    return true;
                } else if (((BeanItemChoice) this.choices.get(index)).label.toLowerCase(Locale.getDefault()).startsWith(query)) {
                    this.listView.clearFocus();
                    // list positions are shifted by one because of the header view
                    index++;
                    this.listView.smoothScrollToPosition(index);
                    break;
                } else {
                    index++;
                }
            }
        }
        this.listView.setSelection(index);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves the submit to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Both the up arrow and the done action return the current choice; only the isBackPress
        // flag differs.
        if (itemId == android.R.id.home) {
            finishWithSelection(true);
            return true;
        }
        if (itemId == R.id.action_addpost) {
            finishWithSelection(false);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Collects the first selected row, writes it into the chosen make, sets the result intent and
     * closes the screen.
     */
    public void finishWithSelection(boolean isBackPress) {
        this.selectedIds = new ArrayList();
        this.selectedNames = new ArrayList();
        String string;
        Intent intent;
        if (this.adapter != null) {
            // only the first selected entry is taken
            for (int i = 0; i < this.adapter.items.size(); i++) {
                if (((BeanItemChoice) this.adapter.items.get(i)).selected) {
                    this.selectedIds.add(((BeanItemChoice) this.adapter.items.get(i)).subtitle);
                    this.selectedNames.add(((BeanItemChoice) this.adapter.items.get(i)).label);
                    // A choice not already stored replaces extras with this single model.
                    if (!((BeanMakeModel) this.makeModels.get(this.makePosition)).getFeatures().contains(this.selectedIds.get(0))) {
                        ArrayList extras = ((BeanMakeModel) this.makeModels.get(this.makePosition)).extras;
                        BeanItemModeltype beanItemModeltype = new BeanItemModeltype();
                        beanItemModeltype.modelCode = ((BeanItemChoice) this.adapter.items.get(i)).subtitle;
                        beanItemModeltype.modelName = ((BeanItemChoice) this.adapter.items.get(i)).label;
                        // extras always ends up holding exactly this one model.
                        extras.clear();
                        extras.add(beanItemModeltype);
                        ((BeanMakeModel) this.makeModels.get(this.makePosition)).extras = extras;
                    }
                    break;
                }
            }
            // No selection gives the "all models" label as the make's type.
            if (this.selectedNames.size() == 0) {
                string = this.getResources().getString(R.string.kaikkimallit);
            } else {
                // One name such as "Golf" prints as "[Golf]", and stripping the brackets gives
                // "Golf"; brackets inside a name are removed too.
                string = this.selectedNames.toString();
                string = string.replace("[", "");
                string = string.replace("]", "");
            }
            ((BeanMakeModel) this.makeModels.get(this.makePosition)).features = this.selectedIds;
            ((BeanMakeModel) this.makeModels.get(this.makePosition)).type = string;
            // Reuses the intent that started this screen as the result; -1 is Activity.RESULT_OK.
            intent = this.getIntent();
            intent.putExtra("alldata", this.makeModels);
            intent.putExtra("includeMakeModel", this.activeEdit);
            intent.putExtra("issingelditagent", true);
            intent.putExtra("isBackPress", isBackPress);
            this.setResult(-1, intent);
        }
        // Without an adapter, that is before the reply arrived, the screen closes with no result
        // set.
        this.finish();
    }

    /**
     * List adapter with one radio per row; selecting a row deselects the previous one, unchecks
     * the header radio and ends the activity.
     */
    public class SingleModelCHKBoxAdpter extends BaseAdapter {
        public final ArrayList items;
        /**
         * Index of the row treated as currently selected, used to clear its flag when another row
         * is chosen.
         */
        public int checkedPosition = 0;
        /**
         * Shared holder field, reassigned on each getView call; listeners read the row from the
         * radio's tag, not from this field.
         */
        public Viewholder holder;
        public final LayoutInflater inflater;
        public final Activity activity;
        public final RadioButton radio;

        public SingleModelCHKBoxAdpter(Activity activity, ArrayList arrayList, RadioButton radioButton) {
            this.activity = activity;
            this.items = arrayList;
            this.radio = radioButton;
            this.checkedPosition = ActivitySingleChoiceforModel.this.initialPosition;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Recycled row views keep their holder in the view tag, so the finds run only for new
            // views.
            if (view == null) {
                view = this.inflater.inflate(R.layout.type_row, null);
                this.holder = new Viewholder();
                this.holder.nameText = (TextView) view.findViewById(R.id.srchselename);
                this.holder.checkBox = (RadioButton) view.findViewById(R.id.imgRight);
                view.setTag(this.holder);
            } else {
                this.holder = (Viewholder) view.getTag();
            }
            this.holder.nameText.setText(((BeanItemChoice) this.items.get(position)).label);
            // The radio carries its row index so the shared listener code knows which item
            // changed.
            this.holder.checkBox.setTag(Integer.valueOf(position));
            // The old listener is detached before the state is set, so rebinding a recycled row
            // does not fire the previous row's listener and finish the screen.
            this.holder.checkBox.setOnCheckedChangeListener(null);
            this.holder.checkBox.setCheckedImmediately(((BeanItemChoice) this.items.get(position)).selected);
            if (((BeanItemChoice) this.items.get(position)).selected && !ActivitySingleChoiceforModel.this.activeEdit) {
                // Sets bit 16, Paint.STRIKE_THRU_TEXT_FLAG, to strike through a selected row when
                // editing is inactive.
                this.holder.nameText.setPaintFlags(this.holder.nameText.getPaintFlags() | 16);
                this.holder.nameText.setTextColor(this.activity.getResources().getColor(R.color.holo_red_dark));
            } else {
                // & -17 clears that same bit, so a recycled view loses any earlier strike-through.
                this.holder.nameText.setPaintFlags(this.holder.nameText.getPaintFlags() & -17);
                if (((BeanItemChoice) this.items.get(position)).selected) {
                    this.holder.nameText.setTextColor(ActivitySingleChoiceforModel.this.getResources().getColor(R.color.colorControlActivated));
                } else {
                    this.holder.nameText.setTextColor(ActivitySingleChoiceforModel.this.getResources().getColor(R.color.textcolor));
                }
            }
            // Called on a real check change because the listener is attached only after the state
            // is set.
            this.holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean status_G) {
                    int VALUE_POS = (int) compoundButton.getTag();
                    ((BeanItemChoice) SingleModelCHKBoxAdpter.this.items.get(VALUE_POS)).selected = status_G;
                    if (SingleModelCHKBoxAdpter.this.radio != null) {
                        // The old row is cleared before the new one is set, so choosing the same
                        // row again still leaves it selected.
                        SingleModelCHKBoxAdpter.this.radio.setChecked(false);
                        ((BeanItemChoice) SingleModelCHKBoxAdpter.this.items.get(SingleModelCHKBoxAdpter.this.checkedPosition)).selected = false;
                        ((BeanItemChoice) SingleModelCHKBoxAdpter.this.items.get(VALUE_POS)).selected = true;
                        SingleModelCHKBoxAdpter.this.checkedPosition = VALUE_POS;
                        SingleModelCHKBoxAdpter.this.notifyDataSetChanged();
                        try {
                            if (SingleModelCHKBoxAdpter.this.activity.getCurrentFocus() != null) {
                                ((InputMethodManager) SingleModelCHKBoxAdpter.this.activity.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(SingleModelCHKBoxAdpter.this.activity
                                        .getCurrentFocus().getWindowToken(), 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Any row pick returns the result at once; there is no separate confirm
                        // step.
                        ActivitySingleChoiceforModel.this.finishWithSelection(false);
                    }
                }
            });
            // A tap checks the row's own radio, and the change listener above then does the
            // selection.
            this.holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) ((RelativeLayout) v.getParent()).findViewById(R.id.imgRight)).setChecked(true);
                }
            });
            return view;
        }

        public class Viewholder {
            public RadioButton checkBox;
            public TextView nameText;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Counts started activities in shared state; a start always clears the background flag.
        ++Utility.startedActivityCount;
        if (Utility.isAppInBackground) {
            Utility.isAppInBackground = false;
        }
        Typeface typeface = Utility.fontTypeface;
    }

    @Override
    public void onStop() {
        super.onStop();
        --Utility.startedActivityCount;
        // Only when the last started activity stops does the app count as being in the background.
        if (Utility.startedActivityCount == 0 && !Utility.isAppInBackground) {
            Utility.isAppInBackground = true;
        }
        Typeface typeface = Utility.fontTypeface;
    }
}
