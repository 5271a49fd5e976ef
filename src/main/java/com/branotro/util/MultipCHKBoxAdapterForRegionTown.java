/*
 * Backs a list that mixes header rows, per-group select-all radio rows and switch rows, and keeps
 * each BeanItemChoice's selected flag in step with what the user taps. getView picks a layout from
 * the item's groupSize, reuses a recycled view only when its holder has the same type, then binds
 * the label, colour and check state from the item. Items that share a maxSelect value form a
 * group, in which the select-all row and the switches exclude each other. Listeners also update
 * the external radio buttons, and every change ends in notifyDataSetChanged so all visible rows
 * rebind from items.
 */
package com.branotro.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branotro.models.BeanItemChoice;
import com.garvolix.branotro.R;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

import java.util.ArrayList;

public class MultipCHKBoxAdapterForRegionTown extends BaseAdapter {

    /**
     * Used for colour resources and for hiding the keyboard; there is no constructor, so activity,
     * inflater and items must be assigned before the list first calls getView.
     */
    public Activity activity;
    public LayoutInflater inflater;
    /**
     * Holds BeanItemChoice elements: groupSize selects the row type and maxSelect ties rows into a
     * group.
     */
    public ArrayList items;

    /**
     * Reassigned on every getView call, so listeners read positions from view tags instead of from
     * this field.
     */
    public Viewholder holder;

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return this.items.get(arg0);

    }

    /**
     * Controls outside the list that the listeners update; when selectAllButton is null, a switch
     * change only stores its checked state.
     */
    public RadioButton selectAllButton;
    public RadioButton firstSubButton;
    public RadioButton secondSubButton;

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View conView, ViewGroup arg2) {

        // groupSize doubles as the row-type code.
        int requiredType = ((BeanItemChoice) items.get(position)).groupSize;

        if (conView != null && ((Viewholder) conView.getTag()).type == requiredType) {
            holder = (Viewholder) conView.getTag();
        } else {

            // -999: select-all row, -111: header row, anything else: switch row
            switch (requiredType) {

                case -999:
                    conView = inflater.inflate(R.layout.layout_singlechoice, null);
                    holder = new Viewholder();
                    holder.selectAllBox = conView.findViewById(R.id.rbselall);

                    break;

                case -111:
                    conView = inflater.inflate(R.layout.mkheaders, null);
                    holder = new Viewholder();
                    holder.title = conView.findViewById(R.id.srchselename);

                    break;

                default:
                    // The switch-row layout depends on whether sub-buttons were assigned; both
                    // layouts must provide the srchselename and imgRight1 ids.
                    if (firstSubButton != null) {
                        conView = inflater.inflate(R.layout.makemdlrow, null);
                    } else {
                        conView = inflater.inflate(R.layout.layout_multichoise, null);
                    }

                    holder = new Viewholder();
                    holder.title = conView.findViewById(R.id.srchselename);
                    holder.toggle = conView.findViewById(R.id.imgRight1);

                    break;

            }

            // The tag is what lets the type check above recognise this view when it is recycled.
            conView.setTag(holder);
        }

        // Recording the type on every bind keeps the reuse check correct after the view moves to
        // another position.
        holder.type = ((BeanItemChoice) items.get(position)).groupSize;
        if (holder.title != null) {
            holder.title.setText(((BeanItemChoice) items.get(position)).label);
            if (((BeanItemChoice) items.get(position)).selected) {
                holder.title.setTextColor(activity.getResources().getColor(R.color.colorControlActivated));
            } else {
                holder.title.setTextColor(activity.getResources().getColor(R.color.textcolor));
            }
        }

        if (holder.selectAllBox != null) {
            holder.selectAllBox.setText(((BeanItemChoice) items.get(position)).label);
            holder.selectAllBox.setCheckedImmediately(((BeanItemChoice) items.get(position)).selected);
            // The position travels in the tag because the same view may later show a different
            // row.
            holder.selectAllBox.setTag(position);

            // selecting a group's select-all row deselects the other items of that group
            holder.selectAllBox.setOnClickListener(v -> {
                int listpos = (int) v.getTag();
                ((BeanItemChoice) items.get(listpos)).selected = true;
                boolean isAllSelected = true;
                int tempMaxSelect = ((BeanItemChoice) items.get(listpos)).maxSelect;

                for (int x = 0; x < items.size(); x++) {
                    if (((BeanItemChoice) items.get(x)).maxSelect == tempMaxSelect
                            && ((BeanItemChoice) items.get(x)).groupSize != -999)
                        ((BeanItemChoice) items.get(x)).selected = false;

                    // isAllSelected stays true only if every select-all row in the whole list is
                    // selected, and the global button mirrors that result.
                    if (((BeanItemChoice) items.get(x)).groupSize == -999 && !((BeanItemChoice) items.get(x)).selected)
                        isAllSelected = false;
                }

                notifyDataSetChanged();

                if (isAllSelected)
                    selectAllButton.setCheckedImmediately(true);
                else
                    selectAllButton.setCheckedImmediately(false);
            });

        }

        Switch toggle = holder.toggle;
        TextView title = holder.title;

        if (toggle != null) {
            toggle.setTag(position);
            // Detaching the listener first keeps this programmatic check from firing the previous
            // listener and overwriting the flag of the row this view showed before.
            toggle.setOnCheckedChangeListener(null);
            toggle.setCheckedImmediately(((BeanItemChoice) items.get(position)).selected);
            toggle.setOnCheckedChangeListener((v, isChecked) -> {
                int elementPos = (int) v.getTag();
                ((BeanItemChoice) items.get(elementPos)).selected = isChecked;

                if (selectAllButton != null) {
                    if (isChecked) {
                        // Turning a switch on clears the global select-all button and the
                        // sub-buttons.
                        selectAllButton.setCheckedImmediately(false);

                        if (firstSubButton != null)
                            firstSubButton.setCheckedImmediately(false);

                        if (firstSubButton != null)
                            secondSubButton.setCheckedImmediately(false);

                        // deselect the select-all row that belongs to this item's group
                        for (int y = 0; y < items.size(); y++) {
                            // Here the group's select-all row is matched by its count against the
                            // item's maxSelect.
                            if (((BeanItemChoice) items.get(y)).groupSize == -999
                                    && ((BeanItemChoice) items.get(y)).count
                                    == ((BeanItemChoice) items.get(elementPos)).maxSelect) {
                                ((BeanItemChoice) items.get(y)).selected = false;
                                break;
                            }
                        }
                    } else {

                        // if the current checkbox primarytag is same with
                        // any enclosed and selected
                        // checkbox's primary tag then we should not check
                        // for selectAllButton
                        int subGroupId = ((BeanItemChoice) items.get(elementPos)).maxSelect;
                        // Example: with switches A and B selected in group 3, unchecking A finds B
                        // still selected and stops; unchecking B afterwards finds none, so group
                        // 3's select-all row is selected again.
                        boolean isSelectAllRequried = true;

                        int selectAllButtonPosition = -1;
                        for (int j = 0; j < items.size(); j++) {
                            if (((BeanItemChoice) items.get(j)).groupSize == -999
                                    && subGroupId == ((BeanItemChoice) items.get(j)).maxSelect) {
                                selectAllButtonPosition = j;
                                // continue keeps the group's own select-all row from counting as a
                                // selected member.
                                continue;
                            }

                            if (subGroupId == ((BeanItemChoice) items.get(j)).maxSelect
                                    && ((BeanItemChoice) items.get(j)).selected) {
                                isSelectAllRequried = false;
                                break;
                            }
                        }

                        if (isSelectAllRequried) {
                            if (selectAllButtonPosition >= 0)
                                ((BeanItemChoice) items.get(selectAllButtonPosition)).selected = true;

                            // The global button is checked only when no switch row in any group is
                            // still selected.
                            for (int i = 0; i < items.size(); i++)
                                if (((BeanItemChoice) items.get(i)).selected
                                        && ((BeanItemChoice) items.get(i)).groupSize != -999) {
                                    isSelectAllRequried = false;
                                    break;
                                }

                            if (isSelectAllRequried)
                                selectAllButton.setCheckedImmediately(true);
                        }
                    }
                }

                // Flags of other rows may have changed, so the whole list rebinds.
                notifyDataSetChanged();

                // hiding keyboard
                try {
                    if (activity.getCurrentFocus() != null) {
                        InputMethodManager im = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    // Hiding the keyboard is best effort; any failure is only printed.
                    e.printStackTrace();
                }
            });

            if (title != null) {
                title.setOnClickListener(v -> {
                    // Tapping the label flips the neighbouring switch, which runs the listener
                    // above; the title's parent must be a RelativeLayout holding imgRight1.
                    RelativeLayout rv = ((RelativeLayout) v.getParent());
                    Switch toggle1 = rv.findViewById(R.id.imgRight1);
                    toggle1.toggle();

                });
            }
        }

        return conView;
    }

    /**
     * Only the fields used by a row's type are set, so the null checks in getView decide which
     * bindings apply.
     */
    public class Viewholder {

        public TextView title;
        public Switch toggle;
        public RadioButton selectAllBox;
        public int type = -1;
    }

}
