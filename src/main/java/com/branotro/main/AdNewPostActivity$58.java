/*
 * Handles the confirm click on the make list for an ad. It reads the row chosen in the activity's
 * makeChoiceAdapter and, for a make id of zero or more, stores the id and name in adData2 and
 * shows the name in the layout's tvncsbttl view. When the make differs from pendingMake, it also
 * clears the model entries, rebuilds the form and saves a JSON object holding the new make with
 * null model fields. A negative id takes a separate branch: when pendingModel is "model", it hides
 * the title and removes the make from adData2, and the dialog stays open.
 */
package com.branotro.main;

import android.view.View;
import android.widget.RelativeLayout;

import com.branotro.util.ClickableListAdapter;
import com.branotro.util.ListData;
import com.garvolix.branotro.R;
import com.rey.material.widget.TextView;

import org.json.JSONObject;

class AdNewPostActivity$58
  implements View.OnClickListener
{
  public final AdNewPostActivity activity;
  public final RelativeLayout layout;

  public AdNewPostActivity$58(AdNewPostActivity paramAdNewPostActivity, RelativeLayout paramRelativeLayout) {
    this.activity = paramAdNewPostActivity;
    this.layout = paramRelativeLayout;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    AdNewPostActivity localAdNewPostActivity = this.activity;
    ClickableListAdapter localClickableListAdapter = localAdNewPostActivity.makeChoiceAdapter;
    // A missing or empty adapter makes the click do nothing at all, not even set the dirty flag.
    if ((localClickableListAdapter != null) && (localClickableListAdapter.items.size() > 0))
    {
      localAdNewPostActivity.dirty=(true);
      AdNewPostActivity.SingleMakeChoiceListAdapter localMakeAdapter = localAdNewPostActivity.makeChoiceAdapter;
      int i = localMakeAdapter.selectedPosition;
      // A selectedPosition below zero means no row has been picked, so nothing is stored and the
      // dialog stays open.
      if (i >= 0)
      {
        ListData.MyData localMyData = (ListData.MyData)localMakeAdapter.getItem(i);
        TextView localTextView = (TextView)layout.findViewById(R.id.tvncsbttl);
        // makeIds, makeNames and the adapter are all read at index i, so the three lists must
        // stay in the same order.
        if (((Integer)AdNewPostActivity.makeIds.get(i)).intValue() >= 0)
        {
          // Built beside the adData2 changes and passed to saveAd, but only when the make actually
          // changes.
          JSONObject localJSONObject = new JSONObject();
          try
          {
            activity.adData2.put("make", AdNewPostActivity.makeIds.get(i));
            activity.adData2.put("make_name", AdNewPostActivity.makeNames.get(i));
            localJSONObject.put("make", AdNewPostActivity.makeIds.get(i));
            // The model and model type go out as JSON null alongside the new make.
            localJSONObject.put("model", JSONObject.NULL);
            localJSONObject.put("modelType", JSONObject.NULL);
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
          String str = localMyData.name;
          // The title is filled only for a real name; an empty name or one equal to the eivalia
          // string leaves the view as it was.
          if ((!str.equalsIgnoreCase(activity.getResources().getString(R.string.eivalia))) && (!str.equalsIgnoreCase("")))
          {
            localTextView.setVisibility(View.VISIBLE);
            localTextView.setText(str);
            ((RelativeLayout)localTextView.getParent()).setBackgroundColor(activity.getResources().getColor(R.color.white));
            // Drops the stored value keyed by pendingModel, so a model value entered earlier is
            // not kept after the make is picked.
            if ((activity.fieldValues != null) && (activity.fieldValues.containsKey(activity.pendingModel))) {
              activity.fieldValues.remove(activity.pendingModel);
            }
          }
          // Re-picking the make already in pendingMake (case-insensitive) skips the model
          // clearing, the form rebuild and the save; the dialog still closes.
          if (!activity.pendingMake.equalsIgnoreCase((String)AdNewPostActivity.makeNames.get(i)))
          {
            try
            {
            	activity.adData2.remove("model");
            	activity.adData2.remove("modelType");
            	activity.adData2.remove("model_name");
            	activity.adData2.remove("modelType_name");
            }
            catch (Exception e2)
            {
              e2.printStackTrace();
            }
            
            // populateFields and updateTechSection run before saveAd, so the form is rebuilt
            // before the new make is sent.
            activity.populateFields();
            activity.updateTechSection();
            activity.saveAd(localJSONObject);
          }
          activity.currentDialog.dismiss();
        }
        else if (activity.pendingModel.equalsIgnoreCase("model"))
        {
          // Reached with a negative make id while pendingModel is "model"; the chosen title is
          // hidden and the stored make is removed.
          localTextView.setVisibility(View.GONE);
          try
          {
            activity.adData2.remove("make");
          }
          catch (Exception e2)
          {
            e2.printStackTrace();
          }
          
          activity.adData2.remove("make_name");
        }
      }
    }
  }
}
