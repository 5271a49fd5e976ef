package com.branotro.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;
import com.netti.widgets.MySpinner;
import com.branotro.models.FullUser;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obdanex.exception.PhotographException;
import obdanex.exception.PictureCropException;
import obdanex.listener.OnPicturePickListener;

public class AdNewPostActivity extends BaseCompatActivity implements View.OnClickListener, OnPicturePickListener,
        View.OnTouchListener {

    public ListView listView;
    public boolean busy;
    public LayoutInflater inflater;
    public String adCategory;

    public LinearLayout basicInfoChildSection;
    public LinearLayout priceSection;
    public LinearLayout contactSection;
    public LinearLayout basicInfoHeader;
    public LinearLayout btPosHeader;
    public LinearLayout accessoriesSection;
    public LinearLayout btPosSection;
    public Button nextButton, backButton;
    public ScrollView scrollView;
    public LinearLayout imageHeader;
    public LinearLayout photoLayout;
    public LinearLayout accessoriesListLayout;
    public MySpinner spinner;
    public SingleMakeChoiceListAdapter makeChoiceAdapter;
    public GridViewAdapter imageAdapter;
    public String adType = "";
    public int imageCount = 0;
    public FullUser user;

    public String adId;
    public JSONObject adData;
    public JSONObject extraData = new JSONObject();
    public HashMap fieldValues;
    public ArrayList accessoryGroups = new ArrayList<>();
    public final HashMap fieldErrors = new HashMap<>();

    public ArrayList cachedImages = new ArrayList<>();
    public JSONObject adData2;
    public long adId2;

    public Thread uploadThread;
    public EditText videoUrlField;
    public CheckBox agreeCheckBox;
    public TextView emptyText;

    public final ArrayList pendingPaths = new ArrayList<>();
    public final ArrayList selectedImages = new ArrayList<>();

    /**
     * Rebuilds cachedImages from the "images" array of adData2. If adData2 has no "images" key, an
     * empty array is used, so no new items are added.
     */
    public final void restoreImages() {
        JSONArray imagesArr;
        try {
            imagesArr = adData2.has("images")? adData2.getJSONArray("images") : new JSONArray();
        } catch (JSONException e) {
            e.printStackTrace();
            imagesArr = null;
        }

        ArrayList imageIdList = new ArrayList();
        ArrayList existingThumbs = new ArrayList();

        for (int i = 0; i < cachedImages.size(); i++) {
            existingThumbs.add(((ImageItem) cachedImages.get(i)).thumbnailUrl);
        }

        // The loop stops at whichever comes first: the end of the array or imageCount. With
        // imageCount at 0, no entries are read.
        for (int i = 0; i < imagesArr.length() && i != imageCount; i++) {
            try {
                String thumbnailUrl = imagesArr.getJSONObject(i).getJSONObject("largeThumbnail").getString("url");
                String imageId = imagesArr.getJSONObject(i).getString("id");
                imageIdList.add(imageId);
                // Keeps the text after the last '/', for example ".../ads/123/pic.jpg" gives
                // "pic.jpg". A URL with no '/' gives lastIndexOf -1, so the whole string is kept.
                String fileName = thumbnailUrl.substring(thumbnailUrl.lastIndexOf('/') + 1);
                if (!existingThumbs.contains(imageId)) {
                    // Appends at the end, and the new item's position equals its index in the
                    // list.
                    cachedImages.add(cachedImages.size(), new ImageItem(cachedImages.size(), thumbnailUrl, imageId, fileName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Drop remote images that are no longer part of the ad
        for (int i = cachedImages.size() - 1; i >= 0; i--) {
            if (((ImageItem)cachedImages.get(i)).url.startsWith("http") && !imageIdList.contains(((ImageItem)cachedImages.get(i)).thumbnailUrl)) {
                // Walking from the end means removing by index does not shift the entries still to
                // be visited.
                cachedImages.remove(i);
            }
        }

        // A purchase ad may continue with no images. Any other ad shows the empty text until at
        // least one image exists.
        if (imageAdapter.items.size() == 0 && !adType.equalsIgnoreCase("purchase")) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            ImageView checkButton = (ImageView) imageHeader.getChildAt(0);
            checkButton.setImageResource(R.drawable.selectedtick);
            checkButton.setContentDescription("true");
            busy = false;

            // A contentDescription of "true" on a header is what onClick reads as unlocked.
            // Finishing images therefore opens basic info.
            basicInfoHeader.setContentDescription("true");
            ((TextView)basicInfoHeader.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }
        imageAdapter.notifyDataSetChanged();

        if (adData2.has("video")) {
            try {
                // Checked against JSONObject.NULL because getString would otherwise put the text
                // "null" into the field.
                if (adData2.get("video") != JSONObject.NULL) {
                    videoUrlField.setText(adData2.getString("video"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getLocalVisibleRect overwrites bounds with the target's own visible rect. It returns false
     * only when no part of the target is on screen, so partly visible views are not scrolled to.
     */
    public final void scrollToViewIfHidden(final View targetView) {
        if (targetView == null) return;
        Rect bounds = new Rect();
        scrollView.getHitRect(bounds);
        if (!targetView.getLocalVisibleRect(bounds)) {
            // Posted so the scroll runs after the current message on this thread's looper, not in
            // the middle of it. This must be called on a thread that has a looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(5, targetView.getTop());
                }
            });
        }
    }

    /**
     * Any parse failure is printed and swallowed. In that case buildFormValues is skipped, but
     * images and refreshAll still run.
     */
    public final void restoreAdData(String jsonStr) {
        JSONObject json = null;

        try {
            json = new JSONObject(jsonStr);
            if (json.has("adType")) {
                adType = json.getString("adType");
            } else {
                adType = "forsale";
                json.put("adtype", "forsale");
            }

            boolean purchaseMode = adType.equalsIgnoreCase("purchase");
            // fieldErrors maps section number to valid. Purchase ads only track sections 1 and 3,
            // because updateTechSection hides section 2 for them. Every section starts as false.
            if (purchaseMode) {
                fieldErrors.put(1, false);
                fieldErrors.put(3, false);
            } else {
                for (int i = 1; i <= 4; i++) {
                    fieldErrors.put(i, false);
                }
            }
            buildFormValues(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adData2 != null && adData2.length() > 0) {
            if (adData2.has("images")) {
                try {
                    loadImages(adData2.getJSONArray("images"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            busy = false;
        }

        if (imageAdapter != null && imageAdapter.items.size() == 0) {
            // A draft whose id starts with "sketch-" and has no images opens the image section
            // first, and records "0" as the open section.
            if (adId != null && adId.startsWith("sketch-")) {
                imageHeader.performClick();
                try {
                    adData2.put("openSection", "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        refreshAll();
    }

    @Override
    public final void h(ArrayList paths) {
        int index = imageAdapter.items.size();
        for (Object path : paths) {
            addImageItem(index++, (String) path);
        }
    }

    /**
     * Tech fields are rendered into contactSection below the priceSection header. The value of
     * busy on entry decides whether this header is unlocked, so section updates must run in
     * section order.
     */
    public final void updateTechSection() {
        if (adType.equalsIgnoreCase("purchase")) {
            contactSection.setVisibility(View.GONE);
            priceSection.setVisibility(View.GONE);
            return;
        }
        ArrayList sectionFields = new ArrayList();
        sectionFields.add("kilometers");
        sectionFields.add("kilomitertip");
        sectionFields.add("fuelType");
        sectionFields.add("powerClass");
        try {
            // engineSize is left out only when fuelType is 4. optInt yields 0 when the value is
            // missing or not numeric, so the field then stays.
            if (!adData2.has("fuelType") || (adData2.has("fuelType") && adData2.optInt("fuelType") != 4)) {
                sectionFields.add("engineSize");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sectionFields.add("driveType");
        try {
            // Extra fields depend on bikeType. getInt throws if the value isn't numeric, and that
            // is caught below, keeping the fields added so far.
            if (adData2.has("bikeType")) {
                if(adData2.getInt("bikeType") == 16) {
                    sectionFields.add("coSeater");
                }
                if(adData2.getInt("bikeType") == 2) {
                    sectionFields.add("gearType");
                }
                if(adData2.getInt("bikeType") == 6) {
                    sectionFields.add("trackWidth");
                    sectionFields.add("coolingType");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (sectionFields.size() > 0) {
            priceSection.setVisibility(View.VISIBLE);
            contactSection.removeAllViews();
            boolean fieldsValid = true;
            try {
                for (int i = 0; i < sectionFields.size(); i++) {
                    // The non-short-circuit & makes buildCell run for every field even after one
                    // fails, so all cells are built and shown.
                    fieldsValid = fieldsValid & buildCell(adData.getJSONObject((String)sectionFields.get(i)), contactSection);
                }
                // The tag "2" matches the fieldErrors key written next.
                priceSection.setTag("2");
                fieldErrors.put(2, fieldsValid);
                // The header is reachable when the previous step left busy false, whether or not
                // this section's own fields are valid.
                priceSection.setContentDescription((!busy) + "");
                ImageView checkButton = (ImageView) priceSection.getChildAt(0);
                // A valid, reachable section clears busy and unlocks the location header.
                // Otherwise busy stays true and every later section is locked.
                if (fieldsValid && !busy) {
                    checkButton.setImageResource(R.drawable.selectedtick);
                    checkButton.setContentDescription("true");
                    ((TextView)priceSection.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                    ((TextView)btPosHeader.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                    busy = false;
                } else {
                    ((TextView)btPosHeader.getChildAt(1)).setTextColor(getResources().getColor(R.color.graytext));
                    checkButton.setImageResource(R.drawable.deselectedtick);
                    checkButton.setContentDescription("false");
                    busy = true;
                }
                addContinueButton(contactSection, priceSection, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            priceSection.setVisibility(View.GONE);
            contactSection.setVisibility(View.GONE);
        }
    }

    public final void updateLocationSection() {
        // Categories S and B build the location section here, and D further down. Any other
        // category leaves the section and fieldErrors untouched.
        if (adCategory.equalsIgnoreCase("S") || adCategory.equalsIgnoreCase("B")) {
            ArrayList sectionFields = new ArrayList();
            sectionFields.add("LocationSectionMessage");
            if (adType.equalsIgnoreCase("forsale")) {
                sectionFields.add("country");
                try {
                    if (adData2.has("country") && adData2.getInt("country") == 73) {
                        sectionFields.add("region");
                        sectionFields.add("town");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (adData2.has("showExactLocation") && adData2.getBoolean("showExactLocation")) {
                        // When exact location is on and no street address is stored, the user's
                        // address is copied in and saved to the draft. An empty user address skips
                        // this step.
                        if(!adData2.has("streetAddress") && user.address.length() > 0) {
                            adData2.put("streetAddress", user.address);
                            JSONObject addressUpdate = new JSONObject();
                            addressUpdate.put("streetAddress", ""+user.address);
                            putSketch(addressUpdate, false, 0L, true);
                        }
                        sectionFields.add("streetAddress");
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                sectionFields.add("showExactLocation");
            } else if(adType.equalsIgnoreCase("purchase")) {
                sectionFields.add("country");
                try {
                    if (adData2.has("country") && adData2.getInt("country") == 73) {
                        sectionFields.add("region");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (sectionFields.size() > 0) {
                btPosHeader.setVisibility(View.VISIBLE);
                btPosSection.removeAllViews();
                boolean fieldsValid = true;
                try {
                    for (int i = 0; i < sectionFields.size(); i++) {
                        fieldsValid = fieldsValid & buildCell(adData.getJSONObject((String)sectionFields.get(i)), btPosSection);
                    }

                    // The tag "3" matches the fieldErrors key written next.
                    btPosHeader.setTag("3");
                    fieldErrors.put(3, fieldsValid);

                    btPosHeader.setContentDescription((!busy) + "");
                    ImageView checkButton = (ImageView) btPosHeader.getChildAt(0);
                    // Success unlocks the accessories section. Failure locks it through
                    // contentDescription "false".
                    if (fieldsValid && !busy) {
                        checkButton.setImageResource(R.drawable.selectedtick);
                        checkButton.setContentDescription("true");
                        ((TextView)btPosHeader.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                        ((TextView)accessoriesSection.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                        accessoriesSection.setContentDescription("true");
                        busy = false;
                    } else {
                        checkButton.setImageResource(R.drawable.deselectedtick);
                        checkButton.setContentDescription("false");
                        accessoriesSection.setContentDescription("false");
                        ((TextView)accessoriesSection.getChildAt(1)).setTextColor(getResources().getColor(R.color.graytext));
                        busy = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The continue button is added only when an accessories section follows, which
                // means non-purchase ads with at least one accessory group.
                if(!adType.equalsIgnoreCase("purchase") && accessoryGroups.size() > 0) {
                    addContinueButton(btPosSection, btPosHeader, false);
                }
                return;
            } else {
                btPosHeader.setVisibility(View.GONE);
                btPosSection.setVisibility(View.GONE);
                return;
            }
        }
        if (adCategory.equalsIgnoreCase("D")) {
            ArrayList sectionFields = new ArrayList();
            boolean fieldsValid;
            // For D, the location section shows only when extraData has "ML" or the ad is a
            // purchase. Otherwise it is hidden and marked valid, so it never blocks the form.
            if (extraData.has("ML") || adType.equalsIgnoreCase("purchase")) {
                if(adType.equalsIgnoreCase("forsale") || adType.equalsIgnoreCase("forrent")) {
                    sectionFields.add("LocationOfBoatSectionMessage");
                }
                sectionFields.add("country");
                try {
                    if (adData2.has("country") && adData2.getInt("country") == 73) {
                        sectionFields.add("region");
                        // Purchase ads get region but no town.
                        if (!adType.equalsIgnoreCase("purchase")) {
                            sectionFields.add("town");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                fieldsValid = true;
                fieldErrors.put(3, fieldsValid);
                btPosHeader.setVisibility(View.GONE);
                btPosSection.setVisibility(View.GONE);
                return;
            }
            if (sectionFields.size() > 0) {
                btPosHeader.setVisibility(View.VISIBLE);
                btPosSection.removeAllViews();
                fieldsValid = true;
                try {
                    for (int i = 0; i < sectionFields.size(); i++) {
                        fieldsValid = fieldsValid & buildCell(adData.getJSONObject((String)sectionFields.get(i)), btPosSection);
                    }
                    btPosHeader.setTag("3");
                    fieldErrors.put(3, fieldsValid);

                    // Unlike the S/B branch, this header is unlocked only when its own fields are
                    // also valid.
                    btPosHeader.setContentDescription((!busy && fieldsValid) + "");
                    ImageView checkButton = (ImageView) btPosHeader.getChildAt(0);
                    if (fieldsValid && !busy) {
                        checkButton.setImageResource(R.drawable.selectedtick);
                        checkButton.setContentDescription("true");
                        ((TextView)btPosHeader.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                        ((TextView)accessoriesSection.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                        accessoriesSection.setContentDescription("true");
                        busy = false;
                    } else {
                        checkButton.setImageResource(R.drawable.deselectedtick);
                        checkButton.setContentDescription("false");
                        accessoriesSection.setContentDescription("false");
                        ((TextView)accessoriesSection.getChildAt(1)).setTextColor(getResources().getColor(R.color.graytext));
                        busy = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(!adType.equalsIgnoreCase("purchase") && accessoryGroups.size() > 0) {
                    addContinueButton(btPosSection, btPosHeader, false);
                }
                return;
            } else {
                fieldErrors.put(3, true);
                btPosHeader.setVisibility(View.GONE);
                btPosSection.setVisibility(View.GONE);
                return;
            }
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results other than RESULT_OK are handled here. RESULT_OK goes straight to the
        // superclass.
        if (resultCode != RESULT_OK) {
            if (pictureProcess != null) {

                if (requestCode == 1105) { // 拍摄
                    if (pictureProcess.e != null) {
                        new PhotographException("resultCode != Activity.RESULT_OK || mCameraPath == null");
                    }
                } else if (requestCode == 1106) { // 裁剪图片

                    if (resultCode != RESULT_OK || data == null) {
                        if (pictureProcess.e != null) {
                            new PictureCropException("resultCode != Activity.RESULT_OK || data == null");
                        }
                    } else {
                        Bitmap bitmap = data.getParcelableExtra("data");
                        if (bitmap != null) {
                            File file = null;
                            FileOutputStream outputStream = null;
                            boolean saved = false;
                            try {
                                int compressQuality = 100;
                                // The larger of pictureProcess.c and d is compared with the
                                // bitmap's longer side. When it is bigger, quality is that ratio
                                // times 100, truncated. For example, 2000 against a 1500x1000
                                // bitmap gives 75. Otherwise quality stays 100.
                                if (pictureProcess.c > pictureProcess.d) {
                                    if (pictureProcess.c > Math.max(bitmap.getWidth(), bitmap.getHeight())) {
                                        compressQuality = (int)((float) Math.max(bitmap.getWidth(), bitmap.getHeight()) / (float) pictureProcess.c * 100);
                                    }
                                } else {
                                    if (pictureProcess.d > Math.max(bitmap.getWidth(), bitmap.getHeight())) {
                                        compressQuality = (int)((float) Math.max(bitmap.getWidth(), bitmap.getHeight()) / (float) pictureProcess.d * 100);
                                    }
                                }
                                outputStream = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, outputStream);
                                saved = true;
                            } catch (Exception e) {

                            } finally {
                                // Closed in finally so the stream is released even when compress
                                // throws. Runtime exceptions from close are rethrown, and checked
                                // ones are ignored.
                                if (outputStream !=  null) {
                                    try {
                                        outputStream.close();
                                    } catch (RuntimeException e) {
                                        throw e;
                                    } catch (Exception e) {

                                    }
                                }
                            }

                            // The file is handed on only after the write finished. Any failure
                            // falls through to the crop error below.
                            if (saved) {
                                pictureProcess.a(new File[]{file});
                                return;
                            }
                        }
                        if (pictureProcess.e != null) {
                            new PictureCropException(
                                    "data.getParcelableExtra(\"data\") == NULL");
                        }
                    }
                } else if (requestCode == 1104) { // 多张图片选择
                    // The multi-picture picker answers with result code 200, not RESULT_OK (-1),
                    // which is why it arrives in this non-OK branch.
                    if (resultCode == 200 && data != null) {
                        final ArrayList<String> pathList = data.getStringArrayListExtra("picture_choose_list");
                        if (pictureProcess.e != null) {
                            pictureProcess.e.h(pathList);
                        }
                    }
                }
                return;
            }
            return;
        } else if(resultCode == RESULT_OK){
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.tvAgreeTermsCondition:
                // Tapping the terms text toggles the checkbox as if it were tapped directly.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                break;
            case R.id.llParentImage:
                // Opening a section first collapses the others. Closing it clears openSection in
                // adData2.
                if (photoLayout.getVisibility() == View.GONE) {
                    collapseSections();
                    animateSection(R.id.llchildImage, 57, imageHeader);
                    return;
                } else {
                    animateSection(R.id.llchildImage, 35, imageHeader);
                    try {
                        adData2.put("openSection", "");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            case R.id.llparentBasInfo:
                if (imageAdapter != null) {
                    // Basic info opens only when there is at least one image or the ad is a
                    // purchase. A video URL, if one was entered, must also pass
                    // Utility.isVideoUrl; otherwise a toast is shown and the video row is
                    // highlighted.
                    if (imageAdapter.items.size() != 0 || adType.equalsIgnoreCase("purchase")) {
                        if(videoUrlField.getText().length() > 0 && !Utility.isVideoUrl(videoUrlField.getText().toString().trim())) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_videourl), Toast.LENGTH_SHORT).show();
                            photoLayout.findViewById(R.id.llonlyvideosection).setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
                            return;
                        } else {
                            if (basicInfoChildSection.getVisibility() == View.GONE) {
                                collapseSections();
                                animateSection(R.id.llchildBasInfo, 57, basicInfoHeader);
                                return;
                            } else {
                                animateSection(R.id.llchildBasInfo, 35, basicInfoHeader);
                                try {
                                    adData2.put("openSection", "");
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }

            case R.id.llparentTechInfo:
                // The ""+ turns a null description into "null", so only an explicit "false" blocks
                // opening.
                if ((view.getContentDescription()+"").equalsIgnoreCase("false")) {
                    return;
                } else if (contactSection.getVisibility() == View.GONE) {
                    collapseSections();
                    animateSection(R.id.llchildTechInfo, 57, priceSection);
                    return;
                } else {
                    animateSection(R.id.llchildTechInfo, 35, priceSection);
                    try {
                        adData2.put("openSection", "");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            case R.id.llparentBtPosInfo:
                if ((view.getContentDescription()+"").equalsIgnoreCase("false")) {
                    return;
                } else if (btPosSection.getVisibility() == View.GONE) {
                    collapseSections();
                    animateSection(R.id.llchildBtPsInfo, 57, btPosHeader);
                    return;
                } else {
                    animateSection(R.id.llchildBtPsInfo, 35, btPosHeader);
                    try {
                        adData2.put("openSection", "");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            case R.id.llParentDlrAcsrs:
                if ((view.getContentDescription()+"").equalsIgnoreCase("false")) {
                    return;
                } else if (accessoriesListLayout.getVisibility() == View.GONE) {
                    collapseSections();
                    animateSection(R.id.llchildDlrAcrs, 57, accessoriesSection);
                    return;
                } else {
                    animateSection(R.id.llchildDlrAcrs, 35, accessoriesSection);
                    try {
                        adData2.put("openSection", "");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            default:
                return;
        }
    }
}
