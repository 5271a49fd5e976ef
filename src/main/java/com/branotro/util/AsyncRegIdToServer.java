/*
 * Registers a push device token with the server as a guest by posting a JSON description of the
 * app and device. If the server reports an expired or invalid token, it retries once after a token
 * refresh. doInBackground takes the token as its first parameter and succeeds only when the final
 * response has a "success" key.
 */
package com.branotro.util;

import android.os.AsyncTask;
import android.os.Build;

import com.branotro.main.MyApplication;

import org.json.JSONObject;

public class AsyncRegIdToServer extends AsyncTask<String, Void, Boolean> {

    /**
     * Holds the token from the last run, or the marker "EMPTY DEVICEID" whenever a run ends
     * without success.
     */
    public String deviceId = "";

    public AsyncRegIdToServer() {
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Static and synchronous, so it blocks its caller. A failure while building the body is only
     * printed, and the post still goes out with whatever fields were added before it.
     */
    public static JSONObject registerDevice(String deviceId) {
        JSONObject jobj = new JSONObject();
        String THEURL = Url.deviceRegisterUrl;
        try {
            jobj.put("mobileAppName", "BranotroAndroid");
            jobj.put("mobileDeviceToken", deviceId);
            jobj.put("mobileHeight", Utility.textScale + "");
            jobj.put("mobileWidth", Utility.densityScale + "");
            jobj.put("mobileOsVersion", Build.VERSION.RELEASE + "");
            jobj.put("mobilePlatform", "Android");
            jobj.put("mobileAppVersion", "4.3.3");
            jobj.put("mobileDevice", MyApplication.deviceName);
            jobj.put("mobileDeviceModel", "Android");
            jobj.put("mobileBundleId", MyApplication.appContext.getPackageName());
            jobj.put("mobileBundleVersion", "432");
            jobj.put("pushBadgeEnabled", true);
            jobj.put("pushAlertEnabled", true);
            jobj.put("pushSoundEnabled", true);
            jobj.put("developmentSandbox", false);
            jobj.put("site", "Branotro");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RestClient client2 = new RestClient(THEURL);
        JSONObject jobake = new JSONObject();
        try {
            // If the post throws, the empty JSONObject is returned; it has neither "error" nor
            // "success", so it counts as a failure.
            jobake = client2.postJsonAsGuest(THEURL, jobj);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return jobake;
    }

    @Override
    public final Boolean doInBackground(String ... params) {
        deviceId = params[0];
        // A null or blank token skips the request entirely and reports false.
        if (deviceId != null && deviceId.trim().length() > 0) {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            try {
                JSONObject jsObj;
                jsObj = registerDevice(deviceId);
                try {
                    if (jsObj.has("error")) {
                        // Matching is case-insensitive; any other error value falls through to the
                        // success check without a retry.
                        if ((jsObj.getString("error")).equalsIgnoreCase("expired_token") || (jsObj.getString("error")).equalsIgnoreCase("invalid_token")) {
                            boolean okrtoken = false;
							try {
                            okrtoken = Utility.refreshAccessToken();
							} catch (Exception e) {e.printStackTrace();}
							// If the refresh fails or throws, the original error response is kept
							// and the result is false.
							if (okrtoken) {
                                jsObj = registerDevice(deviceId);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.toString();
                }
                if (jsObj.has("success")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        deviceId = "EMPTY DEVICEID";
        return false;
    }

    @Override
    public final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        result.booleanValue();
    }
}
