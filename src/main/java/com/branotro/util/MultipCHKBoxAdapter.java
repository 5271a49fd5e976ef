/*
 * Shows a list of BeanItemChoice entries as rows with a label and a switch, and keeps each entry's
 * selected flag in step with its switch. getView inflates or reuses a row, colours the label by
 * selection and wires up the switch. A change writes selected back to the item, updates the
 * optional select-all radio button and refreshes the list. Callers must set items, activity and
 * inflater before the list is shown, because getCount and getView use them without checks.
 */
package com.branotro.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branotro.models.BeanItemChoice;
import com.garvolix.branotro.R;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

import java.util.ArrayList;

public class MultipCHKBoxAdapter extends BaseAdapter {
	/**
	 * Raw list whose elements are cast to BeanItemChoice wherever they are read.
	 */
	public ArrayList items;
	public Activity activity;
	public LayoutInflater inflater;
    /**
     * Optional. When set, it is checked once no item is left selected and unchecked as soon as any
     * item is turned on.
     */
    public RadioButton selectAllRadio;
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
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


	/**
	 * rowState holds the reuse tag that getView tests before recycling a row.
	 */
	public class Viewholder {
		public TextView title;
        public Switch toggle;
        public int rowState;
	}


	/**
	 * Reassigned on every getView call, so it points at the holder of the row bound most recently.
	 */
	public Viewholder viewHolder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// State tag of rows built by this adapter; recycled views with another tag are re-inflated.
		int rowState = -222;
		// A recycled view is reused only when its holder already carries -222; otherwise a new row
		// is inflated. The tag must be a Viewholder, because it is cast before the comparison.
		if (convertView == null || ((Viewholder) convertView.getTag()).rowState != rowState) {
			convertView = inflater.inflate(R.layout.layout_multichoise, null);
            viewHolder = new Viewholder();
            // New holders start at -1 and are moved to -222 a few steps below, so the view passes
            // the reuse test when it comes back.
            viewHolder.rowState = -1;
			viewHolder.title = (TextView) convertView.findViewById(R.id.srchselename);
            viewHolder.toggle = (Switch) convertView.findViewById(R.id.imgRight1);
			convertView.setTag(viewHolder);
		} else 
			viewHolder = (Viewholder) convertView.getTag();
			// The else covers only the statement above, so from here on the code runs for both new
			// and reused rows.
			viewHolder.rowState = rowState;
			viewHolder.title.setText(((BeanItemChoice) items.get(position)).label);
            // Selected entries get the activated colour and the rest the normal text colour. The
            // notifyDataSetChanged call after a toggle is what repaints these colours.
            if (((BeanItemChoice) items.get(position)).selected)
                viewHolder.title.setTextColor(activity.getResources().getColor(R.color.colorControlActivated));
            else
                viewHolder.title.setTextColor(activity.getResources().getColor(R.color.textcolor));
            if (viewHolder.toggle != null ) {
		        // The position is stored on the switch because the listener reads it from the
		        // view, and a reused row gets it overwritten here.
		        viewHolder.toggle.setTag(position);
                // The old listener is removed first, so setting the checked state for the new
                // position does not fire it and write into the item this row showed before.
                viewHolder.toggle.setOnCheckedChangeListener(null);
                viewHolder.toggle.setCheckedImmediately(((BeanItemChoice) items.get(position)).selected);
                viewHolder.toggle.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean b) {
                            int pos = (int) view.getTag();
                            ((BeanItemChoice) items.get(pos)).selected = b;
                        if(selectAllRadio!=null) {
                            // When a switch is turned off, the select-all radio is checked only if
                            // the loop finds no selected item left. For example, with A on and B
                            // off, turning A off leaves nothing selected, so the radio turns on.
                            if (!b){
                                boolean selectAllActive = true;
                                for(int i=0;i<items.size();i++){
                                    if(((BeanItemChoice) items.get(i)).selected){
                                        selectAllActive = false;
                                        break;
                                    }
                                }
                                if(selectAllActive){
                                    selectAllRadio.setCheckedImmediately(true);
                                }
                            }
                            else {
                                // When a switch is turned on, any selection clears the select-all
                                // radio.
                                selectAllRadio.setCheckedImmediately(false);
                            }
                        }
                        // Rebinds all rows so the label colours match the new flags.
                        notifyDataSetChanged();

                        // Hide keyboard
                        final Activity activity = (Activity)MultipCHKBoxAdapter.this.activity;
                        // Hides the soft keyboard when some view has focus; any error here is
                        // printed and ignored.
                        try {
                            if (activity.getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                // A tap on the label finds the switch in the same RelativeLayout parent and flips
                // it, so the label acts like a tap on the switch.
                viewHolder.title.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Switch toggle = ((Switch)((RelativeLayout) view.getParent()).findViewById(R.id.imgRight1));
                        toggle.toggle();
                    }
                });
            }
		return convertView;
		
	}

}
