package com.branotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.branotro.testsupport.Backend;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RestClient: the reply's status and JSON body, error replies included, and the token it sends. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

	@Rule
	public final TestRule settles = Backend.settles();

	JSONObject user;

	@Before
	public void signIn() throws Exception {
		Backend.reset();
		user = Backend.signIn(RuntimeEnvironment.getApplication(), "matti.meikalainen@example.com", "Salasana1");
	}

	@Test
	public void anErrorReplyKeepsItsStatusAndItsJsonBody() throws Exception {
		RestClient client = new RestClient(Url.adPathUrl + "999999");
		JSONObject reply = client.delete(Url.adPathUrl + "999999");
		assertEquals(404, client.responseCode);
		assertTrue(reply.has("error") || reply.has("message"));
		assertEquals(reply.toString(), new JSONObject(client.responseBody).toString());
	}

	@Test
	public void theTokenIsReadAtEachRequestSoTheRetryAfterARefreshSucceeds() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("access_token", "vanhentunut").commit();
		RestClient client = new RestClient(Url.restUserUrl + "?uuid=" + user.getString("uuid") + "&sites=Branotro");

		client.fetchUrl();
		assertEquals(401, client.responseCode);
		assertEquals("invalid_token", new JSONObject(client.responseBody).getString("error"));

		assertTrue(Utility.refreshAccessToken());
		client.fetchUrl();
		assertEquals(200, client.responseCode);
		assertEquals(user.getString("email"), new JSONObject(client.responseBody).getString("email"));
	}
}
