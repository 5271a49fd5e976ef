/*
 * Click listener whose onClick always throws a NullPointerException through throw null.
 */
package com.branotro.handler;

import android.view.View;

class SingleChoiceListforRegisterDialog$3 implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        throw null;
    }
}
