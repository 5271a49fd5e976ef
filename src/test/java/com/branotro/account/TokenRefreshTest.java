/*
 * Exercises Utility's token handling against the test backend through the default shared
 * preferences, where "access_token", "refresh_token", "prefAuthTimeOut" and "tryCountForLogout"
 * are kept. One test plants a stale access token and expects an authenticated GET still to return
 * the profile, together with a new access token, the same refresh token and a timeout in the
 * future. The other tests call refreshAccessToken directly. With an unknown refresh token, the
 * "tryCountForLogout" value decides whether that token is kept or cleared. With no tokens at all,
 * an app token whose payload uuid is empty is fetched.
 */
package com.branotro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.branotro.main.JWTUtils;
import com.branotro.testsupport.Backend;
import com.branotro.util.Url;
import com.branotro.util.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J35: a request answered 401 refreshes the access token and is made again; an invalid grant logs out. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	/**
	 * This is the same store Utility reads, as the checks on getRefreshToken below show for values
	 * written through it.
	 */
	SharedPreferences prefs;

	@Before
	public void server() {
		Backend.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void expiredAccessTokenIsRefreshedAndTheRequestSucceeds() throws Exception {
		JSONObject user = Backend.signIn(RuntimeEnvironment.getApplication(), "matti.meikalainen@example.com", "Salasana1");
		String refresh = Utility.getRefreshToken();
		// commit() writes synchronously, so the request below already sends the stale token and
		// gets the 401 that starts the refresh.
		prefs.edit().putString("access_token", "vanhentunut").commit();

		JSONObject profile = Utility.getJsonWithToken(Url.restUserUrl + "?uuid=" + user.getString("uuid") + "&sites=Branotro");

		assertEquals("matti.meikalainen@example.com", profile.getString("email"));
		assertNotEquals("vanhentunut", Utility.getAccessToken());
		assertEquals(refresh, Utility.getRefreshToken());
		// The timeout is stored in epoch milliseconds, so a value after the current time means the
		// refresh recorded a new expiry.
		assertTrue(prefs.getLong("prefAuthTimeOut", 0) > System.currentTimeMillis());
	}

	@Test
	public void invalidGrantClearsTheRefreshTokenUnlessAnotherRefreshIsRunning() {
		// A timeout of 0 lies in the past, so the stored token counts as expired. With a count of
		// 1, the failed refresh leaves the unknown refresh token in place.
		prefs.edit().putString("refresh_token", "tuntematon").putLong("prefAuthTimeOut", 0).putInt("tryCountForLogout", 1).commit();
		assertFalse(Utility.refreshAccessToken());
		assertEquals("tuntematon", Utility.getRefreshToken());

		// With the count back at 0, the same invalid grant clears the refresh token to an empty
		// string.
		prefs.edit().putInt("tryCountForLogout", 0).commit();
		assertFalse(Utility.refreshAccessToken());
		assertEquals("", Utility.getRefreshToken());
	}

	@Test
	public void withoutARefreshTokenAnAppTokenIsFetched() throws Exception {
		prefs.edit().remove("refresh_token").remove("access_token").commit();
		assertTrue(Utility.refreshAccessToken());
		// The new token is read as a JWT, and its payload's uuid field is empty because no user is
		// signed in.
		assertEquals("", new JSONObject(JWTUtils.decodePayload(Utility.getAccessToken())).getString("uuid"));
	}
}
