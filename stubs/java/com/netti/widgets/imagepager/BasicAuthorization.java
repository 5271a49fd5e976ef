// Small working replacement for the netti widgets library, not served by the registry: the HTTP
// Basic "Authorization" header value for image and page requests. The credentials of that gate are
// not in the app, so it sends an empty user and password.
package com.netti.widgets.imagepager;

import android.util.Base64;

import com.bumptech.glide.load.model.LazyHeaderFactory;

import java.nio.charset.StandardCharsets;

public class BasicAuthorization implements LazyHeaderFactory {

    @Override
    public String buildHeader() {
        return "Basic " + Base64.encodeToString(":".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
