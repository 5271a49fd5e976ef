/*
 * onCreate prepares the form and prefills the message. onClick checks the text and the network and
 * starts StartConversation. That task shows the loading overlay, posts in the background and
 * closes the screen on success. adId, bodyField and loadingLayout are shared between the activity
 * and the task.
 */
package com.branotro.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branotro.handler.Database;
import com.branotro.models.FullUser;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.EditText;

import org.json.JSONObject;

/**
 * A logged-in user's first message to a private seller about one ad (extras as for
 * CarAdViewMail: car_id, car_url, ...). The message starts a conversation in the seller's inbox;
 * the screen then closes with RESULT_OK, so the ad page fetches its unread count again. It uses
 * the contact form's layout without the contact fields and the exchange offer.
 */
public class MailToStartInbox extends BaseFragmentActivity implements View.OnClickListener {
	public String adId;
	public EditText bodyField;
	public RelativeLayout loadingLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardetail_mailview);
		adId = getIntent().getStringExtra("car_id");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.sendMail).setOnClickListener(this);
		((TextView) findViewById(R.id.mail_title)).setText(getString(R.string.inbox_title));
		findViewById(R.id.ll_contacthiddenlayout).setVisibility(View.GONE);
		findViewById(R.id.fullcarExchangelayout).setVisibility(View.GONE);
		loadingLayout = (RelativeLayout) findViewById(R.id.myrelative_layout);
		loadingLayout.setVisibility(View.GONE);
		bodyField = (EditText) findViewById(R.id.mail_body);
		// The prefill is two intro lines, the ad link and a closing line, and the user can edit
		// all of it.
		bodyField.setText(getString(R.string.car_mailbody_part1) + "\n" + getString(R.string.car_mailbody_part2) + "\n"
				+ getIntent().getStringExtra("car_url") + "\n\n" + getString(R.string.car_mailbody_part4));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.sendMail) {
			// Text of only whitespace counts as empty; the blank error text only marks the field.
			if (bodyField.getText().toString().trim().length() == 0) {
				bodyField.setError(" ");
			} else if (!InternetConnectionChangeReceiver.isNetworkConnected()) {
				Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			} else {
				// The untrimmed text is sent.
				new StartConversation(bodyField.getText().toString()).execute();
			}
		}
	}

	/**
	 * Posts {alias, message, subjectType, uri} to the inbox; a conversationUuid in a 200 answer
	 * means the conversation exists.
	 */
	public class StartConversation extends AsyncTask<Void, Void, JSONObject> {
		public final String message;
		public RestClient client;

		public StartConversation(String message) {
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// The sender's name comes from the local row of the logged-in user. If reading it
				// throws, the exception path returns null.
				Database db = new Database(MailToStartInbox.this);
				db.openDatabase();
				FullUser user = db.getUser(Utility.getUserId());
				JSONObject body = new JSONObject();
				body.put("alias", user.firstName + " " + user.lastName);
				body.put("message", message);
				body.put("subjectType", "bike");
				// The conversation subject is always the bike ad at bikeAdUri followed by adId.
				body.put("uri", Url.bikeAdUri + adId);
				client = new RestClient(Url.inboxConversationsUrl);
				return client.postJson(Url.inboxConversationsUrl, body);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null means no answer was received.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			loadingLayout.setVisibility(View.GONE);
			// client is always set when response is non-null, because the response comes from it.
			if (response != null && client.responseCode == 200 && response.has("conversationUuid")) {
				// Uses the application context because the activity finishes right after.
				Toast.makeText(getApplicationContext(), getString(R.string.msg_successinboxcreate), Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				// On failure the screen stays open with the text intact, so the user can send
				// again.
				Toast.makeText(MailToStartInbox.this, getString(R.string.unabletosentmail), Toast.LENGTH_LONG).show();
			}
		}
	}
}
