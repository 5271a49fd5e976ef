/*
 * Click listener whose onClick throws a NullPointerException, as throw null does.
 */
package com.branotro.main;

import android.view.View;

class AdNewPostActivity$41 implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        throw null;
    }
}
