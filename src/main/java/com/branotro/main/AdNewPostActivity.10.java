package com.branotro.main;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import obdanex.listener.OnPicturePickListener;

public class AdNewPostActivity extends BaseCompatActivity implements View.OnClickListener, OnPicturePickListener, View.OnTouchListener {

    public TextView submitText;
    public Button backButton;


    public TextView emptyText;
    public LinearLayout photoLayout, accessoriesSection, accessoriesListLayout;

    public String adId;

    public LayoutInflater inflater;

    public ScrollView scrollView;
    public Thread uploadThread;
    public ArrayList cachedImages = new ArrayList();
    public int imageCount = 0;
    public GridViewAdapter imageAdapter;
    public final ArrayList pendingItems = new ArrayList();
    public final ArrayList pendingPaths = new ArrayList();
    public final ArrayList selectedImages = new ArrayList();
    public JSONObject extraData = new JSONObject();
    public long adId2;
    public JSONObject adData2;

    /**
     * Runs one server-side change to a single image and then mirrors it in imageAdapter.items and
     * adData2. The action code is fixed at construction, and position is the target index as a
     * decimal string.
     */
    public class ReorderImageTask extends AsyncTask<String, Void, JSONObject> {
        public int index;
        public final String imageId;
        public android.app.Dialog progressDialog;
        // 335 deletes the image, 736 moves it, 555 and 333 rotate it by 90 and -90 degrees
        public final int action;
        public final String position;

        /**
         * This constructor always builds a delete (335), and index keeps its default of 0.
         */
        public ReorderImageTask(String id, String reset_index) {
            imageId = id;
            position = reset_index;
            action = 335;
        }

        /**
         * value picks the action. index is the item's current adapter position, and reset_index is
         * where it should end up.
         */
        public ReorderImageTask(String id, String reset_index, int index, int value) {
            imageId = id;
            position = reset_index;
            action = value;
            this.index = index;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new android.app.Dialog(AdNewPostActivity.this, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(17170445);
            // The dialog cannot be cancelled, so the list stays blocked until onPostExecute
            // dismisses it in its finally block.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public final JSONObject doInBackground(String... strArr) {
            JSONObject jSONObject = new JSONObject();
            try {
                if (action == 335) {
                    String url = Url.adImageUrl + "/" + imageId;
                    RestClient restClient = new RestClient(url);
                    jSONObject = restClient.delete(url);
                    if (restClient.responseCode == 401) {
                        boolean refresh = false;
                        try {
                            refresh = Utility.refreshAccessToken();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (refresh) {
                            jSONObject = restClient.delete(url);
                        } else {
                            jSONObject.toString();
                        }
                    }
                } else if (action == 555 || action == 333) {
                    String url2 = Url.adImageUrl + "/" + imageId;
                    JSONObject jSONObject2 = new JSONObject();
                    if (action == 555) {
                        jSONObject2.put("angle", 90);
                    } else {
                        jSONObject2.put("angle", -90);
                    }
                    RestClient restClient2 = new RestClient(url2);
                    jSONObject = restClient2.putJson(url2, jSONObject2);
                    if (restClient2.responseCode == 401) {
                        boolean refresh2 = false;
                        try {
                            refresh2 = Utility.refreshAccessToken();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (refresh2) {
                            jSONObject = restClient2.putJson(url2, jSONObject2);
                        } else {
                            Objects.toString(jSONObject);
                        }
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            return jSONObject;
        }

        @Override
        public final void onPostExecute(JSONObject jSONObject) {
            try {
                if (action == 335) {
                    JSONArray temp = new JSONArray();
                    JSONArray pImages = adData2.getJSONArray("images");
                    if (pImages != null) {
                        int length = pImages.length();
                        for (int j = 0; j < length; j++) {
                            // Ids are compared case-insensitively, and every image with a matching
                            // id is dropped from adData2.
                            if (!pImages.getJSONObject(j).getString("id").equalsIgnoreCase(imageId)) {
                                temp.put(pImages.get(j));
                            }
                        }
                        adData2.put("images", temp);
                    }
                    JSONObject optJSONObject = jSONObject.optJSONObject("result");
                    // position must parse to a valid index. Otherwise the catch block shows an
                    // error toast and the dialog is still dismissed.
                    imageAdapter.items.remove(Integer.parseInt(position));
                    imageAdapter.notifyDataSetChanged();
                    // The submit button and empty text are refreshed only when the response has no
                    // "result" object.
                    if (optJSONObject != null) {
                        progressDialog.dismiss();
                    } else {
                        // Submit stays enabled only while there are fewer items than imageCount.
                        // For example, with imageCount 10, a tenth item disables it.
                        if (imageAdapter.items.size() >= imageCount) {
                            submitText.setEnabled(false);
                            submitText.setClickable(false);
                            submitText.setTextColor(getResources().getColor(R.color.inactive));
                        } else {
                            submitText.setEnabled(true);
                            submitText.setClickable(true);
                            submitText.setTextColor(getResources().getColor(R.color.bkg_sms));
                        }
                        if (imageAdapter.items.size() == 0) {
                            emptyText.setVisibility(0);
                        } else {
                            emptyText.setVisibility(8);
                        }
                    }
                    JSONObject jSONObject3 = new JSONObject();
                    jSONObject3.put("images", adData2.getJSONArray("images"));
                    // Ids starting with "sketch-" go through saveAd. Any other id is sent with
                    // PutSketch and sets Utility.isDebugMode.
                    if (adId != null && adId.startsWith("sketch-")) {
                        saveAd(jSONObject3);
                    } else {
                        new PutSketch(jSONObject3).execute(new String[0]);
                        Utility.isDebugMode = true;
                    }
                } else if (action == 736) {
                    // The item is removed before it is re-inserted, so newPosition counts
                    // positions after the removal. For example, moving index 0 of [A,B,C] to "2"
                    // gives [B,C,A].
                    ImageItem movedItem = (ImageItem) imageAdapter.items.get(index);
                    int newPosition = Integer.parseInt(position);
                    imageAdapter.items.remove(index);
                    imageAdapter.items.add(newPosition, movedItem);
                    imageAdapter.notifyDataSetChanged();
                    // ids of the images already on the server, in their new order
                    JSONArray imageIds = new JSONArray();
                    for (int j = 0; j < imageAdapter.items.size(); j++) {
                        // Only items whose url starts with "http" are sent. Their ids must parse
                        // as integers, or the whole move ends in the catch block.
                        if (((ImageItem) imageAdapter.items.get(j)).url.startsWith("http")) {
                            imageIds.put(Integer.parseInt(((ImageItem) imageAdapter.items.get(j)).id));
                        }
                    }
                    adData2.put("images", imageIds);
                    JSONObject jSONObject4 = new JSONObject();
                    jSONObject4.put("images", imageIds);
                    if (adId != null && adId.startsWith("sketch-")) {
                        saveAd(jSONObject4);
                    } else {
                        new PutSketch(jSONObject4).execute(new String[0]);
                        Utility.isDebugMode = true;
                    }
                } else if (action == 555 || action == 333) {
                    //this works for rotation
                    String url = jSONObject.getJSONObject("largeThumbnail").getString("url");
                    // A rotated image comes back with a new id and thumbnail, so the old item is
                    // replaced. The name is the text after the last '/', so ".../x.jpg" gives
                    // "x.jpg".
                    ImageItem newImageItem = new ImageItem(index, url, jSONObject.getString("id"), url.substring(url.lastIndexOf('/') + 1));
                    int newPosition = Integer.parseInt(position);
                    imageAdapter.items.remove(index);
                    imageAdapter.items.add(newPosition, newImageItem);
                    imageAdapter.notifyDataSetChanged();
                    if (adId == null || !adId.startsWith("sketch-")) {
                        Utility.isDebugMode = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(AdNewPostActivity.this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                // This runs on every path, including after the dismiss above, so the dialog never
                // outlives the task.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Compresses the picked image into the external cache as baseName + ".jpg", uploads it, and on
     * success adds it at position.
     */
    public class SendImageTask extends AsyncTask<String, Void, JSONObject> {
        public String localPath = "";
        public final String imageKey;
        public final int position;
        public final String baseName;

        public SendImageTask(int position, String imageKey, String baseName) {
            this.imageKey = imageKey;
            this.baseName = baseName;
            this.position = position;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // The path is built on the UI thread, so doInBackground compresses to and uploads from
            // the same file.
            localPath = getExternalCacheDir().toString() + "/" + baseName + ".jpg";
        }

        @Override
        public final JSONObject doInBackground(String... strArr) {
            try {
                // A failed compression is only logged, and the upload is still attempted from
                // localPath.
                AdNewPostActivity.compressImage(AdNewPostActivity.this, imageKey, localPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject jSONObject = new JSONObject();
            try {
                RestClient restClient = new RestClient(Url.adImageUrl);
                HashMap hashMap = new HashMap();
                jSONObject = restClient.uploadImage(Url.adImageUrl, hashMap, localPath, baseName + ".jpg");
                // The upload is retried at most once, and only if the token refresh succeeds.
                if (restClient.responseCode == 401 && Utility.refreshAccessToken()) {
                    jSONObject = restClient.uploadImage(Url.adImageUrl, hashMap, localPath, baseName + ".jpg");
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            return jSONObject;
        }

        @Override
        public final void onPostExecute(JSONObject jSONObject) {
            try {
                // baseName leaves pendingPaths whatever the outcome, including errors.
                pendingPaths.remove(baseName);
                // The status is compared as text, so only the exact value "400" shows the server's
                // "error" message.
                if (jSONObject.has("status") && jSONObject.getString("status").equalsIgnoreCase("400")) {
                    try {
                        Toast.makeText(AdNewPostActivity.this, jSONObject.getString("error"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (jSONObject.has("id")) {
                    // The image is added only while adData2 has no images or at most imageCount of
                    // them. For example, with imageCount 10 and 11 images, the cache is cleared
                    // and rebuilt through restoreImages instead.
                    if (!adData2.has("images") || adData2.getJSONArray("images").length() <= imageCount) {
                        addUploadedImage(AdNewPostActivity.this, jSONObject, baseName, position);
                        new FetchFullsketchFromserver(jSONObject).execute(new String[0]);
                        if (adData2.has("images")) {
                            adData2.getJSONArray("images").length();
                        }
                    } else {
                        cachedImages.clear();
                        imageAdapter.notifyDataSetChanged();
                        restoreImages();
                        adData2.getJSONArray("images").length();
                    }
                    Utility.isDebugMode = true;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(AdNewPostActivity.this, "ERROR: " + e2.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

}
