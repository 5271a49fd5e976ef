/*
 * Holds the shared steps of the search tests. They start the app from its launcher to the search
 * screen, wait for the live count, open pickers and hand their results back, find rows by label
 * and read the result list's ids. Robolectric records started activities without starting them, so
 * open and the tests build each one from its intent. deliver later takes that same queued request
 * to return the picker's result. start sets the static controller, which lets a test pause and
 * resume the search screen.
 */
package com.branotro.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branotro.main.Search;
import com.branotro.main.SearchResult;
import com.branotro.models.BikeObjBean;
import com.branotro.main.SplashScreen;
import com.branotro.testsupport.Backend;
import com.garvolix.branotro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The search screen as the app opens it, and the steps the search tests take on its screens. */
final class Screens {

	/** The search screen's controller, to pause and resume it as leaving and coming back does. */
	static ActivityController<Search> controller;

	private Screens() {
	}

	/** The launcher, then the search screen it opens, once its first count has arrived. */
	static Search start() {
		return start(null);
	}

	/** The same, for the user of the server's data with that e-mail (password Salasana1) when given. */
	static Search start(String email) {
		// The backend is started and reset before the launcher, so every run begins from the same
		// server data.
		Backend.start();
		Backend.reset();
		if (email != null) {
			try {
				Backend.signIn(RuntimeEnvironment.getApplication(), email, "Salasana1");
			} catch (Exception e) {
				// A failed sign-in fails the test as an assertion error, since start declares no
				// checked exceptions.
				throw new AssertionError(e);
			}
		}
		// The splash screen decides what comes next; the assertion below checks that it is the
		// search screen, and that intent is reused to build it.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Search.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(Search.class, next).setup();
		Search search = controller.get();
		// btncount gets its text only when the first count arrives, so non-empty text marks the
		// end of the start.
		Backend.await(() -> text(search, R.id.btncount).length() > 0, 10000);
		// Drains every other activity the start queued, so later peeks and gets in the tests see
		// only what their own steps started.
		while (shadowOf(search).getNextStartedActivity() != null) {
			// what the start itself asked for (the notification permission) is not a step of the tests
		}
		return search;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the search screen's live count shows n, with no count still on its way (they may arrive out of order). */
	static void awaitCount(Search search, int n) {
		// All three must hold at once: no AsyncTask running, the main looper idle, and the text
		// matching; for n = 3 the button must read " (3)". The text alone could match a stale
		// count that a later task then replaces.
		Backend.await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
				&& ShadowLooper.getShadowMainLooper().isIdle() && text(search, R.id.btncount).equals(" (" + n + ")"), 10000);
	}

	/** Clicks a row of the search screen and returns the picker activity it starts for a result. */
	static <T extends Activity> T open(Activity from, int rowId, Class<T> type) {
		from.findViewById(rowId).performClick();
		// Only peeked, so the request stays queued for deliver to take.
		ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, so its views exist when the
		// caller looks them up.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the result the finished picker set back to the screen that started it. */
	static void deliver(Activity from, Activity picker) {
		// Takes the oldest queued request of from, so pickers must be delivered in the order they
		// were started.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Backend.await(() -> true, 100);
	}

	/** The dialog shown last, once its list has loaded. */
	static Dialog dialogWithList() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.listView);
		// More rows than headers means the data rows themselves have loaded, not just a header.
		Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 10000);
		return dialog;
	}

	/** The row under parent, a list (as its adapter makes the rows) or a layout, that shows label. */
	static View row(ViewGroup parent, String label) {
		// A ListView's rows come from its adapter, so they can be found even if they were never
		// laid out; a plain layout's rows are its children.
		boolean list = parent instanceof ListView;
		int n = list ? ((ListView) parent).getAdapter().getCount() : parent.getChildCount();
		for (int i = 0; i < n; i++) {
			// getView with a null convertView builds a fresh row for that position each time, so a
			// click on it acts on a newly bound view.
			View row = list ? ((ListView) parent).getAdapter().getView(i, null, parent) : parent.getChildAt(i);
			if (shows(row, label)) return row;
		}
		// Fails the test when no row shows exactly that label.
		throw new AssertionError("no row " + label);
	}

	/** Whether a text view under view shows text. */
	static boolean shows(View view, String text) {
		// The match is exact, not a prefix, and contentEquals compares characters, so a styled
		// text still matches.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
		// Searches the subtree depth first, so any text view anywhere inside the row can carry the
		// label.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	/** The result list the search screen's count button opens, once its first page has loaded. */
	static SearchResult results(Search search) {
		search.findViewById(R.id.btncount).performClick();
		// The count button starts the result list without a request code, so it is read with
		// getNextStartedActivity; visible() attaches the window so the list lays out.
		SearchResult results = Robolectric.buildActivity(SearchResult.class, shadowOf(search).getNextStartedActivity()).setup().visible().get();
		Backend.await(() -> results.bikes.size() > 0 && !results.loading, 10000);
		return results;
	}

	/** The ids of the listed ads, all of them or those after the fast-lane ones. */
	static String ids(SearchResult results, boolean fastLaneToo) {
		List<String> ids = new ArrayList<>();
		// With fastLaneToo false the fast-lane copies are skipped, so each found ad appears once,
		// in list order.
		for (BikeObjBean bike : results.bikes) if (fastLaneToo || !bike.isFastlane) ids.add(bike.id);
		return ids.toString();
	}

	static void ok(Dialog dialog) {
		// The positive button id belongs to the material dialog library, not to the app's layouts.
		dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
		Backend.await(() -> true, 100);
	}
}
