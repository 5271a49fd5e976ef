/*
 * Shows rows of ListData.MyData items as a title and a switch, and flips an item's enabled flag
 * when its switch is clicked. createViewHolder looks up the row views and attaches the click
 * handler. bindViewHolder then shows the item's name and sets the switch from the flag. A click
 * stores the item in selectedData and calls notifyDataSetChanged, so the rows are bound again with
 * the new value.
 */
package com.branotro.util;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;

public class MultiChoiceListAdapter extends ClickableListAdapter{

    @Override
    public void bindViewHolder(ViewHolder holder1) {
        try {
            ListData.MyViewHolder mViewHolder = (ListData.MyViewHolder) holder1;
            ListData.MyData myData = (ListData.MyData) mViewHolder.item;
            // The switch shows the inverse of enabled, so an item with enabled false is drawn
            // checked.
            mViewHolder.toggleSwitch.setChecked(!myData.enabled);
            mViewHolder.filterType.setText(myData.name.toString());
        }
        catch(Exception ex)
        {
            // Any failure while binding, such as a holder or item of another type, is printed and
            // the row keeps its previous content.
            ex.printStackTrace();
        }
    }
    /**
     * The item whose switch was clicked last; it stays null until the first click.
     */
    public ListData.MyData selectedData;
    @Override
    public ListData.MyViewHolder createViewHolder(int pos, View v) {
        ListData.MyViewHolder holder = new ListData.MyViewHolder();
        TextView titleView = (TextView) v.findViewById(R.id.srchselename);
        titleView.setTypeface(Utility.fontTypeface);
        Switch toggleSwitch = (Switch) v.findViewById(R.id.imgRight1);
        RelativeLayout wholeRow = (RelativeLayout) v.findViewById(R.id.fullRow);
        holder.imgRight=null;
        holder.filterType = titleView;
        holder.toggleSwitch = toggleSwitch;

        // onItemClick reads holder.item at the moment of the click, so a reused row acts on the
        // item it is currently bound to.
        toggleSwitch.setOnClickListener(new ClickableListAdapter.OnClickListener(holder) {
            @Override
            public void onItemClick(ListData.MyViewHolder holder) {
                    ListData.MyData myData = (ListData.MyData) holder.item;
                    selectedData = myData;
                    myData.enabled = !myData.enabled;
                notifyDataSetChanged();
            }
        });

        return holder;
    }

}
