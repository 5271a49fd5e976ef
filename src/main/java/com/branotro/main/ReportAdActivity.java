/*
 * onCreate builds the three radio groups from string arrays and links them so that a check in one
 * clears the others. onClick either resets the form or reads the one checked reason and starts
 * SendReport. SendReport shows the loading overlay, posts the report in the background and closes
 * the screen on success. groups is shared by the listeners, selectedReason and the reset button.
 */
package com.branotro.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.garvolix.branotro.R;

import org.json.JSONObject;

/**
 * Reports the ad named by the reportAdId extra. The reasons come in three groups (vehicle, seller,
 * other), one radio button per entry of arr_report_*, whose *_tag entry is the reason sent. One
 * reason can be chosen across the groups; a message is optional.
 */
public class ReportAdActivity extends BaseFragmentActivity implements View.OnClickListener {
	public String adId;
	public RadioGroup[] groups;
	public EditText messageField;
	public RelativeLayout loadingLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_ad);
		setTitle(R.string.header_reportad);
		adId = getIntent().getStringExtra("reportAdId");
		messageField = (EditText) findViewById(R.id.edtUserreportMsg);
		loadingLayout = (RelativeLayout) findViewById(R.id.myrelative_layout);
		// groups is assigned before the listeners are attached, because each listener walks it.
		groups = new RadioGroup[] { (RadioGroup) findViewById(R.id.rgrptvehicinfo),
				(RadioGroup) findViewById(R.id.rgrptsellerinfo), (RadioGroup) findViewById(R.id.rgrptother) };
		addReasons(groups[0], R.array.arr_report_vehicle, R.array.arr_report_vehicle_tag);
		addReasons(groups[1], R.array.arr_report_seller, R.array.arr_report_seller_tag);
		addReasons(groups[2], R.array.arr_report_other, R.array.arr_report_other_tag);
		((Button) findViewById(R.id.btn_reportSubmit)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_reportReset)).setOnClickListener(this);
	}

	public final void addReasons(final RadioGroup group, int labelsId, int tagsId) {
		// Labels and tags are paired by index, so each tags array needs at least as many entries
		// as its labels array.
		String[] labels = getResources().getStringArray(labelsId);
		String[] tags = getResources().getStringArray(tagsId);
		for (int i = 0; i < labels.length; i++) {
			RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.row_report_radio_button, group, false);
			// Each button needs its own id: the group tracks its check by id, and selectedReason
			// finds the button through the activity by that id.
			button.setId(View.generateViewId());
			button.setText(labels[i]);
			button.setTag(tags[i]);
			group.addView(button);
		}
		// A choice in one group clears the other two. Clearing a group reports its unchecked
		// button first, which must not clear the others.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup checkedGroup, int checkedId) {
				// The -1 comes from clearing a group; together with the isChecked test, only a
				// real new choice reaches the loop.
				if (checkedId == -1 || !((RadioButton) checkedGroup.findViewById(checkedId)).isChecked()) {
					return;
				}
				// Clearing the other groups fires their listeners, which return at the check
				// above, so the clearing does not cascade.
				for (RadioGroup other : groups) {
					if (other != group) {
						other.clearCheck();
					}
				}
			}
		});
	}

	/**
	 * The tag of the checked reason, or null when none is checked.
	 */
	public final String selectedReason() {
		// Groups are read in order, vehicle first, and the first checked one wins.
		for (RadioGroup group : groups) {
			if (group.getCheckedRadioButtonId() != -1) {
				// The tag is the *_tag entry set in addReasons.
				return "" + findViewById(group.getCheckedRadioButtonId()).getTag();
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_reportReset) {
			// Reset clears every reason and the message and leaves the screen open.
			for (RadioGroup group : groups) {
				group.clearCheck();
			}
			messageField.setText("");
		} else if (v.getId() == R.id.btn_reportSubmit) {
			String reason = selectedReason();
			if (reason == null) {
				Toast.makeText(this, getString(R.string.err_select_reporttype), Toast.LENGTH_SHORT).show();
			} else if (!InternetConnectionChangeReceiver.isNetworkConnected()) {
				Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			} else {
				// The message is trimmed and may be empty.
				new SendReport(reason, messageField.getText().toString().trim()).execute();
			}
		}
	}

	/**
	 * Posts {adId, reason, message}; a 200 answer shows the server's message and closes the screen.
	 */
	public class SendReport extends AsyncTask<Void, Void, JSONObject> {
		public final String reason;
		public final String message;
		public RestClient client;

		public SendReport(String reason, String message) {
			this.reason = reason;
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				JSONObject report = new JSONObject();
				report.put("adId", adId);
				report.put("reason", reason);
				report.put("message", message);
				// Posted to the report path under apiBaseUrl.
				String url = Url.apiBaseUrl + "report";
				client = new RestClient(url);
				return client.postJson(url, report);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			loadingLayout.setVisibility(View.GONE);
			// client is always set when response is non-null.
			if (response != null && client.responseCode == 200) {
				// optString gives an empty text when the answer has no message.
				Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_LONG).show();
				finish();
			} else {
				// On failure the form keeps its choice and text for another try.
				Toast.makeText(ReportAdActivity.this, getString(R.string.unabletosentmail), Toast.LENGTH_LONG).show();
			}
		}
	}
}
