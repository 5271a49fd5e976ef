package com.branotro.gcmcode;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.branotro.util.PreferenceListener;
import com.branotro.util.Utility;


/**
 * Fetches the Firebase messaging token, reusing the id already stored through Utility, and passes
 * it to a PreferenceListener. The activity field must be set before requestToken is
 * called.
 */
public class GCMClientManager {

    public FirebaseMessaging firebaseMessaging;
    public String registrationId;
    public Activity activity;

    public abstract static class RegistrationCompletedHandler {
        public abstract void onTokenReceived(String token);
    }

    /**
     * The handler runs synchronously when a stored id exists, or later when the token task
     * completes. If Play services is unavailable or the task fails, it is never called.
     */
    public final void requestToken(final PreferenceListener handler) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);

        //First check if Google Play services is available, if not prompt error dialog
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // 9000 is the request code the dialog result comes back with. Errors the user
                // cannot resolve show nothing.
                apiAvailability.getErrorDialog(activity, resultCode, 9000).show();
            }
        } else {
            registrationId = Utility.getRegistrationId();
            //Obtain Firebase registration Id
            if (registrationId.length() == 0) {
                if (firebaseMessaging == null)
                    firebaseMessaging = FirebaseMessaging.getInstance();
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            try {
                                registrationId = task.getResult();
                                // Saving before the handler runs means the next call takes the
                                // stored-id branch. An exception from saving or from the handler
                                // is only printed.
                                Utility.saveRegistrationId(registrationId);
                                handler.onSuccess(registrationId);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                        }
                    }
                });
            } else {
                //If already registered then call the handler
                handler.onSuccess(registrationId);
            }
        }
    }

}
