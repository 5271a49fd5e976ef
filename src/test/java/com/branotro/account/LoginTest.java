/*
 * Drives the account screens under Robolectric against a test backend that is reset to its seeded
 * state before each test. Each test starts at the search screen and opens the user options or the
 * favourites entry. It fills the login dialog fragment through logIn, then checks the stored
 * session values, the database row, the views and any activity started next. A successful login
 * shows as the login fragment disappearing, and a failed one as a newer dialog replacing the login
 * dialog.
 */
package com.branotro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.branotro.handler.Database;
import com.branotro.main.FavMainActivity;
import com.branotro.main.FavoritePager;
import com.branotro.main.Favourites;
import com.branotro.main.Search;
import com.branotro.main.SplashScreen;
import com.branotro.main.UserOptions;
import com.branotro.models.FullUser;
import com.branotro.testsupport.Backend;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import userauthentication.LoginFragment;
import userauthentication.WelcomeFragment;

/** J34: logging in and out through the user options, and through the welcome dialog of the signed-out favourites (J24). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	@Before
	public void server() {
		// Resetting before every test gives each test fresh seeded accounts and favourites, so
		// logins or logouts from earlier tests do not carry over.
		Backend.reset();
	}

	/**
	 * The fragment must be attached and its dialog showing, otherwise getDialog() gives null and
	 * the button lookup fails; the server answer arrives later, so callers wait afterwards.
	 */
	static void logIn(LoginFragment login, String email, String password) {
		login.emailField.setText(email);
		login.passwordField.setText(password);
		login.getDialog().findViewById(R.id.btn_logemail).performClick();
	}

	/** The user options from the search screen's bottom bar. */
	static UserOptions options(Search search) {
		// The click only records the start of the options screen; Backend.started hands back that
		// intent, and the activity is built from it here because Robolectric does not launch
		// started activities by itself.
		search.findViewById(R.id.moreopt).performClick();
		return Robolectric.buildActivity(UserOptions.class, Backend.started(search)).setup().get();
	}

	@Test
	public void seededAccountLogsInAndOutThroughTheUserOptions() {
		Search search = App.start();
		// Opening the handle before the login checks that a handle held across the login still
		// sees the user row the login writes.
		Database database = new Database(search);     // a handle opened before the login, as the screens keep theirs
		database.openDatabase();
		UserOptions options = options(search);
		options.findViewById(R.id.llGoLoginDialog).performClick();
		logIn(App.fragment(options, LoginFragment.class), "matti.meikalainen@example.com", "Salasana1");
		// The fragment removes itself once the login succeeds, so its absence marks the login as
		// finished.
		Backend.await(() -> App.fragment(options, LoginFragment.class) == null, 10000);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(search);
		assertEquals("1001", Utility.getUserId());
		assertEquals("matti.meikalainen@example.com", prefs.getString("myemail", ""));
		assertEquals("6f1c2a4e-1001-4b7d-9c3e-5a8b7d2e1001", Utility.getUuid());
		assertEquals("private", Utility.getUserType());
		assertEquals(12, prefs.getInt("maxImageLimit", 0));
		assertTrue(Utility.getRefreshToken().length() > 0);
		// The timeout is stored as an absolute time in milliseconds, so a value in the future
		// means the new session has not yet expired.
		assertTrue(prefs.getLong("prefAuthTimeOut", 0) > System.currentTimeMillis());
		assertEquals("Matti", database.getUser("1001").firstName);
		assertEquals("Matti Meikäläinen", ((TextView) options.findViewById(R.id.tvActUsrName)).getText().toString());

		// Logging out clears the refresh token and swaps which of the login and logout rows is
		// visible.
		options.findViewById(R.id.llGoLogout).performClick();
		assertEquals("", Utility.getRefreshToken());
		assertEquals(View.VISIBLE, options.findViewById(R.id.llGoLoginDialog).getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.llGoLogout).getVisibility());
	}

	@Test
	public void aProfileWithoutAPhoneStillGivesTheUsersType() throws Exception {
		// The JSON has no phone field, yet the parsed user still gets its type, shortened from
		// "dealer" to "d", and keeps the gender unchanged.
		FullUser dealer = new FullUser(new JSONObject("{\"id\":\"2002\",\"userType\":\"dealer\",\"gender\":\"male\"}"));
		assertEquals("d", dealer.userType);
		assertEquals("male", dealer.gender);
	}

	@Test
	public void signedOutTheFavouritesAskForALoginThenShowTheUsersFavourites() {
		Search search = App.start();
		search.findViewById(R.id.favourite).performClick();
		Favourites entry = Robolectric.buildActivity(Favourites.class, Backend.started(search)).setup().get();
		// Signed out, the favourites entry stays open and offers a login from its header instead
		// of finishing.
		assertFalse(entry.isFinishing());
		entry.headerView.findViewById(R.id.favouritheadertext2).performClick();
		App.fragment(entry, WelcomeFragment.class).getDialog().findViewById(R.id.btnPrivateSellerLogin).performClick();
		logIn(App.fragment(entry, LoginFragment.class), "matti.meikalainen@example.com", "Salasana1");

		// After the login the entry starts the favourites screen and finishes itself, and that
		// screen is built from the recorded intent.
		Intent next = Backend.started(entry);
		assertTrue(entry.isFinishing());
		FavMainActivity screen = Robolectric.buildActivity(FavMainActivity.class, next).setup().get();
		FavoritePager list = screen.sectionsAdapter.getItem(0);
		// The first tab loads asynchronously; requiring loading to be over, one item and a page
		// number above zero keeps a load that has not started yet from passing.
		Backend.await(() -> !list.loading && list.items.size() == 1 && list.pageNumber > 0, 10000);
		assertEquals("5002", list.items.get(0).id);
	}

	@Test
	public void serverSwitchOnlyRestartsTheApp() {
		UserOptions options = options(App.start());
		options.findViewById(R.id.llGoLoginDialog).performClick();
		LoginFragment login = App.fragment(options, LoginFragment.class);
		logIn(login, "test", "<server-switch-password>");      // a release build has no switch
		// When the app is not debuggable, these credentials change nothing: FromLiveServer keeps
		// its default of true and the options screen stays open.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(options).getBoolean("FromLiveServer", true));
		assertFalse(options.isFinishing());

		// Marking the app debuggable at runtime makes the same login take the server switch path,
		// which stores false, restarts at the splash screen, finishes the options and leaves no
		// refresh token.
		options.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		logIn(login, "test", "<server-switch-password>");

		assertFalse(PreferenceManager.getDefaultSharedPreferences(options).getBoolean("FromLiveServer", true));
		assertEquals(SplashScreen.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		assertTrue(options.isFinishing());
		assertEquals("", Utility.getRefreshToken());
	}

	@Test
	public void wrongPasswordOrAClosedAccountShowsTheServersMessage() {
		UserOptions options = options(App.start());
		options.findViewById(R.id.llGoLoginDialog).performClick();
		LoginFragment login = App.fragment(options, LoginFragment.class);
		logIn(login, "matti.meikalainen@example.com", "väärä");
		// The login dialog stays the latest dialog until the reply adds an error dialog, so a
		// change of latest dialog marks the reply.
		Backend.await(() -> ShadowDialog.getLatestDialog() != login.getDialog(), 10000);

		Dialog message = ShadowDialog.getLatestDialog();
		assertNotNull(message);
		assertTrue(Backend.shows(message.getWindow().getDecorView(), "Sähköpostiosoite tai salasana on väärin"));
		assertEquals("", Utility.getRefreshToken());
		// The fragment stays attached after a failed login, so the same fragment can be used for
		// the second attempt.
		assertNotNull(App.fragment(options, LoginFragment.class));
		logIn(login, "suljettu@example.com", "Salasana3");      // the server answers 410
		// Waiting for a dialog other than the first message makes the check read the reply to the
		// second login.
		Backend.await(() -> ShadowDialog.getLatestDialog() != message, 10000);
		assertTrue(Backend.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Käyttäjätili on suljettu"));
		assertEquals("", Utility.getRefreshToken());
	}
}
