/*
 * Shows a form for sending a contact message about one vehicle ad, with an optional block
 * describing a car offered in exchange. onCreate fills the contact fields from saved Utility
 * values or from the local user database, and chooses the exchange layout from the "adtype" extra.
 * It then starts background loads for the make list and for page counts of the user's own ads.
 * Tapping send runs onClick's validation, then SendmailServer, which posts the JSON built by
 * sendLead. Exchange rows come from buildExchangeCarLayout (typed in) or from GetSpecificAdData
 * (looked up), and each field is tagged with its key. Validation and sendLead read those tags,
 * while activity fields such as regNo, exchangeSite, makeId and exchangeItems carry state between
 * the tasks and the handlers.
 */
package com.branotro.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.branotro.handler.Database;
import com.branotro.models.BeanExchangecarMailview;
import com.branotro.models.FullUser;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns every view and all shared state of the form. Its inner AsyncTasks write the
 * shared fields in their onPostExecute, and the click handlers read them later, so those fields
 * are only touched on the UI thread after each task finishes.
 */
public class CarAdViewMail extends BaseFragmentActivity implements OnClickListener {

    /**
     * In this multi-variable declaration only carRegNo gets the "" initializer; the other fields
     * start as null until onCreate reads them from the intent extras. adId must hold a decimal
     * number string, because sendLead passes it to Integer.parseInt.
     */
    public String adId, carMake, carModel, carUrl, carRegNo = "";
    public TextView mailTitle, sendCopyText, exchangeSpinnerText, exchangeLabel, regNoLabel, regNoValue;
    /**
     * In this class only GetMakeData writes this flag, setting it to false when the make request
     * returns no entries.
     */
    public boolean hasMakes;
    public LinearLayout exchangeDialogRow, exchangeFieldsLayout, rootLayout, switchLayout;
    public ImageView backButton;
    public EditText nameField, phoneField, emailField, bodyField;
    public InputMethodManager inputMethodManager;
    public Switch sendCopySwitch, exchangeSwitch;
    public Spinner exchangeSpinner;
    /**
     * Last lead response. SendmailServer.doInBackground writes it and onPostExecute reads it to
     * choose between the success, failure and error messages.
     */
    public JSONObject response = null;
    /**
     * Holds only the full own-ads load started from the spinner row in onClick, so onDestroy
     * cancels only that task and not the others.
     */
    public AsyncTask task;
    public RelativeLayout exchangeSpinnerRow, loadingLayout;
    /**
     * Read from the "adtype" extra. "forrent" hides the whole exchange section, "purchase" shows
     * the exchange fields without the switch, and any other value shows the switch row.
     */
    public String adType = "";
    /**
     * Reset at the start of each send. sendLead fills it when a token refresh fails after a 401 or
     * when a 422 response arrives, and SendmailServer shows it.
     */
    public String errorMessage = "";

    public ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs the base activity setup before the layout is inflated and views are looked up
        // below.
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
        setContentView(R.layout.cardetail_mailview);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        ImageButton send = (ImageButton) findViewById(R.id.sendMail);
        send.setOnClickListener(this);
        // Keeps the keyboard closed when the screen opens. rootLayout.requestFocus below also
        // keeps any text field from taking the initial focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootLayout = (LinearLayout) findViewById(R.id.linear);
        rootLayout.requestFocus();

        scrollView = (ScrollView) findViewById(R.id.exscrollbar);
        loadingLayout = (RelativeLayout) findViewById(R.id.myrelative_layout);
        // Hidden at start. SendmailServer and GetModelData show it while they run; GetMakeData
        // hides it when it finishes.
        loadingLayout.setVisibility(View.GONE);

        // Every extra is cast to String. adType must be present, because the code below calls
        // equalsIgnoreCase on it.
        adType = (String) getIntent().getExtras().get("adtype");
        adId = (String) getIntent().getExtras().get("car_id");
        String adTypeDisplay = (String) getIntent().getExtras().get("adtypedisplay");
        carMake = (String) getIntent().getExtras().get("car_make");
        carModel = (String) getIntent().getExtras().get("car_model");
        String carEngine = (String) getIntent().getExtras().get("car_engine");
        carUrl = (String) getIntent().getExtras().get("car_url");
        String carMail = (String) getIntent().getExtras().get("car_mail");
        String carTitle = (String) getIntent().getExtras().get("car_title");
        // carRegNo, the engine, mail, title and display type are read here. carUrl goes into the
        // default mail body, and carMake and carModel go into the analytics bundle after a
        // successful send.
        carRegNo = (String) getIntent().getExtras().get("car_regno");

        mailTitle = (TextView) findViewById(R.id.mail_title);
        mailTitle.setText(getString(R.string.mail_title));
        mailTitle.setTypeface(Utility.fontTypeface, Typeface.BOLD);
        mailTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        sendCopyText = (TextView) findViewById(R.id.sendCopytxt);

        sendCopySwitch = (Switch) findViewById(R.id.sendCopy);

        // The copy switch starts disabled, checked, half transparent and GONE. The branches below
        // only re-enable it, and sendLead reads its checked state even while it is hidden.
        sendCopySwitch.setEnabled(false);
        sendCopySwitch.setChecked(true);
        sendCopySwitch.setOnCheckedChangeListener(null);
        sendCopySwitch.setClickable(false);
        sendCopySwitch.setFocusable(false);
        sendCopySwitch.setAlpha(0.5f);
        sendCopyText.setText(getResources().getString(R.string.lbl_mailcopy));
        sendCopySwitch.setVisibility(View.GONE);
        sendCopyText.setTextColor(getResources().getColor(R.color.emailtextcolor));
        // Replaces sendCopyText's layout params so the label spans the full width with no margins.
        LinearLayout.LayoutParams layloyutPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layloyutPrms.setMargins(0, 0, 0, 0);
        sendCopyText.setLayoutParams(layloyutPrms);


        nameField = (EditText) findViewById(R.id.first);
        nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // When signed out, the saved Utility.emailFrom value from an earlier form restores the
        // name. When signed in, the database block below overwrites it.
        if (Utility.emailFrom != null) {
            nameField.setText(Utility.emailFrom);
        }
        nameField.setTypeface(Utility.fontTypeface);
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameField.clearFocus();
        // On focus, the caret moves to the end of any non-blank text so typing continues after the
        // prefilled value. The phone and body fields use the same rule.
        nameField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (nameField.getText().toString().trim().length() > 0) {
                        nameField.setSelection(nameField.getText().length());
                    }
                }
            }

        });

        phoneField = (EditText) findViewById(R.id.second);
        phoneField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (Utility.emailNo != null) {
            phoneField.setText(Utility.emailNo);
        }
        phoneField.setTypeface(Utility.fontTypeface);
        phoneField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        phoneField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (phoneField.getText().toString().trim().length() > 0) {
                        phoneField.setSelection(phoneField.getText().length());
                    }
                }
            }

        });

        emailField = (EditText) findViewById(R.id.third);
        emailField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // A non-empty refresh token is treated as signed in. The contact details then come from
        // the Database row for Utility.getUserId(). Any non-blank value is locked by removing its
        // key listener and focusability, so the stored value is what gets sent.
        if (Utility.getRefreshToken().length() > 0) {
            try {
                Database db = new Database(this);
                db.openDatabase();
                FullUser e = db.getUser(Utility.getUserId());
                String email = e.email;
                String number = e.mobile;
                nameField.setText(e.firstName + " " + e.lastName);
                phoneField.setText(number != null ? number : "");
                emailField.setText(email != null ? email : "");
                // Only the name is checked against trimmed text. It is built by joining first and
                // last name with a space, so it is never empty even when both parts are empty.
                if (nameField.getText().toString().trim().length() > 0) {
                    nameField.setKeyListener(null);
                    nameField.setFocusable(false);
                    nameField.setFocusableInTouchMode(false);
                }
                if (number != null) {
                    if (number.trim().length() > 0) {
                        phoneField.setKeyListener(null);
                        phoneField.setFocusable(false);
                        phoneField.setFocusableInTouchMode(false);
                    }
                }
                if (email != null) {
                    if (email.trim().length() > 0) {
                        emailField.setKeyListener(null);
                        emailField.setFocusable(false);
                        emailField.setFocusableInTouchMode(false);
                    }
                }
                // A signed-in user can always choose the copy. The switch is enabled and the label
                // gets the normal text color.
                sendCopySwitch.setEnabled(true);
                sendCopySwitch.setClickable(true);
                sendCopySwitch.setFocusable(true);
                sendCopySwitch.setAlpha(1);
                sendCopyText.setTextColor(getResources().getColor(R.color.textcolor));
            } catch (Exception exp) {
                exp.printStackTrace();
            }

        } else {
            // Signed-out path: the saved Utility.emailTo restores the email. The copy switch
            // becomes usable only when that address matches Utility.emailPattern; otherwise it is
            // kept disabled and dimmed.
            if (Utility.emailTo != null) {
                emailField.setText(Utility.emailTo);
                if (Utility.emailPattern.matcher(Utility.emailTo).matches()) {
                    sendCopySwitch.setEnabled(true);
                    sendCopySwitch.setClickable(true);
                    sendCopySwitch.setFocusable(true);
                    sendCopySwitch.setAlpha(1);
                    sendCopyText.setTextColor(getResources().getColor(R.color.textcolor));
                } else {
                    sendCopySwitch.setEnabled(false);
                    sendCopySwitch.setOnCheckedChangeListener(null);
                    sendCopySwitch.setClickable(false);
                    sendCopySwitch.setFocusable(false);
                    sendCopySwitch.setAlpha(0.5f);
                    sendCopyText.setTextColor(getResources().getColor(R.color.emailtextcolor));
                }
                sendCopyText.setTypeface(Utility.fontTypeface);
            }

            // Only signed-out users get these listeners. Their fields stay editable, so typed
            // values must be saved and rechecked.
            emailField.setTypeface(Utility.fontTypeface);
            emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            // Focus changes clear the error and re-check the address for the copy switch.
            emailField.setOnFocusChangeListener(new CarAdViewMail$3(this));

            // Each edit keeps the typed contact for the next form (Utility.emailFrom, emailNo, emailTo).
            nameField.addTextChangedListener(new CarAdViewMail$4(this));
            phoneField.addTextChangedListener(new CarAdViewMail$5(this));
            emailField.addTextChangedListener(new CarAdViewMail$6(this));
        }
        bodyField = (EditText) findViewById(R.id.mail_body);
        bodyField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // A non-blank saved body from an earlier form wins. Otherwise the body is built from three
        // string resources with carUrl on its own line, followed by a blank line before the
        // closing part.
        if ((Utility.emailMailBody != null) && (Utility.emailMailBody.trim().length() > 0)) {
            bodyField.setText(Utility.emailMailBody);
        } else {
            bodyField.setText(getString(R.string.car_mailbody_part1) + "\n"
                    + getString(R.string.car_mailbody_part2)
                    + "\n"
                    + carUrl
                    + "\n\n"
                    + getString(R.string.car_mailbody_part4));
        }
        bodyField.setTypeface(Utility.fontTypeface);
        bodyField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bodyField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    if (bodyField.getText().toString().trim().length() > 0) {
                        bodyField.setSelection(bodyField.getText().length());
                    }
                }
            }

        });

        bodyField.addTextChangedListener(new CarAdViewMail$8(this));

        // Used in onClick to close the keyboard before validation runs.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        switchLayout = (LinearLayout) findViewById(R.id.llSwitch);
        exchangeSpinner = (Spinner) findViewById(R.id.exlstspinner);
        exchangeFieldsLayout = (LinearLayout) findViewById(R.id.llParentitemLayout);
        exchangeSwitch = (Switch) findViewById(R.id.swtExcopt);
        exchangeLabel = (TextView) findViewById(R.id.tvexclbl);

        // makeLabels and makeKeys are parallel lists: entry i of each describes the same exchange
        // row. The keys become the row tags that validation and sendLead read. For "forrent" ads
        // both lists stay empty.
        if (!adType.equalsIgnoreCase("forrent")) {
            makeLabels.add("Merkki");
            makeLabels.add("Malli");
            makeLabels.add("Mittarilukema");
            makeLabels.add("Vuosimalli");
            makeLabels.add("Vaihdokin arvo");

            makeKeys.add("make");
            makeKeys.add("model");
            makeKeys.add("kilometers");
            makeKeys.add("year");
            makeKeys.add("price");
        }

        // For rental ads the exchange switch is disabled and unchecked with no listener, and the
        // whole exchange layout is hidden, so sendLead never adds exchange data.
        if (adType.equalsIgnoreCase("forrent")) {
            exchangeSwitch.setEnabled(false);
            exchangeSwitch.setChecked(false);
            exchangeSwitch.setOnCheckedChangeListener(null);
            exchangeSwitch.setClickable(false);
            exchangeSwitch.setFocusable(false);
            findViewById(R.id.fullcarExchangelayout).setVisibility(View.GONE);
        } else if (adType.equalsIgnoreCase("purchase")){
            //show separate layout for purchase
            exchangeSwitch.setEnabled(false);
            exchangeSwitch.setOnCheckedChangeListener(null);
            exchangeSwitch.setClickable(false);
            exchangeSwitch.setFocusable(false);
            switchLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvtitleheader)).setText("Tarjoamasi moton tiedot");
            findViewById(R.id.switchLayout).setVisibility(View.GONE);
        }else{
            // All other ad types hide the fields block and start with the switch unchecked.
            // setCheckedImmediately sets the state without the switch animation.
            switchLayout.setVisibility(View.GONE);
            exchangeSwitch.setCheckedImmediately(false);
        }

        // The spinner row, its label and its value text all send their taps to onClick, which
        // treats the three ids the same way. The reg-no row and its two texts do the same for the
        // lookup dialog.
        exchangeSpinnerRow = (RelativeLayout) findViewById(R.id.rlexchoisespiner);
        exchangeSpinnerRow.setOnClickListener(this);

        exchangeDialogRow = (LinearLayout) findViewById(R.id.rlexchoisedialog);
        exchangeDialogRow.setOnClickListener(this);


        exchangeSpinnerText = (TextView) findViewById(R.id.tvspiner);
        exchangeSpinnerText.setOnClickListener(this);
        regNoLabel = (TextView) findViewById(R.id.tvdialog);
        regNoLabel.setOnClickListener(this);

        TextView labelVal = (TextView) findViewById(R.id.tvspinerval);
        labelVal.setOnClickListener(this);

        regNoValue = (TextView) findViewById(R.id.tvdialogval);
        regNoValue.setOnClickListener(this);


        // The label starts with "*". The span from index 0 to 1 colors only that star red, to mark
        // the field as required.
        regNoLabel.setText("*" + getString(R.string.regno_id), TextView.BufferType.SPANNABLE);
        ((Spannable) regNoLabel.getText()).setSpan(
                                        new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1,
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        // The listener acts only while the switch is enabled, which for/rent and purchase ads
        // never is. Turning it on resets the spinner to the first header. Turning it off selects
        // position 1 when there is more than one item.
        // Turning the switch on shows the exchange block (and the own-ads chooser when logged in).
        exchangeSwitch.setOnCheckedChangeListener(new CarAdViewMail$9(this));


        // exchangeItems is still the empty list from its declaration at this point, so the else
        // branch runs. The spinner is disabled, dimmed for signed-in users, and the make list is
        // requested when a network is available. A duration of 0 is Toast.LENGTH_SHORT.
        if (exchangeItems.size() > 0) {
            exchangeSpinner.setEnabled(true);
        } else {
            exchangeSpinner.setEnabled(false);
            if (Utility.getRefreshToken().length() > 0) {
                exchangeSpinnerRow.setAlpha(0.3f);
            }
         if (InternetConnectionChangeReceiver.isNetworkConnected()) {
           new GetMakeData().execute();
         } else {
           Toast.makeText(CarAdViewMail.this, getResources().getString(R.string.no_internet), 0).show();
         }
        }
        // Choosing one of the user's own ads fills the exchange rows from it and keeps its site.
        exchangeSpinner.setOnItemSelectedListener(new CarAdViewMail$10(this));

        // Tapping the label toggles the switch while the switch is enabled.
        exchangeLabel.setOnClickListener(new CarAdViewMail$11(this));

        // The make adapter shows makeAdapterItems, not makeNames. makeNames and makeIds are the
        // full lists filled by GetMakeData, and the adapter's filter works from them. The model
        // lists follow the same split.
        makeNames = new ArrayList<String>();
        makeAdapterItems = new ArrayList<String>();
        nameList = new ArrayList<String>();
        makeIds = new ArrayList<String>();
        makeAdapter = new CustomMakeNameAdapter(CarAdViewMail.this, R.layout.row_autocompitem,
                                                    R.id.autoCompleteItem, makeAdapterItems);

        modelNames = new ArrayList<String>();
        modelAdapterItems = new ArrayList<String>();
        idList = new ArrayList<String>();
        modelIds = new ArrayList<String>();
        modelAdapter = new CustomModleNameAdapter(CarAdViewMail.this, R.layout.row_autocompitem,
                                                    R.id.autoCompleteItem, modelAdapterItems);

        // Every non-rental ad starts with the empty manual-entry rows. For signed-in users on a
        // network, GetOwnAdsData(true) only counts pages of their own ads. The items themselves
        // load later, when the spinner row is tapped.
        if (!adType.equalsIgnoreCase("forrent")) {
            buildExchangeCarLayout();
            if (Utility.getRefreshToken().length() > 0) {
                if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                    new GetOwnAdsData(true).execute();
                } else {
                    Toast.makeText(CarAdViewMail.this, getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // All the views registered with this listener are handled here and told apart by view id.
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.sendMail) {


            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                // Closes the keyboard using the window token of the name field before any errors
                // are shown.
                inputMethodManager.hideSoftInputFromWindow(nameField.getApplicationWindowToken(), 0);
                boolean isValid = true;
                // An empty body shows an error and stops the send. In this path no other field is
                // checked and no earlier errors are cleared.
                if(bodyField.getText().toString().trim().length() == 0){
                    rootLayout.requestFocus();
                    bodyField.setError(" ");
                } else {
                    // Clears all contact errors first, so that only problems found in this pass
                    // are shown.
                    bodyField.setError(null);
                    nameField.setError(null);
                    phoneField.setError(null);
                    emailField.setError(null);

                    // Contact fields are checked only for signed-out users. Signed-in users get
                    // locked values from the database.
                    if(Utility.getRefreshToken().trim().length()==0) {
                        String strFirstName = nameField.getText().toString().trim();
                        // strLastName holds the phone number. sendLead also sends this field as
                        // "phone".
                        String strLastName = phoneField.getText().toString().trim();
                        String strEmail = emailField.getText().toString().trim();

                        if (strFirstName.equalsIgnoreCase("")) {
                            isValid = false;
                            rootLayout.requestFocus();
                            nameField.setError(getString(R.string.car_mail_message));
                        }
                        // Before matching Utility.numberPattern1, '-', '+', '_' and whitespace
                        // are stripped. So "+12 34-56" is tested as "123456". An empty phone is an
                        // error.
                        if (strLastName.length() != 0) {
                            if (strLastName.length() > 0) {
                                strLastName = strLastName.replaceAll("[-+_\\s+]", "");
                                Matcher matcher = Utility.numberPattern1.matcher(strLastName);
                                if (!matcher.matches()) {
                                    isValid = false;
                                    rootLayout.requestFocus();
                                    phoneField.setError(getString(R.string.car_mail_message));
                                }
                            }
                        } else {
                            isValid = false;
                            rootLayout.requestFocus();
                            phoneField.setError(getString(R.string.car_mail_message));
                        }

                        // The email must be non-empty and fully match Utility.emailPattern.
                        // Because every check sets isValid independently, all failing fields show
                        // an error in the same tap.
                        if ((strEmail.equalsIgnoreCase("")) || (!Utility.emailPattern.matcher(strEmail).matches())) {
                            isValid = false;
                            rootLayout.requestFocus();
                            emailField.setError(getString(R.string.car_mail_message));

                        }
                    }


                    //validate Exchange fields
                    if (exchangeSwitch.isChecked()) {
                        // With exchangeSwitch.isChecked() true, a reg no or id must have been chosen. An
                        // empty one highlights the dialog row and blocks the send.
                        if (regNoValue.getText().toString().trim().length() == 0) {
                            isValid = false;
                            exchangeDialogRow.setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));

                        } else {
                            // Each child of exchangeFieldsLayout is one inflated row. The field is
                            // found through its TextInputLayout, and its tag, which is the key,
                            // decides which rule applies.
                            for (int i = 0; i < exchangeFieldsLayout.getChildCount(); i++) {
                                LinearLayout linearLayout = (LinearLayout) exchangeFieldsLayout.getChildAt(i);

                                TextInputLayout inputLayout = (TextInputLayout) linearLayout
                                        .findViewById(R.id.txtInptLyout);
                                AutoCompleteTextView editText = (AutoCompleteTextView) inputLayout
                                        .findViewById(R.id.edtExcnmval);

                                // make, model and kilometers must not be blank. price has no check
                                // here and is optional.
                                if((editText.getTag().toString().equalsIgnoreCase("make")
                                        || editText.getTag().toString().equalsIgnoreCase("model")
                                        || editText.getTag().toString().equalsIgnoreCase("kilometers")) &&
                                        (editText.getText().toString().trim().length() == 0)) {
                                    inputLayout.setError(" ");
                                    isValid = false;
                                }

                                // The year is required. A lone "-" skips the range check. Any
                                // other value must lie between 1900 and the current year plus one:
                                // with current year Y, Y+1 passes, while Y+2 and 1899 fail.
                                if (editText.getTag().toString().equalsIgnoreCase("year")) {
                                    if (editText.getText().toString().trim().length() != 0) {

                                        if ((editText.getText().toString().trim().length() > 0) &&
                                                !editText.getText().toString().trim().equalsIgnoreCase("-")) {

                                            int year = Integer.parseInt(editText.getText().toString());
                                            if ( year > Calendar.getInstance().get(Calendar.YEAR) + 1 || year < 1900) {
                                                inputLayout.setError(" ");
                                                isValid = false;
                                            }
                                        }
                                    } else {
                                        inputLayout.setError(" ");
                                        isValid = false;
                                    }
                                }
                            }
                        }
                    }


                    // The lead is sent only when every check passed. Failed fields keep their
                    // error markers until a later pass clears them.
                    if (isValid) {
                        new SendmailServer().execute();
                    }
                }
            } else {
                Toast.makeText(CarAdViewMail.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (id == R.id.tvspinerval || id == R.id.tvspiner || id == R.id.rlexchoisespiner) {

            // The own-ads chooser works only for signed-in users. When items are already loaded,
            // it opens the spinner if a network is available. Otherwise, if the page count enabled
            // the spinner, it starts the full load, which opens the spinner itself when done.
            if(Utility.getRefreshToken().length() > 0) {
                if (exchangeItems.size() > 0) {
                    if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                        exchangeSpinner.performClick();
                    }
                } else {
                    if(exchangeSpinner.isEnabled()){
                        task = new GetOwnAdsData(false).execute();
                    }
                }
            }
        } else if (id == R.id.tvdialog || id == R.id.tvdialogval || id == R.id.rlexchoisedialog) {

            // The dialog edits the reg no or id, prefilled with the current value. OK and the IME
            // search action both start a lookup with the trimmed text.
            Dialog dialog = new Dialog(CarAdViewMail.this, R.style.SimpleDialogLight);
            // Builds the reg-no/ID dialog from layout_dialog_searchid at full width and
            // wrap-content height.
            dialog.contentView(R.layout.layout_dialog_searchid);
            dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearchId);
            edtSearch.setInputType(InputType.TYPE_CLASS_TEXT);

            TextView title = (TextView) dialog.findViewById(R.id.title_name);
            title.setText(getResources().getString(R.string.regno_id));

            TextView msg = (TextView) dialog.findViewById(R.id.tvMsg_name);
            msg.setVisibility(View.VISIBLE);
            msg.setText(getResources().getString(R.string.search_reg_id_msg));

            edtSearch.setHint(getResources().getString(R.string.emptyExchsrchIdMsg));
            // Prefills the current reg no or id and puts the caret at its end, so the value can be
            // corrected rather than retyped.
            edtSearch.setText(regNoValue.getText() + "");
            edtSearch.setSelection((regNoValue.getText() + "").length());

            (dialog.findViewById(R.id.iv_ok)).setOnClickListener(new CarAdViewMail$12(this, dialog, edtSearch));

            (dialog.findViewById(R.id.iv_cancel)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Cancel closes the dialog without starting a lookup and leaves regNo
                    // unchanged.
                    dialog.dismiss();
                }
            });


            // Registing keypad with search button.
            edtSearch.setOnEditorActionListener(new CarAdViewMail$14(dialog));
            // The keyboard opens with the dialog, and the window resizes so the dialog stays
            // visible above it.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
        }

    }

    @Override
    public void onDestroy() {
        // Calls the base teardown first, then cancels the stored own-ads load. cancel(true) also
        // interrupts its background thread, so onPostExecute does not run on a finished activity.
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Background send. It shows loadingLayout, calls sendLead off the UI thread, and then decides
     * from the stored response whether to close the screen, show a dialog, or show a toast.
     */
    public class SendmailServer extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... httpurl) {

            try {
                // Cleared before sendLead so that a message from an earlier send is not shown for
                // this one.
                errorMessage = "";

                response = sendLead();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            loadingLayout.setVisibility(View.GONE);
            // A response without a "success" key counts as failed, as does the lack of any
            // response. The message then comes from errorMessage or a default resource string.
            if (response != null && response.has("success")) {

                try {
                    // On success the server's "message" is shown as a long toast. A lead event
                    // built from the intent extras and the ad's make and model is logged, and the
                    // activity finishes.
                    if (response.getBoolean("success")) {
                        String msg = response.getString("message");
                        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                        toast.show();

                        Typeface font = Utility.fontTypeface;

                        // send tracking code to analytics

                        String initiator = "S\u00e4hk\u00f6postiApp";
                        String continer = "Liidi";
                        String itemId = getIntent().getStringExtra("item_id");
                        String itemName = (getIntent().getStringExtra("item_name"));
                        String itemCategory = (getIntent().getStringExtra("item_category"));
                        String year_model = getIntent().getStringExtra("year_model");
                        String price = (getIntent().getStringExtra("price"));
                        String seller = (getIntent().getStringExtra("seller"));

                        Bundle bundle = MyApplication.createItemBundle(itemName, itemCategory, carMake, carModel,
                                year_model, seller, price, itemId);
                        bundle.putString("lead_type", "contact_form");
                        MyApplication.logEvent(bundle, "generate_lead");
                        MyApplication.trackEvent(continer, initiator, "");
                        finish();
                    } else {
                        // success false: the dialog shows errorMessage. sendLead fills it only
                        // after a 401 refresh failure or a 422, so otherwise the dialog text is
                        // empty.
                        String errMsg = errorMessage;
                        Utility.showMessageDialog(CarAdViewMail.this,errMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Prefers the message collected by sendLead, and falls back to the generic
                // resource string when it is empty.
                if(errorMessage!=null&&errorMessage.length()>0){
                    Toast toast = Toast.makeText(getApplicationContext(),"" +errorMessage,
                            Toast.LENGTH_LONG);
                    toast.show();
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.unabletosentmail),
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }

    }

    /**
     * Builds the lead JSON from the form and posts it to apiBaseUrl + "lead". On a 401 it
     * refreshes the token and retries once; on a 422 it extracts a message into errorMessage. It
     * returns whatever JSON the last post produced, and SendmailServer inspects it.
     */
    public JSONObject sendLead() {

        String sParentEmail = emailField.getText().toString();
        String sParentName = mailTitle.getText().toString();
        String sFirstName = nameField.getText().toString();
        String sLastName = phoneField.getText().toString();
        String sMessage = bodyField.getText().toString();
        JSONObject jsobeject = new JSONObject();

        String Pst_url = Url.apiBaseUrl + "lead";

        RestClient client = new RestClient(Pst_url);
        JSONObject jObj = new JSONObject();

        // sendCopy is recomputed on every send, replacing whatever the email watcher set. It is
        // true only when the email text is longer than 3 characters and sendCopySwitch.isChecked() is true.
        if (sParentEmail.length() > 3 && sendCopySwitch.isChecked()) {
            sendCopy = true;
        } else {
            sendCopy = false;
        }

        try {
            jObj.put("sendCopy", sendCopy);
            // The name, email and message are sent as typed, with "" prepended to force a String.
            // The phone is added only when non-empty; signed-out users must fill it, but a
            // signed-in user's stored phone can be empty.
            jObj.put("name", "" + sFirstName);
            jObj.put("email", "" + sParentEmail);
            if(sLastName.length()>0){
                jObj.put("phone", "" + sLastName);
            }
            jObj.put("message", "" + sMessage);
            // adId is sent as a JSON number. A non-numeric id throws NumberFormatException, which
            // the JSONException catch here does not handle.
            jObj.put("adId", Integer.parseInt(adId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Exchange data is added only while the switch is checked, and that is possible only for
        // ad types whose switch was left enabled.
        if (exchangeSwitch.isChecked()) {
            JSONObject exchangeAdObj = new JSONObject();
            // regNo is set by GetSpecificAdData. It goes into the nested exchangeAd object, so it
            // is sent only when the block below attaches that object.
            if(regNo.trim().length()>0){
                try {
                    exchangeAdObj.put("adIdRegNo",regNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // exchangeSite is a top-level field, unlike the reg no, and is sent whenever it is
            // non-blank.
            if(exchangeSite.trim().length()>0) {
                try {
                    jObj.put("exchangeAdSite", exchangeSite);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // leadType "exchange" and the exchangeAd object are added only when rows exist. With
            // no rows, neither is sent, and the reg no is dropped along with them.
            if(exchangeFieldsLayout.getChildCount() > 0) {
                try {
                    jObj.put("leadType", "exchange");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < exchangeFieldsLayout.getChildCount(); i++) {
                    LinearLayout linearLayout = (LinearLayout) exchangeFieldsLayout.getChildAt(i);

                    TextInputLayout inputLayout = (TextInputLayout) linearLayout
                            .findViewById(R.id.txtInptLyout);
                    AutoCompleteTextView editText = (AutoCompleteTextView) inputLayout
                            .findViewById(R.id.edtExcnmval);

                    try {
                        // kilometers, year and price become JSON integers, so "120000" is sent as
                        // 120000. An empty numeric field is left out. make and model are sent as
                        // strings even when empty. A value that fails to parse is logged and
                        // skipped.
                        if ("kilometers".equalsIgnoreCase("" + editText.getTag())
                                || "year".equalsIgnoreCase("" + editText.getTag())
                                || "price".equalsIgnoreCase("" + editText.getTag())) {
                            if (editText.getText().toString().length() > 0) {
                                exchangeAdObj.put("" + editText.getTag(),
                                        Integer.parseInt(editText.getText().toString()));
                            }
                        } else {
                            exchangeAdObj.put(editText.getTag().toString(), editText.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                        if (exchangeAdObj.has("make")) {
                            String make = exchangeAdObj.getString("make");
                        }
                        if (exchangeAdObj.has("model")) {
                            String model = exchangeAdObj.getString("model");
                        }
                        jObj.put("exchangeAd", exchangeAdObj);
                } catch (JSONException e) {
                        e.printStackTrace();
                }
            }
        }

        try {
            // postJson returns the parsed body and leaves the HTTP status in client.responseCode,
            // which the branches below read.
            jsobeject = client.postJson(Pst_url, jObj);
            int respCode = client.responseCode;

            // 401: if Utility.refreshAccessToken reports success, a new RestClient posts the same
            // body once more. Otherwise the first response's text becomes errorMessage.
            if(respCode == 401) {
                boolean requestAgain = false;
                try {
                    requestAgain = Utility.refreshAccessToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (requestAgain) {
                    RestClient client1 = new RestClient(Pst_url);
                    jsobeject = client1.postJson(Pst_url, jObj);
                } else {
                    errorMessage = "" + jsobeject;
                }
            } else if (respCode == 422){
                try {
                    Iterator<String> keys = jsobeject.keys();
                    while( keys.hasNext() ) {
                        String key = (String)keys.next();
                        if(jsobeject.get(key) instanceof JSONObject){
                            JSONObject errObj = (JSONObject) jsobeject.get(key);
                            Iterator<String> errObjkeys = errObj.keys();
                            while(errObjkeys.hasNext()) {
                                String k = (String)errObjkeys.next();
                                errorMessage = ""+errObj.get(k);
                            }
                        } else {
                            errorMessage = ""+jsobeject.get(key);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Returns the JSON from the last post, or the empty object created at the start if the
        // post threw before assigning it.
        return jsobeject;
    }

    /**
     * Looks up one ad by reg no or id, builds the exchange rows from it, and records regNo and
     * exchangeSite. On failure it shows an error and may keep the typed reg no.
     */
    public class GetSpecificAdData extends AsyncTask<String, String, String> {

        /**
         * The value to search for, as entered in the dialog. onPostExecute copies it into the
         * activity's regNo only on success, or when it is not purely digits.
         */
        final String regNo;
        android.app.Dialog progressDialog;
        /**
         * Stays the empty array unless a 200 response parsed fully. onPostExecute uses its length
         * to choose between the success path and the error path.
         */
        JSONArray jArr = new JSONArray();
        String summary = "";
        String apiError = "";

        public GetSpecificAdData(String regNo) {
            this.regNo = regNo;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // A full-screen transparent loading dialog that cannot be cancelled, so the user waits
            // for the lookup to finish.
            progressDialog = new android.app.Dialog(CarAdViewMail.this, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... httpurl) {

            try {
                JSONObject jsobeject = null;
                // The lookup always goes to Url.branotroAdsUrl, whichever vertical the chosen ad
                // came from. Only the first array element is used.
                String url = Url.branotroAdsUrl + "?identificationList=" + regNo;
                RestClient restClient = new RestClient(url);
                // The body is parsed as a JSON array and only element 0 is used. An empty array
                // leaves jsobeject null, so neither the success branch nor the 404 branch below
                // runs.
                String response = restClient.getJsonArrayString(url);
                JSONArray carsJArr = new JSONArray("" + response);

                if (carsJArr.length() > 0) {
                    jsobeject = carsJArr.getJSONObject(0);
                }

                // On a 401 the token is refreshed and the same URL is fetched again with a new
                // client, whether or not the refresh succeeded. restClient then points at the
                // retry, so its responseCode is the one checked below.
                int respCode = restClient.responseCode;
                if(respCode == 401) {
                    try {
                        Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    restClient = new RestClient(url);
                    response = restClient.getJsonArrayString(url);
                    carsJArr = new JSONArray("" + response);
                    if (carsJArr.length() > 0) {
                        jsobeject = carsJArr.getJSONObject(0);
                    }
                }

                // Rows are built only for a 200 response with an object. A 404 body carrying
                // "error" keeps that text for the error dialog.
                if (jsobeject != null) {
                    if (restClient.responseCode == 200) {
                        JSONArray jArr1 = new JSONArray();

                        // Each entry has the shape {name: row key, text: label, value}. make is
                        // added only when it is a JSON object with a name. model is always added,
                        // with "" when it is missing.
                        JSONObject objMake = new JSONObject();
                        if (jsobeject.has("make") && JSONObject.NULL != jsobeject.get("make")
                                && jsobeject.get("make") instanceof JSONObject) {
                            String makeName = jsobeject.getJSONObject("make").getString("name");
                            objMake.put("name", "make");
                            objMake.put("text", "Merkki");
                            objMake.put("value", "" + makeName);
                            jArr1.put(objMake);
                            // summary collects "make model (year)" for the spinner text. The make
                            // part and the year part are added only when present, and the year
                            // only when it is above 0.
                            summary = summary + makeName + " ";
                        }

                        String modelName = "";
                        if (jsobeject.has("model") && JSONObject.NULL != jsobeject.get("model")
                                && jsobeject.get("model") instanceof JSONObject) {
                            modelName = jsobeject.getJSONObject("model").getString("name");
                        }
                        JSONObject objModel = new JSONObject();
                        objModel.put("name", "model");
                        objModel.put("text", "Malli");
                        objModel.put("value", "" + modelName);
                        summary = summary + modelName + " ";
                        jArr1.put(objModel);

                        // kilometers is added only when the key exists. optInt gives 0 for a null
                        // or non-numeric value, and onPostExecute then turns that 0 into an empty
                        // field.
                        if (jsobeject.has("kilometers")) {
                            int kilometers = jsobeject.optInt("kilometers", 0);
                            JSONObject objKilometer = new JSONObject();
                            objKilometer.put("name", "kilometers");
                            objKilometer.put("text", "Mittarilukema");
                            objKilometer.put("value", kilometers);
                            jArr1.put(objKilometer);
                        }

                        // year and price are always added, with 0 when missing or not a number.
                        int year = jsobeject.optInt("year", 0);
                        JSONObject objYear = new JSONObject();
                        objYear.put("name", "year");
                        objYear.put("text", "Vuosimalli");
                        objYear.put("value", year);
                        if (year > 0) {
                            summary = summary + "(" + year + ")";
                        }

                        jArr1.put(objYear);

                        int price = jsobeject.optInt("price", 0);
                        JSONObject objPrice = new JSONObject();
                        objPrice.put("name", "price");
                        objPrice.put("text", "Vaihdokin arvo");
                        objPrice.put("value", price);
                        jArr1.put(objPrice);

                        jArr = jArr1;
                        return "ok";
                    } else if (restClient.responseCode == 404) {
                        if (jsobeject.has("error")) {
                            String error = jsobeject.getString("error");
                            apiError = error;
                        }
                    }

                }
            } catch (Exception e) {
                try {

                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before either branch, because the dialog cannot be cancelled by the user.
            progressDialog.dismiss();

            // Success replaces all exchange rows with the looked-up values, writes the summary
            // into the spinner text, and stores the reg no and fixed site name that sendLead
            // sends.
            if (jArr.length() > 0) {
                exchangeFieldsLayout.removeAllViews();

                exchangeSpinnerText.setText(summary);

                CarAdViewMail.this.regNo = regNo;
                exchangeSite = "Branotro";

                regNoValue.setText("" + CarAdViewMail.this.regNo);
                // Resets the dialog row's highlight that validation sets when the reg no is empty.
                exchangeDialogRow.setBackgroundColor(getResources().getColor(R.color.white));

                for (int i = 0; i < jArr.length(); i++) {
                    LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_exchangenameitemval,
                            null);
                    com.rey.material.widget.TextView tvunit = (com.rey.material.widget.TextView) ll
                            .findViewById(R.id.tvExcunit);
                    com.rey.material.widget.TextView tvlabel = (com.rey.material.widget.TextView) ll
                            .findViewById(R.id.tvExcnmlabel);
                    AutoCompleteTextView editText = (AutoCompleteTextView) ll.findViewById(R.id.edtExcnmval);
                    TextInputLayout textInputLayout = (TextInputLayout) ll.findViewById(R.id.txtInptLyout);

                    try {
                        String apiField = jArr.getJSONObject(i).getString("name");
                        String apiFieldName = jArr.getJSONObject(i).getString("text");
                        String apiFieldValue = jArr.getJSONObject(i).getString("value");
                        // A value of "0" means missing, so the field is shown empty with its hint.
                        // Because the lock below applies only to non-empty values, such a field
                        // stays editable.
                        if("0".equalsIgnoreCase(apiFieldValue)){
                            apiFieldValue="";
                        }
                        editText.setText(apiFieldValue);
                        editText.setTag(apiField);

                        // Price is the only row whose hint has no " (pakollinen)" suffix, matching
                        // validation, where price is the only optional field.
                        if (apiField.equalsIgnoreCase("price")) {
                            textInputLayout.setHint(apiFieldName);
                        } else {
                            textInputLayout.setHint(apiFieldName + " (pakollinen)");
                        }

                        // Required rows get a red star label and a focus listener. The listener
                        // clears the error on focus; on blur it clears the error only when the
                        // field is empty.
                        if (apiField.equalsIgnoreCase("make") || apiField.equalsIgnoreCase("model")
                                || apiField.equalsIgnoreCase("year") || apiField.equalsIgnoreCase("kilometers")) {
                            tvlabel.setText("*" + apiFieldName, TextView.BufferType.SPANNABLE);

                            ((Spannable) tvlabel.getText()).setSpan(
                                    new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            editText.setOnFocusChangeListener(new OnFocusChangeListener() {

                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {

                                    if (!hasFocus) {

                                        if (editText.getText().toString().trim().length() == 0) {
                                            textInputLayout.setError(null);
                                        }
                                    } else {
                                        textInputLayout.setError(null);
                                    }
                                }

                            });
                        } else {
                            tvlabel.setText(apiFieldName);
                        }

                        // Price takes digits only, at most 7, with the same caret-to-end watcher
                        // as the manual rows.
                        if (apiField.equalsIgnoreCase("price")) {
                            tvunit.setVisibility(View.VISIBLE);
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                            TextWatcher textWatcher = new TextWatcher() {

                                public void onTextChanged(CharSequence s, int start, int before,
                                                          int count) {
                                }

                                public void beforeTextChanged(CharSequence s, int start, int count,
                                                              int after) {
                                }

                                public void afterTextChanged(Editable s) {

                                    if (editText.isFocused() && editText.getText().toString().length() > 0) {
                                        editText.setSelection(editText.getText().length());
                                    }
                                }
                            };

                            editText.addTextChangedListener(textWatcher);
                        }

                        if (apiField.equalsIgnoreCase("kilometers")) {
                            tvunit.setVisibility(View.VISIBLE);
                            tvunit.setText("km");

                            // Numeric input is set up only for an empty kilometer field. A filled
                            // one is locked below, so it needs no input rules.
                            if (apiFieldValue.isEmpty()) {
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                                TextWatcher textWatcher = new TextWatcher() {

                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }

                                    public void beforeTextChanged(CharSequence s, int start,
                                                                  int count, int after) {
                                    }

                                    public void afterTextChanged(Editable s) {

                                        if (editText.isFocused() && editText.getText().toString().length() > 0) {
                                            editText.setSelection(editText.getText().length());
                                        }

                                    }
                                };

                                editText.addTextChangedListener(textWatcher);
                            }

                        }

                        if (apiField.equalsIgnoreCase("year")) {
                            tvunit.setVisibility(View.INVISIBLE);
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                        }

                        // Values that came from the ad are locked: not clickable, no key listener,
                        // not focusable. The user can fill only the missing fields.
                        if (apiFieldValue.trim().length() > 0) {
                            editText.setClickable(false);
                            editText.setKeyListener(null);
                            editText.setFocusable(false);
                            editText.setFocusableInTouchMode(false);
                        }

                        // The last row's keyboard action is DONE, so the IME closes instead of
                        // moving to another field.
                        if (i == (jArr.length() - 1)) {
                            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        }
                        exchangeFieldsLayout.addView(ll);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else {
                String errMsg = "";
                // Shows the API's error text when a 404 supplied one, and otherwise the "no such
                // exchange id" resource.
                if (apiError != null && apiError.length() > 0) {
                    errMsg = apiError;
                } else {
                    errMsg = getResources().getString(R.string.nosuchexchangeid);
                }

                Utility.showMessageDialog(CarAdViewMail.this, errMsg);

                // The pattern also matches an empty string. A value made only of digits, such as
                // "12345", is dropped. Any other value, such as "ABC-123", is kept as the reg no,
                // the site is recorded, and empty manual rows are rebuilt for the user to fill in.
                if (!regNo.matches("^[0-9]*$")) {
                    regNoValue.setText(regNo);
                    CarAdViewMail.this.regNo = regNo + "";
                    exchangeSite = "Branotro";

                    buildExchangeCarLayout();
                }
            }

        }
    }

    /**
     * Make suggestions for the make field's AutoCompleteTextView. It displays makeAdapterItems and
     * replaces the default filter with its own.
     */
    public class CustomMakeNameAdapter extends ArrayAdapter<String> {

        public CustomMakeNameAdapter(Context context, int resource, int textViewResourceId,
                                     ArrayList<String> objects) {

            super(context, resource, textViewResourceId, objects);
        }

        // Case-insensitive substring match; the matching ids go to idList and, joined, to makeId.
        @Override
        public Filter getFilter() {
            return new CarAdViewMail$CustomMakeNameAdapter$1(this);
        }

    }

    /**
     * Fetches all makes into makeNames and makeIds. It returns how many entries were parsed, and
     * onPostExecute uses that count to refresh the make adapter or record that no makes came back.
     */
    public class GetMakeData extends AsyncTask<String, String, Integer> {

        android.app.Dialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = new android.app.Dialog(CarAdViewMail.this, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Unlike the lookup dialog, this one can be cancelled. Cancelling only hides it and
            // does not stop the request.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... httpurl) {

            int returnCode = 0;
            // These locals shadow the activity's nameList and idList fields, so the fields used by
            // the make filter are not touched here.
            ArrayList<String> nameList = new ArrayList<String>();
            ArrayList<String> idList = new ArrayList<String>();
            try {

                String requestUrl = Url.makeModelBaseUrl + "make";
                RestClient client = new RestClient(requestUrl);
                String response = client.getJsonArrayString(requestUrl);
                JSONArray jArr = null;

                try {
                    // A body that is not a JSON array is logged and leaves jArr null. Nothing is
                    // replaced and the count stays 0.
                    jArr = new JSONArray("" + response);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


                if (jArr != null && jArr.length() > 0) {
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject object = jArr.getJSONObject(i);
                        String name = object.optString("name");
                        String id = object.optString("id");
                        nameList.add(name);
                        idList.add(id);
                    }

                    // The shared lists are cleared and refilled only when at least one make
                    // arrived, so a failed request keeps any earlier list.
                    makeNames.clear();
                    makeIds.clear();


                    makeNames.addAll(nameList);
                    makeIds.addAll(idList);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The size of the local list, so 0 after any failure, even if earlier makes remain in
            // makeNames.
            returnCode = nameList.size();
            return returnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {

            int count = result;
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Also hides loadingLayout, although this task shows only its own dialog.
            loadingLayout.setVisibility(View.GONE);

            // makeAdapter shows makeAdapterItems, so this notification only redraws what the
            // filter last produced.
            if (count > 0) {
                makeAdapter.notifyDataSetChanged();
            } else {
                hasMakes = false;
            }
        }
    }

    /**
     * Loads the signed-in user's ads for sale from the three verticals. With countOnly true it
     * stores only page counts per vertical. With false it loads the counted pages into
     * exchangeItems with a header item before each vertical's ads.
     */
    public class GetOwnAdsData extends AsyncTask<String, String, String> {

        android.app.Dialog progressDialog;
        /**
         * true for the count pass started in onCreate, false for the full load started from the
         * spinner row.
         */
        final boolean countOnly;
        public GetOwnAdsData(boolean flag) {
            countOnly = flag;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = new android.app.Dialog(CarAdViewMail.this, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... httpurl) {

            // exchangeItems is replaced with a new empty list before loading. ExchangeAdapter
            // reads the field on every call, so it sees the new list. In the count pass the list
            // stays empty.
            exchangeItems = new ArrayList<BeanExchangecarMailview>();
            // In the count pass each call returns a fresh count, and the assignment stores it. In
            // the load pass each call returns the stored count, so the fields stay unchanged.
            nettiautoPages = getPageCount("NA", countOnly);
            branotroPages = getPageCount("NM", countOnly);
            nettivenePages = getPageCount("NV", countOnly);

            // The sum of the three page counts is the task's result, passed as a string to
            // onPostExecute.
            int total = nettiautoPages + branotroPages + nettivenePages;
            return ""+total;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            progressDialog.dismiss();

            exchangeSpinnerText.setText(getResources().getString(R.string.valitsekohde));
            // The spinner is enabled and given an adapter when items were loaded or when any pages
            // exist. It opens itself only after the full load produced items, so the count pass
            // only prepares it.
            if (exchangeItems.size() > 0 || Integer.parseInt(result) > 0) {
                ExchangeAdapter adapter = new ExchangeAdapter();
                exchangeSpinner.setAdapter(adapter);
                exchangeSpinnerText.setTextColor(getResources().getColor(R.color.black));
                exchangeSpinnerRow.setAlpha(1);
                exchangeSpinner.setEnabled(true);

                if (exchangeItems.size() > 0) {
                    if (exchangeSpinner != null) {
                        if (!isFinishing()) {
                            exchangeSpinner.performClick();
                        }
                    }
                }
            }
        }

        // Counts the pages of own ads of one site, or loads the pages counted before
        public int getPageCount(String vertical, boolean countOnly) {
            String url;
            int pageCount;
            String siteName;

            // NA, NM and NV each choose their own-ads URL, stored page count and site label. Any
            // other code gets an empty URL, an empty label and 0 pages.
            if ("NA".equalsIgnoreCase(vertical)) {
                url = Url.nettiautoUserAdsUrl + "?uuid=" + Utility.getUuid() +
                        "&adType=forsale";
                pageCount = nettiautoPages;
                siteName = "Nettiauto";
            } else if ("NM".equalsIgnoreCase(vertical)) {
                url = Url.branotroUserAdsUrl + "?uuid=" + Utility.getUuid() +
                        "&adType=forsale";
                pageCount = branotroPages;
                siteName = "Branotro";
            } else if ("NV".equalsIgnoreCase(vertical)) {
                url = Url.nettiveneUserAdsUrl + "?uuid=" + Utility.getUuid() +
                        "&adType=forsale";
                pageCount = nettivenePages;
                siteName = "Nettivene";
            } else {
                url = "";
                siteName = "";
                pageCount = 0;
            }

            // Count mode: a GET to the base URL reads "total", and pages = ceil(total / pageSize).
            // With pageSize 50: 120 gives 3 pages, 50 gives 1, and 0 gives 0. A non-200 status or
            // an exception keeps the previously stored count.
            if (countOnly) {
                try {
                    RestClient restClient = new RestClient(url);
                    restClient.fetchUrl();
                    if(restClient.responseCode == 200) {
                        String jsonStr = restClient.responseBody;
                        JSONObject response = new JSONObject(jsonStr);
                        int total = response.getInt("total");
                        if (total > 0) {
                            pageCount = (int) Math.ceil((double) total / pageSize);
                        } else {
                            pageCount = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return pageCount;
            }

            // Load mode requests pages 1 to pageCount, each with rows = pageSize, the page number
            // as a string, the user's uuid and adType "forsale".
            for (int i = 1; i <= pageCount; i++) {

                try {
                    JSONObject jObj = new JSONObject();
                    jObj.put("rows", pageSize);
                    jObj.put("page", ""+i);
                    jObj.put("uuid", Utility.getUuid());
                    jObj.put("adType", "forsale");

                    JSONArray jArr = fetchPage(jObj, vertical);
                    if (jArr != null && jArr.length() > 0) {
                        // A header item goes in front of a vertical's ads only when its first page
                        // returned items. Its empty attachments array is what ExchangeAdapter uses
                        // to draw it as an unselectable header.
                        if (i == 1) {
                            BeanExchangecarMailview bExchange = new BeanExchangecarMailview();
                            bExchange.subject = "0";
                            bExchange.attachments = new JSONArray();
                            bExchange.body = siteName;
                            bExchange.sender = "0";
                            exchangeItems.add(bExchange);
                        }
                        int jArrLength = jArr.length();

                        for (int j = 0; j < jArr.length(); j++) {
                            JSONObject jObject = jArr.getJSONObject(j);
                            BeanExchangecarMailview bExchange = new BeanExchangecarMailview();
                            // Each ad becomes one item: subject holds the ad id, attachments the
                            // {name,text,value} rows in the same shape GetSpecificAdData builds,
                            // body the "make model (year)" label, and sender the vertical code.
                            bExchange.subject = jObject.getString("id");

                            JSONArray jsonArray = new JSONArray();
                            String carName = "";
                            JSONObject object = new JSONObject();
                            if (jObject.has("make")) {
                                if (JSONObject.NULL != jObject.get("make")
                                        && jObject.get("make") instanceof JSONObject) {
                                    String make = jObject.getJSONObject("make").getString("name");
                                    object.put("name", "make");
                                    object.put("text", "Merkki");
                                    object.put("value", "" + make);
                                    jsonArray.put(object);
                                    carName = carName + make + " ";
                                }
                            }
                            String model = "";
                            if (jObject.has("model") && JSONObject.NULL != jObject.get("model")
                                    && jObject.get("model") instanceof JSONObject) {
                                model = jObject.getJSONObject("model").getString("name");
                            }
                            object = new JSONObject();
                            object.put("name", "model");
                            object.put("text", "Malli");
                            object.put("value", "" + model);
                            carName = carName + model + " ";
                            jsonArray.put(object);

                            if (jObject.has("kilometers")) {
                                int km = jObject.optInt("kilometers", 0);
                                object = new JSONObject();
                                object.put("name", "kilometers");
                                object.put("text", "Mittarilukema");
                                object.put("value", km);
                                jsonArray.put(object);
                            }

                            int year = jObject.optInt("year", 0);
                            object = new JSONObject();
                            object.put("name", "year");
                            object.put("text", "Vuosimalli");
                            object.put("value", year);
                            if (year > 0) {
                                carName = carName + "(" + year + ")";
                            }
                            jsonArray.put(object);

                            int price = jObject.optInt("price", 0);
                            object = new JSONObject();
                            object.put("name", "price");
                            object.put("text", "Vaihdokin arvo");
                            object.put("value", price);
                            jsonArray.put(object);
                            bExchange.attachments = jsonArray;
                            bExchange.body = carName;
                            bExchange.sender = vertical;

                            exchangeItems.add(bExchange);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return pageCount;
        }

    }

    /**
     * Spinner adapter over exchangeItems. It reads the activity field on every call, so it follows
     * the list replaced by GetOwnAdsData.
     */
    public class ExchangeAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public ExchangeAdapter() {

            inflater = LayoutInflater.from(CarAdViewMail.this);
        }

        @Override
        public int getCount() {

            return exchangeItems.size();
        }

        @Override
        public Object getItem(int position) {

            return exchangeItems.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position is the id, because items have no numeric key of their own.
            return position;
        }

        /**
         * Overwritten on every getView call, so it refers only to the most recently built row.
         */
        public Viewholder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused, so each row's
            // styling is set from scratch.
            View view = inflater.inflate(R.layout.layout_spinerexchagelist, null);
            holder = new Viewholder();
            holder.label = (TextView) view.findViewById(R.id.txtExLbl);
            holder.label.setTag(holder);
            holder.label.setText(exchangeItems.get(position).body);
            // Items with an empty attachments array are site headers. They get small bold gray
            // text and a listener that consumes clicks. Ad items get normal 16sp black text.
            if (exchangeItems.get(position).attachments.length() == 0) {
                holder.label.setTypeface(Typeface.DEFAULT_BOLD);
                holder.label.setTextColor(getResources().getColor(R.color.graytext));
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Consumes the click so that a site header row cannot be picked
                    }
                });
            } else {
                holder.label.setTypeface(Typeface.DEFAULT);
                holder.label.setTextColor(getResources().getColor(R.color.black));
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            return view;
        }

        public class Viewholder {

            public TextView label;
        }

    }

    /**
     * Fetches the models of the current makeId into modelNames and modelIds, showing loadingLayout
     * while it runs.
     */
    public class GetModelData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... httpurl) {

            try {

                // Records which make these models belong to before the request is sent.
                lastMakeId = makeId;
                // With an empty makeId the URL ends in "makeId=" with no value.
                String requestUrl = Url.makeModelBaseUrl + "model?makeId=";
                if (makeId.length() > 0) {
                    requestUrl += "" + makeId;
                }
                RestClient client = new RestClient(requestUrl);
                String response = client.getJsonArrayString(requestUrl);
                JSONArray jArr = null;

                try {
                    jArr = new JSONArray("" + response);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // The lists are cleared only when the response has entries, so a failed request
                // keeps the earlier models.
                if (jArr != null && jArr.length() > 0) {
                    modelNames.clear();
                    modelIds.clear();

                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject object = jArr.getJSONObject(i);

                        String modelId = object.optString("id");
                        // Entries whose id contains a comma are skipped. An id such as "12,34" is
                        // never added, while "12" is.
                        if (!modelId.contains(",")) {
                            String name = object.optString("name");
                            modelNames.add(name);
                            modelIds.add(modelId);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is the size of the shared list, so after a failure it is the size of the
            // previous list, not 0.
            return modelNames.size() + "";
        }

        @Override
        protected void onPostExecute(String result) {

            int count = Integer.parseInt(result);
            super.onPostExecute(result);
            loadingLayout.setVisibility(View.GONE);

            // modelAdapter shows modelAdapterItems, so the notification redraws only when at least
            // one model is listed.
            if (count > 0) {
                modelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * GETs one page of ads for a vertical. The query string is built from every key in jObj, and
     * the JSON array is returned. A non-200, non-401 status gives an empty array; a failed 401
     * retry gives null. Callers must check for null.
     */
    public JSONArray fetchPage(JSONObject jObj, String vertical) throws Exception {

        Iterator<String> iter = jObj.keys();
        String key;
        String value;
        String branotroGetUrl = "";


        // The first key is prefixed with "?" and the rest with "&", in the object's key order.
        // Values are not URL-encoded. For the load pass this gives
        // "?rows=50&page=1&uuid=…&adType=forsale".
        while (iter.hasNext()) {
            key = iter.next();
            try {
                value = "" + jObj.get(key);
                if (branotroGetUrl.length() == 0) {
                    branotroGetUrl += "?";
                } else {
                    branotroGetUrl += "&";
                }

                branotroGetUrl += key + "=" + value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String requestUrl = "";
        // An unknown vertical leaves the base URL empty, so the request URL is only the query
        // string.
        if ("NA".equalsIgnoreCase(vertical)) {
            requestUrl = Url.nettiautoAdsUrl;
        } else if ("NM".equalsIgnoreCase(vertical)) {
            requestUrl = Url.branotroAdsUrl;
        } else if ("NV".equalsIgnoreCase(vertical)) {
            requestUrl = Url.nettiveneAdsUrl;
        }
        RestClient client = new RestClient(requestUrl);
        String response = client.getJsonArrayString(requestUrl + branotroGetUrl);
        int respCode = client.responseCode;

        JSONArray jArr = null;
        if(respCode == 200) {
            jArr = new JSONArray(response);
        } else if (respCode == 401) {
            try {
                Utility.refreshAccessToken();
                RestClient restClient = new RestClient(requestUrl);
                String jsonString = restClient.getJsonArrayString(requestUrl + branotroGetUrl);
                jArr = new JSONArray(jsonString);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            jArr = new JSONArray();
        }
        return jArr;
    }

    /**
     * Replaces all exchange rows with empty manual-entry rows, one for each index of makeLabels
     * and makeKeys. It wires make and model autocomplete, numeric limits and required markers, and
     * sets each row's key as its field tag.
     */
    public void buildExchangeCarLayout() {

        // Old rows are removed first, so calling this again after a failed lookup does not
        // duplicate rows.
        exchangeFieldsLayout.removeAllViews();

        for (int i = 0; i < makeLabels.size(); i++) {
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_exchangenameitemval, null);
            TextView tvlabel = (TextView) ll.findViewById(R.id.tvExcnmlabel);
            AutoCompleteTextView editText = (AutoCompleteTextView) ll.findViewById(R.id.edtExcnmval);
            TextInputLayout textInputLayout = (TextInputLayout) ll.findViewById(R.id.txtInptLyout);

            if (makeKeys.get(i).equalsIgnoreCase("price")) {
                textInputLayout.setHint(makeLabels.get(i) + "");
            } else {
                textInputLayout.setHint(makeLabels.get(i) + " (pakollinen)");
            }

            // The make field suggests from makeAdapter after one typed character.
            if (makeKeys.get(i).equalsIgnoreCase("make")) {
                editText.setAdapter(makeAdapter);
                editText.setThreshold(1);
                editText.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                        // isPerformingCompletion is true only while a dropdown choice is being
                        // applied, so plain typing does not run this.
                        if (editText.isPerformingCompletion()) {
                            editText.dismissDropDown();

                            // makeId is looked up through the selected text's position in
                            // makeAdapterItems, whose ids the make filter keeps in idList.
                            makeId = idList.get(makeAdapterItems.indexOf(editText.getText().toString()));
                            // The field text is replaced with the matching adapter entry, which is
                            // the same string, so the field holds exactly that text.
                            editText.setText(makeAdapterItems.get(makeAdapterItems.indexOf(editText.getText()
                                    .toString())));

                            // Reload the models only when the model field already holds a value
                            try {
                                // Finds the model row by its tag. If that row already holds text,
                                // the models are fetched again for the new make; an empty model
                                // field waits for the model row's focus listener.
                                boolean isEventAdded = false;
                                for (int j = 0; j < exchangeFieldsLayout.getChildCount(); j++) {
                                    LinearLayout parentlayout = (LinearLayout) exchangeFieldsLayout.getChildAt(j);

                                    TextInputLayout modelLayout = (TextInputLayout) parentlayout
                                            .findViewById(R.id.txtInptLyout);
                                    AutoCompleteTextView modelText = (AutoCompleteTextView) modelLayout
                                            .findViewById(R.id.edtExcnmval);

                                    if (modelText.getTag().toString().equalsIgnoreCase("model")) {
                                        if (modelText.getText().toString().length() > 0) {
                                            isEventAdded = true;
                                            break;
                                        } else {
                                            isEventAdded = false;
                                        }
                                    }
                                }
                                if (isEventAdded) {
                                    new GetModelData().execute();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }

            // The model field suggests from modelAdapter after one typed character.
            if (makeKeys.get(i).equalsIgnoreCase("model")) {
                editText.setAdapter(modelAdapter);
                editText.setThreshold(1);
                // Focus clears the error and loads the models of a newly chosen make.
                editText.setOnFocusChangeListener(new CarAdViewMail$17(CarAdViewMail.this, textInputLayout));
            }

            // The tag is the row's key. Validation and sendLead use it to decide required and
            // numeric handling, and the make listener uses it to find the model row.
            editText.setTag(makeKeys.get(i));

            try {
                // make, model, year and kilometers get a red-starred label, as in
                // GetSpecificAdData. Price gets a plain label.
                if (makeKeys.get(i).equalsIgnoreCase("make") || makeKeys.get(i).equalsIgnoreCase("model")
                        || makeKeys.get(i).equalsIgnoreCase("year") || makeKeys.get(i).equalsIgnoreCase("kilometers")) {
                    tvlabel.setText("*" + makeLabels.get(i), TextView.BufferType.SPANNABLE);
                    ((Spannable) tvlabel.getText()).setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {

                    tvlabel.setText(makeLabels.get(i) + "");
                }

                // Price takes digits only, at most 7. Its watcher keeps the caret at the end while
                // the field has focus.
                if (makeKeys.get(i).equalsIgnoreCase("price")) {
                    ll.findViewById(R.id.tvExcunit).setVisibility(View.VISIBLE);
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                    TextWatcher textWatcher = new TextWatcher() {

                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        public void afterTextChanged(Editable s) {

                            if (editText.isFocused() && editText.getText().toString().length() > 0) {
                                editText.setSelection(editText.getText().length());
                            }
                        }
                    };

                    editText.addTextChangedListener(textWatcher);


                }

                // Kilometers show the "km" unit and take digits only, at most 7. Unlike the
                // looked-up rows, this setup always applies.
                if (makeKeys.get(i).equalsIgnoreCase("kilometers")) {
                    ll.findViewById(R.id.tvExcunit).setVisibility(View.VISIBLE);
                    ((TextView) ll.findViewById(R.id.tvExcunit)).setText("km");
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                    TextWatcher textWatcher = new TextWatcher() {

                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        public void afterTextChanged(Editable s) {

                            if (editText.isFocused() && editText.getText().toString().length() > 0) {
                                editText.setSelection(editText.getText().length());
                            }

                        }
                    };

                    editText.addTextChangedListener(textWatcher);


                }

                // Year takes at most 4 digits and keeps an invisible unit view, so it stays
                // aligned with the other rows. Range checks happen only on send.
                if (makeKeys.get(i).equalsIgnoreCase("year")) {
                    ll.findViewById(R.id.tvExcunit).setVisibility(View.INVISIBLE);
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});



                }

                // A view keeps only one focus listener. The model row is skipped here so that its
                // listener set above is not replaced; the others clear their row's error.
                if (!makeKeys.get(i).equalsIgnoreCase("model")) {
                    editText.setOnFocusChangeListener(new CarAdViewMail$18(textInputLayout));
                }


                // The last row gets the DONE action, so the keyboard closes after the final field.
                if (i == makeLabels.size() - 1) {
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }

                exchangeFieldsLayout.addView(ll);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Model suggestions for the model field. It displays modelAdapterItems and replaces the
     * default filter with its own.
     */
    public class CustomModleNameAdapter extends ArrayAdapter<String> {

        public ArrayList<String> items;

        public CustomModleNameAdapter(Context context, int resource, int textViewResourceId,
                                      ArrayList<String> objects) {

            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public Filter getFilter() {
            return new CarAdViewMail$CustomModleNameAdapter$1(this);
        }

    }

    /**
     * Set by sendLead on every send, from the email length and the copy switch, before it is
     * written into the request.
     */
    public boolean sendCopy = false;
    /**
     * makeNames and makeIds, and modelNames and modelIds, are the full lists from GetMakeData and
     * GetModelData. makeAdapterItems and modelAdapterItems are what the adapters display. idList
     * holds the ids of the visible makes, which the make item click reads by position.
     */
    public ArrayList<String> nameList, idList, makeNames, makeAdapterItems, makeIds, modelNames, modelAdapterItems, modelIds;
    public CustomMakeNameAdapter makeAdapter;
    public CustomModleNameAdapter modelAdapter;
    /**
     * Starts empty and is replaced by each GetOwnAdsData run. Its size decides whether a spinner
     * tap opens the list or starts the full load.
     */
    public ArrayList<BeanExchangecarMailview> exchangeItems = new ArrayList<BeanExchangecarMailview>();

    /**
     * makeId is set when a make suggestion is picked. GetModelData copies it into lastMakeId,
     * whose " " start value differs from makeId's "". regNo and exchangeSite are set by
     * GetSpecificAdData and sent by sendLead.
     */
    public String makeId = "", lastMakeId = " ", regNo = "", exchangeSite = "";

    /**
     * Parallel lists filled in onCreate for non-rental ads. Index i of each describes the same
     * row, and both must be kept the same length.
     */
    public final ArrayList<String> makeLabels = new ArrayList<String>();
    public final ArrayList<String> makeKeys = new ArrayList<String>();

    /**
     * Page size for own-ads loading. It is used both as the divisor when counting pages and as the
     * "rows" parameter when fetching them.
     */
    public final int pageSize = 50;
    /**
     * Per-vertical page counts: written in the count pass, then read in the full load to know how
     * many pages to request.
     */
    public int nettiautoPages;
    public int branotroPages;
    public int nettivenePages;
}
