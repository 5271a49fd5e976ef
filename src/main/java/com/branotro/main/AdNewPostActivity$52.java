/*
 * Switch listener for accessory toggles, where each switch's tag holds an Integer accessory id.
 * Checking a switch adds the id and unchecking removes it, keeping accessoriesList and the JSON
 * array accessoriesArray in step. The updated array goes into adData2 and into a payload, which
 * putSketch saves under a fresh timestamp id.
 */
package com.branotro.main;

import com.rey.material.widget.Switch;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdNewPostActivity$52 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity activity;


    public AdNewPostActivity$52(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(Switch view, boolean isChecked) {
        // The form is marked edited before the JSON work, so the flag is set even if that work
        // throws.
        this.activity.dirty = true;
        try {
            JSONObject objPayload;
            if (isChecked) {
                objPayload = new JSONObject();
                // Appends with no duplicate check, so a second check event for the same id lists
                // it twice.
                this.activity.accessoriesArray.put(view.getTag());
                this.activity.accessoriesList.add((Integer) view.getTag());
                objPayload.put("accessories", this.activity.accessoriesArray);
                this.activity.adData2.put("accessories", this.activity.accessoriesArray);
            } else {
                objPayload = new JSONObject();
                // Only an id present in accessoriesList is removed; otherwise the current array is
                // sent again unchanged.
                if (this.activity.accessoriesList.indexOf((Integer) view.getTag()) >= 0) {
                    // The Integer cast selects remove(Object), which removes that value rather
                    // than the element at that index.
                    this.activity.accessoriesList.remove((Integer) view.getTag());
                    // rebuild the array without the unchecked accessory id
                    JSONArray currentArray = this.activity.accessoriesArray;
                    int removedId = (Integer) view.getTag();
                    JSONArray filteredArray = new JSONArray();
                    // Copies every entry except the removed id into a new array. For example, [3,
                    // 7, 9] without 7 gives [3, 9]. Every copy of the id is dropped here, while
                    // accessoriesList loses only one.
                    for (int i = 0; i < currentArray.length(); i++) {
                        try {
                            if (currentArray.getInt(i) != removedId) {
                                filteredArray.put(currentArray.getInt(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    this.activity.accessoriesArray = filteredArray;
                }
                objPayload.put("accessories", this.activity.accessoriesArray);
                this.activity.adData2.put("accessories", this.activity.accessoriesArray);
            }
            // adId2 becomes the current time in milliseconds and is passed to putSketch with the
            // payload.
            this.activity.adId2 = new Date().getTime();
            this.activity.putSketch(objPayload, true, this.activity.adId2, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
