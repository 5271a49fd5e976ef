/*
 * Opens a fixed marketplace page in the browser when the row this listener is attached to is
 * tapped; the query string tags the visit with campaign parameters.
 */
package com.branotro.main;

import android.view.View;

import com.branotro.util.Utility;

class Activity_first_adpost_view$4 implements View.OnClickListener {
    public final Activity_first_adpost_view activity;

    public Activity_first_adpost_view$4(Activity_first_adpost_view activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Utility.openUrlInBrowser(this.activity, "https://marketplace.example/moto?utm_source=moto_app_android&utm_medium=internal&utm_campaign=landing_page_android&utm_content=landing_page");
    }
}
