/*
 * Launcher activity that sets lastPageUrl, starts the search screen with FromSplashScreen set to
 * true and finishes itself in the same onCreate.
 */
package com.branotro.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.branotro.util.Utility;
import com.garvolix.branotro.R;

/**
 * The launcher: shows the splash layout, then opens the search screen, which starts the consent
 * step only when it is opened from here.
 */
public class SplashScreen extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		// Read by BaseFragmentActivity: no daily welcome right after the splash screen.
		Utility.lastPageUrl = "SplashScreen";
		Intent search = new Intent(this, Search.class);
		search.putExtra("FromSplashScreen", true);
		startActivity(search);
		// Finishing takes the splash off the back stack, so back from the search screen does not
		// return here.
		finish();
	}
}
