/*
 * Abstract list adapter with two row types: positions listed in sectionPositions are headers
 * inflated from otherLayoutId, and all others use layoutId. getView inflates a row only when no
 * recycled view is given and stores the holder from createViewHolder as the view's tag. It then
 * refreshes the holder's item, position and type and calls bindViewHolder. Fast-scroll sections
 * read sectionPositions and sectionTitles as parallel lists: section n starts at
 * sectionPositions[n] and is titled sectionTitles[n].
 */
package com.branotro.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ClickableListAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * items, inflater, the layout ids and both section lists are read without null checks, so
     * subclasses set them before the adapter is used.
     */
    public List items;
    public LayoutInflater inflater;
    public int layoutId;
    public int otherLayoutId;

    /**
     * Integer start positions in ascending order; getSectionForPosition walks them assuming that
     * order.
     */
    public ArrayList sectionPositions;
    public List sectionTitles;


    /**
     * getView stores the result as a ClickableListAdapter.ViewHolder and later casts tags back to
     * that type.
     */
    public abstract ListData.MyViewHolder createViewHolder(int viewType, View rowView);

    /**
     * Bind view event
     *
     * @param holder data holder
     */
    public abstract void bindViewHolder(final ViewHolder holder);


    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final int getCount() {
        return items.size();
    }


    @Override
    public final Object getItem(int position) {
        if (position <= items.size()) return items.get(position);
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // contains on this untyped list matches boxed Integer positions; for example,
        // sectionPositions [0,5] makes rows 0 and 5 type 1.
        return sectionPositions.contains(position) ? 1 : 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getPositionForSection(int section) {
        if (sectionPositions.size() > 0 && sectionPositions.size() >= section) {
            return (Integer) sectionPositions.get(section);
        } else return 0;

    }


    /**
     * Finds the section whose start is at or before position and whose next start is strictly
     * after it; the last section runs to the end. Positions before the first start give 0.
     * Example: starts [0,5,9]: position 7 gives 1, position 5 gives 1, position 12 gives 2.
     */
    @Override
    public final int getSectionForPosition(int position) {

        int returnPos = 0;
        if (sectionPositions.size() > 0) {
            Iterator<Integer> itr = sectionPositions.iterator();
            int i = 0;
            Integer integer = itr.next();
            while (itr.hasNext()) {
                Integer next = itr.next();
                if (position >= integer && position < next) {
                    returnPos = i;
                    break;
                }
                i++;
                integer = next;
            }
            // After the loop, i is the index of the last start, so a position at or past the final
            // start lands in the last section.
            if (position >= integer) returnPos = i;
        }
        return returnPos;
    }

    @Override
    public final Object[] getSections() {
        // Returns null, not an empty array, when there are no sections.
        if (sectionPositions.size() > 0) {
            return sectionTitles.toArray();
        } else return null;

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int vType = getItemViewType(position);
        ClickableListAdapter.ViewHolder holder;
        // A recycled view skips inflation and reuses its tagged holder; this relies on the
        // framework passing a view of the same type, which getViewTypeCount's value of 2 allows.
        if (view == null) {
            switch (vType) {
                case 0:
                    view = inflater.inflate(layoutId, null);
                    break;
                case 1:
                    view = inflater.inflate(otherLayoutId, null);
                    break;
            }
            holder = createViewHolder(vType, view);
            view.setTag(holder);
        } else {
            holder = (ClickableListAdapter.ViewHolder) view.getTag();
        }
        holder.item = getItem(position);
        holder.position = position;
        holder.viewType = vType;
        bindViewHolder(holder);

        return view;
    }


    public static class ViewHolder {
        public int position = -1;
        public Object item;
        public int viewType;
    }


    static public abstract class OnLongClickListener implements View.OnLongClickListener {

        /**
         * Always consumes the long click by returning true, so no normal click follows it.
         */
        @Override
        public final boolean onLongClick(View v) {
            onItemLongClick();
            return true;

        }

        public abstract void onItemLongClick();
    }

    static public abstract class OnClickListener implements View.OnClickListener {
        public final ViewHolder holder;


        /**
         * getView reuses holders, so the item and position read in onItemClick are those of the
         * latest bind of that row view.
         */
        public OnClickListener(ListData.MyViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public final void onClick(View v) {
            onItemClick((ListData.MyViewHolder) holder);

        }

        public abstract void onItemClick(ListData.MyViewHolder holder);
    }


}
