/*
 * Runs the app's start-up outside any assertion and prints what comes up. It starts the Backend
 * and prints what start returns, builds SplashScreen, and waits half a second. It then builds
 * whichever activity the splash started, from that same intent, and waits two more seconds for it
 * to load. Last, it prints that activity's class name and its visible view tree, one line per
 * view, indented by depth.
 */
package com.branotro.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branotro.main.SplashScreen;
import com.branotro.testsupport.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start command's host part (not a test: surefire runs it only when asked, -Dtest=StartApp):
 * starts the stand-in server, builds the manifest's launcher activity, follows the activity it
 * starts and prints that screen's visible view tree with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server: " + Backend.start());
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The deadline is fixed once outside the lambda, so the condition turns true 500 ms after
		// this line; 5000 is only the upper bound handed to await.
		long settled = System.currentTimeMillis() + 500;
		Backend.await(() -> System.currentTimeMillis() > settled, 5000);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		// The class is taken from the started intent rather than named, so this follows whatever
		// activity the splash opens, and the intent's extras reach it.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		// Same pattern with a longer settle time (2 s within a 10 s bound), giving the screen's
		// loads time to arrive before printing.
		long loaded = System.currentTimeMillis() + 2000;
		Backend.await(() -> System.currentTimeMillis() > loaded, 10000);
		System.out.println(screen.getClass().getName());
		print(screen.getWindow().getDecorView(), "");
	}

	/**
	 * Prints depth-first, two more spaces of indent per level. A view that is not VISIBLE is
	 * skipped with all of its children, so hidden subtrees never appear.
	 */
	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				// Prints the resource entry name, such as fullAdvSrcLayout. When the id has no
				// resource entry, getResourceEntryName throws, and the raw number is printed
				// instead.
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Resources.NotFoundException e) {
				line.append(" #").append(view.getId());
			}
		}
		// Empty texts are left off, so only text views showing something get a quoted text after
		// their name.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
