/*
 * Checks that the search screen, with the update check flag set, shows an update dialog once the
 * server reports a newer version and clears the flag. Its positive action must open the store
 * details page for this package.
 */
package com.branotro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.branotro.main.Search;
import com.branotro.testsupport.Backend;
import com.branotro.util.Utility;
import com.rey.material.app.Dialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: the search screen asks the server for a newer app version and offers the update. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Test
	public void aNewerVersionOnTheServerIsOfferedOnce() {
		// The flag is static, so it must be set before the screen starts, or the check never runs.
		Utility.checkAppUpdate = true;
		Search search = Screens.start();
		Backend.await(() -> search.consentDialog != null && search.consentDialog.isShowing(), 10000);
		assertEquals("Uusi versio saatavilla", ((TextView) search.consentDialog.findViewById(Dialog.TITLE)).getText().toString());
		assertFalse(Utility.checkAppUpdate);      // asked once per start

		search.consentDialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
		// The positive action's intent carries a data string built from the package name.
		assertEquals("market://details?id=" + search.getPackageName(), Backend.started(search).getDataString());
	}
}
