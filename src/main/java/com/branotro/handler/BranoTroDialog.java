/*
 * Shows a centered dialog with two wheels that pick the lower and upper bound of a range. The
 * constructor fills both wheels with two label entries and wires the positive button to forward a
 * click to the layout's ok button. The negative button sets the cancel flag. The two limit methods
 * are called with the wheel the user just changed. They rebuild the other wheel's data from the
 * full value list so the pair cannot cross, then reselect that wheel's previous item by its text.
 */
package com.branotro.handler;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Collections;

public class BranoTroDialog extends Dialog{

	/**
	 * Overlay from the layout, looked up here but never shown or hidden in this class.
	 */
	public RelativeLayout loadingOverlay;
	public Activity activity;
	public WheelView minWheel,maxWheel;
	/**
	 * Set only by the negative button; dismissing through the cancel listener (for example with
	 * the back key) leaves it false.
	 */
	public  boolean cancelled;
	public final Button okButton;
	
	public BranoTroDialog(Activity activity,int layout) {
		super(activity);
		this.activity = activity;
		contentView(layout);
		getWindow().setGravity(Gravity.CENTER);
		loadingOverlay = (RelativeLayout) findViewById(R.id.myrelatiview);
		final ProgressView progbar = (ProgressView) findViewById(R.id.myprogbar);
		minWheel = (WheelView) findViewById(R.id.p1);
		maxWheel = (WheelView) findViewById(R.id.p2);
		// Both wheels start with the same two-entry list, the min-limit label followed by the
		// max-limit label.
		ArrayList dataDummy = new ArrayList();
		ArrayList<String> valueData=new ArrayList<String>();
		valueData.add("-1");
		dataDummy.add(this.activity.getResources().getString(R.string.lblMinLimit));
		valueData.add("-1");
		dataDummy.add(this.activity.getResources().getString(R.string.lblMaxLimit));
		minWheel = (WheelView) findViewById(R.id.p1);
		minWheel.setWheelAdapter(new ArrayWheelAdapter(this.activity)); 
		minWheel.setWheelData(dataDummy);
		
		maxWheel = (WheelView) findViewById(R.id.p2);
		maxWheel.setWheelAdapter(new ArrayWheelAdapter(this.activity)); 
		maxWheel.setWheelData(dataDummy);
		
		okButton = (Button) findViewById(R.id.iv_ok);
		
		
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();

			}
		});
		// The click is forwarded to okButton only when neither wheel is scrolling, so a tap while
		// a wheel is still moving is ignored.
		positiveAction(this.activity.getString(R.string.ok));
		positiveActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// only confirm once neither wheel is still moving
				if(!minWheel.isScrolling() && !maxWheel.isScrolling())
					okButton.performClick();
			}

		});
		negativeAction(this.activity.getString(R.string.cancel));
		negativeActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelled = true;
				dismiss();

			}

		});
		
	}
	
	
	/**
	 * When the min wheel changed, the max wheel gets allData from the min selection to the end:
	 * with [1000, 2000, 3000] and 2000 chosen, max shows [2000, 3000]. When the max wheel changed,
	 * the min wheel gets allData[0..max selection], or the whole list if that selection is not
	 * found. The other wheel is reselected by the index of its old text in the new list, which is
	 * -1 when that text was cut off.
	 */
	public void limitOtherWheel(WheelView rootWheel, ArrayList<String> allData) {
		ArrayList newData = new ArrayList<>();
		int startSelect = 0;
		if(rootWheel.equals(minWheel)){
			if(minWheel.getCurrentPosition()<0)
				return;
			int start = allData.indexOf(minWheel.getSelectionItem().toString());
			if(start>=0)
				startSelect= start;
			for (int i = startSelect; i < allData.size(); i++) {
				newData.add(allData.get(i));
			}
			int indexOf = newData.indexOf(maxWheel.getSelectionItem().toString());
			maxWheel.setWheelData(newData);
			maxWheel.setSelection(indexOf);
		}
		else{
			if(maxWheel.getSelectionItem()==null)
				return;
			int start = allData.indexOf(maxWheel.getSelectionItem().toString());
			if(start>=0)
				startSelect= start;
			else 
				startSelect = allData.size()-1;
			// Walking down to 0 and then reversing yields allData[0..startSelect] in its original
			// order.
			for (int i = startSelect; i >= 0; i--) {
				newData.add(allData.get(i));
			}
			Collections.reverse(newData);
			int indexOf = newData.indexOf(minWheel.getSelectionItem().toString());
			minWheel.setWheelData(newData);
			minWheel.setSelection(indexOf);
		}
	}


	/**
	 * The direction is the opposite of limitOtherWheel. A min choice keeps allData[0..min index]
	 * for the max wheel, and the whole list when the choice is the placeholder label or is not
	 * found. A max choice keeps allData[max index..end] for the min wheel and puts a placeholder
	 * in front of it. YearLimit chooses the placeholder text.
	 */
	public void limitOtherWheelWithPlaceholder(WheelView rootWheel, ArrayList<String> allData,boolean YearLimit) {
		ArrayList newData = new ArrayList();
		int startSelect = 0;
		if(rootWheel.equals(minWheel)){
			if(minWheel.getCurrentPosition()<0)
				return;
			int start = allData.indexOf(minWheel.getSelectionItem().toString());
			if(start>=0 && !minWheel.getSelectionItem( ).toString().equalsIgnoreCase(activity.getString(R.string.lblValitse)))
				startSelect= start;
			else 
				startSelect = allData.size()-1;
			for (int i = startSelect; i >= 0; i--) {
				newData.add(allData.get(i));
			}
			Collections.reverse(newData);
			if(newData.size()<=0)
				return;
			int indexOf = newData.indexOf(maxWheel.getSelectionItem().toString());
			maxWheel.setWheelData(newData);
			maxWheel.setSelection(indexOf);
		}
		else{
			if(maxWheel.getCurrentPosition()<0)
				return;
			if(maxWheel.getSelectionItem()==null)
				return;
			int start = allData.indexOf(maxWheel.getSelectionItem().toString());
			if(start>=0)
				startSelect= start;
			for (int i = startSelect; i < allData.size(); i++) {
				newData.add(allData.get(i));
			}
			if(newData.size()<=0)
				return;
			// the min wheel always starts with a placeholder entry
			if(YearLimit){
				// The placeholder is added only when it is not already the first entry, so
				// repeated calls do not stack it.
				if(!((String)newData.get(0)).equalsIgnoreCase(activity.getResources().getString(R.string.lblValitse))){
					newData.add(0, activity.getResources().getString(R.string.lblValitse));
				}
			}
			else if(!((String)newData.get(0)).equalsIgnoreCase(activity.getResources().getString(R.string.lblMinLimit))){
				newData.add(0, activity.getResources().getString(R.string.lblMinLimit));
			}				
			if(newData.size()<=0)
				return;

			int indexOf = newData.indexOf(minWheel.getSelectionItem().toString());
			minWheel.setWheelData(newData);
			minWheel.setSelection(indexOf);
		}


	}
}
