package com.branotro.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * Records the chosen make by the tapped position.
 */
class CarAdViewMail$12$1 implements AdapterView.OnItemClickListener
{

	public final CarAdViewMail$12 clickListener;

	public CarAdViewMail$12$1(CarAdViewMail$12 clickListener)
	{
		this.clickListener = clickListener;

	}

	public final void onItemClick(AdapterView parent, View view, int i, long l)
	{
		CarAdViewMail activity = clickListener.activity;
		// Position i indexes idList directly, so idList must be in the same order as the
		// shown suggestions.
		activity.makeId = (String)activity.idList.get(i);
	}
}
