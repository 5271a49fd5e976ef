// Stand-in for Firebase Cloud Messaging: Google's push service can't be had here. The
// registration token is a value made on this device for the life of the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /**
     * Random per process here; real tokens are issued by Firebase servers.
     */
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public Task<String> getToken() { return new Task<>(TOKEN, null); }
}
