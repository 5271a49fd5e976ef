// Small working replacement for the PullToRefresh library (com.handmark), not served by the
// registry: a view that, pulled down while its content is at the top, shows a header and, pulled
// far enough and let go, starts a refresh and tells its listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView header;
    private final T refreshableView;
    private final int touchSlop, threshold;
    private OnRefreshListener<T> listener;
    private boolean refreshing, pulling;
    private float downX, downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Views given in the layout go inside the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() { return refreshableView; }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) { this.listener = listener; }

    public final boolean isRefreshing() { return refreshing; }

    public final void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            pulling = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing) {
            float dy = e.getY() - downY;
            // Only a pull down from the top is recognised; the real library, depending on its
            // mode, also refreshes on a pull from the end.
            pulling = dy > touchSlop && dy > Math.abs(e.getX() - downX) && !refreshableView.canScrollVertically(-1);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!pulling) return false;
        int pulled = (int) Math.max(0, (e.getY() - downY - touchSlop) / 2);
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Fixed Finnish labels here; the real library takes its header texts from its own
            // string resources and loading layout.
            header.setText(pulled >= threshold ? "Päästä irti päivittääksesi" : "Vedä alas päivittääksesi");
            setHeaderHeight(pulled);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && pulled >= threshold) {
            pulling = false;
            refreshing = true;
            header.setText("Päivitetään…");
            setHeaderHeight(threshold);
            if (listener != null) listener.onRefresh(this);
        } else if (e.getActionMasked() != MotionEvent.ACTION_MOVE) {
            pulling = false;
            setHeaderHeight(0);
        }
        return true;
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }
}
