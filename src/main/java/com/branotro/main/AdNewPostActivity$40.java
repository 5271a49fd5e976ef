/*
 * Click listener that toggles the swtAccAdPost switch found in the clicked view's parent
 * LinearLayout, so tapping a sibling of the switch flips it.
 */
package com.branotro.main;

import android.view.View;
import android.widget.LinearLayout;

import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;

class AdNewPostActivity$40 implements View.OnClickListener {


    public AdNewPostActivity$40() {
    }

    @Override
    public final void onClick(View view) {
        ((Switch) ((LinearLayout) view.getParent()).findViewById(R.id.swtAccAdPost)).toggle();
    }
}
