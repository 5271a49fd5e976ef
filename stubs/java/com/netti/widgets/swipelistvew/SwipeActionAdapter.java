// Small working replacement for the netti widgets library, not served by the registry: wraps a
// list adapter so its rows can be swiped sideways. While a row is dragged, the background layout
// given for that direction shows behind it; let go past the normal fraction of its width, the
// listener hears the swipe (with the row's ListView position), after the row slides out when the
// listener says that direction dismisses.
package com.netti.widgets.swipelistvew;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.EnumMap;
import java.util.Map;

public class SwipeActionAdapter extends BaseAdapter {

    public interface SwipeActionListener {
        boolean hasActions(int position, SwipeDirection direction);

        boolean shouldDismiss(SwipeDirection direction);

        void onSwipe(int[] positions, SwipeDirection[] directions);
    }

    private final BaseAdapter adapter;
    private final Map<SwipeDirection, Integer> backgrounds = new EnumMap<>(SwipeDirection.class);
    private SwipeActionListener listener;
    private ListView listView;
    private float farFraction = 0.5f, normalFraction = 0.25f;

    public SwipeActionAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() { notifyDataSetChanged(); }

            @Override
            public void onInvalidated() { notifyDataSetInvalidated(); }
        });
    }

    public BaseAdapter getWrappedAdapter() { return adapter; }

    public void setSwipeActionListener(SwipeActionListener listener) { this.listener = listener; }

    public void setFarSwipeFraction(float fraction) { farFraction = fraction; }

    public void setNormalSwipeFraction(float fraction) { normalFraction = fraction; }

    public void setListView(ListView listView) { this.listView = listView; }

    public void addBackground(int layoutId, SwipeDirection direction) { backgrounds.put(direction, layoutId); }

    @Override
    public int getCount() { return adapter.getCount(); }

    @Override
    public Object getItem(int position) { return adapter.getItem(position); }

    @Override
    public long getItemId(int position) { return adapter.getItemId(position); }

    @Override
    public boolean hasStableIds() { return adapter.hasStableIds(); }

    @Override
    public int getViewTypeCount() { return adapter.getViewTypeCount(); }

    @Override
    public int getItemViewType(int position) { return adapter.getItemViewType(position); }

    @Override
    public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }

    @Override
    public boolean isEnabled(int position) { return adapter.isEnabled(position); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
        View content = adapter.getView(position, row == null ? null : row.content, parent);
        if (row == null || row.content != content) row = new SwipeRow(parent.getContext(), content);
        content.animate().cancel();
        row.reset();
        return row;
    }

    private final class SwipeRow extends FrameLayout {
        final View content;
        private final Map<SwipeDirection, View> shown = new EnumMap<>(SwipeDirection.class);
        private final int touchSlop;
        private float downX, downY;
        private boolean swiping;
        private SwipeDirection direction = SwipeDirection.DIRECTION_NEUTRAL;

        SwipeRow(Context context, View content) {
            super(context);
            this.content = content;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) { return track(e); }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            track(e);
            return true;
        }

        private boolean track(MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    swiping = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - downX;
                    if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                        swiping = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (swiping) drag(dx);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (swiping) release(e.getActionMasked() == MotionEvent.ACTION_UP);
                    swiping = false;
                    break;
            }
            return swiping;
        }

        private void drag(float dx) {
            float fraction = Math.abs(dx) / Math.max(getWidth(), 1);
            SwipeDirection side = dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
            SwipeDirection far = dx < 0 ? SwipeDirection.DIRECTION_FAR_LEFT : SwipeDirection.DIRECTION_FAR_RIGHT;
            direction = fraction >= farFraction ? far : fraction >= normalFraction ? side : SwipeDirection.DIRECTION_NEUTRAL;
            SwipeDirection showing = direction == SwipeDirection.DIRECTION_NEUTRAL ? side : direction;
            if (listener != null && !listener.hasActions(position(), showing)) {
                direction = SwipeDirection.DIRECTION_NEUTRAL;
                dx = 0;
                showing = null;
            }
            content.setTranslationX(dx);
            showBackground(showing);
        }

        private void release(boolean up) {
            final SwipeDirection swiped = direction;
            final int position = position();
            final boolean act = up && swiped != SwipeDirection.DIRECTION_NEUTRAL && listener != null;
            boolean dismiss = act && listener.shouldDismiss(swiped);
            content.animate().translationX(dismiss ? Math.signum(content.getTranslationX()) * getWidth() : 0)
                    .setDuration(200).withEndAction(() -> {
                        reset();
                        if (act) listener.onSwipe(new int[]{position}, new SwipeDirection[]{swiped});
                    });
        }

        private int position() {
            return listView == null ? ListView.INVALID_POSITION : listView.getPositionForView(this);
        }

        private void showBackground(SwipeDirection which) {
            if (which != null && !shown.containsKey(which) && backgrounds.containsKey(which)) {
                View background = LayoutInflater.from(getContext()).inflate(backgrounds.get(which), this, false);
                addView(background, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                shown.put(which, background);
            }
            for (Map.Entry<SwipeDirection, View> entry : shown.entrySet()) {
                entry.getValue().setVisibility(entry.getKey() == which ? VISIBLE : GONE);
            }
        }

        void reset() {
            content.setTranslationX(0);
            direction = SwipeDirection.DIRECTION_NEUTRAL;
            showBackground(null);
        }
    }
}
