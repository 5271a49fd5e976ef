package com.branotro.main;

import android.widget.Filter;

import java.util.ArrayList;

/**
 * Filter for the make list. A make matches when its name contains the typed text, ignoring case.
 * The ids of the matches are collected in the same order as their names.
 */
class CarAdViewMail$CustomMakeNameAdapter$1 extends Filter {
    public final CarAdViewMail.CustomMakeNameAdapter adapter;
    
    public CarAdViewMail$CustomMakeNameAdapter$1(final CarAdViewMail.CustomMakeNameAdapter adapter) {
        super();
        this.adapter = adapter;
    }
    
    @Override
    public final Filter.FilterResults performFiltering(final CharSequence charSequence) {
        final ArrayList<String> list = new ArrayList<String>();
        // extraList is rebuilt on every pass, so its ids line up index for index with the names in
        // list. This relies on makeNames and makeIds having the same length.
        this.adapter.this$0.extraList = new ArrayList<String>();
        if (charSequence != null) {
            for (int i = 0; i < this.adapter.this$0.makeNames.size(); ++i) {
                // Appending "" turns a null entry into the text "null", so toLowerCase has a
                // string to work on.
                final String string = this.adapter.this$0.makeNames.get(i) + "";
                if (string.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    list.add(string);
                    this.adapter.this$0.extraList.add(this.adapter.this$0.makeIds.get(i));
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
        this.adapter.this$0.makeAdapterItems.clear();
        this.adapter.this$0.unusedNameList.clear();
        // makeId is rebuilt from scratch and stays empty when nothing matches. For example,
        // matching ids 3 and 7 give "3%7C7".
        this.adapter.this$0.makeId = "";
        if (filterResults.count > 0) {
            this.adapter.this$0.makeAdapterItems.addAll(values);
            this.adapter.this$0.unusedNameList.addAll(this.adapter.this$0.extraList);
            // Join the matching make ids with URL-encoded '|' separators
            for (int i = 0; i < this.adapter.this$0.extraList.size(); ++i) {
                if (i != 0) {
                    final CarAdViewMail.CustomMakeNameAdapter adapter = this.adapter;
                    final StringBuilder sb = new StringBuilder();
                    adapter.this$0.makeId = sb.append(adapter.this$0.makeId).append("%7C").toString();
                }
                this.adapter.this$0.makeId = this.adapter.this$0.makeId + this.adapter.this$0.extraList.get(i);
            }
        }
        this.adapter.this$0.makeAdapter.notifyDataSetChanged();
    }
}
