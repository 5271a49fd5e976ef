package com.branotro.main;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import com.branotro.models.FullUser;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;
import java.util.HashMap;
import org.json.JSONObject;
import obdanex.listener.OnPicturePickListener;

/**
 * Builds the ad form rows. Each add* method inflates one row, tags it with its field definition
 * JSON and appends it to the given frame. Edited values go into adData2, keyed by the definition's
 * "sketchTag".
 */
public class AdNewPostActivity extends BaseCompatActivity implements View.OnClickListener, OnPicturePickListener, View.OnTouchListener {

    public Button continueButton, backButton;

    public LinearLayout loadingLayout;

    public String adId;
    /**
     * Starts empty rather than null so the equalsIgnoreCase checks on it work before a type is
     * set.
     */
    public String adType = "";
    public String adCategory;
    /**
     * Only extraData starts non-null. Set adData2 before any add* call, and adData before a
     * switched input field loses focus, since both are dereferenced without checks.
     */
    public JSONObject adData2, adData, extraData = new JSONObject();

    public LayoutInflater inflater;
    public boolean hasPhotos;
    public FullUser user;
    /**
     * A key present here makes its row highlighted. addSwitchedInputField removes keys once a
     * valid value is loaded, and that removal runs before its own highlight check.
     */
    public HashMap fieldValues;

    /**
     * Returns false only for a mandatory field with no stored value. Optional fields and fields
     * loaded from adData2 return true. A missing key in the definition throws inside the try,
     * skips every later step of that block (including the focus listener) and leaves added as it
     * was.
     */
    public final boolean addTextField(JSONObject jsonObject, LinearLayout frame) {

        LinearLayout linearLayoutTxtField = (LinearLayout) inflater.inflate(R.layout.normalscrolledtfield, frame, false);

        TextView countTv = (TextView) linearLayoutTxtField.findViewById(R.id.tvUspinfoTextCount);
        TextView textView = (TextView) linearLayoutTxtField.findViewById(R.id.tvntettl);
        android.widget.EditText editText = (android.widget.EditText) linearLayoutTxtField.findViewWithTag("etntevale");
        boolean added = false;

        String sketchTag = "";
        try {

            sketchTag = jsonObject.getString("sketchTag");

            if (jsonObject.getBoolean("isMandatory")) {
                // The span over index 0..1 colours only the leading "*".
                textView.setText("*" + jsonObject.getString("name_" + getString(R.string.locale_code)), TextView.BufferType.SPANNABLE);
                Spannable s = (Spannable) textView.getText();
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                textView.setText(jsonObject.getString("name_" + getString(R.string.locale_code)));
                added = true;
            }

            // Keys holding JSON null are skipped, so the field stays empty and a mandatory one
            // still returns false.
            if (adData2.has(sketchTag) && adData2.get(sketchTag)!= JSONObject.NULL) {

                editText.setText(adData2.getString(sketchTag));
                if (sketchTag.equalsIgnoreCase("uspInfo") && adData2.getString(sketchTag).length() > 0) {
                    // The TextWatcher is attached further down, so this setText does not reach it
                    // and the counter is filled by hand. This count uses the untrimmed stored
                    // length. Typing later switches it to the trimmed length.
                    countTv.setText("" + adData2.getString(sketchTag).length() + "/" + 150);
                }

                if (!added) {
                    added = true;
                }
            }

            if (sketchTag.equalsIgnoreCase("description")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setLines(5);
                editText.setMaxLines(7);
                // On ACTION_UP the parent may intercept touches again. Returning false leaves
                // normal EditText handling (cursor, scrolling) in place.
                editText.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        return false;
                    }
                });

            } else if (sketchTag.equalsIgnoreCase("uspInfo")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setLines(3);
                editText.setMaxLines(4);
                InputFilter[] filters = new InputFilter[1];
                // setFilters replaces the whole filter array. 150 must stay in step with the
                // "/150" shown by the counter.
                filters[0] = new InputFilter.LengthFilter(150);
                editText.setFilters(filters);

                countTv.setVisibility(View.VISIBLE);
            }

            if (jsonObject.has("placeholder_fi")) {
                editText.setHint(jsonObject.getString("placeholder_fi"));

                // This runs after the uspInfo filter, but the tags differ, so the two never
                // replace each other.
                if (sketchTag.equalsIgnoreCase("nettPriceNote")) {
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(200);
                    editText.setFilters(filters);
                }

                if (sketchTag.equalsIgnoreCase("description")) {
                    // Both keys are read only when the ad type matches. A definition without them
                    // throws and skips the focus listener.
                    if (adType.equalsIgnoreCase(Utility.sellTypePurchase)) {
                        editText.setHint(jsonObject.getString("placeholder_fi_p"));

                    } else if (adType.equalsIgnoreCase(Utility.sellTypeForRent)) {
                        editText.setHint(jsonObject.getString("placeholder_fi_r"));
                    }
                }
            }

            android.widget.EditText finalEditText = editText;
            String finalSketchTag = sketchTag;
            LinearLayout linearLayout = linearLayoutTxtField;
            // "N/A" is filler text: the showExactLocation switch writes it into the street address
            // row. Gaining focus clears it and un-highlights the row, except on price, where it is
            // kept. Losing focus turns whitespace-only text into empty text.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String s = "" + finalEditText.getText();
                    if (hasFocus) {
                        if (s.trim().compareToIgnoreCase("N/A") == 0) {
                            if (finalSketchTag.equalsIgnoreCase("price")) {
                                return;
                            }
                            finalEditText.setText("");
                            linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    } else {
                        if (s.trim().length() == 0) {
                            finalEditText.setText("");
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Kept in a separate try so the counter watcher still attaches when the block above threw
        // after reading sketchTag. If sketchTag was never read it stays "" and nothing is
        // attached.
        try {
            if (sketchTag.equalsIgnoreCase("uspInfo")) {
                TextView finalCountTv = countTv;
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        return;
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        return;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Counts trimmed text, e.g. "  hi " shows 2/150. Whitespace-only text
                        // clears the counter instead of showing 0/150.
                        String str = ("" + s).trim();
                        if (str.length() == 0) {
                            finalCountTv.setText(null);
                        } else {
                            int totalChar = str.length();
                            String finalStr = "" + totalChar + "/" + 150;
                            finalCountTv.setText(finalStr);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The tag carries the field definition. Other rows' listeners find rows again by reading
        // the sketchTag from it.
        linearLayoutTxtField.setTag(jsonObject);
        if (fieldValues.containsKey(sketchTag)) {
            linearLayoutTxtField.setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
        }
        frame.addView(linearLayoutTxtField);
        return added;
    }

    /**
     * Adds one on/off row. When adData2 has no value yet, the default is written into adData2, so
     * every shown switch has a stored value.
     */
    public final void addSwitchCell(JSONObject jsonObject, LinearLayout frame) {
        // Inflated without a parent, so the layout_ attributes of the row's root are not applied.
        LinearLayout linearLayoutSwitchCell = (LinearLayout) inflater.inflate(R.layout.switchcell, null);

        TextView textView = (TextView) linearLayoutSwitchCell.findViewById(R.id.tvscnm);
        Switch switchButton = (Switch) linearLayoutSwitchCell.findViewById(R.id.swtscopt);

        try {
            textView.setText(jsonObject.getString("name_" + getString(R.string.locale_code)));
            String sketchTag = jsonObject.getString("sketchTag");

            if (adData2.has(sketchTag)) {
                // the stored value means "hide price history", the switch shows the opposite
                if ("showPriceHistory".equalsIgnoreCase(sketchTag)) {
                    switchButton.setChecked(!adData2.optBoolean(sketchTag));
                } else {
                    switchButton.setChecked(adData2.optBoolean(sketchTag));
                }
            } else {
                // Only these two tags default to on. Every other missing switch is stored as
                // false.
                if (sketchTag.equalsIgnoreCase("isEngine") || sketchTag.equalsIgnoreCase("showPostingDate")) {
                    switchButton.setChecked(true);
                    adData2.put(sketchTag, true);
                } else {
                    switchButton.setChecked(false);
                    adData2.put(sketchTag, false);
                }
            }
            // The stored value is the inverse of the switch: checked stores false.
            if (sketchTag.equalsIgnoreCase("showExactLocation")) {
                switchButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        try {
                            if (checked) {
                                adData2.put(sketchTag, false);
                            } else {
                                adData2.put(sketchTag, true);
                            }

                            // Finds the first row tagged streetAddress. Checking dims and disables
                            // it, fills "N/A" and highlights it. Unchecking re-enables it, and
                            // restores the stored address and a white background only when that
                            // address is non-blank. A child that is not a LinearLayout ends the
                            // search through the outer catch. Untagged rows throw inside the inner
                            // try and are skipped.
                            int size = frame.getChildCount();
                            LinearLayout parent;
                            for (int i = 0; i < size; i++) {
                                parent = (LinearLayout) frame.getChildAt(i);
                                try {
                                    JSONObject jsonObject = (JSONObject) parent.getTag();
                                    String sketchTag = jsonObject.getString("sketchTag");
                                    if (sketchTag.equalsIgnoreCase("streetAddress")) {

                                        LinearLayout linearLayout = frame;
                                        if (checked) {
                                            parent.setAlpha(0.25f);
                                            parent.setEnabled(false);
                                            EditText editText = (EditText) parent.findViewWithTag("etntevale");
                                            editText.setText("N/A");
                                            int s1 = linearLayout.getChildCount();
                                            LinearLayout p1;
                                            for (int j = 0; j < s1; j++) {
                                                p1 = (LinearLayout) linearLayout.getChildAt(j);
                                                try {
                                                    JSONObject js1 = (JSONObject) p1.getTag();
                                                    String st1 = js1.getString("sketchTag");

                                                    if (st1.equalsIgnoreCase("streetAddress")) {
                                                        p1.setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
                                                        break;
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        } else {
                                            parent.setAlpha(1f);
                                            parent.setEnabled(true);

                                            if (adData2.has("streetAddress")) {
                                                String address = adData2.getString("streetAddress");
                                                if (address.trim().length() > 0) {
                                                    EditText editText = (EditText) parent.findViewWithTag("etntevale");
                                                    editText.setText(address);
                                                    linearLayout = frame;
                                                    int s2 = linearLayout.getChildCount();
                                                    LinearLayout p2;
                                                    for (int j = 0; j < s2; j++) {
                                                        p2 = (LinearLayout) linearLayout.getChildAt(j);
                                                        try {
                                                            JSONObject js2 = (JSONObject) p2.getTag();
                                                            String st2 = js2.getString("sketchTag");

                                                            if (st2.equalsIgnoreCase("streetAddress")) {
                                                                p2.setBackgroundColor(getResources().getColor(R.color.white));
                                                                break;
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Only the first streetAddress row is updated.
                                        break;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else if (sketchTag.equalsIgnoreCase("undrivenVehicle")) {
                switchButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        try {
                            if (checked) {
                                adData2.put(sketchTag, true);
                            } else {
                                adData2.put(sketchTag, false);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else if (sketchTag.equalsIgnoreCase("taxFree")) {
                switchButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        try {
                            if (checked) {
                                adData2.put(sketchTag, true);
                            } else {
                                adData2.put(sketchTag, false);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else if (sketchTag.equalsIgnoreCase("roadWorthy")) {
                switchButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        try {
                            if (checked) {
                                adData2.put(sketchTag, true);
                            } else {
                                adData2.put(sketchTag, false);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else if (sketchTag.equalsIgnoreCase("showPriceHistory") && !hasPhotos) {
                adData2.put(sketchTag, false);
                switchButton.setOnCheckedChangeListener(null);
                switchButton.setEnabled(false);
                switchButton.setChecked(true);
                switchButton.setClickable(false);
                switchButton.setFocusable(false);
                switchButton.setSwipable(false);
                switchButton.setAlpha(0.5f);
                textView.setTextColor(getResources().getColor(R.color.inactive));
            } else {
                switchButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        try {
                            if (checked) {
                                adData2.put(sketchTag, true);
                            } else {
                                adData2.put(sketchTag, false);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            if(sketchTag.equalsIgnoreCase("taxFree")) {
                // Runs after the taxFree listener was attached, so it clears that listener first
                // and then locks the switch on, storing true. It locks when extraData holds "TF"
                // or adData2 flags taxFreeDisable.
                if ( extraData.has("TF") || ( adData2.has("taxFreeDisable") && adData2.getBoolean("taxFreeDisable")) ) {
                    adData2.put(sketchTag, true);
                    switchButton.setOnCheckedChangeListener(null);
                    switchButton.setEnabled(false);
                    switchButton.setChecked(true);
                    switchButton.setClickable(false);
                    switchButton.setFocusable(false);
                    switchButton.setSwipable(false);
                    switchButton.setAlpha(0.5f);
                }
            }

            if (sketchTag.equalsIgnoreCase("roadWorthy")) {
                // Keeps whatever state was loaded and only locks the switch. Unlike taxFree,
                // nothing is written to adData2.
                if (adData2.has("roadWorthyDisable") && adData2.getBoolean("roadWorthyDisable")) {
                    switchButton.setOnCheckedChangeListener(null);
                    switchButton.setEnabled(false);
                    switchButton.setClickable(false);
                    switchButton.setFocusable(false);
                    switchButton.setSwipable(false);
                    switchButton.setAlpha(0.5f);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label acts like tapping the switch, so the same listener runs.
                switchButton.performClick();
            }
        });

        linearLayoutSwitchCell.setTag(jsonObject);
        frame.addView(linearLayoutSwitchCell);
    }

    /**
     * A stored value for the tag is shown as HTML in place of the localized name from the
     * definition.
     */
    public final void addTipCell(JSONObject jsonObject, LinearLayout frame) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.tipcell, null);

        TextView textView = (TextView) linearLayout.findViewById(R.id.tvtpnm);

        try {
            String sketchTag = jsonObject.getString("sketchTag");

            if (adData2.has(sketchTag))
                textView.setText(Html.fromHtml(adData2.getString(sketchTag)));
            else
                textView.setText(jsonObject.getString("name_" + getString(R.string.locale_code)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        linearLayout.setTag(jsonObject);
        frame.addView(linearLayout);
    }

    /**
     * Same return rule as addTextField: false only for a mandatory field with no stored value.
     */
    public final boolean addTextInputField(JSONObject jsonObject, LinearLayout frame) {

        LinearLayout linearLayoutTxtEdtField = (LinearLayout) inflater.inflate(R.layout.normaltxtedtfield, frame, false);

        TextView textView = (TextView) linearLayoutTxtEdtField.findViewById(R.id.tvntettl);
        EditText editText = (EditText) linearLayoutTxtEdtField.findViewWithTag("etntevale");
        TextView subtitle = (TextView) linearLayoutTxtEdtField.findViewById(R.id.tvntesub);

        boolean added = false;
        String sketchTag = "";
        try {
            sketchTag = jsonObject.getString("sketchTag");
            String txtEdtFieldMandatoryName = jsonObject.getString("name_" + getString(R.string.locale_code));

            // the register number is only required for road-worthy vehicles outside body type 18
            if (sketchTag.equalsIgnoreCase("registerNumber")) {
                // The computed flag is written into the caller's definition object, which also
                // becomes the row tag, so later readers of the tag see it. A missing roadWorthy
                // counts as road-worthy, and a missing bodyType counts as mandatory.
                if (!adData2.has("roadWorthy") || adData2.getBoolean("roadWorthy") == true) {
                    if (!adData2.has("bodyType") || adData2.getInt("bodyType") != 18) {
                        jsonObject.put("isMandatory", true);
                    } else {
                        jsonObject.put("isMandatory", false);
                    }
                } else {
                    jsonObject.put("isMandatory", false);
                }
            }

            if (jsonObject.has("unit")) {
                subtitle.setText(jsonObject.getString("unit") + "");
                subtitle.setVisibility(View.VISIBLE);
            }

            if (!jsonObject.getBoolean("isMandatory")) {
                textView.setText(txtEdtFieldMandatoryName);
                added = true;
            } else {
                textView.setText("*" + txtEdtFieldMandatoryName, TextView.BufferType.SPANNABLE);
                Spannable s = (Spannable) textView.getText();
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (adData2.has(sketchTag) && adData2.get(sketchTag) != JSONObject.NULL) {
                editText.setText(adData2.getString(sketchTag));
                if (!added) {
                    added = true;
                }
            } else if ("streetAddress".equalsIgnoreCase(sketchTag)) {
                linearLayoutTxtEdtField.setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
            }

            if (jsonObject.has("inputType") && jsonObject.getString("inputType").equalsIgnoreCase("Number")) {
                // With minVal present, maxVal and allowDecimalVal must be present too, or this
                // throws and skips the rest of the setup.
                if (jsonObject.has("minVal")) {
                    editText.setFilters(new InputFilter[]{
                            new InputFilterMinMax(jsonObject.getString("minVal"), jsonObject.getString("maxVal"),
                                    jsonObject.getInt("allowDecimalVal"))});
                }
            } else {
                if (sketchTag.equalsIgnoreCase("warrantyMonth") || sketchTag.equalsIgnoreCase("warrantyKm")) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            // Setting a key listener also changes the input type, so this comes after the
            // setInputType calls above.
            if (jsonObject.has("dataType") && jsonObject.getString("dataType").equalsIgnoreCase("integer")) {
                DigitsKeyListener dgl = DigitsKeyListener.getInstance("0123456789");
                editText.setKeyListener(dgl);
            } else if (jsonObject.has("dataType") && jsonObject.getString("dataType").equalsIgnoreCase("float")) {
                DigitsKeyListener dgl = DigitsKeyListener.getInstance("0123456789.");
                editText.setKeyListener(dgl);
            }

            if (jsonObject.has("placeholder_fi")) {
                editText.setHint(jsonObject.getString("placeholder_fi"));
                // setFilters replaces earlier filters. For nettPriceNote this 200-character limit
                // drops any min/max filter set above, and the vin and warrantyDate limits below do
                // the same for their tags.
                if (sketchTag.equalsIgnoreCase("nettPriceNote")) {
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(200);
                    editText.setFilters(filters);
                }
            }

            if (sketchTag.equalsIgnoreCase("vin")) {
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(30);
                editText.setFilters(filters);
            } else if (sketchTag.equalsIgnoreCase("warrantyDate")) {
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(10);
                editText.setFilters(filters);
            }

            EditText finalEditText = editText;
            String finalSketchTag = sketchTag;
            LinearLayout linearLayout = linearLayoutTxtEdtField;
            // Same filler handling as addTextField, but "N/A" is cleared for every tag, with no
            // price exception.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String s = "" + finalEditText.getText();

                    if (hasFocus) {
                        if (s.trim().compareToIgnoreCase("N/A") == 0) {
                            finalEditText.setText("");
                            linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    } else {
                        if (s.trim().length() == 0) {
                            finalEditText.setText("");
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        linearLayoutTxtEdtField.setTag(jsonObject);
        if (fieldValues.containsKey(sketchTag)) {
            linearLayoutTxtEdtField.setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
        }
        frame.addView(linearLayoutTxtEdtField);
        return added;
    }

    /**
     * Numeric field with a switch meaning "no value". Returns true when the field is optional or
     * holds text, or according to the switch.
     */
    public final boolean addSwitchedInputField(JSONObject jsonObject, LinearLayout frame) {
        LinearLayout linearLayoutTxtEdtField = (LinearLayout) inflater.inflate(R.layout.normaltxtedtswcfield, null);

        TextView txtEdtTextView = (TextView) linearLayoutTxtEdtField.findViewById(R.id.tvntettl);
        EditText editText = (EditText) linearLayoutTxtEdtField.findViewWithTag("edtntesval");
        TextView subtitle = (TextView) linearLayoutTxtEdtField.findViewById(R.id.tvntesub);

        TextView switchOptionTextView = (TextView) linearLayoutTxtEdtField.findViewById(R.id.swtchlbl);
        TextView dollarSign = (TextView) linearLayoutTxtEdtField.findViewById(R.id.tvtailbl);
        Switch switchButton = (Switch) linearLayoutTxtEdtField.findViewById(R.id.swtedtbased);

        // Cleared so the initial setCheckedImmediately calls below cannot fire a listener that
        // clears the text and stores 0. The real listener is attached only after the initial state
        // is set.
        switchButton.setOnCheckedChangeListener(null);

        android.widget.TextView errorMessageTextView = (android.widget.TextView) linearLayoutTxtEdtField.findViewById(R.id.txterrmsg);
        boolean added = false;

        try {
            String sketchTag = jsonObject.getString("sketchTag");
            String txtEdtFieldMandatoryName;

            if (sketchTag.equalsIgnoreCase("deliveryCost")) {
                // Dealer-category ads read the "_dlr" variant of the label key.
                if (adCategory.equalsIgnoreCase("D")) {
                    txtEdtFieldMandatoryName = jsonObject.getString("name_" + getString(R.string.locale_code) + "_dlr");
                } else {
                    txtEdtFieldMandatoryName = jsonObject.getString("name_" + getString(R.string.locale_code));
                }
            } else {
                txtEdtFieldMandatoryName = jsonObject.getString("name_" + getString(R.string.locale_code));
            }

            if (!jsonObject.getBoolean("isMandatory")) {
                txtEdtTextView.setText(txtEdtFieldMandatoryName);
                added = true;
            } else {
                txtEdtTextView.setText("*" + txtEdtFieldMandatoryName, TextView.BufferType.SPANNABLE);
                Spannable s = (Spannable) txtEdtTextView.getText();
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // A dealer-wide cost is copied from the profile into adData2 as an int. Empty or "0"
            // stores 0. A non-numeric profile value throws and skips the rest of this row's setup.
            if (sketchTag.equalsIgnoreCase("deliveryCost") && user.deliveryCostType.equalsIgnoreCase("dealerwide")) {
                if (user.deliveryCost != null && (user.deliveryCost.length() > 0) && !user.deliveryCost.equalsIgnoreCase("0")) {
                    editText.setText(user.deliveryCost);
                    adData2.put(sketchTag, Integer.parseInt(user.deliveryCost));
                } else {
                    editText.setText("");
                    adData2.put(sketchTag, 0);
                }
            }

            // Companion flag stored next to the value: price -> isPriced, deliveryCost ->
            // isdeliveryCost. Other tags have none.
            String switchButtonExtra = "";
            if (sketchTag.equalsIgnoreCase("price")) {
                switchButtonExtra = "isPriced";
            } else if (sketchTag.equalsIgnoreCase("deliveryCost")) {
                switchButtonExtra = "isdeliveryCost";
            }

            // Overrides the label set above with a fixed mandatory label and hides the switch and
            // its labels.
            if (adType.equalsIgnoreCase("purchase") && sketchTag.equalsIgnoreCase("price")) {
                switchButton.setVisibility(View.GONE);
                dollarSign.setVisibility(View.GONE);
                switchOptionTextView.setVisibility(View.GONE);
                txtEdtTextView.setText("*Suurin hinta", TextView.BufferType.SPANNABLE);

                Spannable s = (Spannable) txtEdtTextView.getText();
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // A stored value above 0 fills the field with the switch off. A value of 0 or less
            // turns the switch on. A missing or null value leaves both off. Price clears its
            // highlight only at 51 or more, or on a rental ad. For example, 50 on a sale ad stays
            // highlighted.
            if (adData2.has(sketchTag) && adData2.get(sketchTag) != JSONObject.NULL) {
                if (adData2.getInt(sketchTag) > 0) {
                    editText.setText(adData2.getString(sketchTag));
                    switchButton.setCheckedImmediately(false);

                    if (sketchTag.equalsIgnoreCase("price")) {
                        if (adData2.getInt(sketchTag) >= 51 || adType.equalsIgnoreCase("forrent")) {
                            fieldValues.remove(sketchTag);
                        }
                    } else {
                        fieldValues.remove(sketchTag);
                    }
                } else {
                    editText.setText("");
                    switchButton.setCheckedImmediately(true);
                }
            } else {
                editText.setText("");
                switchButton.setCheckedImmediately(false);
            }

            // Only digits can be typed, so parseInt on blur sees only digit strings.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            DigitsKeyListener dgl = DigitsKeyListener.getInstance("0123456789");
            editText.setKeyListener(dgl);
            InputFilterMinMax inputFilterMinMax = new InputFilterMinMax(jsonObject.getString("minVal"),
                    jsonObject.getString("maxVal"), jsonObject.getInt("allowDecimalVal"));
            editText.setFilters(new InputFilter[]{inputFilterMinMax});
            String finalSwitchButtonExtra = switchButtonExtra;
            EditText finalEditText = editText;
            Switch finalSwitchButton = switchButton;
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        String s = "" + finalEditText.getText();
                        if (s.trim().compareToIgnoreCase("N/A") == 0) {
                            finalEditText.setText("");
                        }
                    } else {
                        String val = "" + finalEditText.getText();
                        if (val.trim().length() > 0) {
                            int curVal = Integer.parseInt(val.trim());
                            boolean updateVal = true;
                            // A price of 0 is not stored. The switch is turned on instead.
                            if (sketchTag.equalsIgnoreCase("price") && curVal == 0) {
                                updateVal = false;
                                finalSwitchButton.setCheckedImmediately(true);
                            }

                            if (updateVal) {
                                try {
                                    // isSwipable is only cleared when adData already has it. It is
                                    // never added.
                                    if (adData.has("isSwipable")) {
                                        adData.put("isSwipable", false);
                                    }

                                    // Storing a value also sets the companion flag to true.
                                    if (!finalSwitchButtonExtra.isEmpty()) {
                                        adData2.put(finalSwitchButtonExtra, true);
                                    }
                                    adData2.put(sketchTag, curVal);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
            switchButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch view, boolean checked) {
                    try {
                        // Switching on empties the field, stores 0 and sets the flag to false.
                        // Switching off only brings up the keyboard. The value is stored when the
                        // field loses focus.
                        if (checked) {
                            editText.setText("");
                            linearLayoutTxtEdtField.setBackgroundColor(getResources().getColor(R.color.white));
                            adData2.put(sketchTag, 0);

                            if (!finalSwitchButtonExtra.isEmpty()) {
                                adData2.put(finalSwitchButtonExtra, false);
                            }
                        } else {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            if (sketchTag.equalsIgnoreCase("deliveryCost") && adCategory.equalsIgnoreCase("D"))
                switchOptionTextView.setText(jsonObject.getString("switchLabel_dlr"));
            else
                switchOptionTextView.setText(jsonObject.getString("switchLabel"));
            switchOptionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchButton.performClick();
                }
            });

            // "unit" is required here, unlike addTextInputField, which checks for it.
            if (jsonObject.getString("unit").length() > 0) {
                subtitle.setText("" + jsonObject.getString("unit"));
            }

            // a dealer-wide delivery cost comes from the user's profile and cannot be edited here
            if (sketchTag.equalsIgnoreCase("deliveryCost") && user.deliveryCostType.equalsIgnoreCase("dealerwide")) {
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.setEnabled(false);

                // The listener is cleared first, so the forced state below does not clear the text
                // or store 0. The switch mirrors the stored cost, e.g. "120" -> off, "0" or empty
                // -> on.
                switchButton.setOnCheckedChangeListener(null);
                switchButton.setEnabled(false);

                if (adData2.optString("deliveryCost", "").trim().length() > 0 && !adData2.optString("deliveryCost", "").equalsIgnoreCase("0")) {
                    switchButton.setChecked(false);
                } else {
                    switchButton.setChecked(true);
                }

                switchButton.setClickable(false);
                switchButton.setFocusable(false);
                switchButton.setSwipable(false);
                switchButton.setAlpha(0.5f);
                switchOptionTextView.setAlpha(0.5f);
                dollarSign.setAlpha(0.5f);
                subtitle.setAlpha(0.5f);
                txtEdtTextView.setAlpha(0.5f);
                linearLayoutTxtEdtField.setAlpha(0.5f);
            }

            if (fieldValues.containsKey(sketchTag)) {
                linearLayoutTxtEdtField.setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        linearLayoutTxtEdtField.setTag(jsonObject);

        frame.addView(linearLayoutTxtEdtField);
        // the field counts as filled when it has a value or its switch is on
        return (added || (switchButton.r || ("" + editText.getText()).trim().length() > 0));
    }

}
