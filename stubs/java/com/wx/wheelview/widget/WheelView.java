// Small working replacement for the WheelView library (com.wx.wheelview), not served by the
// registry: a scrolling wheel of labels, built on the platform's NumberPicker. The listener hears
// the user's turns of the wheel, not setSelection calls.
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelView extends NumberPicker {

    public interface OnWheelItemSelectedListener {
        /**
         * Takes no arguments here; the real listener receives the position and the item.
         */
        void onItemSelected();
    }

    private ArrayWheelAdapter<?> adapter;
    private List<?> data;
    private OnWheelItemSelectedListener listener;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (listener != null) listener.onItemSelected();
        });
        setOnScrollListener((view, state) -> scrolling = state != OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A new adapter takes over the data that setWheelData gave. */
    public void setWheelAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        if (data != null) adapter.setData(data);
    }

    public void setWheelData(List<?> data) {
        this.data = data;
        if (adapter == null) adapter = new ArrayWheelAdapter<>(getContext());
        adapter.setData(data);
        String[] labels = adapter.getLabels();
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(labels.length - 1, 0));
        setDisplayedValues(labels.length > 0 ? labels : new String[]{""});
        setWrapSelectorWheel(false);
    }

    public int getWheelCount() { return adapter == null ? 0 : adapter.getCount(); }

    /** -1 while the wheel is empty. */
    public int getCurrentPosition() { return getWheelCount() == 0 ? -1 : getValue(); }

    public Object getSelectionItem() { return getWheelCount() == 0 ? null : adapter.getItem(getValue()); }

    /** Out-of-range positions go to the nearest end. */
    public void setSelection(int position) { setValue(position); }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) { this.listener = listener; }

    /** True while the wheel is still turning. */
    public boolean isScrolling() { return scrolling; }
}
