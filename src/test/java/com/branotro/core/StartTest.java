/*
 * Follows the launcher path once and checks each hand-off. SplashScreen is built with
 * MyApplication as the running application, whose appContext must hold that same instance. The
 * intent the splash starts must name Search and carry FromSplashScreen, and the splash must then
 * finish. Building Search from that very intent shows that it opens with its advanced-search
 * layout visible, a BannerAdView as the first child of its ad container, and its consent object
 * created.
 */
package com.branotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.appnexus.opensdk.BannerAdView;
import com.branotro.main.MyApplication;
import com.branotro.main.Search;
import com.branotro.main.SplashScreen;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J00: the app starts from its launcher: MyApplication, SplashScreen, then the search screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Test
	public void theLauncherOpensTheSearchScreenWithItsBannerAndConsentStep() {
		Backend.reset();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		// assertSame, not equals: appContext must hold the very application instance rather than
		// some other context.
		assertSame(RuntimeEnvironment.getApplication(), MyApplication.appContext);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Search.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("FromSplashScreen", false));
		// The splash finishes itself after starting Search, so back navigation from the search
		// screen does not return to it.
		assertTrue(splash.isFinishing());

		// Passing next itself delivers the splash's extras, so Search is built exactly as it would
		// be when the splash opens it.
		Search search = Robolectric.buildActivity(Search.class, next).setup().get();
		// The condition holds from the start, so this waits on nothing in the screen; it only
		// passes through Backend.await once before the views are read.
		Backend.await(() -> true, 1000);

		assertEquals(View.VISIBLE, search.findViewById(R.id.fullAdvSrcLayout).getVisibility());
		// The banner must already be attached as the container's first child once setup and the
		// await have run.
		assertTrue(search.adContainer.getChildAt(0) instanceof BannerAdView);
		assertNotNull(search.consentLib);
	}
}
