/*
 * A dialog that lets the user pick model variants for one entry of the hosting ModelTypeList
 * activity, found in allData at modelIndex and then in its extras at typeIndex. The caller must
 * set activity, requestUrl, title, modelIndex, typeIndex and summaryView before the dialog is
 * created. onCreate builds the title, the OK and cancel actions and an "all" header radio, then
 * fetches requestUrl in the background. onTaskComplete parses id and name pairs into items,
 * preselecting those whose id is already in the stored variants, and attaches the inner adapter.
 * OK writes the selected ids and labels back to the activity's itemMap, variants and options and
 * shows them in summaryView.
 */
package com.branotro.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branotro.main.ModelTypeList;
import com.branotro.models.BeanItemChoice;
import com.branotro.models.BeanItemModeltype;
import com.branotro.models.BeanMakeModel;
import com.branotro.util.AsyncHttpsRequestManage;
import com.branotro.util.CompleteTaskListner;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;

import org.json.JSONArray;

public class SinglechoiseDialogforModelType extends Dialog implements CompleteTaskListner {

    public ListView listView;
    public RelativeLayout loadingLayout;
    public String requestUrl;
    public String title;
    public int typeIndex;
    /**
     * Index into the activity's allData; typeIndex then picks the BeanItemModeltype inside that
     * entry's extras.
     */
    public int modelIndex;
    public Activity activity;
    public TextView summaryView;
    public RadioButton anyRadio;
    public View headerView;
    /**
     * changed becomes true only when OK writes a selection back. firstSelectedFound ensures that
     * firstSelectedIndex keeps the first preselected JSON index.
     */
    public boolean changed, firstSelectedFound;
    public int firstSelectedIndex;
    public ArrayList<BeanItemChoice> items;
    /**
     * Rebuilt on each OK click from the adapter's selected items: ids from subtitle, display names
     * from label.
     */
    public ArrayList selectedIds, selectedNames;
    public SingleChoiseaAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.detailshow);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingLayout = (RelativeLayout) findViewById(R.id.myrelatiview);
        listView = (ListView) findViewById(R.id.listView);
        View iv_ok = findViewById(R.id.iv_ok);
        iv_ok.setVisibility(View.GONE);
        View iv_cancel = findViewById(R.id.iv_cancel);
        iv_cancel.setVisibility(View.GONE);

        TextView tv_title = (TextView) findViewById(R.id.title_name);
        tv_title.setText(title);
        // A missing extra counts as true. isEnabled is read by the adapter, which draws selected
        // labels red with strikethrough when it is false.
        if (activity.getIntent().getBooleanExtra("isactiveeditange", true)) {
            ((ModelTypeList) activity).isEnabled = true;
        } else {
            ((ModelTypeList) activity).isEnabled = false;
        }
        positiveAction(activity.getString(R.string.ok));
        positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter stays null until onTaskComplete runs, so pressing OK before data
                // arrives closes the dialog without writing anything back.
                if (adapter == null) {
                    dismiss();
                    return;
                }
                selectedIds = new ArrayList();
                selectedNames = new ArrayList();
                // adapter.items is the same list as items, so this reads the selection state left
                // by the radio listeners.
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (((BeanItemChoice) adapter.items.get(i)).selected) {
                        selectedIds.add(((BeanItemChoice) adapter.items.get(i)).subtitle);
                        selectedNames.add((((BeanItemChoice) adapter.items.get(i)).label));
                    }
                }
                String text;
                // With no selection, the "all" string resource is used. Otherwise the names are
                // joined through toString with the brackets removed, e.g. [A, B] becomes "A, B";
                // every bracket is removed, including ones inside a name.
                if (selectedNames.size() == 0) {
                    text = activity.getResources().getString(R.string.kaikkimodeltype);
                } else
                    text = "" + selectedNames.toString().replace("[", "").replace("]", "");
                ((ModelTypeList) activity).itemMap.put(((BeanMakeModel) ((ModelTypeList) activity).allData.get(modelIndex)).name, text);
                ((BeanItemModeltype) ((BeanMakeModel) ((ModelTypeList) activity).allData.get(modelIndex)).extras.get(typeIndex)).variants = selectedIds;
                ((BeanItemModeltype) ((BeanMakeModel) ((ModelTypeList) activity).allData.get(modelIndex)).extras.get(typeIndex)).options = selectedNames;
                summaryView.setText(text);
                changed = true;
                dismiss();
            }
        });
        negativeAction(activity.getString(R.string.cancel));
        negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.layout_eivalia, null, false);
        anyRadio = (RadioButton) headerView.findViewById(R.id.rbEiValia);
        anyRadio.setText(activity.getResources().getString(R.string.kaikkimodeltype));
        anyRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing "all" clears every item's selection, and the adapter redraws the rows
                // unchecked.
                for (int i = 0; i < items.size(); i++)
                    items.get(i).selected = false;
                adapter.notifyDataSetChanged();
            }
        });
        // "All" starts checked only when the stored variants list exists and is empty; a null or
        // non-empty list leaves it unchecked.
        if (((BeanItemModeltype) ((BeanMakeModel) ((ModelTypeList) activity).allData.get(modelIndex)).extras.get(typeIndex)).variants == null || ((BeanItemModeltype) ((BeanMakeModel) ((ModelTypeList) activity).allData.get(modelIndex)).extras.get(typeIndex)).variants.size() != 0)
            anyRadio.setChecked(false);
        else
            anyRadio.setChecked(true);
        // The header occupies list position 0, which is why the scroll in onTaskComplete adds 1 to
        // the item index.
        listView.addHeaderView(headerView);

        // The response comes back through onTaskComplete with this dialog as listener.
        new AsyncHttpsRequestManage(activity, requestUrl,
                this, 1, false).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR
        );
    }

    @Override
    public void onTaskComplete(JSONArray jsonArray) {
        int position = modelIndex;
        items = new ArrayList();
        try {
            // previousId and lastPosition remember the most recent visible entry, which acts as
            // the head of a group of entries sharing its id.
            String previousId = "-1";
            int lastPosition = -1;
            if (!("" + jsonArray).equalsIgnoreCase("null")) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String id = jsonArray.getJSONObject(i).getString("id");
                    String name = jsonArray.getJSONObject(i).getString("name");
                    BeanItemChoice choice = new BeanItemChoice();
                    choice.subtitle = id;
                    choice.label = name;
                    // An id without a comma is visible only if the next entry has the same id,
                    // ignoring case; ids with a comma are always visible. Example: ids "3", "3",
                    // "5,6" give index 0 visible (position 0), index 1 hidden (position 0) and
                    // index 2 visible (position 2).
                    if (!id.contains(",")) {
                        choice.visible = false;
                        if ((jsonArray.length() > i + 1) && jsonArray.getJSONObject(i + 1).getString("id").equalsIgnoreCase(id)) {
                            choice.visible = true;
                            previousId = id;
                            lastPosition = i;
                        }
                    } else {
                        choice.visible = true;
                        previousId = id;
                        lastPosition = i;
                    }
                    choice.position = lastPosition;
                    // Preselection is skipped for a hidden entry whose id equals the last visible
                    // head, like index 1 in the example above. Otherwise the entry is selected
                    // when the model has features and its variants contain this id.
                    if (!previousId.equalsIgnoreCase(id) || choice.visible) {
                        if ((((BeanMakeModel) ((ModelTypeList) activity).allData.get(position)).getFeatures() != null) && ((BeanItemModeltype) ((BeanMakeModel) ((ModelTypeList) activity).allData.get(position)).extras.get(typeIndex)).variants != null && ((BeanItemModeltype) ((BeanMakeModel) ((ModelTypeList) activity).allData.get(position)).extras.get(typeIndex)).variants.contains(id)) {
                            if (!firstSelectedFound) {
                                firstSelectedFound = true;
                                firstSelectedIndex = i;
                            }
                            choice.selected = true;
                        }
                    }
                    items.add(choice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingLayout.setVisibility(View.GONE);
        adapter = new SingleChoiseaAdapter(activity, items, anyRadio);
        listView.setAdapter(adapter);
        listView.setAdapter(adapter);
        listView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The scroll happens only for an index above 0, since index 0 is already at
                    // the top; the +1 steps over the header, so a first selection at index 4
                    // scrolls to list position 5.
                    if (firstSelectedIndex > 0)
                        listView.setSelection(firstSelectedIndex + 1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public SinglechoiseDialogforModelType(Context context, int Theme) {
        super(context, Theme);
    }

    /**
     * Renders items as labelled radio rows. When anyRadio is set, checking a row clears the
     * previous selection, so at most one row stays selected after a tap.
     */
    public class SingleChoiseaAdapter extends BaseAdapter {
        public final ArrayList items;
        public final LayoutInflater inflater;
        /**
         * Index of the last row drawn checked or last tapped, used to clear the previous selection
         * when another row is checked.
         */
        public int selectedPosition = 0;
        /**
         * A single holder field is reassigned on every getView call, so it is valid only within
         * that call.
         */
        public Viewholder holder;
        public final Activity activity;
        public final RadioButton anyRadio;

        public class Viewholder {
            public TextView label;
            public RadioButton radioButton;
        }


        public SingleChoiseaAdapter(Activity activity, ArrayList items, RadioButton anyRadio) {
            this.activity = activity;
            this.items = items;
            this.anyRadio = anyRadio;
            inflater = (LayoutInflater.from(activity));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // Recycled rows keep their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.type_row, null);
                holder = new Viewholder();
                holder.label = (TextView) convertView.findViewById(R.id.srchselename);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.imgRight);
                convertView.setTag(holder);
            } else {
                holder = (Viewholder) convertView.getTag();
            }
            holder.label.setText(((BeanItemChoice) items.get(position)).label);

            if (null != holder.radioButton) {
                holder.radioButton.setTag(Integer.valueOf(position));
                // The old listener is removed before setting the state, so the programmatic update
                // does not fire it and change the selection of the item this recycled row showed
                // before.
                holder.radioButton.setOnCheckedChangeListener(null);
                holder.radioButton.setCheckedImmediately(((BeanItemChoice) items.get(position)).selected);

                // Drawing a checked row moves selectedPosition to it, so it follows the rows as
                // they are drawn as well as taps.
                if (holder.radioButton.isChecked()) {
                    selectedPosition = position;
                }

                // set text color
                if (((BeanItemChoice) items.get(position)).selected && !((ModelTypeList) SinglechoiseDialogforModelType.this.activity).isEnabled) {
                    holder.label.setTextColor(activity.getResources().getColor(R.color.holo_red_dark));
                    holder.label.setPaintFlags(holder.label.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.label.setTextColor(((BeanItemChoice) items.get(position)).selected ? activity.getResources().getColor(R.color.colorControlActivated) : activity.getResources().getColor(R.color.textcolor));
                    holder.label.setPaintFlags(holder.label.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }

                holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton rb, boolean checked) {
                        // The position is read from the tag set above; the item first takes the
                        // checked value, which the block below overrides when anyRadio is present.
                        Integer pos = (Integer) rb.getTag();
                        ((BeanItemChoice) items.get(pos)).selected = checked;
                        // Single-choice rule: uncheck "all", clear the previously selected item
                        // and force the tapped one selected. Example: selectedPosition 2 and a tap
                        // on row 5 leave item 2 false and item 5 true, with selectedPosition 5;
                        // the soft keyboard is then hidden if any view has focus.
                        if (anyRadio != null) {
                            anyRadio.setChecked(false);
                            ((BeanItemChoice) items.get(selectedPosition)).selected = false;
                            ((BeanItemChoice) items.get(pos)).selected = true;
                            selectedPosition = pos;
                            notifyDataSetChanged();
                            Activity activity = SingleChoiseaAdapter.this.activity;
                            try {
                                if (activity.getCurrentFocus() != null) {
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks up the row's radio through its parent layout and sets it checked,
                        // so a tap always checks the row rather than toggling it off.
                        RelativeLayout layout = (RelativeLayout) view.getParent();
                        RadioButton radio = (RadioButton) layout.findViewById(R.id.imgRight);
                        radio.setChecked(true);
                    }
                });
            }
            return convertView;
        }
    }
}
