/*
 * Handles the continue tap on one section of the ad-posting form. It hides the keyboard, then
 * walks every child of the section's field row and checks each one against adData2 (picked values)
 * or its on-screen text; failures are painted with the highlight color and their keys stored in
 * fieldValues with an empty value. The first failure also stores the section number in adData2
 * under openSection and becomes the view to scroll to. If nothing failed, the section is logged as
 * a step, collapsed through animateSection and marked done with a tick, and the next visible
 * section after it is opened and focused; otherwise the tick is cleared. Finally the continue
 * button is enabled from slectFieldStatus(), unless the image grid check returned early.
 */
package com.branotro.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netti.widgets.ExpandableHeightGridView;
import com.branotro.util.MyEntry;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;


import org.json.JSONObject;

class AdNewPostActivity$36 implements View.OnClickListener {
    /**
     * Activity whose adData2, fieldValues, views and helpers this listener reads and updates.
     */
    public final AdNewPostActivity this$0;
    /**
     * When true, the logged step number is i + 1 even if the section title is not the
     * R.string.pattlbscinfo text.
     */
    public final boolean val$advanceStep;
    /**
     * Holds the section's field rows; each child is validated in order on every click.
     */
    public final LinearLayout val$fieldRow;
    /**
     * Section header: its tag holds the section number, child 0 is the tick icon and child 1 the
     * title text.
     */
    public final LinearLayout val$headerLayout;

    /**
     * Nothing is cached between clicks, so each tap re-reads adData2 and the views from scratch.
     */
    @Override
    public final void onClick(View view) {
        this.this$0.hideKeyboard();
        // The header tag must be a decimal integer; e.g. a tag of 3 gives i = 3, which is used for
        // openSection, the logged step and the search for the next section.
        int i = Integer.parseInt("" + this.val$headerLayout.getTag());
        // Keeps the sketch tag of the last handled field across iterations
        String sketchTag = "";
        // allFilled turns false at the first failing row and stays false; firstFailingView is set
        // only at that same moment, so it is never null once allFilled is false.
        View firstFailingView = null;
        boolean allFilled = true;
        for (int childIndex = 0; childIndex < this.val$fieldRow.getChildCount(); childIndex++) {
            View childAt = this.val$fieldRow.getChildAt(childIndex);
            // Only visible RelativeLayout rows are checked. LinearLayout rows below are checked
            // whether visible or not.
            if (childAt.getVisibility() == View.VISIBLE && (childAt instanceof RelativeLayout)) {
                RelativeLayout relativeLayout = (RelativeLayout)childAt;
                // Visible RelativeLayout rows carry a JSONObject tag naming the adData2 key
                // (sketchTag) and whether the field is mandatory.
                JSONObject viewTag = (JSONObject) relativeLayout.getTag();
                String sketchTag1;
                try {
                    sketchTag1 = viewTag.optString("sketchTag");
                } catch (Exception e) {
                    e.printStackTrace();
                    sketchTag1 = "";
                }
                // entry stays null unless adData2 holds a usable value; below, only its nullness
                // decides whether the field counts as missing.
                MyEntry<String, String> entry = null;
                switch (sketchTag1){
                    // Region and town count as filled only when adData2's country is 73; for any
                    // other or absent country entry stays null, so a mandatory region or town is
                    // flagged.
                    case "region":
                        try {
                            if (this.this$0.adData2.has("country") && this.this$0.adData2.getInt("country") == 73) {
                                entry = new MyEntry<>(this.this$0.adData2.getString("region"), this.this$0.adData2.getString("region_name"));
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        break;
                    // Both year bounds must be present and non-null. The label comes from
                    // yearModel_name if present, else e.g. from 2010 and to 2015 give "2010 -
                    // 2015"; the key "111" is fixed and never read in this method.
                    case "yearModel":
                        try {
                            if (this.this$0.adData2.has("yearModelFrom") &&
                                    this.this$0.adData2.get("yearModelFrom") != JSONObject.NULL &&
                                    this.this$0.adData2.has("yearModelTo") &&
                                    this.this$0.adData2.get("yearModelTo") != JSONObject.NULL) {
                                entry = this.this$0.adData2.has("yearModel_name") ?
                                        new MyEntry<>("111", this.this$0.adData2.getString("yearModel_name")) :
                                        new MyEntry<>("111", this.this$0.adData2.get("yearModelFrom") + " - " + this.this$0.adData2.get("yearModelTo"));
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        break;
                    case "town":
                        try {
                            if (this.this$0.adData2.has("country") && this.this$0.adData2.getInt("country") == 73) {
                                entry = new MyEntry<>(this.this$0.adData2.getString("town"), this.this$0.adData2.getString("town_name"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Other keys use the value with its _name label when both exist; otherwise a
                    // non-null raw value serves as both key and label, e.g. a value of 5000 gives
                    // the entry ("5000", "5000").
                    default:
                        try {
                            if (this.this$0.adData2.has(sketchTag1) &&
                                    this.this$0.adData2.has(sketchTag1 + "_name")) {
                                entry = new MyEntry<>(
                                        this.this$0.adData2.getString(sketchTag1),
                                        this.this$0.adData2.getString(sketchTag1 + "_name")
                                );
                            } else if (this.this$0.adData2.has(sketchTag1) &&
                                    JSONObject.NULL != this.this$0.adData2.get(sketchTag1)) {
                                entry = new MyEntry<>(
                                        this.this$0.adData2.getString(sketchTag1),
                                        this.this$0.adData2.getString(sketchTag1)
                                );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Starts as true, so a tag without isMandatory, where getBoolean throws, is
                // treated as missing.
                boolean isMissing = true;
                try {
                    isMissing = viewTag.getBoolean("isMandatory") && entry == null;
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
                // A failing row is highlighted and its key stored in fieldValues with an empty
                // value; only the first failure records openSection and the view to scroll to.
                if (isMissing) {
                    relativeLayout.setBackgroundColor(this.this$0.getResources().getColor(R.color.mdtryhighlight));
                    this.this$0.fieldValues.put(viewTag.optString("sketchTag"), "");
                    viewTag.optString("sketchTag");
                    if (allFilled) {
                        try {
                            this.this$0.adData2.put("openSection", "" + i);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        firstFailingView = relativeLayout;
                    }
                    allFilled = false;
                } else {
                    // A passing row is repainted white, clearing a highlight left by an earlier
                    // tap.
                    relativeLayout.setBackgroundColor(this.this$0.getResources().getColor(R.color.white));
                }
            } else if (childAt instanceof LinearLayout) {
                LinearLayout linearLayout2 = (LinearLayout)childAt;
                try {
                    // Untagged LinearLayout rows are skipped. A tag with neither type nor
                    // fieldtype makes getString throw, which ends this row's check in the catch
                    // below.
                    if (linearLayout2.getTag() != null) {
                        JSONObject fieldTag = (JSONObject)linearLayout2.getTag();
                        String type = fieldTag.has("type") ? fieldTag.getString("type") : fieldTag.getString("fieldtype");
                        String fieldValue = "";
                        boolean validateText = false;
                        switch (type) {
                            // The switch text field reads its value here from the view tagged
                            // edtntesval; the other text types read the view tagged etntevale
                            // after this switch.
                            case "TextFieldWithSwitch":
                                EditText switchEditText = (EditText)childAt.findViewWithTag("edtntesval");
                                if (switchEditText != null) {
                                    fieldValue = "" + switchEditText.getText();
                                }
                                validateText = true;
                                break;
                            case "NormalTextFieldCell":
                            case "NormalTextFieldWithValueCell":
                            case "NormalTextViewCell":
                                validateText = true;
                                break;
                            // A mandatory picker is flagged unless adData2 holds at least one
                            // of its bounds, as the picker may leave either end open.
                            case "tofrompicker":
                                sketchTag = fieldTag.getString("sketchTag");
                                if (fieldTag.getBoolean("isMandatory")
                                        && this.this$0.adData2.isNull(sketchTag + "From")
                                        && this.this$0.adData2.isNull(sketchTag + "To")) {
                                    childAt.setBackgroundColor(this.this$0.getResources().getColor(R.color.mdtryhighlight));
                                    this.this$0.fieldValues.put(sketchTag, "");
                                    if (allFilled) {
                                        try {
                                            this.this$0.adData2.put("openSection", "" + i);
                                        } catch (Exception e5) {
                                            e5.printStackTrace();
                                        }
                                        firstFailingView = childAt;
                                    }
                                    allFilled = false;
                                }
                                break;
                            // This row passes when adData2's showRegisterNumber is false or
                            // absent, or when registerNumber is set and non-null; passing also
                            // drops any earlier failure entry for the key from fieldValues.
                            case "NormalCelltwoRadioGroup":
                                sketchTag = fieldTag.getString("sketchTag");
                                if (!this.this$0.adData2.optBoolean("showRegisterNumber", false)
                                        || (this.this$0.adData2.has("registerNumber")
                                        && JSONObject.NULL != this.this$0.adData2.get("registerNumber"))) {
                                    // The kilometer case below reads no tag from its own row, so
                                    // sketchTag there still holds the value left by an earlier
                                    // field in this pass.
                                    this.this$0.fieldValues.remove(sketchTag);
                                } else {
                                    childAt.setBackgroundColor(this.this$0.getResources().getColor(R.color.mdtryhighlight));
                                    this.this$0.fieldValues.put(sketchTag, "");
                                    if (allFilled) {
                                        try {
                                            this.this$0.adData2.put("openSection", "" + i);
                                        } catch (Exception e6) {
                                            e6.printStackTrace();
                                        }
                                        firstFailingView = childAt;
                                    }
                                    allFilled = false;
                                }
                                break;
                            // The kilometer row passes when its switch is on or its text field
                            // holds non-blank text, whatever the tag's isMandatory says.
                            case "NormalCelltwoRadioGroupAndswitch":
                                Switch kilometerSwitch = (Switch)childAt.findViewById(R.id.swtedtbased);
                                EditText kilometerText = (EditText)childAt.findViewById(R.id.edtkilomiter);
                                if (kilometerSwitch.isChecked() || kilometerText.getText().toString().trim().length() != 0) {
                                    childAt.setBackgroundColor(this.this$0.getResources().getColor(R.color.white));
                                } else {
                                    childAt.setBackgroundColor(this.this$0.getResources().getColor(R.color.mdtryhighlight));
                                    this.this$0.fieldValues.put(sketchTag, "");
                                    if (allFilled) {
                                        try {
                                            this.this$0.adData2.put("openSection", "" + i);
                                        } catch (Exception e7) {
                                            e7.printStackTrace();
                                        }
                                        firstFailingView = childAt;
                                    }
                                    allFilled = false;
                                }
                                break;
                            default:
                                break;
                        }
                        // Text rows set sketchTag here, which is the value later rows in this pass
                        // may see in sketchTag.
                        if (validateText) {
                            if (!type.equalsIgnoreCase("TextFieldWithSwitch")) {
                                EditText editText = (EditText)childAt.findViewWithTag("etntevale");
                                if (editText != null) {
                                    fieldValue = "" + editText.getText();
                                } else {
                                    fieldValue = "";
                                }
                            }
                            sketchTag = fieldTag.getString("sketchTag");
                            boolean markInvalid = false;
                            if (fieldTag.getBoolean("isMandatory")) {
                                if (type.equalsIgnoreCase("TextFieldWithSwitch")) {
                                    // A mandatory switch field fails only when its switch is off
                                    // and either the text is blank or the key is price and
                                    // fieldValues already holds price. && binds before ||, so e.g.
                                    // non-blank text under key price fails only if price is
                                    // already in fieldValues.
                                    if (!((Switch)childAt.findViewById(R.id.swtedtbased)).isChecked()
                                            && (fieldValue.trim().length() == 0 || "price".equalsIgnoreCase(sketchTag) && this.this$0.fieldValues.containsKey(sketchTag))) {
                                        childAt.setBackgroundColor(this.this$0.getResources().getColor(R.color.mdtryhighlight));
                                        this.this$0.fieldValues.put(sketchTag, "");
                                        markInvalid = true;
                                    } else {
                                        linearLayout2.setBackgroundColor(this.this$0.getResources().getColor(R.color.white));
                                    }
                                } else if (fieldValue.trim().length() == 0) {
                                    linearLayout2.setBackgroundColor(this.this$0.getResources().getColor(R.color.mdtryhighlight));
                                    this.this$0.fieldValues.put(sketchTag, "");
                                    markInvalid = true;
                                } else {
                                    linearLayout2.setBackgroundColor(this.this$0.getResources().getColor(R.color.white));
                                }
                            } else if (this.this$0.fieldValues.containsKey(sketchTag)) {
                                linearLayout2.setBackgroundColor(this.this$0.getResources().getColor(R.color.mdtryhighlight));
                                markInvalid = true;
                            }
                            // The first failure of any kind records openSection and the view to
                            // scroll to.
                            if (markInvalid) {
                                if (allFilled) {
                                    try {
                                        this.this$0.adData2.put("openSection", "" + i);
                                    } catch (Exception e8) {
                                        e8.printStackTrace();
                                    }
                                    firstFailingView = childAt;
                                }
                                allFilled = false;
                            }
                        }
                    }
                } catch (Exception e10) {
                    e10.printStackTrace();
                }
            } else if (childAt instanceof ExpandableHeightGridView) {
                // The image grid fails when the ad has no images and adType is not purchase. The
                // image section is then opened and highlighted and onClick returns at once, so
                // later rows go unchecked, the section is not marked done and the continue button
                // is not updated.
                if (this.this$0.imageAdapter.items.size() == 0 && !this.this$0.adType.equalsIgnoreCase("purchase")) {
                    ((ImageView)this.this$0.imageHeader.getChildAt(2)).setImageResource(R.drawable.up_arrow);
                    this.this$0.imageChildLayout.setVisibility(View.VISIBLE);
                    this.this$0.imageChildLayout.setBackgroundColor(this.this$0.getResources().getColor(R.color.mdtryhighlight));
                    this.this$0.imageChildLayout.findViewById(R.id.llonlyvideosection).setBackgroundColor(this.this$0.getResources().getColor(R.color.white));
                    return;
                } else if (this.this$0.editTextVideoUrl.getText().length() > 0) {
                    if (Utility.isVideoUrl(this.this$0.editTextVideoUrl.getText().toString().trim())) continue;
                    Toast.makeText(this.this$0.getApplicationContext(), this.this$0.getString(R.string.error_invalid_videourl), 0).show();
                    this.this$0.imageChildLayout.findViewById(R.id.llonlyvideosection).setBackgroundColor(this.this$0.getResources().getColor(R.color.mdtryhighlight));
                    this.this$0.imageChildLayout.setBackgroundColor(this.this$0.getResources().getColor(R.color.white));
                    return;
                } else {
                    ((ImageView)this.this$0.imageHeader.getChildAt(2)).setImageResource(R.drawable.down_arrow);
                    // With no video URL typed, the image section is collapsed and unhighlighted,
                    // and its header is marked done through contentDescription "true".
                    this.this$0.imageChildLayout.setVisibility(View.GONE);
                    this.this$0.imageChildLayout.setBackgroundColor(this.this$0.getResources().getColor(R.color.white));
                    this.this$0.imageChildLayout.findViewById(R.id.llonlyvideosection).setBackgroundColor(this.this$0.getResources().getColor(R.color.white));
                    this.this$0.imageHeader.setContentDescription("true");
                }
            }
        }
        // Every checked row passed, so the section is logged, closed and marked done, and the next
        // section is opened.
        if (allFilled) {
            this.val$headerLayout.requestFocus();
            try {
                com.rey.material.widget.TextView textView = (com.rey.material.widget.TextView)this.val$headerLayout.getChildAt(1);
                Bundle bundle = new Bundle();
                String str;
                // Step label: with i = 2, advanceStep true or a title equal to
                // R.string.pattlbscinfo gives "3. <title>", otherwise "2. <title>".
                if (this.val$advanceStep) {
                    str = "" + (i + 1);
                } else if (textView.getText().toString().equalsIgnoreCase(this.this$0.getResources().getString(R.string.pattlbscinfo))) {
                    str = "" + (i + 1);
                } else {
                    str = "" + i;
                }
                bundle.putString("post_ad_step", str + ". " + textView.getText().toString());
                // A failing cast or log call is caught here, so logging problems do not stop the
                // rest of the success path.
                MyApplication.logEvent(bundle, this.this$0.postAction);
            } catch (Exception e11) {
                e11.printStackTrace();
            }
            this.this$0.animateSection(this.val$fieldRow.getId(), 35, this.val$headerLayout);
            // The tick icon and the header both get contentDescription "true", which serves as a
            // done flag on these views.
            ImageView imageView = (ImageView)this.val$headerLayout.getChildAt(0);
            imageView.setImageResource(R.drawable.selectedtick);
            imageView.setContentDescription("true");
            ((com.rey.material.widget.TextView)this.val$headerLayout.getChildAt(1)).setTextColor(this.this$0.getResources().getColor(R.color.black));
            this.val$headerLayout.setContentDescription("true");
            // Same value as i. The header tag doubles as this section's child index in
            // fieldRowsContainer, so the search starts at the following child.
            int i2 = Integer.parseInt("" + this.val$headerLayout.getTag());
            // Finds the first later RelativeLayout whose child 1 is visible. It stores true for
            // that index in fieldErrors, clicks child 1 only if child 0 is hidden (then saving
            // that index as openSection), focuses and scrolls to it, and stops; if none qualifies,
            // no section is opened.
            for (int i3 = i2 + 1; i3 < this.this$0.fieldRowsContainer.getChildCount(); i3++) {
                View sectionRow = this.this$0.fieldRowsContainer.getChildAt(i3);
                if (sectionRow instanceof RelativeLayout && ((RelativeLayout)sectionRow).getChildAt(1).getVisibility() == View.VISIBLE) {
                    LinearLayout linearLayout4 = (LinearLayout)((RelativeLayout)sectionRow).getChildAt(1);
                    linearLayout4.setContentDescription("true");
                    this.this$0.fieldErrors.put(i3, Boolean.valueOf(true));
                    if (((LinearLayout)((RelativeLayout)sectionRow).getChildAt(0)).getVisibility() != View.VISIBLE) {
                        linearLayout4.performClick();
                        try {
                            this.this$0.adData2.put("openSection", "" + i3);
                        } catch (Exception e12) {
                            e12.printStackTrace();
                        }
                    }
                    linearLayout4.requestFocus();
                    this.this$0.scrollToViewIfHidden(linearLayout4);
                    break;
                }
            }
        } else {
            // A failure clears the tick and its done flag, then scrolls to the first failing row,
            // which is never null here.
            ImageView imageView = (ImageView)this.val$headerLayout.getChildAt(0);
            imageView.setImageResource(R.drawable.deselectedtick);
            imageView.setContentDescription("false");
            this.this$0.scrollToViewIfHidden(firstFailingView);
        }
        // Reached on every path except the two early returns in the image check.
        this.this$0.continueButton.setEnabled(this.this$0.slectFieldStatus());

    }

    /**
     * Argument order differs from field order: the first LinearLayout is the field row and the
     * second is the header.
     */
    public AdNewPostActivity$36(AdNewPostActivity adNewPostActivity, LinearLayout linearLayout, LinearLayout linearLayout2, boolean z) {
        this.this$0 = adNewPostActivity;
        this.val$fieldRow = linearLayout;
        this.val$headerLayout = linearLayout2;
        this.val$advanceStep = z;
    }
}
