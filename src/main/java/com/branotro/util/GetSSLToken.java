/*
 * Background task that fetches a site token over the network off the main thread, then opens the
 * browser on the main thread. Every failure becomes an empty token, so the browser always opens
 * with either the tokenised page or the plain link.
 */
package com.branotro.util;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Opens a page of the web site signed in as the app's user: a single-sign-on token for the site
 * is fetched from Url.SSL_TOKEN (one retry after a token refresh on 401) and handed to the page as
 * its "token" parameter. Without a token the page opens as it is.
 */
public class GetSSLToken extends AsyncTask<Void, Void, String> {

	public final Activity activity;
	public final String link;
	public final String site;

	public GetSSLToken(Activity activity, String link, String site) {
		this.activity = activity;
		this.link = link;
		this.site = site;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// The site name is URL-encoded into the query string.
			RestClient client = new RestClient(Url.SSL_TOKEN + "?site=" + Utility.urlEncode(site));
			client.fetchUrl();
			// Retried once, and only if the refresh succeeds; a second 401 leaves the token empty.
			if (client.responseCode == 401 && Utility.refreshAccessToken()) {
				client.fetchUrl();
			}
			if (client.responseCode == 200) {
				// A 200 response without a token field also gives an empty string.
				return new JSONObject(client.responseBody).optString("token", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onPostExecute(String token) {
		// The token is added as an encoded query parameter after any parameters the link already
		// has.
		String page = token == null || token.isEmpty() ? link
				: Uri.parse(link).buildUpon().appendQueryParameter("token", token).build().toString();
		Utility.openUrlInBrowser(activity, page);
	}
}
