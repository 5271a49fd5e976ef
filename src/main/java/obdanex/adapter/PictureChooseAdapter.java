/*
 * Backs a grid of picture paths, showing each thumbnail and a selection mark for every position in
 * selectedPositions. selectItem and unselectItem update both the list and the row view they are
 * given. getView redraws the mark from the list whenever a row is recycled. context, pictureList
 * and selectedPositions must be set before the grid first asks for rows.
 */
package obdanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvolix.branotro.R;

import java.util.ArrayList;
import java.util.List;

import obdanex.task.ImageLoadTask;

/**
 * Grid of picture thumbnails; the chosen positions are marked, in the order they were chosen.
 */
public class PictureChooseAdapter extends BaseAdapter {
    public Context context;
    public List pictureList;
    public ArrayList<Integer> selectedPositions;

    @Override
    public int getCount() {
        return pictureList.size();
    }

    @Override
    public Object getItem(int position) {
        return pictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id follows the slot rather than the picture when
        // pictureList changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a row only when no recycled view is offered.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_picture_choose_item, parent, false);
        }
        // Thumbnail loading is skipped while ImageLoadTask.instance is null.
        if (ImageLoadTask.instance != null) {
            ImageLoadTask.instance.display((String) pictureList.get(position),
                    (ImageView) view.findViewById(R.id.pi_picture_choose_item_image), 200);
        }
        // Set on every bind, not only for selected rows, so a recycled row never keeps the mark
        // from its previous position.
        view.findViewById(R.id.pi_picture_choose_item_select)
                .setVisibility(selectedPositions.contains(position) ? View.VISIBLE : View.GONE);
        return view;
    }

    public final void selectItem(int position, View view) {
        // Appends to the end, so the list records the order in which pictures were chosen.
        selectedPositions.add(position);
        view.findViewById(R.id.pi_picture_choose_item_select).setVisibility(View.VISIBLE);
    }

    /**
     * The argument order is the reverse of selectItem's: view first, then position.
     */
    public final void unselectItem(View view, int position) {
        // Boxing with Integer.valueOf makes remove drop the value rather than the element at that
        // index. Removing 3 from [5, 3] gives [5].
        selectedPositions.remove(Integer.valueOf(position));
        view.findViewById(R.id.pi_picture_choose_item_select).setVisibility(View.GONE);
    }
}
