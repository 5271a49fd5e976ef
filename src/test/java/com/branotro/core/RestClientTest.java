/*
 * Signs in before the test, then asks the server to delete an ad id that does not exist. It checks
 * that RestClient reports the failure instead of throwing: the 404 stays in responseCode, and the
 * error body comes back both as the returned JSONObject and as the raw responseBody.
 */
package com.branotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.branotro.testsupport.Backend;
import com.branotro.util.RestClient;
import com.branotro.util.Url;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RestClient: an error reply keeps its status and its JSON body (the token refresh is TokenRefreshTest's). */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Before
	public void signIn() throws Exception {
		Backend.reset();
		Backend.signIn(RuntimeEnvironment.getApplication(), "matti.meikalainen@example.com", "Salasana1");
	}

	@Test
	public void anErrorReplyKeepsItsStatusAndItsJsonBody() throws Exception {
		RestClient client = new RestClient(Url.adPathUrl + "999999");
		// The same URL is given to the constructor and to delete. The reply is the parsed error
		// body rather than an exception, which is why it can be inspected below.
		JSONObject reply = client.delete(Url.adPathUrl + "999999");
		assertEquals(404, client.responseCode);
		// Either key passes, so the test does not depend on which field the server puts its error
		// text under.
		assertTrue(reply.has("error") || reply.has("message"));
		// Comparing serialised forms shows the returned object is exactly what responseBody holds,
		// parsed without change.
		assertEquals(reply.toString(), new JSONObject(client.responseBody).toString());
	}
}
