/*
 * Drives CMPconfig.handleSpConsents with hand-built consent results. It checks what lands in the
 * default prefs, in the ad SDK's do-not-track and DSA settings, and in Firebase Analytics.
 * consents builds an SPConsents from purpose and special-feature bit strings plus granted vendor
 * ids, and apply runs it against a bare activity. The first test instead stores the consent in
 * SpConsentLib and starts the app, so the result comes through the normal startup path.
 */
package com.branotro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appnexus.opensdk.ANDSASettings;
import com.appnexus.opensdk.SDKSettings;
import com.branotro.main.MyApplication;
import com.branotro.main.Search;
import com.branotro.testsupport.Backend;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelveria.CMPconfig;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J37: how CMPconfig maps a consent result to the prefs, the ad SDK and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	/**
	 * Vendor ids as the consent result keys them; tests pass them to consents to grant those
	 * vendors.
	 */
	static final String WELREDOR = "5f369a02b8e05c2f2d546a40", GOOGLE = "5f1b2fbeb8e05c306643bad4",
			GOOGLE_ADS = "5f1aada6b8e05c306c0597d7";

	/** vendors granted, TCF purpose and special-feature strings ("1101": purposes 1, 2 and 4). */
	static SPConsents consents(String purposes, String specialFeatures, String... vendors) {
		Map<String, GDPRPurposeGrants> grants = new HashMap<>();
		// Each listed vendor is granted; unlisted vendors are simply absent from the map.
		for (String v : vendors) grants.put(v, new GDPRPurposeGrants(true));
		Map<String, Object> tcData = new HashMap<>();
		tcData.put("IABTCF_PurposeConsents", purposes);
		tcData.put("IABTCF_SpecialFeaturesOptIns", specialFeatures);
		return new SPConsents(grants, tcData);
	}

	static SharedPreferences apply(SPConsents consents) {
		// get without setup yields an uncreated Activity, which is enough as a Context for
		// handleSpConsents and the preferences.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		CMPconfig.handleSpConsents(activity, consents);
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@After
	public void noStoredConsent() {
		// Runs after every test, so a stored consent never carries over into the next one.
		SpConsentLib.setStoredConsents(null);
	}

	@Test
	public void consentGivenAtTheStartAllowsRetargetingWelredorAndAnalytics() {
		SpConsentLib.setStoredConsents(consents("11111111111", "11", WELREDOR, GOOGLE, GOOGLE_ADS));
		Search search = App.start();
		// Waits until CMPconfig reports the WELREDOR vendor allowed, then checks the remaining
		// effects of the startup consent.
		Backend.await(CMPconfig::isWelredorAllowed, 5000);
		assertTrue(CMPconfig.isPurposeConsentGranted());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(search).getBoolean("EnableFirebase", false));
		assertFalse(SDKSettings.getDoNotTrack());
		FirebaseAnalytics analytics = MyApplication.getFirebaseAnalytics();
		// With every purpose granted and the GOOGLE and GOOGLE_ADS vendors listed, collection is
		// on and ad storage is GRANTED.
		assertTrue(analytics.collectionEnabled);
		assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, analytics.consent.get(FirebaseAnalytics.ConsentType.AD_STORAGE));
	}

	@Test
	public void partialConsentWithoutGoogleAnalyticsDeniesAnalyticsAndMapsDsaPurposes() {
		MyApplication.googleAnalytics = null;
		// Purposes 1, 2 and 4 and special feature 1, with no vendor granted.
		SharedPreferences prefs = apply(consents("1101", "1"));
		// retargeting needs purposes 2 and 3
		assertFalse(prefs.getBoolean("PurposeConsent", true));
		assertFalse(prefs.getBoolean("allowWelredor", true));
		// Granting some purposes keeps do-not-track off; only the empty case in the last test
		// turns it on.
		assertFalse(SDKSettings.getDoNotTrack());
		// purpose 4 -> 1, purpose 2 -> 2, special feature 1 -> 3
		assertEquals(List.of(1, 2, 3), ANDSASettings.getTransparencyList().get(0).getDSAParams());
		FirebaseAnalytics analytics = MyApplication.getFirebaseAnalytics();
		// With no analytics vendor granted, collection stays off and ad storage is DENIED.
		assertFalse(analytics.collectionEnabled);
		assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, analytics.consent.get(FirebaseAnalytics.ConsentType.AD_STORAGE));
	}

	@Test
	public void noPurposeAtAllTurnsDoNotTrackOn() {
		// Empty strings mean no purpose and no special feature at all.
		apply(consents("", ""));
		assertTrue(SDKSettings.getDoNotTrack());
		assertFalse(CMPconfig.isPurposeConsentGranted());
	}
}
