/*
 * Opens a grid cell's option spinner on click, but only while the cell's reorderImage is visible.
 * The tag is set to "false" first, because the spinner's selection listener acts only when the tag
 * is not "true".
 */
package com.branotro.main;

import android.view.View;

class AdNewPostActivity$GridViewAdapter$1
	  implements View.OnClickListener
	{
	  public final AdNewPostActivity.GridViewAdapter.ViewHolder holder;

	  public AdNewPostActivity$GridViewAdapter$1(AdNewPostActivity.GridViewAdapter.ViewHolder paramViewHolder) {
	    this.holder = paramViewHolder;
	  }
	  
	  @Override
	  public final void onClick(View paramView)
	  {
	    if (holder.reorderImage.getVisibility() == View.VISIBLE)
	    {
	      holder.optionSpinner.setTag("false");
	      holder.optionSpinner.performClick();
	    }
	  }
	}
