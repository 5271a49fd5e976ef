/*
 * Handles a click on a row of the make list. It sets each item's enabled flag, stores the clicked
 * row's position as the adapter's selectedPosition and refreshes the list. That stored position is
 * the one the make confirm handler later reads from makeChoiceAdapter.
 */
package com.branotro.main;

import com.branotro.util.ClickableListAdapter;
import com.branotro.util.ListData;

import java.util.Iterator;

class AdNewPostActivity$SingleMakeChoiceListAdapter$1
  extends ClickableListAdapter.OnClickListener
{
  public final AdNewPostActivity.SingleMakeChoiceListAdapter adapter;

  public AdNewPostActivity$SingleMakeChoiceListAdapter$1(AdNewPostActivity.SingleMakeChoiceListAdapter paramSingleMakeChoiceListAdapter, ListData.MyViewHolder paramMyViewHolder)
  {
    super(paramMyViewHolder);
    this.adapter = paramSingleMakeChoiceListAdapter;
  }
  
  @Override
  public final void onItemClick(ListData.MyViewHolder paramMyViewHolder)
  {
	  Object data = paramMyViewHolder.item;
	  ListData.MyData myData = (ListData.MyData)data;
		  int i = AdNewPostActivity.SingleMakeChoiceListAdapter.TYPE_PLAIN;
	  Iterator localIterator = adapter.items.iterator();
	  // only the clicked make is marked as not enabled
	  while (localIterator.hasNext())
	  {
	    ListData.MyData localObject1 = (ListData.MyData)localIterator.next();
	    // Matching is by name and ignores case, so items with the same name as the clicked one are
	    // disabled along with it.
	    boolean localBoolean = myData.name.equalsIgnoreCase(localObject1.name);
	    if (localBoolean) {
	    	Boolean localBoolean2 = Boolean.valueOf(false);
	      localObject1.enabled = localBoolean2;
	    }
	    else
	    {
	      Boolean localBoolean2 = Boolean.valueOf(true);
	      localObject1.enabled = localBoolean2;
	    }
	  }
	  // Records the clicked position after the flags are set, so notifyDataSetChanged redraws the
	  // rows with both the new flags and the new selection.
	  adapter.selectedPosition = paramMyViewHolder.position;
	adapter.notifyDataSetChanged();
  }
}
