/*
 * Loads a draft ("sketch") ad by id from the ad endpoint on a background task, then either offers
 * to edit or delete it or creates a new draft and opens the post editor with it. loadSketch stores
 * the id in adPath and starts getSketchOperation. Its onPostExecute loads the signed-in user from
 * the local Database into the shared user field, calls showSketchOptions on HTTP 200, and starts
 * CreateSketch on 404. Both tasks show a non-cancelable transparent loading dialog in onPreExecute
 * and dismiss it in onPostExecute. Each request is retried once after a 401, following a token
 * refresh.
 */
package com.branotro.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.branotro.handler.Database;
import com.branotro.models.FullUser;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

public class SketchOperation {
    /**
     * Host screen, used for strings, dialogs, the database and for starting or finishing
     * activities; every task and the static dialog helper read it from here.
     */
    public final AppCompatActivity activity;
   /**
    * Id of the ad being loaded, shared with the running task; a second loadSketch call before the
    * first task finishes changes the id that the first task reads in onPostExecute.
    */
   public String adPath;

    /**
     * Filled by getSketchOperation.onPostExecute and again by CreateSketch.doInBackground, which
     * later reads its uuid for the editor's ad id.
     */
    public FullUser user;

    public Database database;

    public SketchOperation(AppCompatActivity activitypas){
        activity = activitypas;

    }



    public final void loadSketch(String adId) {
        adPath = adId;
        getSketchOperation sketch = new getSketchOperation();
        sketch.execute();
    }

    /**
     * Fetches the ad named by adPath; the varargs params are ignored.
     */
    public class getSketchOperation extends AsyncTask<String, String, JSONObject> {
        public String errorMessage = "";
        public RestClient restClient;
        public android.app.Dialog p;
        public JSONObject response;


        @Override
        public final JSONObject doInBackground(String... params) {
            JSONObject json = new JSONObject();
            try {

                // For example, an adPath of "sketch-42" requests Url.adUrl + "/sketch-42".
                String url = Url.adUrl + "/" + adPath;
                restClient = new RestClient(url);
                restClient.fetchUrl();
                // The body is parsed before the status is checked, so a body that is not a JSON
                // object throws and falls into the catch below.
                response = new JSONObject(restClient.responseBody);

                // On 401 the token is refreshed and the request repeated once; a failed refresh is
                // only logged, and the repeat still runs.
                if (restClient.responseCode == 401) {

                    try {
                        Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    restClient = new RestClient(url);
                    restClient.fetchUrl();
                    response = new JSONObject(restClient.responseBody);
                }
                json = response;


            } catch (Exception e) {
                e.printStackTrace();
                // errorMessage is set only here, so the toast in onPostExecute shows this text
                // only when the request threw.
                errorMessage = activity.getString(R.string.somethingwrong);
                json = new JSONObject();
                response = json;
            }
            return json;
        }

        @Override
        public final void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // The user is read from the database on the main thread each time the fetch completes,
            // whatever the outcome.
            database = new Database(activity);
            database.ensureDatabaseOpen();
            user = database.getUser(Utility.getUserId());

            if (p != null) {
                p.dismiss();
            }

            // An empty object means the request failed or the server returned "{}", and leads to a
            // toast instead of a dialog.
            if (json != null && json.length() != 0) {

                // Only ids beginning with "sketch" lead to the options dialog or to draft
                // creation; other ids produce no visible result.
                if (adPath.startsWith("sketch")) {

                    try {
                            // Only 200 and 404 are handled; any other status closes the loader and
                            // shows nothing.
                            if (restClient.responseCode == 200) {

                                SketchOperation.showSketchOptions(SketchOperation.this, response, adPath);


                            } else if (restClient.responseCode == 404) {

                                    try {
                                        CreateSketch createSketch = new CreateSketch();
                                        createSketch.execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(activity, "" + errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            p = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
            p.setContentView(R.layout.transloading);
            p.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            p.setCancelable(false);
            p.show();
        }

    }

    /**
     * Static helper that builds the edit/delete dialog for a loaded draft; the operation is used
     * only for its activity.
     */
    public static void showSketchOptions(final SketchOperation operation, final JSONObject sketchObject, final String adId) {

        final AppCompatActivity activity = operation.activity;

        if (activity != null) {
            // When hosted by Activity_first_adpost_view, its sketch image is made visible before
            // the dialog appears.
            if (activity instanceof Activity_first_adpost_view) {

                ((Activity_first_adpost_view) activity).sketchImage.setVisibility(View.VISIBLE);
            }
        }

        // Create the Dialog here
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public final void onBuildDone(Dialog dialog) {
                // -1 and -2 are the Android MATCH_PARENT width and WRAP_CONTENT height, so the
                // dialog spans the screen width.
                dialog.layoutParams(-1, -2);
            }

            @Override
            public final void onNegativeActionClicked(DialogFragment fragment) {
                fragment.dismiss();
            }

            @Override
            public final void onPositiveActionClicked(DialogFragment fragment) {
                fragment.dismiss();
            }
        };

        LayoutInflater inflater = activity.getLayoutInflater();

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_opteditnewpost, null);
        final Button editPost = view.findViewById(R.id.btn_gotoeditpost);
        final Button deletePost = view.findViewById(R.id.btn_deleteeditpost);
        builder.negativeAction(activity.getString(R.string.cancel));
        final Dialog simpledialog;
        simpledialog = builder.build(activity);
        simpledialog.contentView(view);

        editPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                simpledialog.dismiss();
                Intent intent = new Intent(activity, AdNewPostActivity.class);
                // The draft is passed to the editor as its JSON string, together with the same ad
                // id that was fetched.
                intent.putExtra("fullSketchObj", "" + sketchObject);
                intent.putExtra("adId", adId);
                activity.startActivity(intent);
                // Non-dealer users leave this screen after opening the editor; for dealers it
                // stays on the back stack.
                if(!Utility.getUserType().equalsIgnoreCase("dealer")) {
                    activity.finish();
                }
            }
        });

        deletePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Deletion requires a connection; without one the dialog stays open and a toast
                // explains why.
                if(InternetConnectionChangeReceiver.isNetworkConnected()) {
                    simpledialog.dismiss();
                    DeleteExistingPost deleteExistingPost = new DeleteExistingPost();
                    deleteExistingPost.activity = activity;
                    deleteExistingPost.adId = adId;
                    // The delete task receives its own fresh SketchOperation bound to the same
                    // activity, not the caller's instance.
                    deleteExistingPost.sketchOperation = new SketchOperation(activity);
                    deleteExistingPost.execute();
                }else{
                    Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        simpledialog.negativeActionClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                simpledialog.dismiss();
            }

        });

        simpledialog.show();
    }

    /**
     * Posts a new draft ad built from the stored user profile and opens the editor with the
     * server's reply.
     */
    public class CreateSketch extends AsyncTask<String, String, JSONObject> {
        /**
         * Because adType is fixed to "forsale", the check further down always passes and re-puts
         * showRegisterNumber as true.
         */
        public final String adType = "forsale";
        public JSONObject jpostdata;
        public RestClient restClient;
        public android.app.Dialog p;
        @Override
        public final JSONObject doInBackground(String... params) {
            JSONObject json = new JSONObject();
            try {
                database = new Database(activity);
                database.openDatabase();
                user = database.getUser(Utility.getUserId());
                String posturl = Url.adUrl;
                jpostdata = new JSONObject();

                jpostdata.put("status", "sketch");
                jpostdata.put("adType", adType);
                jpostdata.put("showRegisterNumber", true);

                // Users of type "D" send a numeric deliveryCost when one is set, while all other
                // users send showExactLocation instead; a non-numeric cost throws and ends in the
                // catch.
                if (user.userType.equalsIgnoreCase("D")) {
                    if(user.deliveryCost.trim().length() > 0) {
                        jpostdata.put("deliveryCost", Integer.parseInt(user.deliveryCost));
                    }
                } else {
                    jpostdata.put("showExactLocation", true);
                }
                if (adType.equalsIgnoreCase("forsale")) {
                    jpostdata.put("showRegisterNumber", true);
                }

                // The country is added only when countryId is present and not blank.
                if(user.countryId != null && user.countryId.trim().length() > 0) {
                    jpostdata.put("country", Integer.parseInt(user.countryId));
                }

                // Region and town are sent together, and only when regionId is neither "0" nor
                // "15"; a null regionId or a non-numeric id throws into the catch.
                if (!user.regionId.equalsIgnoreCase("0") && !user.regionId.equalsIgnoreCase("15")) {

                    jpostdata.put("region", Integer.parseInt(user.regionId));
                    jpostdata.put("town", Integer.parseInt(user.townId));
                }
                restClient = new RestClient(posturl);
                json = restClient.postJson(posturl, jpostdata);
                // Unlike the fetch, the repeat here runs only when the refresh reports success.
                if (restClient.responseCode == 401)
                {
                    boolean isRefreshed = false;
                    try {
                        isRefreshed  = Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // retry once with the refreshed token
                    if(isRefreshed)
                    {
                        json = restClient.postJson(posturl, jpostdata);
                    }
                }
            }catch(Exception e){
                // Any failure leaves an empty object; if it happened before the RestClient was
                // created, onPostExecute only closes the loader.
                e.printStackTrace();
                json = new JSONObject();
                activity.getString(R.string.contimeout);
            }
            return json;
        }

        @Override
        public final void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // restClient is null only when an exception occurred before the request was built.
            if (restClient != null) {

                // For example, a user uuid of "42" opens the editor with the ad id "sketch-42" and
                // marks it as a first-time draft.
                if (restClient.responseCode == 200) {
                    if (json.length() > 0) {
                            Intent intent = new Intent(activity, AdNewPostActivity.class);
                            intent.putExtra("fullSketchObj", "" + json);
                            intent.putExtra("isFirsttimefromSketch", true);
                            intent.putExtra("adId", "sketch-" + user.uuid);
                            activity.startActivity(intent);
                            if(!Utility.getUserType().equalsIgnoreCase("dealer")) {
                                activity.finish();
                            }

                    }else{
                        Toast.makeText(activity, activity.getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                    }
                } else if (restClient.responseCode == 403) {
                    if (json.has("error")) {
                        try {
                            Toast.makeText(activity, "" + json.getString("error"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The loader is closed after every branch, including when no request was made.
            if (p != null) {
                p.dismiss();
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            p = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
            p.setContentView(R.layout.transloading);
            p.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            p.setCancelable(false);
            p.show();
        }
    }

}
