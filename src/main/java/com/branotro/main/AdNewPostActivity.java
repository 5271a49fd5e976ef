package com.branotro.main;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView.BufferType;
import com.branotro.handler.Database;
import com.branotro.models.FullUser;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import obdanex.listener.OnPicturePickListener;

/**
 * Builds the ad form rows from per-field JSON configs. Rows read and write the ad's values in
 * adData2 directly, keyed by each field's sketchTag.
 */
public class AdNewPostActivity extends BaseCompatActivity implements View.OnClickListener,OnPicturePickListener,View.OnTouchListener{

    public FullUser user;
    public JSONObject savedData;
    public TextView submitText;
    public ArrayList<String> mSpeedBoats=new ArrayList<String>();
    public LayoutInflater inflater;
    /**
     * The ad's values, keyed by sketchTag. A "<tag>_name" entry, when present, is the text shown
     * for that tag instead of the raw value.
     */
    public JSONObject adData2;
    public Database database;
    /**
     * Keys mark rows to highlight with mdtryhighlight. It must be non-null before value,
     * registration or kilometer cells are built.
     */
    public HashMap fieldValues;
    public boolean editMode;
    public String currentFilter="";
    public String adType="";
    public String adId;
    public String adCategory;
    public com.rey.material.widget.Switch.OnCheckedChangeListener registerNumberListener=null;

    /**
     * Adds a row whose value is picked in a dialog, or typed inline for "modelType", and returns
     * the result of bindFieldValue. gotValue starts false for mandatory fields and true for
     * optional ones.
     */
    public final boolean addValueCell(JSONObject fieldConfig,
                                 LinearLayout baseContainerLinearLayout) {
        LayoutInflater inflater = this.inflater;
        final LinearLayout needLayout2 = (LinearLayout) inflater.inflate(
                R.layout.normalcellorvaluecell, null);
        final RelativeLayout rlOnclk = (RelativeLayout) needLayout2
                .findViewById(R.id.rlDlgMnVw);
        TextView tvTitle = (TextView) needLayout2.findViewById(R.id.tvncttl);
        String tagValue = null;

        try {
            tagValue = fieldConfig.getString("sketchTag");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        final String sketchTag = tagValue;
        boolean gotValue = false;
        try {
            String name = fieldConfig.getString("name_" + getString(R.string.locale_code));
            if (fieldConfig.getBoolean("isMandatory")) {
                tvTitle.setText("*" + name, BufferType.SPANNABLE);
                Spannable spannable = (Spannable) tvTitle.getText();
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.draftred));
                // Colors only the leading "*". Text inserted before it would take the color, text
                // after it would not.
                spannable.setSpan(fcs, 0,1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                gotValue = false;
            } else {
                tvTitle.setText(name);
                gotValue = true;
            }
            rlOnclk.setTag(fieldConfig);
            rlOnclk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    JSONObject test = (JSONObject) rlOnclk.getTag();

                    String tag = null;

                    try {
                        tag = test.getString("sketchTag");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // modelType rows are edited in the inline text field, so a tap opens no
                    // dialog.
                    if (tag.equals("modelType")) {
                        return;
                    }

                    // JSONObject.toString() escapes "/" as "\/", so the escape is undone before
                    // the config text is handed to showDialog.
                    AdNewPostActivity.this
                            .showDialog(test.toString().replace("\\/",
                                    "/"));
                }

            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        final TextView tvvalue = (TextView) needLayout2.findViewById(R.id.tvncsbttl);

        try {
            // The "<tag>_name" display text wins over the raw value. A JSON null counts as no
            // value.
            if (adData2.has(sketchTag)
                    && JSONObject.NULL != adData2.get(sketchTag)) {
                tvvalue.setVisibility(View.VISIBLE);
                gotValue = true;
                try {
                    tvvalue.setText(adData2.has(sketchTag + "_name") ? adData2
                            .getString(sketchTag + "_name") : adData2
                            .getString(sketchTag));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        final EditText tvEdtText = (EditText) needLayout2
                .findViewWithTag("edtntesval");
        final TextView tvnctText = (TextView) needLayout2
                .findViewById(R.id.tvntesub);
        final TextView switchBasedLabel = (TextView) needLayout2
                .findViewById(R.id.swtchlbl);
        final Switch editBasedSwitch = (Switch) needLayout2
                .findViewById(R.id.swtedtbased);
        if (sketchTag.equalsIgnoreCase("modelType")) {
            editBasedSwitch.setVisibility(View.GONE);
            switchBasedLabel.setVisibility(View.GONE);
            editBasedSwitch.setOnCheckedChangeListener(null);
            // The type title stays greyed until a "model" entry exists.
            if (!this.adData2.has("model")) {
                tvTitle.setTextColor(getResources().getColor(R.color.inactive));
            } else {
                tvTitle.setTextColor(getResources().getColor(R.color.textcolor));
            }

            try {
                if (adData2.has("modelTypeName")
                        && JSONObject.NULL != adData2.get("modelTypeName")) {
                    try {
                        tvEdtText.setText(adData2.getString("modelTypeName"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gotValue = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Focus highlights the field's direct parent. Losing focus highlights the view three
            // levels up, which depends on the nesting in normalcellorvaluecell.
            tvEdtText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        editBasedSwitch.setChecked(false);
                        AdNewPostActivity.this.setBackgroundColorForLinearLayout((View) v
                                .getParent());
                    } else {
                        AdNewPostActivity.this.setBackgroundColorForLinearLayout((View) v
                                .getParent().getParent().getParent());
                    }
                }
            });
        } else {
            tvEdtText.setVisibility(View.GONE);
            boolean tooNewForInspections = adData2.optBoolean(
                    "tooNewForInspections", false);
            if (tooNewForInspections) {
                gotValue = true;
                // The switch is set here, before its listener is attached further down, so
                // restoring the saved state does not clear adData2 or reopen the picker.
                editBasedSwitch.setChecked(true);
                tvEdtText.setText("");
            } else {
                editBasedSwitch.setChecked(false);
            }

            editBasedSwitch
                    .setOnCheckedChangeListener(new com.rey.material.widget.Switch.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(Switch viewVal,
                                                     boolean check) {
                            if (check) {
                                AdNewPostActivity.this
                                        .setBackgroundColorForLinearLayout(needLayout2);
                                tvvalue.setText("");

                                try {
                                    // Checking the switch stores "" for the field and blanks the
                                    // shown value.
                                    adData2.put(sketchTag, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // The edit text is hidden in this branch, so this length check
                                // sees only text set in code, normally "".
                                if (tvEdtText.getText().toString().trim().length() < 4) {
                                    tvvalue.callOnClick();
                                }
                            }
                        }
                    });
            String text = null;
            try {
                text = fieldConfig.getString("switchLabel");
            } catch (Exception e) {
                e.printStackTrace();
            }
            switchBasedLabel.setText(text);
            switchBasedLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // the label sits next to its switch in the same row
                    Switch labelSwitch = (Switch) ((View) v.getParent()).findViewById(R.id.swtedtbased);
                    if (labelSwitch != null) {
                        if (labelSwitch.isChecked()) {
                            labelSwitch.setChecked(false);
                        } else {
                            labelSwitch.setChecked(true);
                        }
                    }

                }
            });

        }
        needLayout2.setTag(fieldConfig);
        boolean result = bindFieldValue(gotValue, sketchTag, tvvalue);

        // Highlight keys here are the plain sketchTag.
        if (this.fieldValues.containsKey(sketchTag)) {
            needLayout2.setBackgroundColor(getResources().getColor(
                    R.color.mdtryhighlight));
        }
        baseContainerLinearLayout.addView(needLayout2);
        return result;
    }

    /**
     * Adds a From/To range row that opens a dialog on tap. The result is true only when both ends
     * are filled.
     */
    public final boolean addRangeCell(JSONObject fieldConfig,
                                 LinearLayout baseContainerLinearLayout) {
        boolean gotValue = false;
        final RelativeLayout container = (RelativeLayout) this.inflater.inflate(
                R.layout.normalcell, null);
        TextView cellTitleTextView = (TextView) container
                .findViewById(R.id.tvncttl);
        TextView cellValueTextView = (TextView) container
                .findViewById(R.id.tvncsbttl);
        String tag = null;
        try {
            tag = fieldConfig.getString("sketchTag");
            String name = fieldConfig.getString("name_" + getString(R.string.locale_code));
            if (fieldConfig.getBoolean("isMandatory")) {
                cellTitleTextView.setText("*" + name, BufferType.SPANNABLE);
                Spannable spannable = (Spannable) cellTitleTextView.getText();
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.draftred));
                spannable.setSpan(fcs, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                cellTitleTextView.setText(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String fromValue = "";
            String toValue = "";
            if (adData2.has(tag + "From") && JSONObject.NULL != adData2.get(tag + "From")) {
                fromValue = adData2.optString(tag + "From", "");
            }

            if (adData2.has(tag + "To") && JSONObject.NULL != adData2.get(tag + "To")) {
                toValue = adData2.optString(tag + "To", "");
            }

            if (toValue.trim().isEmpty() && fromValue.trim().isEmpty())
                cellValueTextView.setText("");
            else
                cellValueTextView.setText(fromValue.trim() + " - " + toValue.trim());
            // A range counts as filled only when both ends are non-blank. "2000" with an empty To
            // shows "2000 - " but still yields false.
            gotValue = toValue.trim().isEmpty() || fromValue.trim().isEmpty() ? false : true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // Writes the rendered range under "<tag>_name", the same key addValueCell prefers for
            // its display text. Example: From "2000" and To "2010" give "2000 - 2010"; with both
            // blank the stored text is "".
            adData2.put(tag + "_name", cellValueTextView.getText()
                    .toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any "yearModel" key highlights every range row, whatever its tag.
        if (fieldValues != null &&
                ((fieldValues.containsKey(tag + "From") && fieldValues.containsKey(tag + "To"))
                        || fieldValues.containsKey("yearModel"))) {

            container.setBackgroundColor(getResources().getColor(
                    R.color.mdtryhighlight));

            android.widget.TextView errmsgtxt = (android.widget.TextView) container.findViewById(R.id.txterrmsg);
            // Concatenation turns a missing entry into the text "null", which is why that literal
            // is filtered out below.
            String msg = "" + fieldValues.get(tag);

            if (errmsgtxt != null && msg != null && msg.trim().length() > 0
                    && !msg.equalsIgnoreCase("null"))
            {
                errmsgtxt.setVisibility(View.GONE);
                errmsgtxt.setText("" + fieldValues.get(tag));
            }

        }

        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag is read at click time, so the setTag call after this listener is already
                // in place.
                JSONObject test = (JSONObject) container.getTag();
                showDialog(test.toString().replace("\\/", "/"));

            }

        });
        container.setTag(fieldConfig);
        baseContainerLinearLayout.addView(container);
        return gotValue;
    }

    /**
     * Adds the register-number row with its "show number" and "no number available" switches. The
     * "show" toggle is visible only for category "D".
     */
    public final boolean addRegistrationNumberCell(final JSONObject fieldConfig,
                                              LinearLayout baseContainerLinearLayout) {
        boolean isMandatory = false;
        LayoutInflater inflater = this.inflater;
        final LinearLayout container = (LinearLayout) inflater.inflate(
                R.layout.layout_registration_number, null);
        final EditText regnum = (EditText) container.findViewById(R.id.edt_vRegno);

        if (this.adCategory.equalsIgnoreCase("D")) {
            container.findViewById(R.id.llshowRegNum).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.llshowRegNum).setVisibility(View.GONE);
        }
        final Switch showRegNum = (Switch) container.findViewById(R.id.swt_showRegisterNumber);
        final Switch noRegNumAvlble = (Switch) container.findViewById(R.id.swt_NoRegisternmAvlble);
        TextView showRegTv = (TextView) container.findViewById(R.id.tv_showRegisterNumber);
        TextView noRegTV = (TextView) container.findViewById(R.id.tv_NoRegisternmAvlble);
        final TextView tvtitle = (TextView) container.findViewById(R.id.tvtitle);
        String tag = null;
        try {
            tag = fieldConfig.getString("sketchTag");
            showRegTv.setText(fieldConfig.getString("name1_" + getString(R.string.locale_code)));
            noRegTV.setText(fieldConfig.getString("name2_" + getString(R.string.locale_code)));
            regnum.setHint(fieldConfig.getString("placeholder_" + getString(R.string.locale_code)));
            String name = fieldConfig.getString("name_" + getString(R.string.locale_code));

            // getBoolean throws when "showRegisterNumber" is absent or not a boolean. In edit mode
            // that skips the rest of this block, leaving the title and number unset.
            if (this.editMode && adData2.getBoolean("showRegisterNumber")) {
                noRegNumAvlble.setCheckedImmediately(false);
                showRegNum.setCheckedImmediately(true);
                if (regnum.getText().toString().trim().length() >= 1) {
                }
            } else {
                // A non-empty stored number keeps "no number" off. Otherwise showRegisterNumber is
                // forced to false and "no number" is turned on.
                if (adData2.has("registerNumber")
                        && (adData2.get("registerNumber") != JSONObject.NULL)
                        && (adData2.optString("registerNumber", "").length() > 0)) {
                    noRegNumAvlble.setCheckedImmediately(false);
                    isMandatory = false;
                } else {
                    adData2.put("showRegisterNumber", false);
                    noRegNumAvlble.setCheckedImmediately(true);
                    showRegNum.setCheckedImmediately(false);
                }
                if (adData2.optBoolean("showRegisterNumber", false)) {
                    showRegNum.setCheckedImmediately(true);
                }
            }

            boolean gotValue;
            // The star is dropped when "no register number" is on, or for the bikeType 5 /
            // bodyType 46 pair. isMandatory ends up true in both branches, so only the override
            // below or an exception makes the result false.
            if(!noRegNumAvlble.isChecked() && !((adData2.optInt("bikeType",0) == 5
                    && adData2.optInt("bodyType",0) == 46))){
                tvtitle.setText("*" + name, BufferType.SPANNABLE);
                Spannable spannable = (Spannable) tvtitle.getText();
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.draftred));
                isMandatory = true;
                spannable.setSpan(fcs, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                gotValue = false;
            }else{
                isMandatory = true;
                tvtitle.setText(name);
                gotValue = true;
            }

            if (adData2.has(tag)
                    && JSONObject.NULL != adData2.get(tag)) {
                regnum.setText(adData2.getString(tag));
                gotValue = true;
            }
            // a shown register number that is still null decides by the entered value
            if (adData2.optBoolean("showRegisterNumber", false) && adData2.has("registerNumber")
                    && JSONObject.NULL == adData2.get("registerNumber")) {
                // Here the result follows gotValue instead of the fixed true set above.
                isMandatory = gotValue;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        showRegTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRegNum.setChecked(true);

            }

        });

        noRegTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                noRegNumAvlble.setChecked(true);
            }

        });

        // One listener serves both switches and tells them apart by view id. The field is
        // overwritten on every call, so it holds the listener of the most recently built
        // registration cell.
        registerNumberListener = new Switch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(Switch vwch, boolean checkedVal) {
                String name = fieldConfig.optString("name_" + getString(R.string.locale_code));
                String tag = fieldConfig.optString("sketchTag");
                if (vwch.getId() == R.id.swt_showRegisterNumber) {
                    if (checkedVal) {
                        noRegNumAvlble.setCheckedImmediately(false);
                        tvtitle.setText("*" + name, BufferType.SPANNABLE);
                        Spannable spannable = (Spannable) tvtitle.getText();
                        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.draftred));
                        spannable.setSpan(fcs, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        try {
                            adData2.put("showRegisterNumber", true);
                            // A number shorter than 4 trimmed characters is discarded, both in the
                            // field and under the tag in adData2.
                            if (regnum.getText().toString().trim().length() < 4) {
                                regnum.setText("");
                                adData2.put(tag, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Turning the show switch off clears the stored value but leaves the typed
                        // text in the field.
                        try {
                            adData2.put("showRegisterNumber", false);
                            adData2.put(tag, "");
                            tvtitle.setText(name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    // Turning on "no register number" turns the show switch off, stores
                    // isRegistered 1, and clears the number everywhere.
                    if (checkedVal) {
                        showRegNum.setCheckedImmediately(false);
                        try {
                            adData2.put("isRegistered", 1);
                            adData2.put("showRegisterNumber", false);
                            adData2.put(tag, "");
                            tvtitle.setText(name);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                        regnum.setText("");

                    } else {
                        try {
                            adData2.put("showRegisterNumber", true);
                            adData2.put(tag, "");
                            tvtitle.setText("*" + name,
                                    BufferType.SPANNABLE);
                            Spannable spannable = (Spannable) tvtitle
                                    .getText();
                            ForegroundColorSpan fcs = new ForegroundColorSpan(
                                    getResources().getColor(
                                            R.color.draftred));
                            spannable.setSpan(fcs, 0, 1,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }
                }
            }
        };
        // Listeners are attached only after the initial checked states were applied, so setup
        // writes nothing back through them.
        showRegNum.setOnCheckedChangeListener(registerNumberListener);

        noRegNumAvlble.setOnCheckedChangeListener(registerNumberListener);

        container.setTag(fieldConfig);
        baseContainerLinearLayout.addView(container);

        // Typing a number implies it is available and shown.
        regnum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    noRegNumAvlble.setCheckedImmediately(false);
                    try {
                        adData2.put("showRegisterNumber", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AdNewPostActivity.this
                            .setBackgroundColorForLinearLayout(container);
                }
            }
        });

        if (this.fieldValues.containsKey(tag)) {
            container.setBackgroundColor(getResources().getColor(
                    R.color.mdtryhighlight));
        }
        return isMandatory;
    }

    /**
     * Adds the kilometer/hours row with a "no reading" switch. The result is true when a value is
     * stored or the switch is on.
     */
    public final boolean addKilometerCell(JSONObject fieldConfig,
                                     LinearLayout baseContainerLinearLayout) {
        boolean isMandatory = false;
        final LinearLayout container = (LinearLayout) this.inflater.inflate(
                R.layout.layout_kilometer, null);
        final EditText kmEdt = (EditText) container
                .findViewById(R.id.edtkilomiter);
        final RadioButton kmrb = (RadioButton) container.findViewById(R.id.rb_km);

        final RadioButton hrsrb = (RadioButton) container.findViewById(R.id.rb_h);
        final Switch mileageSwitch = (Switch) container
                .findViewById(R.id.swtedtbased);
        TextView unit = (TextView) container
                .findViewById(R.id.tvtitle);
        TextView kmorHrs = (TextView) container
                .findViewById(R.id.swtchlbl);
        try {
            // Called only so a missing "sketchTag" throws and aborts setup with a false result.
            fieldConfig.getString("sketchTag");
            kmrb.setText(fieldConfig.getString("name1_" + getString(R.string.locale_code)));
            hrsrb.setText(fieldConfig.getString("name2_" + getString(R.string.locale_code)));
            kmorHrs.setText(fieldConfig.getString("name3_" + getString(R.string.locale_code)));
            String name = fieldConfig.getString("name_" + getString(R.string.locale_code));
            if (fieldConfig.getBoolean("isMandatory")) {
                unit.setText("*" + name, BufferType.SPANNABLE);
                Spannable spannable = (Spannable) unit.getText();
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.draftred));
                spannable.setSpan(fcs, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            kmEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            kmEdt.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            InputFilterMinMax minMax = new InputFilterMinMax(fieldConfig.getString("minVal"), fieldConfig.getString("maxVal"), fieldConfig.getInt("allowDecimalVal"));
            kmEdt.setFilters(new InputFilter[]{minMax});
            String tag;
            // Picks the unit. Non-sketch ads with both values 0 or missing use kilometers. Sketch
            // ads use hours whenever "hours" is present and >= 0, even 0. Non-sketch ads use hours
            // only when it is > 0. Everything else falls back to kilometers. adId must be
            // non-null.
            if (!adId.startsWith("sketch-") && (adData2.optInt("kilometers", 0) == 0 && adData2.optInt("hours", 0) == 0)) {
                kmrb.setCheckedImmediately(true);
                tag = "kilometers";
            } else if (adId.startsWith("sketch-") && (adData2.has("hours") && adData2.getInt("hours") >= 0)) {
                hrsrb.setCheckedImmediately(true);
                tag = "hours";
            } else if (!adId.startsWith("sketch-") && (adData2.has("hours") && adData2.getInt("hours") > 0)) {
                hrsrb.setCheckedImmediately(true);
                tag = "hours";
            } else {
                kmrb.setCheckedImmediately(true);
                tag = "kilometers";
            }

            if (adData2.has(tag)
                    && JSONObject.NULL != adData2.get(tag)) {
                // A stored 0 (or less) means "no reading": the field is emptied and the mileage
                // switch turned on. Example: hours 0 on a sketch ad selects hours and checks the
                // switch.
                if (adData2.getInt(tag) > 0) {
                    kmEdt.setText(adData2.getString(tag));
                    mileageSwitch.setCheckedImmediately(false);
                    isMandatory = true;
                } else {
                    kmEdt.setText("");
                    mileageSwitch.setCheckedImmediately(true);
                    isMandatory = false;
                }
            } else {
                kmEdt.setText("");
                mileageSwitch.setCheckedImmediately(false);
                isMandatory = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isMandatory = false;
        }

        // The same listener is on both radio buttons, so it runs for the one turning off and for
        // the one turning on. Both runs look only at kmrb, so the outcome is the same. Any toggle
        // drops the min/max filter installed above. Only the hours unit accepts a decimal point.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (kmrb.isChecked()) {
                        adData2.put("hours", 0);
                        kmEdt.setFilters(new InputFilter[]{});
                        kmEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
                        kmEdt.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                    } else {
                        try {
                            adData2.put("kilometers", 0);
                            kmEdt.setFilters(new InputFilter[]{});
                            kmEdt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            kmEdt.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        kmrb.setOnCheckedChangeListener(listener);
        hrsrb.setOnCheckedChangeListener(listener);
        // Focusing the field turns the switch off and resets the stored value for the current unit
        // to 0.
        kmEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mileageSwitch.setCheckedImmediately(false);
                    try {
                        String tag = "kilometers";
                        if (hrsrb.isChecked()) {
                            tag = "hours";
                        }
                        adData2.put(tag, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mileageSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(Switch vwch, boolean checkedVal) {
                // Switching on empties the field and stores 0 for the current unit. Switching off
                // stores nothing.
                if (checkedVal) {
                    try {
                        kmEdt.setText("");
                        String tag = "kilometers";
                        if (hrsrb.isChecked()) {
                            tag = "hours";
                        }
                        adData2.put(tag, 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        kmorHrs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mileageSwitch.isChecked())
                    mileageSwitch.setChecked(false);
                else
                    mileageSwitch.setChecked(true);

            }
        });

        container.setTag(fieldConfig);
        baseContainerLinearLayout.addView(container);
        // An empty-but-switched-on reading also counts. A stored 0 leaves isMandatory false above,
        // but the checked switch makes the result true.
        if (!isMandatory && (mileageSwitch.isChecked() || (""+kmEdt.getText()).trim().length() > 0) ) {
            isMandatory = true;
        }

        // The row is highlighted for either unit's key, whichever unit is shown.
        if (this.fieldValues.containsKey("hours")
                || this.fieldValues.containsKey("kilometers")) {
            container.setBackgroundColor(getResources().getColor(
                    R.color.mdtryhighlight));
        }
        return isMandatory;
    }

    // addRadioGroupCell
    public final boolean addRadioGroupCell(JSONObject fieldConfig,
                                      LinearLayout baseContainerLinearLayout) {
        // Adds one radio button per address of the user, keyed by user id. The result is true when
        // the ad already holds a value for the tag.
        boolean isValid = false;
        LayoutInflater inflater = this.inflater;
        LinearLayout container = (LinearLayout) inflater.inflate(
                R.layout.textradiogroup, null);
        LinearLayout radioLinearLayout = (LinearLayout) container
                .findViewById(R.id.llradiogrpsec);

        TextView ttl = (TextView) container.findViewById(R.id.tvntettl);

        String tag = null;
        try {
            tag = fieldConfig.getString("sketchTag");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Purchase ads in category "D" use a different title.
        if (adType.equalsIgnoreCase(Utility.sellTypePurchase)
                && "D".equalsIgnoreCase(adCategory)) {
            ttl.setText(getResources().getString(R.string.rbgttlboatpos));
        }
        try {
            container.setTag(fieldConfig);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        JSONObject userAddresses = new JSONObject();
        try {
            // username is parsed as a JSON object mapping user keys to objects that carry an
            // "address". An empty string leaves the object empty.
            if (this.user.username.length() > 0) {
                userAddresses = new JSONObject(this.user.username);
            }
        } catch (Exception localException1) {
            localException1.printStackTrace();
        }

        RadioButton ownerBtn;

        // names() returns null for an empty object, so this falls back to an empty array and no
        // buttons are built.
        final JSONArray keys = userAddresses.names() != null ? userAddresses.names() : new JSONArray();
        final RadioButton[] radioButtonList = new RadioButton[keys.length()];

        // The buttons sit in a plain LinearLayout, not a RadioGroup, so exclusivity is done here
        // by unchecking every button whose tag (the user key) differs.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Concatenating with "" turns a missing tag into "null" instead of throwing.
                    String tagVal = ((RadioButton) buttonView).getTag() + "";
                    for (RadioButton other : radioButtonList) {
                        if (other != null && !other.getTag().toString().equalsIgnoreCase(tagVal)) {
                            other.setChecked(false);
                        }
                    }
                }
            }
        };
        try {
            for (int i = 0; i < keys.length(); i++) {
                String keyValue = keys.getString(i);
                JSONObject oneUser = userAddresses
                        .getJSONObject(keyValue);
                String address = oneUser.getString("address");

                ownerBtn = new RadioButton(this);
                radioButtonList[i] = ownerBtn;
                ownerBtn.setGravity(Gravity.CENTER_VERTICAL);
                ownerBtn.setText(address);
                ownerBtn.setTag(keyValue);
                // An existing "userId" decides the selection. Without one, the current user's key
                // is selected and stored under the tag as an int. A key that is not a number makes
                // parseInt throw, which ends the loop, and no further buttons are added.
                if(adData2.has("userId") && adData2.getString("userId").equalsIgnoreCase(keyValue)){
                    ownerBtn.setCheckedImmediately(true);
                }else if(!adData2.has("userId") && keyValue.equalsIgnoreCase(Utility.getUserId())){
                    ownerBtn.setCheckedImmediately(true);
                    adData2.put(tag, Integer.parseInt(keyValue));
                }else{
                    ownerBtn.setCheckedImmediately(false);
                }
                ownerBtn.setOnCheckedChangeListener(listener);
                radioLinearLayout.addView(ownerBtn);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stored tag value re-selects the matching button by key. The result is true whenever
        // the tag exists, even if no button matches.
        if (adData2.has(tag)) {
            String val = "";
            try {
                val = adData2.get(tag) + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < radioButtonList.length; i++) {
                if ((radioButtonList[i].getTag() + "").equalsIgnoreCase(val)) {
                    radioButtonList[i].setCheckedImmediately(true);
                    break;
                }
            }
            isValid = true;
        }

        baseContainerLinearLayout.addView(container);

        return isValid;
    }

}
