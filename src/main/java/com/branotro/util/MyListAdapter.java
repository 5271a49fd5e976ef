/*
 * Shows a String array as a list of sortlist_row rows whose text uses the shared Utility typeface
 * at 18sp.
 */
package com.branotro.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvolix.branotro.R;

public class MyListAdapter extends ArrayAdapter<String> {

	public final Context context;
	public final String []items;

	public MyListAdapter(Context context, String[] items) {
		super(context, R.layout.sortlist_row, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater in = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on each call instead of reusing convertView; false leaves
		// attaching the row to the list itself.
		View customView = in.inflate(R.layout.sortlist_row, parent, false);

		TextView singleItem = (TextView) customView.findViewById(R.id.sortsearchtxt);
		singleItem.setText(items[position]);
		singleItem.setTypeface(Utility.fontTypeface);
		singleItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);

		return customView;
	}
}
