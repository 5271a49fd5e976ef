package com.branotro.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * Records the make chosen from the suggestion list.
 */
class CarAdViewMail$16 implements AdapterView.OnItemClickListener
{

	public final CarAdViewMail activity;

	public CarAdViewMail$16(CarAdViewMail carAdViewMail)
	{
		activity = carAdViewMail;

	}

	public final void onItemClick(AdapterView parent, View view, int i, long l)
	{
		// Position i indexes idList directly, so both lists must share the same order.
		activity.makeId = (String)activity.idList.get(i);
	}
}
