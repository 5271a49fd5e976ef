/*
 * Helpers shared by the account tests: start the app through the test backend, and find a fragment
 * by type once the main looper has drained.
 */
package com.branotro.account;



import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branotro.main.Search;
import com.branotro.testsupport.Backend;

import org.robolectric.shadows.ShadowLooper;

/** The app from its launcher, and what the account tests look up on its screens. */
final class App {

	private App() {
	}

	/** The launcher, then the search screen it opens (with the consent step and push registration). */
	static Search start() {
		return Backend.launch();
	}

	/** The shown fragment of that type, once the pending transactions have run. */
	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		// Runs queued main-thread work first, so just-committed fragment transactions are
		// attached. The loop returns the first match, or null when none matches.
		ShadowLooper.idleMainLooper();
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) return type.cast(f);
		return null;
	}
}
