/*
 * Options screen whose rows change with the login state: it shows the stored user's name and a
 * logout row when logged in, and only a login row when logged out. updateLoginState reads the
 * state again on every resume and right after a logout. A logout clears the stored tokens and ids,
 * and the login row passes a LOGIN action to the base activity. A third row opens the feedback
 * form.
 */
package com.branotro.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branotro.handler.Database;
import com.branotro.models.FullUser;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

/**
 * The user's options: the logged-in user's name, log in or out, and feedback. A login started
 * here returns through LoginFragment, which calls updateLoginState while Utility.lastPageUrl is
 * "UserOptions".
 */
public class UserOptions extends BaseFragmentActivity implements View.OnClickListener {

    public TextView userNameView;
    public View loginView;
    public View logoutView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useroptions);
        setTitle(R.string.hdrUsrOpt);
        userNameView = findViewById(R.id.tvActUsrName);
        loginView = findViewById(R.id.llGoLoginDialog);
        logoutView = findViewById(R.id.llGoLogout);
        loginView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        findViewById(R.id.llGoToFeedBack).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Set before super.onResume(), so anything the base activity's resume reads from it
        // already names this screen.
        Utility.lastPageUrl = "UserOptions";
        super.onResume();
        updateLoginState(this);
    }

    /**
     * Logged in (a refresh token is stored): shows the stored user's name and the logout row.
     * Logged out: shows the login row only.
     */
    public final void updateLoginState(Activity act) {
        // A non-empty refresh token is the only test of being logged in.
        boolean loggedIn = Utility.getRefreshToken().length() > 0;
        String name = "";
        if (loggedIn) {
            Database database = new Database(act);
            database.openDatabase();
            FullUser user = database.getUser(Utility.getUserId());
            // Trim drops the joining space when one name part is empty, so only the other part is
            // shown.
            name = (user.firstName + " " + user.lastName).trim();
        }
        // Set to empty when logged out, so no earlier name remains in the view.
        userNameView.setText(name);
        userNameView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // The login row and the logout row are always opposite, so exactly one of them shows.
        loginView.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        logoutView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llGoLoginDialog) {
            onActionRequested("LOGIN", "");
        } else if (id == R.id.llGoLogout) {
            // Logging out forgets the tokens and the user; the stored user row stays.
            Utility.saveAccessToken("");
            Utility.saveRefreshToken("");
            // The user id is reset to "0", not to an empty string.
            Utility.saveUserId("0");
            Utility.saveUuid("");
            Utility.saveUserType("");
            // The logout is reported to analytics before the toast and the view update.
            MyApplication.sendGaEvent("Kirjautuminen", getString(R.string.ga_usr_logout), "");
            Toast.makeText(this, getString(R.string.logoutsucss), Toast.LENGTH_SHORT).show();
            // Called directly, because a logout on this screen does not trigger onResume.
            updateLoginState(this);
        } else if (id == R.id.llGoToFeedBack) {
            startActivity(new Intent(this, UserFeedback.class));
        }
    }
}
