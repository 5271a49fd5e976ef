/*
 * Puts a single CarPager page for the passed ad into R.id.carframe, then starts that page's loader
 * thread once the page exists. A fresh start creates the page and adds it. After recreation the
 * fragment manager has already restored the page, so it is looked up instead of being added a
 * second time.
 */
package com.branotro.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import com.branotro.models.BikeObjBean;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import java.util.ArrayList;

/**
 * Shows one of the user's own ads as OwnAdsAdapter's view button hands it in: the ad is the only
 * entry of the "objList" extra and is shown as a CarPager page in R.id.carframe.
 */
public class AdShowActivity extends BaseFragmentActivity {

	public BikeObjBean bike;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records this screen's name in Utility.lastPageUrl.
		Utility.lastPageUrl = "AdShowActivity";
		setContentView(R.layout.carad_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ArrayList<?> ads = (ArrayList<?>) getIntent().getSerializableExtra("objList");
		// Without an ad there is nothing to show, so the screen closes at once.
		if (ads == null || ads.isEmpty()) {
			finish();
			return;
		}
		bike = (BikeObjBean) ads.get(0);
		final CarPager carPager = savedInstanceState == null ? CarPager.newInstance(bike, 0, 1)
				: (CarPager) getSupportFragmentManager().findFragmentById(R.id.carframe);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.carframe, carPager).commit();
		}
		// The page's loader thread exists once its view does, after this screen has started.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (carPager != null && carPager.loaderThread != null) carPager.loaderThread.start();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
