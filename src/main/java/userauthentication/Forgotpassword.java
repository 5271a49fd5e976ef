/*
 * Does all its work in onCreate after the base setup: it passes an empty param along with the
 * action and finishes in the same call, without ever setting a layout.
 */
package userauthentication;

import android.os.Bundle;

import com.branotro.util.BaseFragmentActivity;

/**
 * Opened from the login dialog's "forgot password" link. It has no view of its own: it opens the
 * password reset page through the FORGOTPASS action of BaseFragmentActivity and closes.
 */
public class Forgotpassword extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onActionRequested("FORGOTPASS", "");
        finish();
    }
}
