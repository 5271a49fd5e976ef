/*
 * Turns a consent result from the Sourcepoint library into app-wide settings. handleSpConsents
 * flattens the GDPR vendor grants and TC data into one JSON object of vendor, purpose and
 * special-feature maps, each paired with an "_accepted" map that holds only granted keys. It
 * writes copies to two files in the app cache directory, then passes the object to
 * applyConsentSettings. That method reads only the "_accepted" maps, configures the tracking,
 * analytics and DSA settings of several SDKs, and stores boolean flags in the default
 * SharedPreferences. isPurposeConsentGranted and isWelredorAllowed read two of those flags back
 * and return false while a key has not been written.
 */
package com.pelveria;

import static com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_PERSONALIZATION;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_STORAGE;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_USER_DATA;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appnexus.opensdk.ANDSASettings;
import com.appnexus.opensdk.ANDSATransparencyInfo;
import com.appnexus.opensdk.SDKSettings;
import com.audienceproject.userreport.UserReport;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.branotro.main.MyApplication;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CMPconfig {

    /**
     * Reads the flag that applyConsentSettings stores, which is true only when purposes 2 and 3
     * were both accepted; the false default covers the case where no consent has been processed
     * yet.
     */
    public static boolean isPurposeConsentGranted(){

        SharedPreferences mySharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
        boolean isPurposeConsentGranted = mySharedPref.getBoolean("PurposeConsent",false);
        return isPurposeConsentGranted;
    }
    /**
     * Returns the flag applyConsentSettings sets from a single accepted vendor id; false while
     * that key has never been written.
     */
    public static boolean isWelredorAllowed(){

        SharedPreferences mySharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
        boolean isWelredorAllowed = mySharedPref.getBoolean("allowWelredor",false);
        return isWelredorAllowed;
    }
    /**
     * Writes text, encoded in the platform default charset, to VendorConsentAccepted.txt in the
     * cache directory. I/O failures are printed and not rethrown. A null text throws a
     * NullPointerException out of this method, because only IOException is caught.
     */
    public static void writeVendorConsentToCache(Context context, String text) {
        FileOutputStream outputStream = null;

        try {
            File cacheDir = context.getCacheDir();
            File outputFile = new File(cacheDir, "VendorConsentAccepted.txt");

            // FileOutputStream without the append flag truncates the file, so each call replaces
            // the previous content.
            outputStream = new FileOutputStream(outputFile);
            outputStream.write(text.getBytes());

            // File saved in cache
            System.out.println("File saved in cache: " + outputFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is still null when opening failed, and then there is nothing to close.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the contents of the file written by writeVendorConsentToCache, or an empty string
     * when the file does not exist. Each byte is appended as one char, so the text round-trips
     * only when every character was stored as a single byte. If a read fails part way, the
     * characters read so far are returned.
     */
    public static String readVendorConsentFromCache(Context context) {
        FileInputStream inputStream = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            File cacheDir = context.getCacheDir();
            File inputFile = new File(cacheDir, "VendorConsentAccepted.txt");

            if (inputFile.exists()) {
                inputStream = new FileInputStream(inputFile);
                int content;
                while ((content = inputStream.read()) != -1) {
                    // Convert the bytes to characters and append to the StringBuilder
                    stringBuilder.append((char) content);
                }
                // File retrieved from cache
                System.out.println("File retrieved from cache: " + inputFile.getAbsolutePath());
            } else {
                System.out.println("File not found in cache.");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return stringBuilder.toString();
    }
    /**
     * Follows the same overwrite-and-print-errors pattern as writeVendorConsentToCache, but
     * targets CMPconfigInfo.txt, which handleSpConsents fills with the whole consent JSON.
     */
    public static void writeConfigInfoToCache(Context context, String text) {
        FileOutputStream outputStream = null;

        try {
            File cacheDir = context.getCacheDir();
            File outputFile = new File(cacheDir, "CMPconfigInfo.txt");

            outputStream = new FileOutputStream(outputFile);
            outputStream.write(text.getBytes());

            // File saved in cache
            System.out.println("File saved in cache: " + outputFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Expects an object shaped like the one handleSpConsents builds. Each "_accepted" map holds a
     * key (a vendor id, or a purpose or feature number as text) only when it was granted, so every
     * decision below is a has() test. jsonObject and jsonObject1 record each decision under the
     * name of the setting it fed. Every SharedPreferences write uses commit(), which completes
     * before the next step runs.
     */
    public static void applyConsentSettings(Activity activity, JSONObject IABTCFData) {
        try {

            JSONObject IABTCF_Vendors_accepted = new JSONObject();
            JSONObject IABTCF_special_features_accepted = new JSONObject();
            JSONObject IABTCF_Purposes_accepted = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            // A missing key leaves its map empty, and every later check treats an empty map as
            // nothing granted. If a key holds something other than a JSON object, getJSONObject
            // throws and the catch prints it. That map, and any map read after it in this block,
            // then stays empty.
            try {
                if(IABTCFData.has("IABTCF_Vendors_accepted")) {
                    IABTCF_Vendors_accepted = IABTCFData.getJSONObject("IABTCF_Vendors_accepted");
                    jsonObject.put("vendorConsentAccepted", IABTCF_Vendors_accepted);
                }
                if(IABTCFData.has("IABTCF_Purposes_accepted")) {
                    IABTCF_Purposes_accepted = IABTCFData.getJSONObject("IABTCF_Purposes_accepted");
                    jsonObject.put("purposeConsentAccepted", IABTCF_Purposes_accepted);
                }
                if(IABTCFData.has("IABTCF_special_features_accepted")) {
                    IABTCF_special_features_accepted = IABTCFData.getJSONObject("IABTCF_special_features_accepted");
                    jsonObject.put("specialFeaturesConsentAccepted", IABTCF_special_features_accepted);

                }
            }catch (Exception e){
                e.printStackTrace();
            }

            SharedPreferences.Editor editor;
            boolean purposeConsent = true;
            // PurposeConsent needs both purpose 2 and purpose 3; for example, accepted purposes
            // {1,2,4} give false. The flag is written in both branches, so a false result replaces
            // an earlier true.
            if(IABTCF_Purposes_accepted.has("2") && IABTCF_Purposes_accepted.has("3")) {
                editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                editor.putBoolean("PurposeConsent", true);
                editor.commit();
              }else{
                editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                purposeConsent = false;
                editor.putBoolean("PurposeConsent", false);
                editor.commit();
            }
            jsonObject.put("bannerAdCustomTrgaet_RE",purposeConsent);
            boolean setDoNotTrack=false;
            // Do-not-track is switched on only when none of purposes 1 to 11 was accepted.
            // Accepting any one of them, for example purpose 7 alone, switches it off.
            if(!IABTCF_Purposes_accepted.has("1") && !IABTCF_Purposes_accepted.has("2") && !IABTCF_Purposes_accepted.has("3") && !IABTCF_Purposes_accepted.has("4") && !IABTCF_Purposes_accepted.has("5") && !IABTCF_Purposes_accepted.has("6") && !IABTCF_Purposes_accepted.has("7") && !IABTCF_Purposes_accepted.has("8") && !IABTCF_Purposes_accepted.has("9") && !IABTCF_Purposes_accepted.has("10") && !IABTCF_Purposes_accepted.has("11")) {
                SDKSettings.setDoNotTrack(true);// here we need to set true
                setDoNotTrack =true;
            }else{
                SDKSettings.setDoNotTrack(false);
            }
            jsonObject.put("SDKSettings.setDoNotTrack",setDoNotTrack);
            // From here setDoNotTrack is reused to hold the anonymous-tracking value recorded
            // below. It stays true unless the vendor checked next was accepted.
            setDoNotTrack =true;
            // UserReport properties
            UserReport mUserReport = MyApplication.instance.userReport;
            // Anonymous tracking is switched off only when this vendor id is accepted. The
            // modified object is then stored back on the application instance.
            if(IABTCF_Vendors_accepted.has("5e7ced57b8e05c4854221bb8")) {
                mUserReport.setAnonymousTracking(false);
                setDoNotTrack=false;

            }else{
                mUserReport.setAnonymousTracking(true);
            }
            jsonObject.put("UserReport.setAnonymousTracking",setDoNotTrack);
            MyApplication.instance.userReport = mUserReport;
            ArrayList<Integer> purposesList = new ArrayList<>();
// DSA transparency numbers are built from accepted consents: purpose 4 adds 1, purpose 2 adds 2,
// and special feature 1 adds 3, always in that order. For example, purposes {2,4} with feature 1
// give [1, 2, 3], and purpose 2 alone gives [2]. An empty list is still applied. This block has
// its own catch, so a failure here does not stop the steps that follow.
try {
    if (IABTCF_Purposes_accepted.has("4")) {
        purposesList.add(1);
    }
    if (IABTCF_Purposes_accepted.has("2")) {
        purposesList.add(2);
    }
    if (IABTCF_special_features_accepted.has("1")) {
        purposesList.add(3);
    }
    ANDSASettings.setDSARequired(1);
    ANDSASettings.setPubRender(2);
    ArrayList<ANDSATransparencyInfo> transparencyList = new ArrayList<>();
    transparencyList.add(new ANDSATransparencyInfo("vehicles.example", purposesList));
    ANDSASettings.setTransparencyList(transparencyList);
    jsonObject.put("ANDSASettings.setTransparencyList","vehicles.example "+purposesList);
}catch ( Exception e){
    e.printStackTrace();
}


            // allowWelredor is true only for one accepted vendor id and is written on every run,
            // so a later consent without that vendor clears it. isWelredorAllowed reads this key.
            boolean allowWelredor =false;
            if(IABTCF_Vendors_accepted.has("5f369a02b8e05c2f2d546a40")){
                allowWelredor =true;
            }

            editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            editor.putBoolean("allowWelredor", allowWelredor);
            editor.commit();
            jsonObject.put("WelredorStartConsent",allowWelredor);
            FirebaseAnalytics mFirebaseAnalytics;
            JSONObject jsonObject1 = new JSONObject();

            mFirebaseAnalytics = MyApplication.getFirebaseAnalytics();
            // Both branches below put all four consent types, either GRANTED or DENIED, so
            // setConsent always receives a complete map.
            EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap =
                    new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            // Analytics is enabled only when this vendor and special features 1 and 2 are all
            // accepted. If any one is missing, for example feature 2, the else branch runs.
            // EnableFirebase is written in both branches.
            if (IABTCF_Vendors_accepted.has("5f1b2fbeb8e05c306643bad4") && IABTCF_special_features_accepted.has("1") && IABTCF_special_features_accepted.has("2")) {
                editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                editor.putBoolean("EnableFirebase", true);
                editor.commit();

                mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                // GoogleAnalytics is created lazily from the activity. Failures are caught here so
                // that the Firebase consent steps still run.
                try {
                    // Google Analytics initialization
                    if (MyApplication.googleAnalytics == null) {
                        MyApplication.googleAnalytics = GoogleAnalytics.getInstance(activity);
                    }
                    MyApplication. googleAnalytics.setAppOptOut(false);
                    MyApplication. tracker = MyApplication.googleAnalytics.newTracker(R.xml.global_tracker);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                consentMap.put(ANALYTICS_STORAGE, GRANTED);
                jsonObject.put("FirebaseAnalytics.setAnalyticsCollectionEnabled",true);
                jsonObject.put("GoogleAnalytics.setAppOptOut",false);
                jsonObject1.put(ANALYTICS_STORAGE.name(), "GRANTED");
            }else{
                editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                editor.putBoolean("EnableFirebase", false);
                editor.commit();

                mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
                // When GoogleAnalytics was never initialised there is nothing to opt out, and no
                // instance is created in this branch.
                if (MyApplication.googleAnalytics != null) {
                    MyApplication.googleAnalytics.setAppOptOut(true);
                }
                jsonObject.put("FirebaseAnalytics.setAnalyticsCollectionEnabled",false);
                jsonObject.put("GoogleAnalytics.setAppOptOut",true);
                jsonObject1.put(ANALYTICS_STORAGE.name(), "DENIED");

                consentMap.put(ANALYTICS_STORAGE, DENIED);
            }

            // Ad storage, user data and personalization share one decision. It needs everything
            // the analytics check needs plus a second vendor id, so ads can be denied while
            // analytics is granted, but never granted while analytics is denied.
            if (IABTCF_Vendors_accepted.has("5f1b2fbeb8e05c306643bad4") && IABTCF_special_features_accepted.has("1") &&
                    IABTCF_special_features_accepted.has("2") && IABTCF_Vendors_accepted.has("5f1aada6b8e05c306c0597d7")) {
                //set AD_PERSONALIZATION and AD_USER_DATA consents based on the user's consents
                consentMap.put(AD_STORAGE, GRANTED);
                consentMap.put(AD_USER_DATA, GRANTED);
                consentMap.put(AD_PERSONALIZATION, GRANTED);
                jsonObject1.put(AD_STORAGE.name(), "GRANTED");
                jsonObject1.put(AD_USER_DATA.name(), "GRANTED");
                jsonObject1.put(AD_PERSONALIZATION.name(), "GRANTED");
            }  else {
                consentMap.put(AD_STORAGE, DENIED);
                consentMap.put(AD_USER_DATA, DENIED);
                consentMap.put(AD_PERSONALIZATION, DENIED);
                jsonObject1.put(AD_STORAGE.name(), "DENIED");
                jsonObject1.put(AD_USER_DATA.name(), "DENIED");
                jsonObject1.put(AD_PERSONALIZATION.name(), "DENIED");

            }



            mFirebaseAnalytics.setConsent(consentMap);
            try {
                // A user id is set only when the refresh token is non-empty and the user type is
                // dealer or seller. A null token throws inside this try, which skips only this
                // step and leaves the rest of the method running.
                String refreshToken = Utility.getRefreshToken();
                if(refreshToken.trim().length()>0){
                    String userType = Utility.getUserType();
                    if ("dealer".equalsIgnoreCase(userType)) {
                        // The id goes through sha256 and bytesToHex first, and a null result
                        // skips setUserId.
                        String userId = Utility.bytesToHex(Utility.sha256(Utility.getUserId()));
                        if (userId != null) {
                            mFirebaseAnalytics.setUserId(userId);
                        }
                    } else if ("seller".equalsIgnoreCase(userType)) {
                        String userId = Utility.bytesToHex(Utility.sha256(Utility.getUserId()));
                        if (userId != null) {
                            mFirebaseAnalytics.setUserId(userId);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                MyApplication.firebaseAnalytics=mFirebaseAnalytics;
            }catch (Exception e){
                e.printStackTrace();
            }

            jsonObject.put("FirebaseAnalytics permission",jsonObject1);

            // Each login-provider flag is true only when its vendor id was accepted. It is written
            // on every run, so withdrawn consent sets it back to false. The id behind
            // GoogleLoginEnable is the same one the analytics check above requires.
            boolean isFacebookLoginEnable = IABTCF_Vendors_accepted.has("6373bbf7836c13052fd486cc");
            editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            editor.putBoolean("FacebookLoginEnable", isFacebookLoginEnable);
            editor.commit();


            boolean isGoogleLoginEnable = IABTCF_Vendors_accepted.has("5f1b2fbeb8e05c306643bad4");
            editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            editor.putBoolean("GoogleLoginEnable", isGoogleLoginEnable);
            editor.commit();


            boolean isAppleLoginEnable = IABTCF_Vendors_accepted.has("5ed6252db8e05c4a1e720f28");
            editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            editor.putBoolean("AppleLoginEnable", isAppleLoginEnable);
            editor.commit();
            boolean isLinkedinLoginEnable = IABTCF_Vendors_accepted.has("5f1b2fbeb8e05c306f2a1ed6");

            editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            editor.putBoolean("LinkedinLoginEnable", isLinkedinLoginEnable);
            editor.commit();

            jsonObject.put("Facebook",IABTCF_Vendors_accepted.has("6373bbf7836c13052fd486cc"));
            jsonObject.put("Google",IABTCF_Vendors_accepted.has("5f1b2fbeb8e05c306643bad4"));
            jsonObject.put("Apple",IABTCF_Vendors_accepted.has("5ed6252db8e05c4a1e720f28"));
            jsonObject.put("Linkedin",IABTCF_Vendors_accepted.has("5f1b2fbeb8e05c306f2a1ed6"));



        } catch (Exception e) {
            // Any exception that escapes the inner catches ends the method at that point, so every
            // setting after the failing step keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * Nothing is done unless spConsents, its GDPR part and that part's consent are all non-null.
     * Otherwise neither cache file is written and applyConsentSettings is not called.
     */
    public static void handleSpConsents(Activity activity, SPConsents spConsents) {
       JSONObject IABTCFData = new JSONObject();

        JSONObject IABTCF_Vendors = new JSONObject();
        JSONObject IABTCF_Vendors_accepted = new JSONObject();

        JSONObject IABTCF_Purposes = new JSONObject();
        JSONObject IABTCF_special_features = new JSONObject();


        JSONObject IABTCF_Purposes_accepted = new JSONObject();
        JSONObject IABTCF_special_features_accepted = new JSONObject();
try {
    if (spConsents != null) {
        if (spConsents.getGdpr() != null && spConsents.getGdpr().getConsent() != null) {
            Map<String, GDPRPurposeGrants> grants = spConsents.getGdpr().getConsent().getGrants();
            if(grants != null) {
                // IABTCF_Vendors keeps every vendor with its granted value, while
                // IABTCF_Vendors_accepted keeps only the granted ones, mapped to true. This lets
                // applyConsentSettings test a vendor with has().
                for (Map.Entry<String, GDPRPurposeGrants> entry : grants.entrySet()) {
                    String vendorId = entry.getKey();
                    GDPRPurposeGrants consent = entry.getValue();
                    // A failing put skips only this vendor, and the loop goes on to the next one.
                    try {
                        IABTCF_Vendors.put(vendorId,consent.getGranted());
                        if (consent.getGranted()) {
                            IABTCF_Vendors_accepted.put(vendorId, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                IABTCFData.put("IABTCF_Vendors", IABTCF_Vendors);
                IABTCFData.put("IABTCF_Vendors_accepted", IABTCF_Vendors_accepted);
                // The accepted-vendor JSON text is cached only when grants is non-null; otherwise
                // the file keeps whatever an earlier call wrote.
                writeVendorConsentToCache(activity,IABTCF_Vendors_accepted+"");
            }
            Map<String, Object> tcData = spConsents.getGdpr().getConsent().getTcData();
            if (tcData != null) {

                String IABTCF_TCString ="";

                // The TC string is stored only when it is present and non-null; otherwise the
                // value stored by an earlier call stays.
                if (tcData.containsKey("IABTCF_TCString") && tcData.get("IABTCF_TCString") != null) {
                    IABTCF_TCString =   tcData.get("IABTCF_TCString")+"";
                    SharedPreferences.Editor editor;
                    editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                    editor.putString("IABTCF_TCString", IABTCF_TCString);
                    editor.commit();
                }

                if (tcData.containsKey("IABTCF_PurposeConsents")) {
                    // The value is converted to text and stripped of double quotes, leaving one
                    // flag character per purpose.
                    String iABTCF_PurposeConsents_String = tcData.get("IABTCF_PurposeConsents")+"";
                    iABTCF_PurposeConsents_String = iABTCF_PurposeConsents_String.replaceAll("\"","");
                    // each character is the consent flag of one purpose, numbered from 1
                    int i = 1;
                    // Only the character 1 counts as granted. Any other character records false
                    // but still advances the number. For example, "1101" gives purposes {1:true,
                    // 2:true, 3:false, 4:true} and accepted {1, 2, 4}.
                    for (char iABTCF_PurposeConsents : iABTCF_PurposeConsents_String.toCharArray()){
                        String consent = iABTCF_PurposeConsents+"";

                        IABTCF_Purposes.put(i+"",consent.equalsIgnoreCase("1"));
                        if(consent.equalsIgnoreCase("1")) {
                            IABTCF_Purposes_accepted.put(i + "", true);
                        }
                        i = i+1;
                    }
                    IABTCFData.put("IABTCF_Purposes", IABTCF_Purposes);
                    IABTCFData.put("IABTCF_Purposes_accepted", IABTCF_Purposes_accepted);
                }

                if (tcData.containsKey("IABTCF_SpecialFeaturesOptIns")) {
                    String IABTCF_special_features_String = tcData.get("IABTCF_SpecialFeaturesOptIns")+"";
                    IABTCF_special_features_String = IABTCF_special_features_String.replaceAll("\"","");
                    // Special-feature opt-ins are decoded in the same way, numbered from 1, so
                    // "01" accepts only feature 2.
                    int i = 1;
                    for (char special_features : IABTCF_special_features_String.toCharArray()){
                        String consent = special_features+"";

                        IABTCF_special_features.put(i+"",consent.equalsIgnoreCase("1"));
                        if(consent.equalsIgnoreCase("1")) {
                            IABTCF_special_features_accepted.put(i + "", true);
                        }
                        i = i+1;
                    }
                    IABTCFData.put("IABTCF_special_features", IABTCF_special_features);
                    IABTCFData.put("IABTCF_special_features_accepted", IABTCF_special_features_accepted);
                }
            }

            // The whole object is cached before it is applied. When tcData is null, the object
            // holds at most the vendor maps. applyConsentSettings then sees no accepted purposes
            // or features and denies everything that depends on them.
            writeConfigInfoToCache(activity,IABTCFData+"");
            applyConsentSettings(activity,IABTCFData);
            IABTCFData.toString();
        }
    }
}catch (Exception e){
    e.printStackTrace();
}
    }


}
