/*
 * Base activity that keeps app-wide foreground state in Utility static fields and a shared
 * analytics session counter. It shows the welcome, login and forgot-password flows on request, and
 * hides the soft keyboard after outside touches. onStart and onStop keep
 * Utility.startedActivityCount equal to the number of started activities, and a drop to zero marks
 * the app as backgrounded. onDestroy reads that count to decide whether to relaunch Search.
 * Location fixes from GPSTracker are copied into Utility's latitude and longitude strings.
 */
package com.branotro.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.branotro.main.InAppWeb;
import com.branotro.main.MyApplication;
import com.branotro.main.Search;
import com.garvolix.branotro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import userauthentication.LoginFragment;
import userauthentication.WelcomeFragment;

public class BaseFragmentActivity extends AppCompatActivity implements WelcomeFragment.OnFragmentInteractionListener, LoginFragment.OnFragmentInteractionListener, LocationChangeListener {

    /**
     * Day/month/year with two-digit day and month in the US locale; showDailyWelcome compares
     * these strings for equality, so only the calendar day matters.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

	/**
	 * Every login request, whatever its type or params, is routed to onActionRequested with the
	 * type as the action code and an empty parameter.
	 */
	@Override
	public final void onLoginRequested(String type, HashMap params, FragmentActivity fragmentActivity) {
		BaseFragmentActivity.this.onActionRequested(type, "");
	}

	/**
	 * Set from outside this class; every use here checks it for null first, and the stop paths
	 * call stopUsingGps on it.
	 */
	public GPSTracker gpsTracker;

    @Override
    public void onLocationChanged() {
        if (gpsTracker != null) {
            gpsTracker.stopUsingGps();
        }
    }

    public static final int REQUEST_FOR_LOCATION_PERMISSION = 503;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
            // Handles the return from the location permission flow; other request codes do nothing
            // beyond the super call.
            case REQUEST_FOR_LOCATION_PERMISSION:
                if (gpsTracker != null) {
                    if (gpsTracker.location != null) {
                        gpsTracker.latitude = gpsTracker.location.getLatitude();
                    }
                    // Only a latitude above 0.0 counts as a fix, so the coordinates are published
                    // to Utility and GPS is stopped; a zero or negative latitude leaves Utility
                    // unchanged and GPS running.
                    if (gpsTracker.latitude > 0.0) {
                        if (gpsTracker.location != null) {
                            gpsTracker.latitude = gpsTracker.location.getLatitude();
                        }
                        Utility.latitude = ("" + gpsTracker.latitude);
                        if (gpsTracker.location != null) {
                            gpsTracker.longitude = gpsTracker.location.getLongitude();
                        }
                        Utility.longitude = ("" + gpsTracker.longitude);
                        gpsTracker.stopUsingGps();
                    }
                }
                if (gpsTracker != null && gpsTracker.location != null) {
                    gpsTracker.latitude = gpsTracker.location.getLatitude();
                }
                Typeface fontFirasans = Utility.fontTypeface;
                break;
		}
	}

	/**
	 * Action codes are matched case-insensitively, and unknown codes are ignored; WELCOME and
	 * LOGIN both show a dialog fragment tagged "dialog".
	 */
	@Override
    public final void onActionRequested(String actionCode, String actionParam) {
        if ("WELCOME".equalsIgnoreCase(actionCode)) {
			
			// An open login dialog blocks this dialog as well as the daily welcome.
			if (!Utility.isLoginDialogShowing) {
				WelcomeFragment mWelfragment = WelcomeFragment.newInstance(0, actionParam);
				mWelfragment.show(getSupportFragmentManager(), "dialog");
			}
			} else if ("LOGIN".equalsIgnoreCase(actionCode)) {
			LoginFragment mLogfragment = new LoginFragment();
			Bundle data = new Bundle();
			data.putString("actparam", actionParam);
			mLogfragment.setArguments(data);
			// Unlike WELCOME, the login dialog opens even while Utility.isLoginDialogShowing is
			// set.
			mLogfragment.show(getSupportFragmentManager(), "dialog");
			} else if ("FORGOTPASS".equalsIgnoreCase(actionCode)) {           
			   try {
				String forgoturl = Url.forgotPasswordUrl;
				Intent I = new Intent("android.intent.action.VIEW");
				I.setData(Uri.parse(forgoturl));
				startActivity(I);
			  } catch (ActivityNotFoundException e1) {
				// When no app can view the URL, the forgot-password page opens in the in-app
				// InAppWeb screen instead, passed as the "shareurl" extra.
				Intent i = new Intent();
				i.setClass(this, InAppWeb.class);
				i.putExtra("shareurl", Url.forgotPasswordUrl);
				startActivity(i);
			  } catch (Exception e2) { e2.printStackTrace(); }
			}
	}

	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            getApplication();
            // The shared session manager is created lazily on the first onCreate; every onCreate
            // then adds one session and every onDestroy removes one.
            if (GoogleAnalyticsSessionManager.instance == null) {
                GoogleAnalyticsSessionManager manager = new GoogleAnalyticsSessionManager();
                manager.sessionCount = 0;
                manager.lastActivity = null;
                GoogleAnalyticsSessionManager.instance = manager;
            }
            GoogleAnalyticsSessionManager.instance.sessionCount++;

            ((MyApplication) getApplication()).getTracker();
            MyApplication.getFirebaseAnalytics();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        Typeface fontFirasans = Utility.fontTypeface;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            GoogleAnalyticsSessionManager manager = GoogleAnalyticsSessionManager.instance;
            // Clamped at zero, so extra destroys never make the count negative; a null instance
            // here throws and is only printed.
            manager.sessionCount = Math.max(manager.sessionCount - 1, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs only when Utility.startedActivityCount, kept by onStart and onStop, is zero.
        if (Utility.startedActivityCount == 0) {
            GoogleAnalyticsSessionManager manager = GoogleAnalyticsSessionManager.instance;
            Class lastClass = manager.lastActivity;
            if ((manager.sessionCount > 1) && (lastClass != null)) {
                // close every remaining session
                while (GoogleAnalyticsSessionManager.instance.sessionCount > 0) {
                    GoogleAnalyticsSessionManager current = GoogleAnalyticsSessionManager.instance;
                    current.sessionCount = Math.max(current.sessionCount - 1, 0);
                }
            }
            Intent in;
            try {
                if (null != lastClass) {
                    if (("Savedsearch".equalsIgnoreCase(Utility.lastSearchText) || "Favourites".equalsIgnoreCase(Utility.lastSearchText)) || ("OwnAdActivity".equalsIgnoreCase(Utility.lastSearchText))) {
                        in = new Intent(BaseFragmentActivity.this, Search.class);
                        startActivity(in);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

	@Override
    public void onResume() {
        try {
            // The flag is cleared before the refresh token is checked, so a request made without a
            // token is dropped, not retried on the next resume.
            if (Utility.refreshUserInfo) {
                Utility.refreshUserInfo = false;
                if (Utility.getRefreshToken().length() > 0) {
                    GetUserinfo getUser = new GetUserinfo();
                    getUser.context = this;
                    getUser.execute();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

		try {
            super.onResume();
            // A missing refresh token or a user id of "0" counts as logged out; such users get the
            // daily welcome, except when coming from the splash screen.
            if ((Utility.getRefreshToken().length() == 0) || Utility.getUserId().equalsIgnoreCase("0")) {
                if (!"SplashScreen".equalsIgnoreCase(Utility.lastPageUrl)) {
                    showDailyWelcome();
                }
            }

            if (Utility.lastPageUrl.equalsIgnoreCase("CarAdviewSingle")) {
                overridePendingTransition(R.anim.anim_actup, R.anim.stay);
            } else {
                overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_left);
            }

            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            try {
                // Takes the first running-process entry; an empty list or a null manager throws
                // and is only printed, leaving lastActivity unchanged.
                ActivityManager.RunningAppProcessInfo currentActivity = am.getRunningAppProcesses().get(0);
                Class lastActivity = currentActivity.getClass();

                GoogleAnalyticsSessionManager.instance.lastActivity = lastActivity;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Typeface fontFirasans = Utility.fontTypeface;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
	}

	/**
	 * Shows the welcome at most once per calendar day, using the "oncedaydate" preference. On the
	 * very first call it only stores today's date, so the first welcome appears on a later day.
	 * The date is also saved when an open login dialog suppresses the welcome, which skips that
	 * day.
	 */
	public final void showDailyWelcome() {
		Typeface fontFirasans = Utility.fontTypeface;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		String curday = pref.getString("oncedaydate", "");
		if (curday.trim().length() == 0) {
			Utility.saveOnceDayDate(getCurrentDate()); 
		} else {  
			if (!curday.equals(getCurrentDate())) {
				if (!Utility.isLoginDialogShowing) {
					WelcomeFragment mWelfragment = WelcomeFragment.newInstance(0, "WEL");
					mWelfragment.show(getSupportFragmentManager(), "dialog");
				}			
				Utility.saveOnceDayDate(getCurrentDate());
			}
		}
	}

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatch, so the check below applies only when a text field was
        // focused at the moment of the touch.
        View v = getCurrentFocus();
        boolean ret = false;
        try {
            ret = super.dispatchTouchEvent(ev);

            // hide the keyboard when touching outside the focused text field
            if (v instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts the raw screen touch into the field's parent coordinates: raw x 300,
                // field left 20 and on-screen x 50 give 270, which is then compared against left
                // and right.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            // Any exception is printed; ret keeps the dispatch result if it was obtained before
            // the failure, else false.
            e.printStackTrace();
        }
        return ret;
    }

	@Override
	public final void onStart() {
		try {
			super.onStart();
			// This increment pairs with the decrement in onStop; if super.onStart throws, the
			// increment is skipped because it sits in the same try.
			Utility.startedActivityCount++;
			
			if (Utility.isAppInBackground) {
				Utility.isAppInBackground = false;
				Utility.returnedToForeground = true;
			}
			Typeface fontFirasans = Utility.fontTypeface;
		} catch (Exception e) {e.printStackTrace();}
	}

	@Override
	public final void onStop() {
		super.onStop();
		Utility.startedActivityCount--;
		// When the last started activity stops, the search history is reset and both background
		// flags are set. The isAppInBackground guard means repeated zero counts do nothing more.
		if (Utility.startedActivityCount == 0) {
			if (!Utility.isAppInBackground) {
				Utility.searchHistory = new ArrayList<>();
				Utility.isAppInBackground = true;
				Utility.wentToBackground = true;
				
				if(gpsTracker != null)
				gpsTracker.stopUsingGps();          
			}
		}
		Typeface fontFirasans = Utility.fontTypeface;
	}

}
