/*
 * Builds its view in code: the terms text with padding inside a scroll view, so long terms can
 * scroll. The up arrow in the action bar closes the screen.
 */
package com.branotro.main;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garvolix.branotro.R;

/**
 * The terms of use that the ad form's terms link points to.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.lbl_termsagree);
        TextView terms = new TextView(this);
        // Padding is given in pixels, 32 on each side.
        terms.setPadding(32, 32, 32, 32);
        terms.setText(R.string.about_terms);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(terms);
        setContentView(scrollView);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes the screen; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
