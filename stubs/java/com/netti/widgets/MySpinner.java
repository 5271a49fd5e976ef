// Small working replacement for the netti widgets library, not served by the registry: a rey
// material Spinner used as a menu of actions; its own listener hears every choice the user makes,
// the same item again included.
package com.netti.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.rey.material.widget.Spinner;

public class MySpinner extends Spinner {

    public interface OnItemSelectedListener {
        void onItemSelected(MySpinner spinner, int position);
    }

    private OnItemSelectedListener choiceListener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        choiceListener = listener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = super.performItemClick(view, position, id);
        if (choiceListener != null) choiceListener.onItemSelected(this, position);
        return handled;
    }
}
