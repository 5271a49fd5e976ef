package com.branotro.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branotro.main.Search;
import com.branotro.main.SplashScreen;
import com.branotro.testsupport.Backend;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The app from its launcher, and what the account tests look up on its screens. */
final class App {

	private App() {
	}

	/** The launcher, then the search screen it opens (with the consent step and push registration). */
	static Search start() {
		Backend.start();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		Search search = Robolectric.buildActivity(Search.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		return search;
	}

	/** The shown fragment of that type, once the pending transactions have run. */
	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		ShadowLooper.idleMainLooper();
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) return type.cast(f);
		return null;
	}

	/** Whether a visible text view under view shows text. */
	static boolean shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return false;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}
}
