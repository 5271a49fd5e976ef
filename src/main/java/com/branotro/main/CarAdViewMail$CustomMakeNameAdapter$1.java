package com.branotro.main;

import android.widget.Filter;

import java.util.ArrayList;

/**
 * Filter for the make list. A make matches when its name contains the typed text, ignoring case.
 * The ids of the matches are collected in the same order as their names.
 */
class CarAdViewMail$CustomMakeNameAdapter$1 extends Filter {
    public final CarAdViewMail.CustomMakeNameAdapter adapter;
    /** The adapter's screen, which it was created with as its context. */
    public final CarAdViewMail activity;
    
    public CarAdViewMail$CustomMakeNameAdapter$1(final CarAdViewMail.CustomMakeNameAdapter adapter) {
        super();
        this.adapter = adapter;
        this.activity = (CarAdViewMail) adapter.getContext();
    }
    
    @Override
    public final Filter.FilterResults performFiltering(final CharSequence charSequence) {
        final ArrayList<String> list = new ArrayList<String>();
        // idList is rebuilt on every pass, so its ids line up index for index with the names in
        // list. This relies on makeNames and makeIds having the same length.
        this.activity.idList = new ArrayList<String>();
        if (charSequence != null) {
            for (int i = 0; i < this.activity.makeNames.size(); ++i) {
                // Appending "" turns a null entry into the text "null", so toLowerCase has a
                // string to work on.
                final String string = this.activity.makeNames.get(i) + "";
                if (string.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    list.add(string);
                    this.activity.idList.add(this.activity.makeIds.get(i));
                }
            }
            final Filter.FilterResults filterResults = new Filter.FilterResults();
            filterResults.values = list;
            filterResults.count = list.size();
            return filterResults;
        }
        // A null constraint gives results with count 0, so publishResults clears both lists and
        // leaves makeId empty.
        return new Filter.FilterResults();
    }
    
    @Override
    public final void publishResults(final CharSequence charSequence, final Filter.FilterResults filterResults) {
        final ArrayList values = (ArrayList) filterResults.values;
        this.activity.makeAdapterItems.clear();
        this.activity.nameList.clear();
        // makeId is rebuilt from scratch and stays empty when nothing matches. For example,
        // matching ids 3 and 7 give "3%7C7".
        this.activity.makeId = "";
        if (filterResults.count > 0) {
            this.activity.makeAdapterItems.addAll(values);
            this.activity.nameList.addAll(this.activity.idList);
            // Join the matching make ids with URL-encoded '|' separators
            for (int i = 0; i < this.activity.idList.size(); ++i) {
                if (i != 0) {
                    final StringBuilder sb = new StringBuilder();
                    this.activity.makeId = sb.append(this.activity.makeId).append("%7C").toString();
                }
                this.activity.makeId = this.activity.makeId + this.activity.idList.get(i);
            }
        }
        this.activity.makeAdapter.notifyDataSetChanged();
    }
}
