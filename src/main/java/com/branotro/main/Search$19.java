/*
 * Button listener that reads the typed id, dismisses the dialog and starts the activity's
 * searchCounter task with that id. The task holds the id, and all further handling happens inside
 * it.
 */
package com.branotro.main;

import android.os.AsyncTask;
import android.view.View;

import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

/**
 * OK of the search-by-id dialog: looks the typed id up through the search counter, which opens
 * the single ad, the result list, or says that nothing was found.
 */
class Search$19 implements View.OnClickListener {
    public final Search activity;
    public final EditText searchEdit;
    public final Dialog dialog;

    public Search$19(Search search, EditText searchEdit, Dialog dialog) {
        this.activity = search;
        this.searchEdit = searchEdit;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String id = searchEdit.getText().toString().trim();
        // A blank id leaves the dialog open and starts nothing.
        if (id.length() == 0) {
            return;
        }
        dialog.dismiss();
        // searchCounter is an inner class of Search, hence the activity.new form; the thread-pool
        // executor runs it alongside other AsyncTasks instead of queuing it behind them on the
        // serial default executor.
        activity.new searchCounter(id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
