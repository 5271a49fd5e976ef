/*
 * Shows the icon text of each BeanSortoption in a sortlist_row, with the app font. items and
 * inflater are public fields that must both be set before the list is shown, because getCount and
 * getView use them directly.
 */
package com.branotro.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branotro.models.BeanSortoption;
import com.garvolix.branotro.R;

import java.util.List;

/**
 * The rows of a sort dialog: the display text (icon) of each BeanSortoption.
 */
public class SortoptionAdapter extends BaseAdapter {
	public List items;
	public LayoutInflater inflater;

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when given, so only new rows are inflated.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.sortlist_row, parent, false);
		TextView label = (TextView) row.findViewById(R.id.sortsearchtxt);
		label.setText(((BeanSortoption) items.get(position)).icon);
		label.setTypeface(Utility.fontTypeface);
		return row;
	}
}
