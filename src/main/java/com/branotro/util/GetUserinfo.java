/*
 * Loads the signed-in user's record off the main thread, with the uuid and both sites in the
 * query, and on a 200 parses it into a FullUser whose e-mail and image limit Utility saves. Any
 * other status, or any exception (a parse error included), gives null.
 */
package com.branotro.util;

import android.content.Context;
import android.os.AsyncTask;

import com.branotro.models.FullUser;

import org.json.JSONObject;

/**
 * Reloads the signed-in user's profile (one retry after a token refresh on 401) and stores what
 * the app keeps of it: the e-mail and the image limit. The screens' own GetUserInfoTask classes do
 * the same request and then act on the result.
 */
public class GetUserinfo extends AsyncTask<Void, Void, FullUser> {

	public Context context;

	@Override
	protected FullUser doInBackground(Void... params) {
		try {
			RestClient client = new RestClient(Url.restUserUrl
					+ "?includePeople=true&includePermissions=true&sites=Branotro,Garvolix&uuid=" + Utility.getUuid());
			client.fetchUrl();
			// A failed refresh leaves the 401 in place, so the 200 check below fails and null is
			// returned.
			if (client.responseCode == 401 && Utility.refreshAccessToken()) {
				client.fetchUrl();
			}
			if (client.responseCode == 200) {
				FullUser user = new FullUser(new JSONObject(client.responseBody));
				Utility.saveEmail(user.email);
				Utility.saveMaxImageLimit(user.maxImageLimit);
				return user;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
