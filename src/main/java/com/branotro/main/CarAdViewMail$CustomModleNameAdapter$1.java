/*
 * Filters the model-name list for a text query. performFiltering runs on the Filter's worker
 * thread, keeps every model name containing the query ignoring case, and collects the matching ids
 * in step. publishResults, on the UI thread, copies the names into the screen's model list and the
 * ids into its idList, then refreshes the model adapter.
 */
package com.branotro.main;

import android.widget.Filter;

import java.util.ArrayList;

class CarAdViewMail$CustomModleNameAdapter$1 extends Filter {
    public final CarAdViewMail.CustomModleNameAdapter adapter;
    /** The adapter's screen, which it was created with as its context. */
    public final CarAdViewMail activity;
    
    public CarAdViewMail$CustomModleNameAdapter$1(final CarAdViewMail.CustomModleNameAdapter adapter) {
        super();
        this.adapter = adapter;
        this.activity = (CarAdViewMail) adapter.getContext();
    }
    
    @Override
    public final Filter.FilterResults performFiltering(final CharSequence charSequence) {
        final ArrayList<String> list = new ArrayList<String>();
        final ArrayList<String> items = new ArrayList<String>();
        // A new list is put in adapter.items on each pass, so ids from an earlier query never mix
        // in. For example, names ["Golf", "Polo"] with query "go" give only "Golf" and its id.
        this.adapter.items = items;
        if (charSequence != null) {
            for (int i = 0; i < this.activity.modelNames.size(); ++i) {
                final String s = this.activity.modelNames.get(i);
                if (s.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    list.add(s);
                    this.adapter.items.add(this.activity.modelIds.get(i));
                }
            }
            final Filter.FilterResults filterResults = new Filter.FilterResults();
            filterResults.values = list;
            filterResults.count = list.size();
            return filterResults;
        }
        return new Filter.FilterResults();
    }
    
    @Override
    public final void publishResults(final CharSequence charSequence, final Filter.FilterResults filterResults) {
        final ArrayList values = (ArrayList) filterResults.values;
        this.activity.modelAdapterItems.clear();
        // idList is cleared even when nothing matches or the query was null (count 0), so stale
        // ids never outlive the shown names.
        this.activity.idList.clear();
        if (filterResults.count > 0) {
            this.activity.modelAdapterItems.addAll(values);
            this.activity.idList.addAll(this.adapter.items);
        }
        this.activity.modelAdapter.notifyDataSetChanged();
    }
}
