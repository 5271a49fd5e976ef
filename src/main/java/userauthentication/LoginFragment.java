/*
 * Shows a material login dialog and signs the user in with a password grant. The dialog builder
 * inflates the form, attaches LoginFragment$4 to sign-in, LoginFragment$5 to the contact text and
 * a forgot-password handler, and onCreateDialog returns the result. LoginTask fetches a token,
 * reads the uuid from its JWT payload and loads the user record. It stores the user in Utility and
 * in the Database that onCreate opened. On success it routes by Utility.lastPageUrl and
 * actionParam and then dismisses the dialog. Utility.isLoginDialogShowing is set while the
 * fragment is resumed and cleared on back or destroy.
 */
package userauthentication;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.branotro.handler.Database;
import com.branotro.main.Activity_first_adpost_view;
import com.branotro.main.FavMainActivity;
import com.branotro.main.JWTUtils;
import com.branotro.main.MyApplication;
import com.branotro.main.Savedsearch;
import com.branotro.main.Search;
import com.branotro.main.SearchResult;
import com.branotro.main.SketchOperation;
import com.branotro.main.UserFeedback;
import com.branotro.main.UserOptions;
import com.branotro.models.FullUser;
import com.branotro.util.AsyncRegIdToServer;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.SimpleDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class LoginFragment extends com.rey.material.app.DialogFragment {

    /**
     * Null until onCreate opens it; LoginTask saves the fetched user through it, so onCreate must
     * run before any login.
     */
    public Database database = null;


    public OnFragmentInteractionListener listener;
    /**
     * Set in onAttach and used for the keyboard service and error dialogs; unlike listener, it is
     * not cleared on detach.
     */
    public Activity activity;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * These views are assigned only when the dialog is built, so they stay null before
     * onCreateDialog runs.
     */
    public TextInputEditText emailField;
    public TextInputLayout loginIdLayout;
    public TextInputEditText passwordField;
    public TextInputLayout passwordLayout;
    public TextView forgotPasswordView;
    public LinearLayout progressLayout;
    public LinearLayout loginForm;

    /**
     * Replaced by the "actparam" argument when arguments exist, and becomes null if that key is
     * absent; onPostExecute checks for both null and empty.
     */
    public String	actionParam	= "";

    /**
     * Builds the whole dialog: it inflates the form, looks up the views, wires every listener, and
     * sets the title, the cancel action and the soft-input mode.
     */
    public com.rey.material.app.Dialog c() {
        com.rey.material.app.Dialog.Builder builder = null;
        builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        // DialogFragment hands dismiss and cancel to its builder
        mBuilder = builder;

        // Inflated without a parent because the dialog attaches the view later through
        // contentView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_login	, null);

        progressLayout	=	view.findViewById(R.id.pvLogin);
        loginIdLayout = view.findViewById(R.id.tilsignlog);
        emailField = view.findViewById(R.id.edtEmail);
        passwordLayout = view.findViewById(R.id.tilsignpwd);
        passwordField	=	view.findViewById(R.id.edtPassword);
        forgotPasswordView	=	view.findViewById(R.id.tv_forgpass);
        loginForm	=	view.findViewById(R.id.email_login_form);

        // Clears an error left by the sign-in handler as soon as the user focuses the field again.
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    loginIdLayout.setErrorEnabled(false);
                    loginIdLayout.setError("");
                }
            }
        });
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLayout.setErrorEnabled(false);
                    passwordLayout.setError("");
                }
            }
        });

        com.rey.material.widget.Button	mEmailSignInButton	= view.findViewById(R.id.btn_logemail);

        mEmailSignInButton.setOnClickListener(new LoginFragment$4(this));

        TextView tvContactMe = (TextView) view.findViewById(R.id.tvDealerContactHere);
        String text = getString(R.string.contact_info_for_dealer);
        SpannableString ss = new SpannableString(text);
        ClickableSpan clickableSpan = new LoginFragment$5(this);
        int textLen = text.length();
        // the last 18 characters of the text form the contact link
        ss.setSpan(clickableSpan, textLen - 18, textLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        tvContactMe.setText(ss);

        // Without LinkMovementMethod, the TextView does not deliver taps to the ClickableSpan.
        tvContactMe.setMovementMethod(LinkMovementMethod.getInstance());

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Dismissing while allowing state loss avoids an exception if the state has already
               // been saved when the link is tapped.
               dismissAllowingStateLoss();

               Intent in	=	new Intent(getActivity(),Forgotpassword.class);
               startActivity(in);
            }
        });

        builder.title(getString(R.string.dealer_login_title));
        builder.negativeAction(getActivity().getString(R.string.cancelCaps));

        com.rey.material.app.Dialog dlg = builder.build(getActivity());
        dlg.contentView(view);


        // ADJUST_PAN shifts the window so that the focused field stays visible above the keyboard.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The cancel action hides the keyboard before dismissing; like the sign-in handler, it
        // uses the activity stored in onAttach.
        View.OnClickListener mCloseClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dismissAllowingStateLoss();
            }
        };
        dlg.negativeActionClickListener(mCloseClickListener);

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        return dlg;
    }

    /**
     * Returns true for a null object, for a JSON error, or when a required contact field is
     * missing. Users with no userType key, or whose userType is "dealer", return false. For
     * example, a non-dealer with country id 73 and no region returns true, while the same user
     * with no city returns false, because city is not required there. Without a country, missing
     * region, town and city fields never count.
     */
    public final boolean hasIncompleteProfile(JSONObject userInfo) {

        boolean incomplete = true;

        if (userInfo != null) {
            try {
                // dealers are never asked to complete their profile
                if (userInfo.has("userType") && !"dealer".equalsIgnoreCase("" + userInfo.get("userType"))) {

                    ArrayList fieldsList = Utility.getContactFieldNames();

                    for (int i = 0; i < fieldsList.size(); i++) {

                        String field = (String) fieldsList.get(i);

                        // A field counts as missing when the key is absent, is JSON null, is blank
                        // after trimming, or holds the text "null" in any case.
                        boolean missing = !userInfo.has(field) || JSONObject.NULL == userInfo.get(field)
                                || userInfo.getString(field).trim().length() <= 0
                                || userInfo.getString(field).equalsIgnoreCase("null");

                        if (!missing) {
                            continue;
                        }

                        boolean hasCountry = userInfo.has("country") && JSONObject.NULL != userInfo.get("country");
                        boolean required;

                        if ("region".equalsIgnoreCase(field) || "town".equalsIgnoreCase(field)) {
                            // region and town are only required for country id 73
                            required = hasCountry && userInfo.getJSONObject("country").getInt("id") == 73;
                        }
                        else if ("city".equalsIgnoreCase(field)) {
                            // city is only required for other countries
                            required = hasCountry && userInfo.getJSONObject("country").getInt("id") != 73;
                        }
                        else {
                            required = true;
                        }

                        if (required) {
                            // Stops at the first required field that is missing, while incomplete
                            // is still true.
                            return incomplete;
                        }
                    }
                }
                // Reached only when no required field is missing or the contact check was skipped.
                incomplete = false;

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return incomplete;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
            try {
                listener = (OnFragmentInteractionListener) activity;
            } catch (ClassCastException e) {
                // Rethrown with the activity's name so that the missing interface is easy to
                // identify.
                throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
            }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            // Bundle.getString gives null for a missing key, which overwrites the "" default.
            actionParam = getArguments().getString("actparam");
        }

        database =	new Database(getActivity());
        // Opened here so it is ready before any LoginTask runs.
        database.openDatabase();
    }

    @Override
    public com.rey.material.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        return c();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Other code can read this flag to know that the login dialog is on screen.
        Utility.isLoginDialogShowing = true;

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back finishes the host activity, not just the dialog. The key action is not
                // checked, so both the key-down and key-up events reach this branch.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    Utility.isLoginDialogShowing = false;
                    getActivity().finish();

                    // Returning true consumes back, so the dialog's default cancel does not also
                    // run.
                    return true;
                }
                return false;
            }
        });
    }
    @Override
    public void onDestroy() {

        // Cleared here too, so the flag resets when the fragment goes away without a back press.
        Utility.isLoginDialogShowing = false;
        super.onDestroy();
    }

    public interface OnFragmentInteractionListener {
        public void onLoginRequested(String parentScreen, HashMap params, FragmentActivity act);
    }

    public class LoginTask extends AsyncTask<String, Void, JSONObject> {

        public JSONObject	userInfo;
        /**
         * Set to 200 only after the user record is loaded; onPostExecute uses it, not the returned
         * object, to decide on success.
         */
        public int 		statusCode;
        public JSONObject	loginResponse;
        public final String		email;
        public final String		password;
        public RestClient	restClient;
        /**
         * Set when hasIncompleteProfile reports a missing field; after onPostExecute it leads to
         * saveMissingDetails(true).
         */
        public boolean 	needsProfileCompletion = false;

        public LoginTask(String email, String password) {
            super();

            statusCode = 0;
            this.email = email;
            this.password = password;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();

            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public final JSONObject doInBackground(String... args) {
            String identity = email;

            try {
                restClient = new RestClient(Url.tokenUrl);

                HashMap log = new HashMap(6);
                log.put("grant_type", "password");
                // Sent under the "email" key when the identity matches Utility.emailPattern, and
                // under "username" otherwise.
                log.put(Utility.emailPattern.matcher(identity).matches() ? "email" : "username", identity);
                log.put("password", password);
                log.put("client_id", Url.clientId);
                log.put("client_secret", Url.clientKey);
                log.put("scope", "read write-user");

                loginResponse = restClient.login(getActivity(), log);

                // A failed token request returns the server's response so that onPostExecute can
                // show its error.
                if (restClient.responseCode != 200) {
                    return loginResponse;
                }

                String accessToken = loginResponse.getString("access_token");
                // Both tokens are stored before the user fetch, so they stay saved even if a later
                // step fails.
                Utility.saveAccessToken(accessToken);
                Utility.saveRefreshToken(loginResponse.getString("refresh_token"));

                String userJWTInfo = JWTUtils.decodePayload(accessToken);
                // The uuid from the token payload selects the user record to fetch.
                String uuid = new JSONObject(userJWTInfo).getString("uuid");

                // GET ALL USER INFO
                userInfo = new JSONObject();
                RestClient userClient = new RestClient(Url.restUserUrl + "?uuid=" + uuid
                        + "&includePeople=true"
                        + "&includePermissions=true"
                        + "&sites=Branotro");
                userClient.headers.put("X-Access-Token", accessToken);
                userClient.fetchUrl();
                String responseBody = userClient.responseBody;
                // This local variable hides the task's statusCode field, which stays 0 here.
                int statusCode = userClient.responseCode;
                if (statusCode == 200) {
                    userInfo = new JSONObject(responseBody);
                }
                else if (statusCode == 401) {//UNAUTHORIZED
                    try {
                        userClient = new RestClient(Url.restUserUrl + "?uuid=" + uuid
                                + "&includePeople=true"
                                + "&includePermissions=true"
                                + "&sites=Branotro");
                        userClient.headers.put("X-Access-Token", accessToken);
                        userClient.fetchUrl();
                        responseBody	=	userClient.responseBody;

                        userInfo = new JSONObject(responseBody);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Checks the last request made, which is the retry after a 401, and returns with
                // statusCode still 0 when it failed.
                if (userClient.responseCode != 200) {
                    return new JSONObject();
                }

                // Set before the saves below; if one of them throws, statusCode is already 200 and
                // onPostExecute takes the success path.
                this.statusCode = 200;
                // Each getString throws a JSONException when its key is absent; the outer catch
                // logs it.
                Utility.saveEmail(userInfo.getString("email"));
                Utility.saveUserId(userInfo.getString("id"));
                Utility.saveUuid(userInfo.getString("uuid"));
                Utility.saveUserType(userInfo.getString("userType"));
                Utility.isHidden = true;

                // SAVE TO USER TABLE
                FullUser	uc;
                uc	=	new FullUser(userInfo);
                database.saveUser(uc);
                Utility.saveMaxImageLimit(uc.maxImageLimit);
                Utility.saveMobileVerificationRequired(uc.mobileVerificationRequired);

                // The dealer flag comes from FullUser's userType being "d", ignoring case.
                if("d".equalsIgnoreCase(uc.userType))
                {
                    Utility.isDealer = true;
                }
                else
                {
                    Utility.isDealer = false;
                }

                // Analytics user ids are set only for complete profiles.
                if (hasIncompleteProfile(userInfo)) {
                    needsProfileCompletion = true;
                }
                else
                {
                    FirebaseAnalytics firebaseAnalytics;
                    MyApplication me	=	new MyApplication();
                    // Obtain the FirebaseAnalytics instance.
                    firebaseAnalytics = MyApplication.getFirebaseAnalytics();
                    // analytics only receive a hash of the user id
                    String fbHashKey = Utility.bytesToHex(Utility.sha256(Utility.getUserId()));
                    firebaseAnalytics.setUserId(fbHashKey);

                    Tracker mTracker = me.getDefaultTracker();


                    mTracker.set("&uid", Utility.bytesToHex(Utility.sha256(Utility.getUserId())));

                }

                if (loginResponse.has("expires_in")) {
                    int expires_in_sec = Integer.parseInt(loginResponse.getString("expires_in"));
                    // Seconds become milliseconds from now; for example, "3600" expires 3,600,000
                    // ms after the current time.
                    long expiring_when_mil = new Date().getTime() + (expires_in_sec*1000L);
                    Utility.saveAuthTimeOut(expiring_when_mil);
                }


            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Success and caught exceptions both return an empty object, so the result carries no
            // outcome.
            return new JSONObject();
        }

        @Override
        public final void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            progressLayout.setVisibility(View.GONE);

            // With no host activity, only the missing-details flag is stored; no routing, toast or
            // dismiss happens.
            if (statusCode == 200 && getActivity() == null)
            {
                // the host activity is gone, so only the stored state is updated
                if (needsProfileCompletion) {
                    Utility.saveMissingDetails(true);
                }
            }
            else if (statusCode == 200)
            {
                if (needsProfileCompletion) {
                    Utility.saveMissingDetails(true);
                }

                try
                {
                    // lastPageUrl decides which activity type getActivity() is cast to, and a
                    // wrong cast is caught and logged.
                    if(Utility.lastPageUrl.contains("UserOptions"))
                    {
                        ((UserOptions)getActivity()).updateLoginState(getActivity());

                        if(actionParam!=null)
                        {
                            // For "OA", non-dealers go to the first ad-post screen, while dealers
                            // load the sketch named "sketch-" plus their uuid.
                            if("OA".equalsIgnoreCase(actionParam))
                            {
                                try
                                {
                                    String loggedIn	=	null;
                                    loggedIn	=	Utility.getUserType();

                                    if(!loggedIn.equalsIgnoreCase("dealer"))
                                    {
                                        Intent in = new Intent((UserOptions)getActivity(), Activity_first_adpost_view.class);
                                        startActivity(in);
                                    }
                                    else
                                    {
                                        SketchOperation sketchOperation = new SketchOperation(((UserOptions)getActivity()));
                                        Context ctx	=	MyApplication.appContext;
                                        sketchOperation.loadSketch("sketch-"+Utility.getUuid());
                                    }

                                }catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }


                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

                try
                {
                    if(Utility.lastPageUrl.contains("UserFeedback"))
                    {
                        ((UserFeedback)getActivity()).loadUserProfile(getActivity());
                    }


                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

                MyApplication.sendGaEvent("Kirjautuminen",getActivity().getResources().getString(R.string.ga_usr_login),"");

                Bundle bundleEvent = new Bundle();
                bundleEvent.putString("user_type","dealer");
                MyApplication.logFirebaseEvent(bundleEvent,"login");

                // Only the first matching lastPageUrl is handled; "Favourites" also finishes the
                // current activity.
                if("Favourites".equalsIgnoreCase(Utility.lastPageUrl)){
                    Intent in =new Intent(getActivity(),FavMainActivity.class);
                    startActivity(in);
                    getActivity().finish();
                }
                else
                if("Savedsearch".equalsIgnoreCase(Utility.lastPageUrl)){
                    Intent in =new Intent(getActivity(),Savedsearch.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(in);
                }
                else
                if("SearchResult".equalsIgnoreCase(Utility.lastPageUrl) || "Search".equalsIgnoreCase(Utility.lastPageUrl)){

                    if(actionParam!=null)
                    {
                        // For a search page, the post-login step runs only when actionParam is the
                        // empty string.
                        if(actionParam.length()==0)
                        {
                            BaseFragmentActivity baseFragmentActivity;

                            if("SearchResult".equalsIgnoreCase(Utility.lastPageUrl))
                            {
                                baseFragmentActivity	=	(SearchResult)getActivity();
                            }
                            else
                            {
                                baseFragmentActivity	=	(Search)getActivity();
                            }

                            try
                            {
                                String loggedIn	=	null;
                                loggedIn	=	Utility.getUserType();

                                if(!loggedIn.equalsIgnoreCase("dealer"))
                                {
                                    Intent in = new Intent(getActivity(), Activity_first_adpost_view.class);
                                    startActivity(in);
                                }
                                else
                                {
                                    SketchOperation sketchOperation = new SketchOperation(baseFragmentActivity);
                                    sketchOperation.loadSketch("sketch-"+Utility.getUuid());
                                }

                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                else if ("Adpostview".equalsIgnoreCase(actionParam)) {
                    new SketchOperation(((Activity_first_adpost_view) getActivity())).loadSketch("sketch-"+Utility.getUuid());
                }


                Utility.startUnreadCountTask(getActivity());

                String[] regCredentials = { Utility.getRegistrationId() };

                Toast.makeText(getActivity(), ""+getActivity().getString(R.string.loginsuccess), Toast.LENGTH_LONG).show();
                // Registers this device's registration id with the server in the background after
                // a successful login.
                new AsyncRegIdToServer().execute(regCredentials);

                // Dismissal ends the success path, so the dialog stays open when login fails.
                dismissAllowingStateLoss();
            }
            else if(restClient.responseCode == 410){

                // A 410 from the token request passes the server response to the shared error
                // display.
                Utility.showErrorMessage(result,getActivity());
            }
            else {
                try {
                    // Other failures show the server's error_description when present; without
                    // one, nothing is shown.
                    String errorDescription = result.optString("error_description", "");
                    if (errorDescription.length() > 0) {
                        Utility.showMessageDialog(((FragmentActivity)activity), errorDescription);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            try
            {
                // The session refresh runs after every outcome, success or failure.
                MyApplication.sessionManager.refresh();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }//LoginTask END
}
