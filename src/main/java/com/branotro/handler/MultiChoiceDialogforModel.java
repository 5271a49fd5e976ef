/*
 * Lets the user pick models for one entry of a ModelList activity from a list loaded over HTTPS,
 * then writes the picks back into that entry. onCreate builds the dialog, sets up the "all models"
 * header row and starts the request; onTaskComplete turns the returned JSON into choices,
 * preselects those already among the entry's features and attaches the adapter. The adapter keeps
 * header and child rows exclusive of each other and keeps the header radio in step with the
 * switches. The OK action copies the selected choices into the entry's features, extras, type and
 * the activity's modelCache; the search box jumps to the first label starting with the typed text.
 */
package com.branotro.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.branotro.main.ModelList;
import com.branotro.models.BeanItemChoice;
import com.branotro.models.BeanItemModeltype;
import com.branotro.models.BeanMakeModel;
import com.branotro.util.AsyncHttpsRequestManage;
import com.branotro.util.CompleteTaskListner;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Dialog for picking models of the ModelList entry at position. The activity must be a ModelList,
 * and activity, position, requestUrl, title and selectedText must be set before the dialog is shown, since
 * onCreate reads them.
 */
public class MultiChoiceDialogforModel extends Dialog implements CompleteTaskListner, SearchView.OnQueryTextListener {

    /**
     * Stays null until onTaskComplete runs, which the OK action checks before changing anything.
     */
    public MultiModelCHKBoxAdpter adapter;
    /**
     * Filled by the OK action with the subtitle (the id) of each selected choice and then stored
     * as the entry's features.
     */
    public ArrayList selectedIds;
    public int position;

    /**
     * Filled alongside selectedIds with the labels, in the same order, and joined into the text
     * shown for the entry.
     */
    public ArrayList selectedNames;
    public ListView listView;
    public RadioButton allvalia;
    public TextView selectedText;
    public Activity activity;
    public View header;
    public RelativeLayout lytoutHide;
    public String requestUrl;

    public String title;
    public SearchView searchView;
    /**
     * Set only after the OK action has written a new selection into the entry.
     */
    public boolean changed = false;
    /**
     * Built by onTaskComplete and shared with the adapter, so a switch change and the header radio
     * both edit the same items the OK action reads.
     */
    public ArrayList<BeanItemChoice> choices;

    public MultiChoiceDialogforModel(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.detailshow);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        lytoutHide = (RelativeLayout) findViewById(R.id.myrelatiview);
        listView = (ListView) findViewById(R.id.listView);
        // The dialog's own positive and negative actions are used instead of these icons.
        findViewById(R.id.iv_ok).setVisibility(View.GONE);
        findViewById(R.id.iv_cancel).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.title_name)).setText(title);
        searchView = (SearchView) findViewById(R.id.multiChkDlgSrchVw);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(activity.getResources().getString(R.string.haku));

        Intent i = activity.getIntent();
        // A missing extra counts as editable; the flag set here controls whether the adapter draws
        // selected rows in red with strike-through.
        boolean isEditable = i.getBooleanExtra("isactiveeditange", true);
        if (isEditable) {
            ModelList act = (ModelList) activity;
            act.includeMakeModel = true;
        } else {
            ModelList act = (ModelList) activity;
            act.includeMakeModel = false;
        }
        positiveAction(activity.getString(R.string.ok));
        positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no adapter or no choices, the choices have not loaded, so the model is left
                // as it was and the dialog only closes.
                if (adapter != null && adapter.choices.size() > 0) {
                    selectedIds = new ArrayList();
                    selectedNames = new ArrayList();
                    for (int i = 0; i < adapter.choices.size(); i++) {
                        if (adapter.choices.get(i).selected == true) {
                            selectedIds.add(adapter.choices.get(i).subtitle);
                            selectedNames.add(adapter.choices.get(i).label);
                            // A newly selected id that is not yet among the features gets a
                            // matching extras entry, so extras gains one item per added model.
                            if (!((ModelList) activity).models.get(position).getFeatures().contains(adapter.choices.get(i).subtitle)) {
                                ArrayList<BeanItemModeltype> extras;
                                extras = ((ModelList) activity).models.get(position).extras;
                                BeanItemModeltype modeltype = new BeanItemModeltype();
                                modeltype.modelCode = adapter.choices.get(i).subtitle;
                                modeltype.modelName = adapter.choices.get(i).label;
                                extras.add(modeltype);
                                ((ModelList) activity).models.get(position).extras = extras;
                            }
                        } else if (((ModelList) activity).models.get(position).getFeatures().contains(adapter.choices.get(i).subtitle)) {
                            ArrayList<BeanItemModeltype> extras;
                            extras = ((ModelList) activity).models.get(position).extras;
                            for (int j = 0; j < ((ModelList) activity).models.get(position).extras.size(); j++) {
                                if (((BeanItemModeltype) ((ModelList) activity).models.get(position).extras.get(j)).modelCode.equalsIgnoreCase(adapter.choices.get(i).subtitle)) {
                                    ((ModelList) activity).models.get(position).extras.remove(j);
                                }
                            }
                            ((ModelList) activity).models.get(position).extras = extras;
                        }

                    }
                    String selectedName;
                    // With nothing selected the entry shows the "all models" string; otherwise the
                    // list text loses its brackets, so [A, B] becomes "A, B".
                    if (selectedNames.size() == 0) {
                        selectedName = activity.getResources().getString(R.string.kaikkimallit);
                    } else {
                        selectedName = selectedNames.toString().replace("[", "").replace("]", "");
                    }
                    ((ModelList) activity).modelCache.put(((ModelList) activity).models.get(position).name, selectedName);
                    ((ModelList) activity).models.get(position).features = selectedIds;
                    ((ModelList) activity).models.get(position).type = selectedName;
                    selectedText.setText(selectedName);
                    changed = true;
                }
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

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This row becomes the list's header view, which shifts every list position by one against
        // the choices index.
        header = inflater.inflate(R.layout.layout_eivalia, null, false);
        allvalia = (RadioButton) header.findViewById(R.id.rbEiValia);
        allvalia.setText(activity.getResources().getString(R.string.kaikkimallit));
        // Picking "all models" clears every choice; the OK action then stores an empty feature
        // list and the "all models" text.
        allvalia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < choices.size(); i++) {
                    choices.get(i).selected = false;
                }
                adapter.notifyDataSetChanged();
            }
        });

        // The radio starts checked only when the entry has a feature list and it is empty; a null
        // list leaves it unchecked.
        if (((ModelList) activity).models.get(position).getFeatures() != null
                && ((ModelList) activity).models.get(position).getFeatures().size() == 0) {
            allvalia.setChecked(true);
        } else {
            allvalia.setChecked(false);
        }

        listView.addHeaderView(header);

        AsyncHttpsRequestManage getFilters = new AsyncHttpsRequestManage(activity, requestUrl, MultiChoiceDialogforModel.this, 1, false);
        // The request reports back through onTaskComplete on this dialog; an empty argument array
        // is passed since the URL was given to the constructor.
        getFilters.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public void onTaskComplete(JSONArray json) {
        final MultiChoiceDialogforModel dlog = MultiChoiceDialogforModel.this;
        // These locals hold the same values as the dialog's fields.
        int position = dlog.position;
        Activity activity = dlog.activity;

        choices = new ArrayList<BeanItemChoice>();
        try {

            // Concatenating a null array with "" gives "null", so a null result leaves choices
            // empty rather than failing in the loop.
            if (!("" + json).equalsIgnoreCase("null")) {
                String part = "-1";
                int lastposition = -1;

                for (int i = 0; i < json.length(); i++) {

                    String id = (json.getJSONObject(i).getString("id"));
                    String name = (json.getJSONObject(i).getString("name"));
                    BeanItemChoice item = new BeanItemChoice();
                    item.setSubtitle(id);
                    item.setLabel(name);
                    // An id containing a comma marks a header; its comma-separated parts are the
                    // children that follow it, and the adapter later uses that count.
                    if (id.contains(",")) {
                        // this is header and never be chkd
                        item.visible = true;
                        // this is for object id to be listview index
                        lastposition = i;
                        part = id;
                    } else // this is child
                    {
                        item.visible = false;
                        // A plain id that the next entry repeats also acts as a header, for
                        // example ids "5","5" make the first a header and the second its child.
                        if (json.length() > i + 1) {
                            String nextid = (json.getJSONObject(i + 1).getString("id"));

                            if (nextid.equalsIgnoreCase(id)) {
                                // followed by an entry with the same id, so this one acts as its header
                                item.visible = true;
                                lastposition = i;
                                part = id;
                            }
                        }
                    }
                    // Each item records the index of the latest header, or -1 before any header,
                    // so a child can find and clear its header.
                    item.position = lastposition;

                    // The second entry of a repeated id matches part and is not a header, so it is
                    // never preselected even when its id is among the features.
                    if (part.equalsIgnoreCase(id) && !item.visible) {

                    } else if (((ModelList) activity).models.get(position).getFeatures() != null &&
                            ((ModelList) activity).models.get(position).getFeatures().contains(id)) {
                        item.setSelected(true);

                        if (!anyChecked) {
                            anyChecked = true;
                            // Only the first preselected index is kept, as the place the list
                            // scrolls to.
                            firstCheckedIndex = i;
                        }
                    }

                    choices.add(item);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        lytoutHide.setVisibility(View.GONE);
        adapter = new MultiModelCHKBoxAdpter(activity, choices, allvalia);
        listView.setAdapter(adapter);
        listView.setAdapter(adapter);

        listView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Index 0 is already at the top, so only a later match is scrolled to, for
                    // example index 7 selects list row 8.
                    if (firstCheckedIndex > 0) {
                        // +1 skips the header row of the list
                        listView.setSelection(firstCheckedIndex + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The search bar is shown only for lists longer than ten choices.
        if (choices.size() > 10) {
            findViewById(R.id.rl_dsrchvw).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Written by onTaskComplete and read by the posted scroll that follows it.
     */
    public boolean anyChecked = false;
    public int firstCheckedIndex = 0;

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Text and labels are lowercased with the default locale so matching ignores case.
        newText = newText.toLowerCase();
        String text = newText.toLowerCase(Locale.getDefault());
        int position = 0;
        // Finds the first choice whose label starts with the text; if none matches the method
        // returns without moving the list.
        if (text.length() > 0) {
            while (true) {
                if (position >= choices.size()) {
                    return true;
                }
                if (choices.get(position).label.toLowerCase(Locale.getDefault()).startsWith(text)) {
                    listView.clearFocus();
                    // +1 skips the header row of the list
                    position++;
                    // With a match at choice 3, the list scrolls to and selects row 4; empty text
                    // falls through with position 0 and selects the header row.
                    listView.smoothScrollToPosition(position);
                    break;
                }
                position++;
            }
        }

        listView.setSelection(position);

        return true;
    }


    /**
     * Draws one switch row per choice and edits the choices list in place, so the dialog reads
     * selections straight from it.
     */
    public class MultiModelCHKBoxAdpter extends BaseAdapter {
        public final Activity context;
        public final ArrayList<BeanItemChoice> choices;
        public final LayoutInflater inflater;
        public final RadioButton allRadio;

        /**
         * The radio passed in is the dialog's header radio, which this adapter checks and unchecks
         * as switches change.
         */
        public MultiModelCHKBoxAdpter(Activity context, ArrayList<BeanItemChoice> choices, RadioButton allvalia) {
            super();
            this.context = context;
            this.choices = choices;
            this.allRadio = allvalia;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return choices.size();
        }

        @Override
        public Object getItem(int position) {
            return choices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the choices index; list rows are one higher because of the header view.
            return position;
        }

        public class Viewholder {
            public TextView title;
            public Switch checkBox;

        }

        /**
         * Shared by all rows and reassigned on each getView call, so it is only valid inside that
         * call.
         */
        public Viewholder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_multichoise,
                        null);
                holder = new Viewholder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.srchselename);
                holder.checkBox = (Switch) convertView.findViewById(R.id.imgRight1);

                convertView.setTag(holder);
            } else {
                holder = (Viewholder) convertView.getTag();
            }
            holder.title.setText(choices.get(position).label);

            if (holder.checkBox != null) {

                // The tag carries the choices index to the listener, since recycled views serve
                // different positions.
                holder.checkBox.setTag(position);
                // The listener is removed before setting the state so that binding a row does not
                // count as a user change.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setCheckedImmediately(choices.get(position).selected);

                // When the activity's includeMakeModel is false, selected models are drawn in red
                // and struck through; otherwise selected rows use the activated colour.
                if (choices.get(position).selected && !((ModelList) activity).includeMakeModel) {
                    holder.title.setTextColor(context.getResources().getColor(R.color.holo_red_dark));
                    holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    if (choices.get(position).selected) {
                        holder.title.setTextColor(context.getResources().getColor(R.color.colorControlActivated));
                    } else {
                        holder.title.setTextColor(context.getResources().getColor(R.color.textcolor));
                    }
                    holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }


                holder.checkBox.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch buttonView, boolean isChecked) {
                        int getPosition = (Integer) buttonView.getTag();
                        choices.get(getPosition).selected = isChecked;
                        if (allRadio != null) {
                            // Checking any row unchecks "all models"; a child then clears its
                            // header, and a header clears its children.
                            if (isChecked) {
                                allRadio.setChecked(false);
                                if (!choices.get(getPosition).visible) { // -- this is a child: uncheck its header
                                    // A child read before any header has position -1, so there is
                                    // no header to clear.
                                    if (choices.get(getPosition).position >= 0) {
                                        choices.get(choices.get(getPosition).position).selected = false;
                                    }
                                } else if (choices.get(getPosition).visible) { // -- this is a header: uncheck its children
                                    // A header "1,2" splits into two parts, so the two choices
                                    // right after it are cleared; a repeated-id header without a
                                    // comma clears the one next to it.
                                    String[] arrIds = choices.get(getPosition).subtitle.split("\\,");

                                    for (int i = 1; i <= arrIds.length; i++) {
                                        choices.get(getPosition + i).selected = false;
                                    }
                                }

                            } else {
                                // Unchecking the last selected row checks "all models" again, so
                                // the radio is checked exactly when no choice is selected after an
                                // uncheck.
                                boolean atleastone = false;
                                for (int i = 0; i < choices.size(); i++) {
                                    if (choices.get(i).selected) {
                                        atleastone = true;
                                        break;
                                    }
                                }
                                if (!atleastone)
                                    allRadio.setChecked(true);
                            }

                        }

                        // Redraws every row so cleared headers, children and colours show the new
                        // state.
                        notifyDataSetChanged();

                        try {
                            // Hides the keyboard the search box may have opened, once a switch has
                            // changed.
                            if (((Activity) context).getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) ((Activity) context)
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(((Activity) context)
                                        .getCurrentFocus().getWindowToken(), 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });

                // Tapping the label toggles the switch in the same row, found through the label's
                // parent layout, which then runs the listener above.
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Switch) ((RelativeLayout) v.getParent()).findViewById(R.id.imgRight1)).toggle();
                    }
                });
            }
            return convertView;
        }

    }

}
