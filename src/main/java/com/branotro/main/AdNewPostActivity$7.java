/*
 * Focus listener for one EditText that is bound to a JSON key. Gaining focus puts the cursor at
 * the end of the text. Losing focus builds an update for the key and hands it to putSketch:
 * non-blank text is converted by getDataJsonObject, while blank text removes the key from adData2
 * and sends it as JSON null. A blank streetAddress is the exception, since it returns before
 * putSketch runs.
 */
package com.branotro.main;

import android.view.View;
import android.widget.LinearLayout;

import com.garvolix.branotro.R;
import com.rey.material.widget.EditText;

import org.json.JSONObject;

class AdNewPostActivity$7
  implements View.OnFocusChangeListener
{
  public AdNewPostActivity$7(AdNewPostActivity activity, EditText editText,
		String key, LinearLayout layout) {
	    this.activity=(activity);this.editText=(editText);
	    this.key=(key);this.layout=(layout);
	  }
  
  @Override
  public final void onFocusChange(View paramView, boolean paramBoolean)
  {
    // Set on every focus change, gaining as well as losing.
    activity.dirty=(true);
    Object localObject1=editText;
    if (!paramBoolean)
    {
      JSONObject localJSONObject = new JSONObject();
      try
      {
        Object localObject2=new StringBuilder();
        Object localObject3=((EditText)localObject1).getText();
        localObject2=((StringBuilder)localObject2).append(localObject3).toString();
        // The text is trimmed before the check, so input made only of spaces counts as blank.
        if (((String)localObject2).trim().length() > 0)
        {
          // The result of getDataJsonObject replaces the empty object, so only what it returns is
          // saved.
          localJSONObject = activity.getDataJsonObject(key,""+((EditText)localObject1).getText());
          layout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
        else
        {
          layout.setBackgroundColor(activity.getResources().getColor(R.color.white));
          activity.adData2.remove(key);
          localJSONObject.put(key, JSONObject.NULL);
          if ("streetAddress".equalsIgnoreCase(key)) {
            // an empty street address stays highlighted and is not saved
            layout.setBackgroundColor(activity.getResources().getColor(R.color.mdtryhighlight));
            return;
          }
        }
        // Runs for non-blank text and for every blank key except streetAddress, dropping the key's
        // entry from fieldValues.
        if ((activity.fieldValues != null) && (activity.fieldValues.containsKey(key))) {
          activity.fieldValues.remove(key);
        }
      }
      catch (Exception localException1)
      {
    	  localException1.printStackTrace();
      }
      
      // An exception above is only printed, and putSketch still runs with whatever object was
      // built up to that point.
      activity.putSketch(localJSONObject, false, 0L, true);
    } else
      try
      {
        EditText localObject2=editText;
        // Puts the cursor after the last character when the field gains focus.
        localObject2.setSelection(localObject2.getText().length());
      }
      catch (Exception localException2)
      {
    	  localException2.printStackTrace();
      }
  }
  
  public final AdNewPostActivity activity;
  public final EditText editText;
  public final String key;
  public final LinearLayout layout;
}
