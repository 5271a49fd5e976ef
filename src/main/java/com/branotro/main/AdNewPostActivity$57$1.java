/*
 * Runs on the UI thread once the $57 loader finishes, and does nothing if makeLoaderThread was
 * interrupted. Otherwise it puts a new SingleMakeChoiceListAdapter on listView, picks the row to
 * select, and fills the separator positions used for section headers and fast scroll. It then
 * hides the loading views. The adapter holds references to the activity's makeChoices list and the
 * static makeSections list, not copies.
 */
package com.branotro.main;

import android.view.LayoutInflater;
import android.view.View;

import com.branotro.util.ClickableListAdapter;
import com.branotro.util.ListData;
import com.branotro.util.Seprator;
import com.garvolix.branotro.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * UI-thread half of the make loader. It builds the make list adapter from makeChoices and the
 * shared separators, then shows it.
 */
class AdNewPostActivity$57$1 implements Runnable {
    public final AdNewPostActivity$57 makeLoader;

    public AdNewPostActivity$57$1(AdNewPostActivity$57 makeLoader) {
        this.makeLoader = makeLoader;
    }

    @Override
    public final void run() {
        // If the loader was interrupted, listView keeps its old adapter and progressView and
        // loadingOverlay stay visible.
        if (!this.makeLoader.activity.makeLoaderThread.isInterrupted()) {
            ArrayList items = this.makeLoader.activity.makeChoices;
            AdNewPostActivity.SingleMakeChoiceListAdapter adapter = this.makeLoader.activity.new SingleMakeChoiceListAdapter();
            adapter.sectionPositions = new ArrayList<>();
            adapter.sectionTitles = new ArrayList<>();
            adapter.inflater = LayoutInflater.from(this.makeLoader.activity);
            adapter.items = items;
            adapter.layoutId = R.layout.type_row;
            // A null makeChoices is replaced by an empty list, so the later iteration and the
            // adapter have a list to work on.
            if (items == null) {
                adapter.items = new ArrayList<>();
            }
            // Row 0 is selected by default when pendingModel is not make or when no name matches.
            adapter.selectedPosition = 0;
            this.makeLoader.activity.makeChoiceAdapter = adapter;
            // Only in the make step does it look up the current make name and select its row.
            if (this.makeLoader.activity.pendingModel.equalsIgnoreCase("make")) {
                if (this.makeLoader.activity.adData2.has("make_name")) {
                    try {
                        // If getString fails, the error is only printed and pendingMake keeps its
                        // previous value.
                        this.makeLoader.activity.pendingMake = this.makeLoader.activity.adData2.getString("make_name");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    this.makeLoader.activity.pendingMake = "";
                }
                // select the row of the current make, else the first row
                AdNewPostActivity.SingleMakeChoiceListAdapter makeAdapter = this.makeLoader.activity.makeChoiceAdapter;
                String makeName = this.makeLoader.activity.pendingMake;
                // Linear scan with a case-insensitive match where the first match wins. For
                // example, pendingMake BMW against rows [A, Aprilia, B, Bmw] selects 3. An empty
                // pendingMake matches no non-empty name and leaves row 0.
                Iterator iterator = makeAdapter.items.iterator();
                int position = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        makeAdapter.selectedPosition = 0;
                        break;
                    }
                    if (((ListData.MyData) iterator.next()).name.equalsIgnoreCase(makeName)) {
                        makeAdapter.selectedPosition = position;
                        break;
                    }
                    position++;
                }
            }
            this.makeLoader.activity.listView.setAdapter(this.makeLoader.activity.makeChoiceAdapter);
            ClickableListAdapter listAdapter = this.makeLoader.activity.makeChoiceAdapter;
            ArrayList sketches = AdNewPostActivity.makeSections;
            ArrayList positions = listAdapter.sectionPositions;
            // Positions are rebuilt from makeSections each time, one index per separator. For
            // example, separators at 0, 2 and 5 give [0, 2, 5].
            positions.clear();
            // The adapter shares the static makeSections list rather than a copy, so a later
            // clear by the loader empties its separators too.
            listAdapter.sectionTitles = sketches;
            for (Seprator seprator : (ArrayList<Seprator>) sketches) {
                positions.add(Integer.valueOf(seprator.position));
            }
            this.makeLoader.activity.makeChoiceAdapter.otherLayoutId = R.layout.seprator;
            this.makeLoader.activity.listView.setFastScrollEnabled(true);
            // The view jumps to the chosen row and smooth-scrolls to it, then selects it again
            // after notifyDataSetChanged so the selection applies to the refreshed list.
            this.makeLoader.activity.listView.setSelection(this.makeLoader.activity.makeChoiceAdapter.selectedPosition);
            this.makeLoader.activity.listView.smoothScrollToPosition(this.makeLoader.activity.makeChoiceAdapter.selectedPosition);
            this.makeLoader.activity.makeChoiceAdapter.notifyDataSetChanged();
            this.makeLoader.activity.listView.setSelection(this.makeLoader.activity.makeChoiceAdapter.selectedPosition);
            // With the list loaded, the progress view and the loading overlay above the list go.
            this.makeLoader.activity.progressView.setVisibility(View.GONE);
            this.makeLoader.activity.loadingOverlay.setVisibility(View.GONE);
        }
    }
}
