/*
 * Acts on a choice in a grid cell's option spinner by comparing the picked label,
 * case-insensitively, with the localized option strings. Each match starts a ReorderImageTask. The
 * spinner's content description holds two fields separated by "##": the first is always the task's
 * first argument, and the second is the image index or value. A tag of "true" skips the action for
 * that one selection, and the tag is reset to "false" at the end of every call.
 */
package com.branotro.main;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.garvolix.branotro.R;
import com.netti.widgets.MySpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

class AdNewPostActivity$GridViewAdapter$2
	  implements MySpinner.OnItemSelectedListener
	{
	  public final AdNewPostActivity.GridViewAdapter adapter;
	  public final AdNewPostActivity.GridViewAdapter.ViewHolder holder;
	  public final List choices;

	  public AdNewPostActivity$GridViewAdapter$2(AdNewPostActivity.GridViewAdapter paramGridViewAdapter, AdNewPostActivity.GridViewAdapter.ViewHolder paramViewHolder, ArrayList paramList) {
	    this.adapter = paramGridViewAdapter;
	    this.holder = paramViewHolder;
	    this.choices = paramList;
	  }
	  
	  @Override
	  public final void onItemSelected(MySpinner parent, int paramInt)
	  {
	    Resources localResources;
	    Object localObject1 = null;
	    // Only the tag's text counts, so any tag other than "true" (including null, read as
	    // "null") lets the action run.
	    if (!("" + holder.optionSpinner.getTag()).equalsIgnoreCase("true"))
	    {
	      // paramInt indexes choices, which must hold the labels in the same order as the spinner
	      // rows.
	      localObject1 = (String)choices.get(paramInt);
	      localResources = ((AdNewPostActivity) adapter.context).getResources();
	      int i = R.string.optSetMain;
	      if (((String)localObject1).equalsIgnoreCase(localResources.getString(i)))
	      {
	      	// Set-main ignores the stored index and always sends "0".
	      	localObject1 = ("" + holder.optionSpinner.getContentDescription()).split("##")[0];
	        int k = holder.position;
	        int j = 736;
	        AdNewPostActivity.ReorderImageTask localObject3 = ((AdNewPostActivity) adapter.context).new ReorderImageTask((String)localObject1, "0", k,j);
	        String[] localObject4 = new String[0];
	        localObject3.execute(localObject4);
	      }
	      else
	      {
	        localObject1 = (String)choices.get(paramInt);
	        localResources = ((AdNewPostActivity) adapter.context).getResources();
	        i = R.string.optMvFwd;
	        if (((String)localObject1).equalsIgnoreCase(localResources.getString(i)))
	        {
	        	String str = "" + holder.optionSpinner.getContentDescription();
	          String[] arrayOfString = str.split("##");
	          int k = 1;
	          // Move forward adds one to the stored index; a description of "img##2" gives the
	          // task "img" and "3". A non-numeric second field makes parseInt throw
	          // NumberFormatException, which is not caught here.
	          int nextIndex = Integer.parseInt(arrayOfString[k]) + 1;
	          localObject1 = arrayOfString[0];
	          String indexText = "" + nextIndex;
	          int j = holder.position;
	          AdNewPostActivity localObject2 = ((AdNewPostActivity) adapter.context);
	          int i2 = 736;
	          AdNewPostActivity.ReorderImageTask localObject3 = localObject2.new ReorderImageTask((String)localObject1, indexText, j, i2);
	          localObject3.execute(new String[0]);
	        }
	        else
	        {
	          String str1 = (String)choices.get(paramInt);
	          Resources localObject2 = ((AdNewPostActivity) adapter.context).getResources();
	          int i3 = R.string.optMvBkwd;
	          String str2 = localObject2.getString(i3);
	          if (str1.equalsIgnoreCase(str2))
	          {
	          	String[] parts = ("" + holder.optionSpinner.getContentDescription()).split("##");
	            // Move back subtracts one and floors the result at zero: "img##3" gives "2", and
	            // "img##0" gives -1, which is raised to "0".
	            i3 = Integer.parseInt(parts[1]) - 1;
	            if (i3 <= 0) {
	              i3 = 0;
	            }
	            localObject1 = parts[0];
	            String indexText = "" + i3;
	            int int_position = holder.position;
	            AdNewPostActivity.ReorderImageTask localTask = ((AdNewPostActivity) adapter.context).new ReorderImageTask((String)localObject1, indexText, int_position,736);
	            String[] localVarargs = new String[0];
	            localTask.execute(localVarargs);
	          }
	          else
	          {
	            String str3 = (String)choices.get(paramInt);
	            Resources localResources1 = ((AdNewPostActivity) adapter.context).getResources();
	            int i4 = R.string.optRotRight;
	            String str4 = localResources1.getString(i4);
	            if (str3.equalsIgnoreCase(str4))
	            {
	            	String[] varargs = ("" + holder.optionSpinner.getContentDescription()).split("##");
	              // Rotate right passes the stored index unchanged and only raises negative values
	              // to 0. Rotate left below differs only in the last constructor argument.
	              i4 = Integer.parseInt(varargs[1]);
	              if (i4 <= 0) {
	                i4 = 0;
	              }
	              localObject1 = varargs[0];
	              str3 = "" + i4;
	              int i5 = holder.position;
	              AdNewPostActivity.ReorderImageTask localObject5 = ((AdNewPostActivity) adapter.context).new ReorderImageTask((String)localObject1, str3, i5,555);
	              localObject5.execute(new String[0]);
	            }
	            else
	            {
	              String str5 = (String)choices.get(paramInt);
	              Resources localResources2 = ((AdNewPostActivity) adapter.context).getResources();
	              int i6 = R.string.optRotLeft;
	              String str6 = localResources2.getString(i6);
	              if (str5.equalsIgnoreCase(str6))
	              {
	              	String[] params = ("" + holder.optionSpinner.getContentDescription()).split("##");
	                i6 = Integer.parseInt(params[1]);
	                if (i6 <= 0) {
	                  i6 = 0;
	                }
	                localObject1 = params[0];
	                str5 = "" + i6;
	                int i7 = holder.position;
	                AdNewPostActivity.ReorderImageTask localObject9 = ((AdNewPostActivity) adapter.context).new ReorderImageTask((String)localObject1, str5, i7,333);
	                localObject9.execute(new String[0]);
	              }
	              else
	              {
	                String str7 = (String)choices.get(paramInt);
	                Resources localResources3 = ((AdNewPostActivity) adapter.context).getResources();
	                int i8 = R.string.optDelImg;
	                String str8 = localResources3.getString(i8);
	                if (str7.equalsIgnoreCase(str8))
	                {
	                	// Delete passes the second field through as text without parsing it, and
	                	// uses the two-argument constructor.
	                	String[] paramVarArgs = ("" + holder.optionSpinner.getContentDescription()).split("##");
	                  localObject1 = paramVarArgs[0];
	                  String localObject3 = paramVarArgs[1];
	                  AdNewPostActivity.ReorderImageTask localReorderImageTask = ((AdNewPostActivity) adapter.context).new ReorderImageTask((String)localObject1, localObject3);
	                  // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside
	                  // other tasks instead of queuing on AsyncTask's default serial executor.
	                  Executor localExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
	                  localReorderImageTask.executeOnExecutor(localExecutor, new String[0]);
	                }
	              }
	            }
	          }
	        }
	      }
	    }
	    // A label that matches no option reaches this point too, and the call then only resets the
	    // tag.
	    localObject1 = "false";
	    holder.optionSpinner.setTag(localObject1);
	  }
	}
