package com.branotro.main;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.branotro.handler.Database;
import com.branotro.models.FullUser;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import obdanex.listener.OnPicturePickListener;

public class AdNewPostActivity extends BaseCompatActivity implements View.OnClickListener, OnPicturePickListener, View.OnTouchListener {

    public GridViewAdapter imageAdapter;
    public boolean accessoriesIncomplete;
    public boolean busy;
    public TextView statusTxt;
    public Database database;
    public FullUser user;
    public LinearLayout topLayout;
    public Button btnContinue;
    public String adStatus;
    public String adId;
    public JSONObject adDetails;
    public ProgressView progressView;
    public JSONObject adData2;
    public JSONObject adData;
    public HashMap<String, String> fieldValues;
    public boolean adapterReady;
    public String savedData;
    public ListView listView;
    public LayoutInflater inflater;
    public Button btnBack;
    public LinearLayout bikeLayout;
    public LinearLayout accessoriesSection;
    public LinearLayout accessoriesHeader;
    public LinearLayout photoLayout;
    public LinearLayout btPosSection;
    public LinearLayout accLayout;
    public LinearLayout accessoriesListLayout;
    public LinearLayout fieldRowsContainer;
    public CheckBox agreecheckbox;
    public Thread upload;
    public int imgCounter = 0;
    public ArrayList accessoryItems = new ArrayList<>();
    public String category = "";
    public final HashMap<Integer, Boolean> fieldErrors = new HashMap<>();
    public String ad_type = "";
    public boolean firstRun = true;
    public JSONArray accessoriesArry;
    public ArrayList<Integer> accessoriesList;

    public final void parseAdData(JSONObject object) {
        try {
            // adData and adData2 are rebuilt together and always receive the same entries here.
            adData = new JSONObject();
            adData2 = new JSONObject();
            try {
                String id = adId;
                // This block has its own catch, so a malformed labels or price entry does not stop
                // the key loop below from running.
                if (id != null && !id.startsWith("sketch-") && ad_type.equalsIgnoreCase("forsale") && object.has("labels")
                        && object.get("labels") != JSONObject.NULL && object.getJSONArray("labels").length() > 0) {
                    ArrayList<String> labels = new ArrayList<>();
                    JSONArray labelArray = object.getJSONArray("labels");
                    for (int i = 0; i < labelArray.length(); i++) {
                        labels.add(labelArray.getString(i));
                    }
                    if (labels.contains("priceDroppedInstruction") && object.get("price") != JSONObject.NULL
                            && object.getInt("price") > 0) {
                        int price = object.getInt("price");
                        // price lowered by ten percent
                        String droppedPrice = Utility.formatPrice("" + (int) (price - Math.ceil(price * 10) / 100.0));
                        String instruction = String.format(getResources().getString(R.string.lblprcdwninst), droppedPrice);
                        adData.put("priceDroppedInstruction", instruction);
                        adData2.put("priceDroppedInstruction", instruction);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                // Each key has its own try, so one malformed value skips only that key and the
                // rest are still copied.
                try {
                    String key = keys.next();
                    // Matches both JSONObject.NULL and the literal string "null", since both print
                    // as "null".
                    if (("" + object.get(key)).equalsIgnoreCase("null")) {
                        // Null fields of ads whose id starts with "sketch-" are left out entirely
                        // rather than stored as null or 0.
                        if (adId.startsWith("sketch-"))
                            continue;
                        // numeric values are stored as 0 instead of null
                        if (!key.equalsIgnoreCase("price") && !key.equalsIgnoreCase("kilometers")
                                && !key.equalsIgnoreCase("deliveryCost") && !key.equalsIgnoreCase("hours")) {
                            Objects.toString(object.get(key));
                            adData2.put(key, JSONObject.NULL);
                            adData.put(key, JSONObject.NULL);
                        } else {
                            adData2.put(key, 0);
                            adData.put(key, 0);
                        }
                        continue;
                    }

                    // A nested object becomes two entries: key_name holds its name, and key holds
                    // its id, or its code when there is no id. An object with neither name field
                    // is dropped, except a video with a url, which is stored as the url string.
                    if (object.get(key) instanceof JSONObject) {
                        JSONObject value = (JSONObject) object.get(key);
                        String name;
                        if (value.has("name")) {
                            name = value.getString("name");
                        } else {
                            String nameKey = Utility.nameKey;
                            if (!value.has(nameKey)) {
                                if (key.equalsIgnoreCase("video") && value.has("url")) {
                                    adData2.put(key, value.getString("url"));
                                    adData.put(key, value.getString("url"));
                                }
                                continue;
                            }
                            name = value.getString(nameKey);
                        }
                        adData2.put(key + "_name", name);
                        adData.put(key + "_name", name);
                        if (value.has("id")) {
                            adData.put(key, value.get("id"));
                            adData2.put(key, value.get("id"));
                        } else if (value.has("code")) {
                            adData.put(key, value.get("code"));
                            adData2.put(key, value.get("code"));
                        }
                        continue;
                    }

                    if (object.get(key) instanceof JSONArray) {
                        // Accessory objects are reduced to their int ids, and the same ids fill
                        // accessoriesList, which refreshSectionStates uses to restore switch
                        // states.
                        if (key.equalsIgnoreCase("accessories")) {
                            accessoriesArry = new JSONArray();
                            accessoriesList = new ArrayList<>();
                            for (int i = 0; i < object.getJSONArray(key).length(); i++) {
                                int accessoryId = object.getJSONArray(key).getJSONObject(i).getInt("id");
                                accessoriesArry.put(accessoryId);
                                accessoriesList.add(Integer.valueOf(accessoryId));
                            }
                            adData2.put("accessories", accessoriesArry);
                            adData.put("accessories", accessoriesArry);
                        } else {
                            adData2.put(key, object.getJSONArray(key));
                            adData.put(key, object.getJSONArray(key));
                        }
                        continue;
                    }

                    String text = object.getString(key);
                    // Blank, "null" and "0" values are dropped, except for the four numeric keys,
                    // which are kept even when zero or blank.
                    if (text != null && text.trim().length() > 0
                            && !text.equalsIgnoreCase("null") && !text.equalsIgnoreCase("0")) {
                        adData2.put(key, object.get(key));
                        adData.put(key, object.get(key));
                    } else if (key.equalsIgnoreCase("price") || key.equalsIgnoreCase("kilometers")
                            || key.equalsIgnoreCase("deliveryCost") || key.equalsIgnoreCase("hours")) {
                        adData2.put(key, object.get(key));
                        adData.put(key, object.get(key));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void hideKeyboard() {
        try {
            // Hiding needs the focused view's window token, so nothing is done when no view has
            // focus.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void updateFieldStates() {
        // keyVal is copied before the combined keys below are added, so those keys can highlight a
        // row but never appear in the toast.
        ArrayList<String> keyVal = new ArrayList<>();
        for (String k : fieldValues.keySet()) {
            keyVal.add(k);
        }
        boolean isFieldOk = true;
        String errMsg = "";


        // Combined rows use their own key, so an error in either part also marks that row; the
        // empty string adds no message.
        if (fieldValues.containsKey("yearFrom") || fieldValues.containsKey("yearTo"))
            fieldValues.put("yearFromTo", "");

        if (fieldValues.containsKey("yearModelFrom") || fieldValues.containsKey("yearModelTo"))
            fieldValues.put("yearModelFrom", "");

        if (fieldValues.containsKey("lastInspectionYear") || fieldValues.containsKey("lastInspectionMonth"))
            fieldValues.put("lastInspection", "");

        if (fieldValues.containsKey("firstRegistrationYear") || fieldValues.containsKey("firstRegistrationMonth"))
            fieldValues.put("firstRegistration", "");

        // With no photos the photo section is expanded and focused, except for purchase ads, which
        // need none.
        if (imageAdapter.imageList.size() == 0 && !ad_type.equalsIgnoreCase("purchase")) {
            ((ImageView) bikeLayout.getChildAt(2)).setImageResource(R.drawable.up_arrow);
            photoLayout.setVisibility(View.VISIBLE);
            photoLayout.requestFocus();
            scrollToViewIfHidden(photoLayout);
        } else {
            ((ImageView) bikeLayout.getChildAt(2)).setImageResource(R.drawable.down_arrow);
            photoLayout.setVisibility(View.GONE);
            photoLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

        JSONObject jsonobj = new JSONObject();
        View firstErrView = null;

        // Child 0 is skipped. Each later row is a RelativeLayout whose child 0 holds the fields
        // and whose child 1 is the header with tick, title and arrow; it is processed only while
        // the header is visible.
        for (int i = 1; i < fieldRowsContainer.getChildCount(); i++) {
            boolean error = false;
            boolean isLabelShown = false;
            if (fieldRowsContainer.getChildAt(i) instanceof RelativeLayout) {
                if (((RelativeLayout) fieldRowsContainer.getChildAt(i)).getChildAt(1).getVisibility() == View.VISIBLE)
                    isLabelShown = true;

            }
            if (isLabelShown) {
                LinearLayout field = (LinearLayout) ((RelativeLayout) fieldRowsContainer.getChildAt(i)).getChildAt(0);
                LinearLayout fieldrow = (LinearLayout) ((RelativeLayout) fieldRowsContainer.getChildAt(i)).getChildAt(1);
                TextView fieldtxt = (TextView) fieldrow.getChildAt(1);
                ImageView leftImg = (ImageView) fieldrow.getChildAt(0);

                for (int j = 0; j < field.getChildCount(); j++) {
                    android.widget.TextView fieldStatus = null;
                    try {
                        if (field.getChildAt(j).getTag() != null) {
                            fieldStatus = (android.widget.TextView) field.getChildAt(j).findViewById(R.id.txterrmsg);
                            // Each field's tag is a JSON string; its jsonobjName is looked up in
                            // fieldValues, which maps keys to error messages.
                            JSONObject json = new JSONObject(field.getChildAt(j).getTag() + "");
                            if (json.has("sketchTag")) {
                                json.getString("sketchTag");
                                String val = "";
                                if (json.has("jsonobjName"))
                                    val = json.getString("jsonobjName");

                                if (fieldValues != null && fieldValues.containsKey(val)) {
                                    // highlight the field that has an error
                                    field.setVisibility(View.VISIBLE);
                                    field.getChildAt(j).setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
                                    fieldrow.setBackgroundColor(getResources().getColor(R.color.white));

                                    if (fieldStatus != null) {
                                        fieldStatus.setVisibility(View.GONE);
                                        fieldStatus.setText(fieldValues.get(val) + "");
                                    }
                                    ((ImageView) fieldrow.getChildAt(2)).setImageResource(R.drawable.up_arrow);
                                    // A key matched to a visible field is dropped here; keys left
                                    // in keyVal are errors with no visible field and end up in the
                                    // toast.
                                    keyVal.remove("" + val);
                                    if (firstErrView == null)
                                        firstErrView = field.getChildAt(j);
                                    isFieldOk = false;
                                    error = true;
                                } else if (!json.getString("type").equalsIgnoreCase("NormalTipTopCell")) {
                                    if (fieldStatus != null)
                                        fieldStatus.setVisibility(View.GONE);
                                    field.getChildAt(j).setBackgroundColor(getResources().getColor(R.color.white));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Ads whose id does not start with "sketch-" keep Continue enabled
                        // whatever errors are found.
                        if (!adId.startsWith("sketch-"))
                            btnContinue.setEnabled(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // isFieldOk is not reset per row, so once any earlier row had an error this row
                // gets the deselected tick too; error only picks black or gray text.
                if (isFieldOk) {
                    fieldtxt.setTextColor(getResources().getColor(R.color.black));
                    leftImg.setImageResource(R.drawable.selectedtick);
                    fieldrow.setContentDescription("true");
                } else {
                    if (error)
                        fieldtxt.setTextColor(getResources().getColor(R.color.black));
                    else
                        fieldtxt.setTextColor(getResources().getColor(R.color.graytext));
                    leftImg.setImageResource(R.drawable.deselectedtick);
                    fieldrow.setContentDescription("false");
                }
            }
        }

        if (keyVal.size() > 0) {
            for (String key : keyVal) {
                // Messages are joined one per line and trimmed before being shown.
                errMsg = errMsg + fieldValues.get(key) + "\n";
            }
            Toast.makeText(AdNewPostActivity.this, errMsg.trim(), Toast.LENGTH_SHORT).show();
        }
        // Scrolls to the first field with an error, in row order.
        if (firstErrView != null) {
            scrollToViewIfHidden(firstErrView);
        }
    }

    public final boolean addCellToContainer(JSONObject json, LinearLayout container) {
        boolean isFieldUpdated = false;
        try {

            // Unknown types, and any exception while building a cell, return false. Switch and tip
            // cells always count as added.
            switch (json.getString("type")) {
                case "NormalCell":
                case "Picker":
                    isFieldUpdated = addFieldCell(json, container);
                    break;
                case "TextFieldWithSwitch":
                    isFieldUpdated = addSwitchedInputField(json, container);
                    break;
                case "NormalTextFieldCell":
                case "NormalTextFieldWithValueCell":
                case "NormalTextViewCell":
                    isFieldUpdated = addTextInputField(json, container);
                    break;
                case "NormalEditScrollCell":
                    isFieldUpdated = addTextField(json, container);
                    break;
                case "Switch":
                    addSwitchCell(json, container);
                    isFieldUpdated = true;
                    break;
                case "NormalTipTopCell":
                    addTipCell(json, container);
                    isFieldUpdated = true;
                    break;
                case "LocationDealerCell":
                    isFieldUpdated = addRegistrationNumberCell(json, container);
                    break;
                case "NormalCellORTextField":
                    isFieldUpdated = addValueCell(json, container);
                    break;
                case "NormalCelltwoRadioGroup":
                    isFieldUpdated = addRadioGroupCell(json, container);
                    break;
                case "NormalCelltwoRadioGroupAndswitch":
                    isFieldUpdated = addKilometerCell(json, container);
                    break;
                case "tofrompicker":
                    isFieldUpdated = addRangeCell(json, container);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!isFieldUpdated)
            Objects.toString(json);

        return isFieldUpdated;
    }

    public final JSONObject getDataJsonObject(String val, String key) {
        JSONObject adData3 = new JSONObject();
        // val is the JSON key and key is the value. "12" is stored as the int 12. An empty string
        // or a digit string too long for int passes isDigitsOnly, fails parseInt and stores
        // nothing.
        if (TextUtils.isDigitsOnly(key)) {
            try {
                adData2.put(val, Integer.parseInt(key));
                adData3.put(val, Integer.parseInt(key));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Values that are not digits only, such as "12.5" or "-3", are stored as doubles (12.5
            // and -3.0); anything that fails to parse is stored as text.
            boolean isDouble = false;
            double amt = 0.0;
            try {
                amt = Double.parseDouble(key);
                isDouble = true;
            } catch (NumberFormatException e) {
                // not a number, stored as text below
            }
            if (isDouble) {
                try {
                    adData2.put(val, amt);
                    adData3.put(val, amt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    adData2.put(val, key);
                    adData3.put(val, key);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return adData3;
    }

    public final boolean slectFieldStatus() {

        boolean selected = true;
        // Only ads whose id starts with "sketch-" are checked; every other ad always passes.
        if (adId != null && adId.startsWith("sketch-")) {
            if (ad_type.equalsIgnoreCase("purchase")) {
                // Purchase ads check only keys 1 and 3, so both must have been put into
                // fieldErrors before this runs.
                if (!fieldErrors.get(1))
                    selected = false;
                if (!fieldErrors.get(3))
                    selected = false;
            } else {
                // Every key from 1 to fieldErrors.size() must be present, because a missing key
                // returns null and fails on unboxing; a true value means that step is satisfied.
                for (int i = 1; i <= fieldErrors.size(); i++) {
                    if (!fieldErrors.get(i)) {
                        selected = false;
                        Objects.toString(fieldErrors.get(Integer.valueOf(i)));
                    }
                }
            }

            // The agreement checkbox is required on top of the field checks.
            if (!agreecheckbox.isChecked())
                selected = false;
        }
        return selected;
    }

    public final void refreshSectionStates() {
        if (this.accessoriesListLayout.getChildCount() > 0) {
            for (int i = 0; i < this.accessoriesListLayout.getChildCount(); i++) {
                if (this.accessoriesListLayout.getChildAt(i) instanceof LinearLayout) {
                    Switch accSwitch = (Switch) ((LinearLayout) this.accessoriesListLayout.getChildAt(i)).findViewById(R.id.swtAccAdPost);
                    // detach the listener while restoring the saved state
                    accSwitch.setOnCheckedChangeListener(null);
                    // Switches are only ever turned on here, never off, and the switch tag must be
                    // the accessory's Integer id.
                    if (accSwitch.getTag() != null && accessoriesList.contains((Integer) accSwitch.getTag())) {
                        accSwitch.setCheckedImmediately(true);
                    }
                    accSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(Switch view, boolean checked) {
                            Integer accessoryId = (Integer) view.getTag();
                            if (accessoryId == null || accessoriesList == null)
                                return;
                            if (checked) {
                                if (!accessoriesList.contains(accessoryId))
                                    accessoriesList.add(accessoryId);
                            } else {
                                // accessoryId is an Integer object, so this removes the matching
                                // id by value, not the element at that index; unboxing it would
                                // pick the wrong overload.
                                accessoriesList.remove(accessoryId);
                            }
                        }
                    });
                }
            }
        } else {
            if (accLayout.findViewById(R.id.btn_adpostctnue) != null) {
                // With no accessory rows, Continue stays hidden until there is at least one
                // accessory item.
                if (accessoryItems.size() == 0) {
                    accLayout.findViewById(R.id.btn_adpostctnue).setVisibility(View.GONE);
                } else {
                    accLayout.findViewById(R.id.btn_adpostctnue).setVisibility(View.VISIBLE);
                }
            }
            if (accessoriesSection.getVisibility() == View.GONE) {
                if (accessoryItems.size() == 0) {
                    btPosSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.GONE);
                } else {
                    btPosSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.VISIBLE);
                }
            }
        }
        ImageView tick = (ImageView) accessoriesHeader.getChildAt(0);
        // The header tick follows the header's content description; anything other than "true"
        // marks the accessories incomplete, and this method never clears that flag.
        if (this.accessoriesListLayout != null && ("" + accessoriesHeader.getContentDescription()).equalsIgnoreCase("true")) {
            tick.setImageResource(R.drawable.selectedtick);
            tick.setContentDescription("true");
            ((TextView) accessoriesHeader.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
            accessoriesHeader.setContentDescription("true");
        } else {
            tick.setImageResource(R.drawable.deselectedtick);
            tick.setContentDescription("false");
            accessoriesIncomplete = true;
        }
    }

    /**
     * The sections are refilled before the accessories and the Continue check, so slectFieldStatus
     * sees the current state.
     */
    public final void rebindViews() {
        restoreImages();
        populateFields();
        updateTechSection();
        updateLocationSection();
        try {
            // Accessories are loaded on the first pass, or whenever adData2 has no bikeType; later
            // passes only restore the switches.
            if (adData2.has("bikeType") && !firstRun) {
                refreshSectionStates();
            } else {
                firstRun = false;
                loadAccessories();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (slectFieldStatus()) {
            btnContinue.setEnabled(true);
        } else {
            btnContinue.setEnabled(false);
        }

    }

}
