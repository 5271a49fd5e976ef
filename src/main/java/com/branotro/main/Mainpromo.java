/*
 * Shows which ad is promoted and opens the SMS app with a ready message when one of the two
 * buttons is pressed. The app only prepares the message; sending it is left to the SMS app.
 */
package com.branotro.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branotro.models.BikeObjBean;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

/**
 * Promotion of one own ad ("bikeObject"), bought by text message: one or five promotions, each
 * message naming the ad's id to the promotion number. "detailPage" tells whether the ad page
 * opened this screen ("YES") or the own-ads list ("NO").
 */
public class Mainpromo extends BaseFragmentActivity implements View.OnClickListener {

	public BikeObjBean bike;
	public String detailPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.lastPageUrl = "Mainpromo";
		setContentView(R.layout.mainpromo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.lbl_promote);
		detailPage = getIntent().getStringExtra("detailPage");
		bike = (BikeObjBean) getIntent().getSerializableExtra("bikeObject");
		// Without the ad there is no id to promote, so the screen closes.
		if (bike == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tvWanttopromote)).setText(getString(R.string.labelwanttopromote) + " " + bike.make + " " + bike.model);
		findViewById(R.id.btnlblonepromo).setOnClickListener(this);
		findViewById(R.id.btnlblfivepromo).setOnClickListener(this);
		MyApplication.logScreen(getString(R.string.lbl_promote));
	}

	@Override
	public void onClick(View v) {
		// The five-promotion button picks the prom5 code, and any other click picks prom1.
		// Example: for ad id 123 the body is the code, a space and 123.
		String code = getString(v.getId() == R.id.btnlblfivepromo ? R.string.promosms_prom5 : R.string.promosms_prom1);
		// ACTION_SENDTO with an smsto: address limits the choice to messaging apps and fills in
		// the promotion number.
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getString(R.string.promosms_recnum)));
		sms.putExtra("sms_body", code + " " + bike.id);
		// If no app handles the intent, startActivity throws. The toast shows instead of a crash,
		// and no event is tracked.
		try {
			startActivity(sms);
			MyApplication.trackEvent("Omat ilmoitukset", getString(R.string.lbl_promote), code);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
		}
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
