/*
 * Handles taps on the login dialog's sign-in button. It first hides the keyboard, then takes the
 * first branch that applies: a debug-only switch to the test or live server, a blank-login-id
 * error, a blank-password error, a LoginTask when the network is up, or a no-internet toast. All
 * views and the activity it reads are fields of LoginFragment that the fragment sets while
 * building its dialog. Because the server-switch checks come first, those two inputs never reach
 * the blank checks or a login request.
 */
package userauthentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.branotro.main.MyApplication;
import com.branotro.main.SplashScreen;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.garvolix.branotro.R;
import com.sourcepoint.cmplibrary.util.SpUtils;

class LoginFragment$4 implements View.OnClickListener {
	/**
	 * Owning fragment, whose view fields must already be assigned by its dialog builder before any
	 * click arrives.
	 */
	public final LoginFragment fragment;
	
	public LoginFragment$4(final LoginFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Tests the FLAG_DEBUGGABLE bit of the host application's flags, so both server-switch
	 * branches are unreachable in non-debuggable builds; it needs the fragment to be attached so
	 * that getActivity() is non-null.
	 */
	private boolean isDebuggableBuild() {
		return (this.fragment.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	@Override
	public final void onClick(final View v) {
		try {
			((InputMethodManager)this.fragment.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.fragment.passwordField.getWindowToken(), 0);
		}
		catch (Exception ex) {
			// A keyboard-hiding failure is only logged, and the click is still handled.
			ex.printStackTrace();
		}
		// In debuggable builds only, the server switch matches both fields case-insensitively. It stores FromLiveServer with
		// a synchronous commit so the value is written before the restart. It then clears SpUtils
		// data and restarts from SplashScreen.
		if (isDebuggableBuild() && this.fragment.emailField.getText().toString().equalsIgnoreCase("test") && this.fragment.passwordField.getText().toString().equalsIgnoreCase("<server-switch-password>")) {
			// switch the app to the test server and restart it
			final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
			editor.putBoolean("FromLiveServer", false);
			editor.commit();
			final Intent launchActivity = new Intent(this.fragment.getActivity(), SplashScreen.class);
			// With CLEAR_TOP plus SINGLE_TOP, an existing SplashScreen in the task is brought
			// forward with the activities above it removed, instead of a second copy being
			// stacked.
			launchActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			SpUtils.clearAllData(this.fragment.activity);
			this.fragment.getActivity().startActivity(launchActivity);
			Toast.makeText(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.test_app_configed), Toast.LENGTH_SHORT).show();
			// Finishing the current activity after the start request leaves SplashScreen as the
			// screen the restart shows.
			this.fragment.getActivity().finish();
		}
		else if (isDebuggableBuild() && this.fragment.emailField.getText().toString().equalsIgnoreCase("live") && this.fragment.passwordField.getText().toString().equalsIgnoreCase("<server-switch-password>")) {
			// switch the app to the live server and restart it
			final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
			editor.putBoolean("FromLiveServer", true);
			editor.commit();
			final Intent launchActivity = new Intent(this.fragment.getActivity(), SplashScreen.class);
			launchActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			SpUtils.clearAllData(this.fragment.activity);
			this.fragment.getActivity().startActivity(launchActivity);
			Toast.makeText(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.live_app_configed), Toast.LENGTH_SHORT).show();
			this.fragment.getActivity().finish();
		}
		else if (this.fragment.emailField.getText().toString().contentEquals("")) {
			// Taking focus onto the form means the field's focus listener fires again when the
			// user returns to it, and that listener clears the error set here.
			this.fragment.loginForm.requestFocus();
			this.fragment.loginIdLayout.setErrorEnabled(true);
			try {
				this.fragment.loginIdLayout.setError(this.fragment.getActivity().getString(R.string.error_loginIdblank));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else if (this.fragment.passwordField.getText().toString().contentEquals("")) {
			this.fragment.loginForm.requestFocus();
			this.fragment.passwordLayout.setErrorEnabled(true);
			try {
				this.fragment.passwordLayout.setError(this.fragment.getActivity().getString(R.string.error_pswblank));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else if (InternetConnectionChangeReceiver.isNetworkConnected()) {
			final String loginID = this.fragment.emailField.getText().toString().trim();
			final String pwd = this.fragment.passwordField.getText().toString().trim();
			// LoginTask is an inner class of the fragment, so it is created through the fragment
			// instance and later updates that fragment's progress view and state.
			final LoginFragment.LoginTask lt = this.fragment.new LoginTask(loginID, pwd);
			// No arguments are needed, because the task takes its credentials from the
			// constructor.
			lt.execute(new String[0]);
		}
		else {
			Toast.makeText(this.fragment.getActivity(), this.fragment.getActivity().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
	}
}
