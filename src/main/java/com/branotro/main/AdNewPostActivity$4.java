/*
 * Focus listener for the video URL field that checks the trimmed text when the field loses focus.
 * A valid URL is stored in adData2 and sent. An empty field removes the stored value and sends
 * JSON null. An invalid URL shows an error toast and highlights the video section. Each focus loss
 * ends in a saveAd call.
 */
package com.branotro.main;

import android.view.View;
import android.widget.Toast;

import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import org.json.JSONObject;

class AdNewPostActivity$4 implements View.OnFocusChangeListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$4(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        JSONObject objPayload = new JSONObject();
        // Any focus change, gained or lost, marks the form as edited.
        this.activity.dirty = true;
        if (!hasFocus) {

            try {
                String videoUrl = this.activity.editTextVideoUrl.getText().toString().trim();
                if (videoUrl.length() > 0) {
                    if (!Utility.isVideoUrl(videoUrl)) {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.error_invalid_videourl), 0).show();
                        this.activity.imageChildLayout.findViewById(R.id.llonlyvideosection).setBackgroundColor(this.activity.getResources().getColor(R.color.mdtryhighlight));
                    } else {
                        this.activity.adData2.put("video", videoUrl);
                        objPayload.put("video", videoUrl);
                    }
                } else {
                    this.activity.adData2.remove("video");
                    objPayload.put("video", JSONObject.NULL);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even for an invalid URL; then the payload holds no video key.
            this.activity.saveAd(objPayload);
        }

    }
}
