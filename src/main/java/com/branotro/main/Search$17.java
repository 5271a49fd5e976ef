/*
 * Dismiss listener that copies the trimmed text of the dialog's field into the activity's shared
 * maps and the summary row, then asks for a new result count. It relies on Search.dialogOpen,
 * which the cancel button sets before dismissing, to tell a cancel from a normal close.
 */
package com.branotro.main;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.EditText;

/**
 * Applies the free text when the search-text dialog closes (unless it was cancelled): the text
 * goes to searchParams as "searchText", the display value as "question:text", and the count is
 * refreshed. An empty text removes the filter.
 */
class Search$17 implements DialogInterface.OnDismissListener {
    public final Search activity;
    public final String question;
    public final EditText editText;
    public final TextView valueView;

    public Search$17(Search search, String question, EditText editText, TextView valueView) {
        this.activity = search;
        this.question = question;
        this.editText = editText;
        this.valueView = valueView;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // A cancel returns here, so neither the maps nor the count change.
        if (activity.dialogOpen) {
            return;
        }
        // Trimmed, so a text of only spaces counts as empty and clears the filter.
        String text = editText.getText().toString().trim();
        try {
            if (text.length() > 0) {
                activity.searchParams.put("searchText", text);
                // Example: question "Make" and text "abc" store "Make:abc" as the display value.
                activity.defaultValues.put("searchText", question + ":" + text);
                valueView.setVisibility(View.VISIBLE);
            } else {
                activity.searchParams.remove("searchText");
                // The query parameter is removed, but the display value stays in the map as an
                // empty string.
                activity.defaultValues.put("searchText", "");
            }
            // Set in both branches, so an empty text also clears the shown value; this path does
            // not hide the view.
            valueView.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the count is refreshed on every non-cancelled close, even when the
        // map update throws.
        activity.countSearchResults();
    }
}
