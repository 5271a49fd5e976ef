/*
 * Glide request listener that switches a grid cell's progress and reorderImage views as its image
 * finishes loading. For models whose text starts with "http", both failure and success hide the
 * progress view and show reorderImage, unless the option spinner's tag is "none". Both callbacks
 * return false, so Glide still updates the target itself.
 */
package com.branotro.main;

import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class AdNewPostActivity$GridViewAdapter$3
	  implements RequestListener
	{
	  public final AdNewPostActivity.GridViewAdapter.ViewHolder holder;

	  public AdNewPostActivity$GridViewAdapter$3(AdNewPostActivity.GridViewAdapter.ViewHolder paramViewHolder) {
	    this.holder = paramViewHolder;
	  }
	  
	  @Override
	  public final  boolean onLoadFailed(GlideException paramGlideException, Object paramObject, Target paramTarget, boolean paramBoolean)
	  {
	    paramGlideException.printStackTrace();
	    // On failure the progress view is hidden for every model, not only for "http" ones.
	    holder.progress.setVisibility(View.GONE);
	    if ((""+paramObject).startsWith("http"))
	    {
	      if (("" + holder.optionSpinner.getTag()).equalsIgnoreCase("none")) {
	    	holder.reorderImage.setVisibility(View.GONE);
	      } else {
	    	holder.reorderImage.setVisibility(View.VISIBLE);
	      }
	    }
	    return false;
	  }
	  
	  @Override
	  public final  boolean onResourceReady(Object paramDrawable, Object paramObject, Target paramTarget, DataSource paramDataSource, boolean paramBoolean)
	  {
	    if ((""+paramObject).startsWith("http"))
	    {
	    	holder.progress.setVisibility(View.GONE);
	      if (("" + holder.optionSpinner.getTag()).equalsIgnoreCase("none")) {
	    	  holder.reorderImage.setVisibility(View.GONE);
	      } else{
	    	  holder.reorderImage.setVisibility(View.VISIBLE);
	      }
	    
	    }else {
	    	// A successful load of a model that does not start with "http" shows the progress view
	    	// rather than hiding it.
	    	holder.progress.setVisibility(View.VISIBLE);
	    }
	    
	    return false;
	  }
	}
