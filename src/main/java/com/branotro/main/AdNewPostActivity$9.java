/*
 * Focus listener for one EditText bound to a JSON key. It sets the activity's dirty flag on every
 * focus change. Gaining focus puts the cursor after the text. Losing focus builds an update and
 * passes it to putSketch: non-blank text is converted by getDataJsonObject, which also turns the
 * layout white and drops the key from fieldValues.
 */
package com.branotro.main;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garvolix.branotro.R;

import org.json.JSONObject;

class AdNewPostActivity$9
        implements View.OnFocusChangeListener {
    public AdNewPostActivity$9(AdNewPostActivity activity, EditText editText,
                        String key, LinearLayout layout) {
        this.activity=(activity);this.editText=(editText);
        this.key=(key);this.layout=(layout);
    }

    @Override
    public final void onFocusChange(View paramView, boolean paramBoolean) {
        activity.dirty = true;
        Object localObject1 = editText;
        if (!paramBoolean) {
            JSONObject localJSONObject = new JSONObject();
            try {
                Object localObject2 = new StringBuilder();
                Object localObject3 = ((EditText) localObject1).getText();
                localObject2 = ((StringBuilder) localObject2).append(localObject3).toString();
                // The text is trimmed first, so a field holding only spaces takes the blank
                // branch.
                if (((String) localObject2).trim().length() > 0) {
                    localJSONObject = activity.getDataJsonObject(key, "" + ((EditText) localObject1).getText());
                    layout.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    if ((activity.fieldValues != null) && (activity.fieldValues.containsKey(key))) {
                        activity.fieldValues.remove(key);
                    }
                } else {
                    // Blank text changes neither the background nor fieldValues; it only clears
                    // the key and sends it as JSON null.
                    activity.adData2.remove(key);
                    localJSONObject.put(key, JSONObject.NULL);
                }
            } catch (Exception localException1) {
                localException1.printStackTrace();
            }

            // An exception in the block above is only printed, and the update built so far is
            // still passed on.
            activity.putSketch(localJSONObject, false, 0L, true);
        } else
            try {
                // Moves the cursor to the end of the text when the field gains focus.
                EditText localObject2 = editText;
                ((EditText) localObject2).setSelection(((EditText) localObject2).getText().length());
            } catch (Exception localException2) {
                localException2.printStackTrace();
            }
    }

    public final AdNewPostActivity activity;
    public final EditText editText;
    public final String key;
    public final LinearLayout layout;
}
