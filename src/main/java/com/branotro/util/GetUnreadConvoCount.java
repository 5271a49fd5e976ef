/*
 * Background task that reads the unread count and, on the main thread, stores it and refreshes the
 * badge. The public activity field must be set before the task finishes; for any other activity
 * type, or for null, only Utility.unreadCount changes.
 */
package com.branotro.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.branotro.main.Search;
import com.branotro.main.SearchResult;


import org.json.JSONObject;

/**
 * Fetches the signed-in user's count of unread conversations (one retry after a token refresh on
 * 401), keeps it in Utility.unreadCount and shows it on the menu badge of the screen that asked.
 */
public class GetUnreadConvoCount extends AsyncTask<String, Void, Integer> {

	public Activity activity;

	@Override
	protected Integer doInBackground(String... params) {
		try {
			RestClient client = new RestClient(Url.unreadCountUrl);
			client.fetchUrl();
			// Retried once, and only if the token refresh succeeds.
			if (client.responseCode == 401 && Utility.refreshAccessToken()) {
				client.fetchUrl();
			}
			if (client.responseCode == 200) {
				// A missing or non-integer unreadCount throws, which is caught and ends with null.
				return new JSONObject(client.responseBody).getInt("unreadCount");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means the fetch failed, and onPostExecute keeps the previous count.
		return null;
	}

	@Override
	protected void onPostExecute(Integer count) {
		// A failed fetch changes neither the stored count nor the badge.
		if (count == null || isCancelled()) {
			return;
		}
		Utility.unreadCount = count;
		if (activity instanceof Search) {
			((Search) activity).updateResultBadge();
		} else if (activity instanceof SearchResult) {
			((SearchResult) activity).updateMenuBadge();
		}
	}
}
