/*
 * Reacts to a choice in the exchange-car spinner by copying the chosen entry's body and subject
 * into the activity's display fields and, when the entry carries attachments, rebuilding the
 * exchange form from them. Each attachment object supplies name, text and value strings; one row
 * layout is inflated per object, labelled, given input rules by its name (price, kilometers, year)
 * and appended to exchangeFieldsLayout. Rows with a non-blank prefilled value are made read-only.
 * The name is kept as the field's tag, which CarAdViewMail$12 later reads to find the make and
 * model fields.
 */
package com.branotro.main;

import android.text.InputFilter;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.branotro.models.BeanExchangecarMailview;
import com.garvolix.branotro.R;

import org.json.JSONArray;

class CarAdViewMail$10
    implements android.widget.AdapterView.OnItemSelectedListener
{

    public final CarAdViewMail activity;

    public CarAdViewMail$10(CarAdViewMail carAdViewMail)
    {
        activity = carAdViewMail;
    }

    public final void onItemSelected(AdapterView parent, View view, int i, long l)
    {
        // Position i indexes exchangeItems directly, so the list must match the spinner's order;
        // attachments is read before the i != 0 check, so entry 0 also needs a non-null array.
        JSONArray jsonarray = ((BeanExchangecarMailview)activity.exchangeItems.get(i)).attachments;
        activity.findViewById(R.id.rlspinertvlayout).setBackgroundColor(activity.getResources().getColor(R.color.white));
        // Position 0 leaves the displayed text and registration untouched; only later entries fill
        // them in.
        if(i != 0)
        {
            activity.exchangeSpinnerText.setText(((BeanExchangecarMailview)activity.exchangeItems.get(i)).body);
            activity.regNoValue.setText(((BeanExchangecarMailview)activity.exchangeItems.get(i)).subject);
            activity.exchangeDialogRow.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
        // An entry with an empty attachments array keeps the existing rows and the current regNo
        // and exchangeSite values.
        if(jsonarray.length() > 0)
        {
            // Old rows are removed first so a second selection replaces the form instead of
            // appending to it.
            activity.exchangeFieldsLayout.removeAllViews();
            activity.regNo = ((BeanExchangecarMailview)activity.exchangeItems.get(i)).subject;
            activity.exchangeSite = ((BeanExchangecarMailview)activity.exchangeItems.get(i)).sender;
            // The sender code is matched ignoring case against NA and NV, each mapped to its own
            // site label; any other code, including an empty one, falls back to the default label.
            if("NA".equalsIgnoreCase(activity.exchangeSite))
                activity.exchangeSite = "Nettiauto";
            else
            if("NV".equalsIgnoreCase(activity.exchangeSite))
                activity.exchangeSite = "Nettivene";
            else
                activity.exchangeSite = "Branotro";
            for(int j = 0; j < jsonarray.length(); j++)
            {
                LinearLayout itemLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.layout_exchangenameitemval, null);
                TextView unitView = (TextView)itemLayout.findViewById(R.id.tvExcunit);
                TextView labelView = (TextView)itemLayout.findViewById(R.id.tvExcnmlabel);
                AutoCompleteTextView valueField = (AutoCompleteTextView)itemLayout.findViewById(R.id.edtExcnmval);
                TextInputLayout inputLayout = (TextInputLayout)itemLayout.findViewById(R.id.txtInptLyout);
                try
                {
                    // getString throws when a key is missing; the outer catch then skips only this
                    // row and the loop goes on with the next attachment.
                    String name = jsonarray.getJSONObject(j).getString("name");
                    String text = jsonarray.getJSONObject(j).getString("text");
                    String value = jsonarray.getJSONObject(j).getString("value");
                    // A value of "0" counts as no value: it shows as an empty field and, since the
                    // read-only step below sees a blank value, the field stays editable.
                    if("0".equalsIgnoreCase(value))
                        value = "";
                    valueField.setText(value);
                    valueField.setTag(name);
                    // Every field except price gets a fixed suffix appended to its hint text.
                    if(name.equalsIgnoreCase("price"))
                        inputLayout.setHint(text);
                    else
                        inputLayout.setHint((new StringBuilder()).append(text).append(" (pakollinen)").toString());
                    // Only make, model, year and kilometers get the asterisk label; the span runs
                    // from index 0 to 1, so only the asterisk is coloured red.
                    if(name.equalsIgnoreCase("make") || name.equalsIgnoreCase("model") || name.equalsIgnoreCase("year") || name.equalsIgnoreCase("kilometers"))
                    {
                        labelView.setText((new StringBuilder()).append("*").append(text).toString(), android.widget.TextView.BufferType.SPANNABLE);
                        ((Spannable)labelView.getText()).setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.draftred)), 0, 1, 17);
                    } else
                    {
                        labelView.setText(text);
                    }
                    try
                    {
                        // Each row gets its own listener holding that row's input layout, so focus
                        // clears only that row's error.
                        valueField.setOnFocusChangeListener(new CarAdViewMail$10$1(inputLayout));
                        if(name.equalsIgnoreCase("price"))
                        {
                            unitView.setVisibility(View.VISIBLE);
                            // Input type 2 is the numeric class; the 7-character limit caps the
                            // price at 9999999, and the watcher strips leading zeros.
                            valueField.setInputType(2);
                            valueField.setFilters(new InputFilter[] {
                                new android.text.InputFilter.LengthFilter(7)
                            });
                            valueField.addTextChangedListener(new CarAdViewMail$15(valueField));
                        }
                        if(name.equalsIgnoreCase("kilometers"))
                        {
                            unitView.setVisibility(View.VISIBLE);
                            unitView.setText("km");
                            // Kilometers gets numeric input and the zero-stripping watcher only
                            // when empty; a prefilled value gets just the unit label, because the
                            // read-only step below locks it anyway.
                            if(value.isEmpty())
                            {
                                valueField.setInputType(2);
                                valueField.setFilters(new InputFilter[] {
                                    new android.text.InputFilter.LengthFilter(7)
                                });
                                valueField.addTextChangedListener(new CarAdViewMail$15(valueField));
                            }
                        }
                        // Year is limited to four digits and hides the unit view with INVISIBLE,
                        // which keeps its space in the row.
                        if(name.equalsIgnoreCase("year"))
                        {
                            unitView.setVisibility(View.INVISIBLE);
                            valueField.setInputType(2);
                            valueField.setFilters(new InputFilter[] {
                                new android.text.InputFilter.LengthFilter(4)
                            });
                        }
                        // A non-blank prefilled value locks the field: no key listener and no
                        // focus, so it cannot be typed into; CarAdViewMail$12 undoes this when the
                        // search query is empty.
                        if(value.trim().length() > 0)
                        {
                            valueField.setClickable(false);
                            valueField.setKeyListener(null);
                            valueField.setFocusable(false);
                            valueField.setFocusableInTouchMode(false);
                        }
                        // IME option 6 is the Done action, set only on the last row so the
                        // keyboard offers Done there.
                        if(j == jsonarray.length() - 1)
                            valueField.setImeOptions(6);
                        // The row is added only if every setup step above succeeds; an exception
                        // leaves it out of the form.
                        activity.exchangeFieldsLayout.addView(itemLayout);
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Clearing the selection changes nothing.
     */
    public final void onNothingSelected(AdapterView parent)
    {
    }
}
