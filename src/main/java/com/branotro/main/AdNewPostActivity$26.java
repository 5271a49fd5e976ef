/*
 * Click listener that finds the swtedtbased switch among the tapped view's siblings and toggles
 * it; the view's parent must be a LinearLayout for the cast to hold.
 */
package com.branotro.main;

import android.view.View;
import android.widget.LinearLayout;

import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;

class AdNewPostActivity$26 implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
        ((Switch)((LinearLayout)view.getParent()).findViewById(R.id.swtedtbased)).toggle();
    }

    public AdNewPostActivity$26() {
    }
}
