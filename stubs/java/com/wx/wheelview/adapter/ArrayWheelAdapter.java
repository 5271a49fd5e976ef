// Small working replacement for the WheelView library (com.wx.wheelview), not served by the
// registry: holds a wheel's items and gives the label each one shows.
package com.wx.wheelview.adapter;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class ArrayWheelAdapter<T> {
    private List<?> data = Collections.emptyList();

    public ArrayWheelAdapter(Context context) {
    }

    public void setData(List<?> data) { this.data = data; }

    public int getCount() { return data.size(); }

    public Object getItem(int position) { return data.get(position); }

    public String[] getLabels() {
        String[] labels = new String[data.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(data.get(i));
        return labels;
    }
}
