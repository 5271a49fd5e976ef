/*
 * Feedback form that prefills the sender's name and email from the stored user on every resume and
 * sends the message through a chooser of mail apps. The views are looked up once in onCreate and
 * then used by loadUserProfile and onClick, so loadUserProfile must not run before onCreate.
 * Tapping the login prompt passes a LOGIN action to the base activity.
 */
package com.branotro.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.branotro.handler.Database;
import com.branotro.models.FullUser;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

/**
 * Feedback form, sent as a mail to the feedback address. A logged-in user's name and email are
 * filled in by loadUserProfile, which LoginFragment also calls after a login started here
 * (Utility.lastPageUrl "UserFeedback").
 */
public class UserFeedback extends BaseFragmentActivity implements View.OnClickListener {

    public EditText nameField;
    public EditText emailField;
    public EditText messageField;
    public View loginAskView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        setTitle(R.string.feedbackandtitle);
        nameField = findViewById(R.id.edtUsername);
        emailField = findViewById(R.id.edtUserEmail);
        messageField = findViewById(R.id.edtUserfeedbackMsg);
        loginAskView = findViewById(R.id.llloginaskinfo);
        loginAskView.setOnClickListener(this);
        findViewById(R.id.btn_feedbackSubmit).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Set before super.onResume(), so anything the base activity's resume reads from it
        // already names this screen.
        Utility.lastPageUrl = "UserFeedback";
        super.onResume();
        // Runs on every resume, so the fields follow the login state after the user returns from
        // another screen.
        loadUserProfile(this);
    }

    /**
     * Fills the name and email of the logged-in user from the stored user; logged out, it shows
     * the login prompt instead.
     */
    public final void loadUserProfile(Activity act) {
        // A non-empty refresh token is the only test of being logged in.
        boolean loggedIn = Utility.getRefreshToken().length() > 0;
        loginAskView.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        if (loggedIn) {
            Database database = new Database(act);
            database.openDatabase();
            // The stored user's values overwrite whatever was typed in the name and email fields,
            // each time this runs.
            FullUser user = database.getUser(Utility.getUserId());
            // Trim drops the joining space when one name part is empty; for example, first name ""
            // and last name "X" give "X".
            nameField.setText((user.firstName + " " + user.lastName).trim());
            emailField.setText(user.email);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llloginaskinfo) {
            // The payload is empty; the base activity decides how to handle the login.
            onActionRequested("LOGIN", "");
        } else if (v.getId() == R.id.btn_feedbackSubmit) {
            String message = messageField.getText().toString().trim();
            // A blank message sets an error on the field and sends nothing; name and email may
            // stay empty.
            if (message.length() == 0) {
                messageField.setError(getString(R.string.err_blankquest));
                return;
            }
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.emailforfeedback)));
            mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedbackandtitle));
            // Body layout: the message, a blank line, then the name and the email, each on its own
            // line.
            mail.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + nameField.getText() + "\n" + emailField.getText());
            startActivity(Intent.createChooser(mail, getString(R.string.feedbackandtitle)));
        }
    }
}
