/*
 * Renders each BeanItemChoice as a radio button that is checked only when its position equals
 * selectedPosition; after construction the items' selected flags are not read. A tap on a row or a
 * call to setSelectedRbtn moves selectedPosition and redraws the list, which unchecks the previous
 * row. dialog and isTagList are public fields the caller sets, and a tap closes the dialog only
 * when both are set.
 */
package com.branotro.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.branotro.models.BeanItemChoice;
import com.garvolix.branotro.R;
import com.rey.material.widget.RadioButton;

import java.util.List;

/**
 * A list of BeanItemChoice rows with one radio button checked: selectedPosition, which starts at
 * the first item marked selected and follows the taps. In a tag list a tap also closes the dialog,
 * which applies the choice.
 */
public class SingleChoiceRadioAdapter extends BaseAdapter {

	public Activity activity;
	public List items;
	public LayoutInflater inflater;
	public Dialog dialog;
	public boolean isTagList;
	public int selectedPosition;

	public SingleChoiceRadioAdapter() {
	}

	public SingleChoiceRadioAdapter(Activity activity, List choices) {
		this.activity = activity;
		this.items = choices;
		if (activity != null) {
			inflater = LayoutInflater.from(activity);
		}
		// With no item marked, selectedPosition stays 0, so the first row shows checked. choices
		// must be non-null and hold only BeanItemChoice objects, or the cast throws.
		for (int i = 0; i < choices.size(); i++) {
			if (((BeanItemChoice) choices.get(i)).selected) {
				selectedPosition = i;
				break;
			}
		}
	}

	/** Checks the row at index and scrolls the list to it. */
	public void setSelectedRbtn(int index, ListView list) {
		selectedPosition = index;
		notifyDataSetChanged();
		list.setSelection(index);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Covers the no-argument constructor and a null activity, where no inflater was made.
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}
		View row = convertView != null ? convertView : inflater.inflate(R.layout.layout_singlechoice, parent, false);
		RadioButton radio = (RadioButton) row.findViewById(R.id.rbselall);
		BeanItemChoice choice = (BeanItemChoice) items.get(position);
		radio.setText(choice.label);
		radio.setTypeface(Utility.fontTypeface);
		radio.setCheckedImmediately(position == selectedPosition);
		// The listener is set again on every bind, so a recycled row reports the position it now
		// shows.
		radio.setOnClickListener(v -> {
			selectedPosition = position;
			notifyDataSetChanged();
			if (isTagList && dialog != null) {
				dialog.dismiss();
			}
		});
		return row;
	}
}
