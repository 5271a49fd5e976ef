package com.branotro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.netti.widgets.ExpandableHeightGridView;
import com.netti.widgets.MySpinner;
import com.netti.widgets.imagepager.BasicAuthorization;
import com.branotro.handler.Database;
import com.branotro.models.FullUser;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.TextView;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import obdanex.listener.OnPicturePickListener;

/**
 * Full ad form for both new drafts, whose ids start with "sketch-", and edits of existing ads;
 * that id prefix decides the terms section, post action, JSON filtering and back navigation.
 */
public class AdNewPostActivity extends BaseCompatActivity implements View.OnClickListener, OnPicturePickListener, View.OnTouchListener {
    public GridViewAdapter imageAdapter;
    public LinearLayout bottomLayout;
    public boolean imageSectionClosed;
    public MySpinner spinner;
    public boolean adapterReady;
    public TextView submitText;
    public Database database;
    public FullUser user;
    public LinearLayout pvLoading;
    public Button continueButton;
    public String userType;
    public String adId;
    public JSONObject adData;
    public JSONObject adData2;
    public HashMap fieldValues;
    public boolean dirty;
    public long timestamp;
    public LayoutInflater inflater;
    public SingleMakeChoiceListAdapter makeChoiceAdapter;
    public Button actionButton;
    public LinearLayout bikeLayout;
    public LinearLayout basicInfoHeader;
    public LinearLayout priceSection;
    public LinearLayout btPosHeader;
    public LinearLayout accessoriesSection;
    public LinearLayout imageChildLayout;
    public LinearLayout basicInfoChildSection;
    public LinearLayout contactSection;
    public LinearLayout btPosSection;
    public LinearLayout accessoriesListLayout;
    public ScrollView scrollView;
    public ExpandableHeightGridView imageGrid;
    public boolean allowPriceHistory;
    public LinearLayout photoLayout;
    public boolean editMode;
    public EditText editTextVideoUrl;
    public TextView emptyText;
    public CheckBox agreeCheckBox;
    public Thread workerThread;
    public TextView textViewTermsCondition;
    public int imageCount = 0;
    public final ArrayList pendingPaths = new ArrayList<>();
    public final ArrayList selectedImages = new ArrayList<>();
    public String adCategory = "";
    public JSONObject extraData = new JSONObject();
    public String adType = "";
    public String postAction = "post_new_ad";
    public ArrayList cachedImages = new ArrayList<>();
    public final ActivityResultLauncher imagePickerLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adpostfullview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The whitelist is static and built only while it is empty, so later instances share it.
        // filterAdJson removes every key not named here unless it is called with z set to true.
        if (Utility.selectedItems.size() == 0)
        {
            Utility.selectedItems = new ArrayList();
            Utility.selectedItems.add("status");


            Utility.selectedItems.add("adType");
            Utility.selectedItems.add("userId");
            Utility.selectedItems.add("bikeType");
            Utility.selectedItems.add("bodyType");
            Utility.selectedItems.add("make");
            Utility.selectedItems.add("model");
            Utility.selectedItems.add("modelType");


            Utility.selectedItems.add("color");
            Utility.selectedItems.add("colorType");
            Utility.selectedItems.add("fuelType");
            Utility.selectedItems.add("driveType");
            Utility.selectedItems.add("gearType");


            Utility.selectedItems.add("country");
            Utility.selectedItems.add("region");
            Utility.selectedItems.add("town");


            Utility.selectedItems.add("accessories");
            Utility.selectedItems.add("availability");

            Utility.selectedItems.add("powerClass");
            Utility.selectedItems.add("engineSize");
            Utility.selectedItems.add("coolingType");
            Utility.selectedItems.add("modelTypeName");
            Utility.selectedItems.add("vin");
            Utility.selectedItems.add("registerNumber");
            Utility.selectedItems.add("showRegisterNumber");
            Utility.selectedItems.add("undrivenVehicle");
            Utility.selectedItems.add("price");
            Utility.selectedItems.add("pricePerDay");
            Utility.selectedItems.add("isPriced");
            Utility.selectedItems.add("taxFree");
            Utility.selectedItems.add("vatDeduct");
            Utility.selectedItems.add("roadWorthy");
            Utility.selectedItems.add("year");
            Utility.selectedItems.add("yearModelFrom");
            Utility.selectedItems.add("yearModelTo");
            Utility.selectedItems.add("firstRegistrationMonth");
            Utility.selectedItems.add("firstRegistrationYear");
            Utility.selectedItems.add("totalOwners");
            Utility.selectedItems.add("uspInfo");
            Utility.selectedItems.add("description");
            Utility.selectedItems.add("showPostingDate");
            Utility.selectedItems.add("kilometers");
            Utility.selectedItems.add("hours");
            Utility.selectedItems.add("coSeater");
            Utility.selectedItems.add("trackWidth");
            Utility.selectedItems.add("showExactLocation");
            Utility.selectedItems.add("streetAddress");



            Utility.selectedItems.add("showPriceHistory");
            Utility.selectedItems.add("nettPrice");
            Utility.selectedItems.add("nettPriceNote");
            Utility.selectedItems.add("deliveryCost");


            Utility.selectedItems.add("warrantyMonth");
            Utility.selectedItems.add("warrantyKm");
            Utility.selectedItems.add("warrantyDate");



            Utility.selectedItems.add("images");
            Utility.selectedItems.add("video");



        }




        editMode =  getIntent().getBooleanExtra("isFirsttimefromSketch", false);
        photoLayout = findViewById(R.id.llMainSection);
        fieldValues = new HashMap<>();
        bottomLayout = findViewById(R.id.llTermConditionSection);
        agreeCheckBox = findViewById(R.id.chkTermsCondition);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                // The submit button follows the terms checkbox; onCreate also sets it from
                // isFormValid at the end.
                if (z == true) {
                    continueButton.setEnabled(true);
                    return;
                }
                continueButton.setEnabled(false);
            }
        });
        textViewTermsCondition = findViewById(R.id.tvAgreeTermsCondition);
        textViewTermsCondition.setOnClickListener(this);

        String string = getResources().getString(R.string.adpost_allow_terms_condition);
        SpannableString spannableString = new SpannableString(string);



        spannableString.setSpan(new ClickableSpan() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(AdNewPostActivity.this, AboutActivity.class));
            }

            @Override
            public final void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(ContextCompat.getColor(AdNewPostActivity.this, R.color.md_light_blue));
                textPaint.setUnderlineText(true);
            }
        }, 99, 125, 33);
        textViewTermsCondition.setMovementMethod(LinkMovementMethod.getInstance());
        textViewTermsCondition.setText(spannableString);
        bikeLayout = findViewById(R.id.llParentImage);
        bikeLayout.setOnClickListener(this);
        imageChildLayout = findViewById(R.id.llchildImage);
        basicInfoHeader = findViewById(R.id.llparentBasInfo);
        basicInfoHeader.setOnClickListener(this);
        basicInfoChildSection = findViewById(R.id.llchildBasInfo);
        priceSection = findViewById(R.id.llparentTechInfo);
        priceSection.setOnClickListener(this);
        contactSection = findViewById(R.id.llchildTechInfo);
        btPosHeader = findViewById(R.id.llparentBtPosInfo);
        btPosHeader.setOnClickListener(this);
        btPosSection = findViewById(R.id.llchildBtPsInfo);
        accessoriesSection = findViewById(R.id.llParentDlrAcsrs);
        accessoriesSection.setOnClickListener(this);
        accessoriesListLayout = findViewById(R.id.llchildDlrAcrs);
        scrollView = findViewById(R.id.scvFullAdPost);
        // 131072 is ViewGroup.FOCUS_BEFORE_DESCENDANTS. Together with the focusable flags and
        // requestFocusFromTouch in the listener, a tap on empty scroll area pulls focus away from
        // the edit fields.
        scrollView.setDescendantFocusability(131072);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getId() == R.id.scvFullAdPost) {
                    view.requestFocusFromTouch();
                    // Returning false leaves the touch unconsumed, so scrolling still works.
                    return false;
                }
                return false;
            }
        });
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
        // Defaults to 30 images when no limit is stored. The notice built from it doubles as the
        // toast shown once the limit is reached.
        imageCount = defaultSharedPreferences.getInt("maxImageLimit", 30);
        emptyText = (TextView) findViewById(R.id.tvnoticeimg);
        emptyText.setText(String.format(getString(R.string.lblInsAddimage), imageCount + ""));
        editTextVideoUrl = findViewById(R.id.edtvideourl);
        editTextVideoUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean z) {
                if (z == true) {
                    if (!InternetConnectionChangeReceiver.isNetworkConnected()) {
                        Toast.makeText(AdNewPostActivity.this, getString(R.string.no_internet), 0).show();
                    }
                }
            }
        });
        imageGrid = findViewById(R.id.grdUsrSlc);
        imageGrid.setExpanded(true);
        imageAdapter = new GridViewAdapter(this, R.layout.grid_image_item, cachedImages);
        pendingPaths.clear();
        imageGrid.setAdapter(imageAdapter);
        adapterReady = true;
        spinner = findViewById(R.id.spnOptImgSel);
        ArrayList arrayList = new ArrayList();
        arrayList.add(getString(R.string.optPImage));
        arrayList.add(getString(R.string.optCImage));
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.custom_spin_item, arrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(MySpinner mySpinner, int i) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (i == 0) {
                            if (imageAdapter.getCount() < imageCount) {
                                // From API 33 on, image access needs READ_MEDIA_IMAGES instead of
                                // READ_EXTERNAL_STORAGE.
                                String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
                                if (ContextCompat.checkSelfPermission(AdNewPostActivity.this, permission) == 0) {
                                    try {
                                        // Only the free slots are offered, e.g. a limit of 30 with
                                        // 12 images lets the picker return at most 18.
                                        pickPicture(imageCount - imageAdapter.getCount(), AdNewPostActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Code 407 resumes the gallery pick in
                                    // onRequestPermissionsResult, and 207 below resumes the
                                    // camera.
                                    ActivityCompat.requestPermissions(AdNewPostActivity.this, new String[]{permission}, 407);
                                }
                                return;
                            }
                            Toast.makeText(AdNewPostActivity.this, AdNewPostActivity.this.emptyText.getText().toString(), 0).show();
                            return;
                        }
                        if (ContextCompat.checkSelfPermission(AdNewPostActivity.this, "android.permission.CAMERA") == 0) {
                            takeCameraPicture(imagePickerLauncher);
                        } else {
                            ActivityCompat.requestPermissions(AdNewPostActivity.this, new String[]{"android.permission.CAMERA"}, 207);
                        }
                    }
                });
            }
        });
        spinner.setAdapter(arrayAdapter);
        submitText = (TextView) findViewById(R.id.btnAddNewImg);
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                spinner.performClick();
            }
        });
        database = new Database(this);
        database.openDatabase();
        user = database.getUser(Utility.getUserId());
        adCategory = user.userId;
        pvLoading = findViewById(R.id.pvAdNewPost);
        continueButton = findViewById(R.id.btn_adpostfull);
        userType = user.userType;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(20, 20, 20, 20);
        continueButton.setLayoutParams(layoutParams);
        continueButton.setOnTouchListener(this);
        // Without an adId the ad is a new draft named "sketch-" plus the user's uuid.
        adId = getIntent().getStringExtra("adId");
        if (adId == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("sketch-");
            sb.append(user.uuid);
            adId = sb.toString();
        }
        try {
            String str = null;
            try {
                InputStream open = getAssets().open("adPostForm.json");
                // available() is taken as the whole file size. Any read or parse failure leaves
                // adData unset instead of stopping the screen.
                int available = open.available();
                byte[] bArr = new byte[available];
                open.read(bArr);
                open.close();
                str = new String(bArr, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            adData = new JSONObject(str);
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        extraData = new JSONObject();
        try {
            // A literal "null" or a blank string counts as no permissions, leaving extraData an
            // empty object.
            if (user.permissionsJson != null && !user.permissionsJson.equalsIgnoreCase("null") && user.permissionsJson.trim().length() > 0) {
                extraData = new JSONObject(user.permissionsJson);
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }


        if (user != null)
        {
            // "Y" in any case enables price history; null or any other value disables it.
            if (user.priceHistoryVisible != null && ("Y").equalsIgnoreCase(user.priceHistoryVisible+""))
                allowPriceHistory = true;
            else
                allowPriceHistory = false;
        }



        //check if it is the Sketch or Final
        if (!adId.startsWith("sketch-"))
        {
            bottomLayout.setVisibility(View.GONE);
            postAction = "post_edit_ad";
            if (getIntent().getStringExtra("fullSketchObj") != null) {
                // When a full object is passed for an existing ad, the button is relabelled for
                // saving but kept hidden.
                continueButton.setText(getString(R.string.editAdSaveBtn));
                continueButton.setVisibility(View.GONE);
                restoreAdData(getIntent().getStringExtra("fullSketchObj"));
            }
        }
        else
        {
            bottomLayout.setVisibility(View.VISIBLE);
            if(getIntent().getStringExtra("fullSketchObj") != null)
            {
                restoreAdData(getIntent().getStringExtra("fullSketchObj"));
                MyApplication.logScreenView("Jätä ilmoitus", "Anna ilmoituksen tiedot", "");
            }

        }

        bikeLayout.setTag("0");
        addContinueButton(imageChildLayout, bikeLayout, true);
        String mTitle =  getIntent().getStringExtra("mytitle");
        if (mTitle != null)
        {
            getSupportActionBar().setTitle(mTitle);
        }
        else
        {
            if (adType.equalsIgnoreCase("purchase"))
                getSupportActionBar().setTitle(getString(R.string.addnewpost_purchase));
            else if(adType.equalsIgnoreCase("forrent"))
                getSupportActionBar().setTitle(getString(R.string.addnewpost_rent));

        }


        if (isFormValid())
        {
            continueButton.setEnabled(true);
        }
        else
        {
            continueButton.setEnabled(false);
        }



    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Acts on ACTION_DOWN rather than on a click. It always returns false, so the button still
        // gets its normal touch handling.
        if (motionEvent.getAction() == 0) {
            int id = view.getId();
            if (id == R.id.btn_adpostfull) {

                pvLoading.setVisibility(View.VISIBLE);
                view.setEnabled(false);
                hideKeyboard();
                // A URL not starting with "http" is a local file whose upload has not finished.
                // Posting is refused until every image has a remote URL, and the image section is
                // opened and scrolled into view instead.
                if(imageAdapter.items.size() > 0) {
                    for (int i = 0; i < imageAdapter.items.size(); i++) {
                        String url = ((ImageItem) imageAdapter.items.get(i)).url;
                        if (!url.startsWith("http")) {
                            ((ImageView) bikeLayout.getChildAt(2)).setImageResource(R.drawable.up_arrow);
                            imageChildLayout.setVisibility(View.VISIBLE);
                            imageSectionClosed = false;
                            imageChildLayout.requestFocus();
                            scrollToViewIfHidden(imageChildLayout);
                            // Undo the loading state set above so the user can try again.
                            view.setEnabled(true);
                            pvLoading.setVisibility(View.GONE);
                            return false;
                        }
                    }
                }

                continueButton.requestFocus();
                if(InternetConnectionChangeReceiver.isNetworkConnected()) {
                    pvLoading.setVisibility(View.VISIBLE);
                    FinalPostSketch finalPostSketch = new FinalPostSketch(adData2);
                    finalPostSketch.execute(new String[0]);
                }
                else {
                    Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    view.setEnabled(true);
                    pvLoading.setVisibility(View.GONE);
                }

            }
        }
        return false;
    }

    public final void refreshUi() {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns a filtered copy, or null if copying fails. The input also changes: it loses
     * showRegNumInstruction and, when z is false, possibly isPriced, and kilometers or hours may
     * be set to null. With z true the copy keeps every key; with z false only whitelisted keys
     * remain.
     */
    public final JSONObject filterAdJson(JSONObject jSONObject, boolean z) {
        jSONObject.remove("showRegNumInstruction");
        JSONObject jSONObject2 = null;
        if (z) {
            try {
                jSONObject2 = new JSONObject(jSONObject.toString());
                new JSONObject(jSONObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (this.adType.equalsIgnoreCase("purchase")) {
                jSONObject.remove("isPriced");
            }
            try {
                if (this.adId != null && !this.adId.startsWith("sketch-")) {
                    // optInt returns 0 for a missing or non-numeric value, so for an existing ad a
                    // zero or absent kilometers is sent as JSON null. Hours is nulled only when
                    // kilometers is positive, so at most one of the two is cleared.
                    if (jSONObject.optInt("kilometers") <= 0) {
                        jSONObject.put("kilometers", JSONObject.NULL);
                    } else if (jSONObject.optInt("hours") <= 0) {
                        jSONObject.put("hours", JSONObject.NULL);
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                jSONObject2 = new JSONObject(jSONObject.toString());
                // Keys are read from a separate copy, so removing from jSONObject2 never alters
                // the map being iterated.
                Iterator<String> keys = new JSONObject(jSONObject.toString()).keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    // Only keys listed in Utility.selectedItems survive this pass. A form field
                    // whose key is missing from the list built in onCreate is dropped from the
                    // posted JSON without notice.
                    if (!Utility.selectedItems.contains(next)) {
                        jSONObject2.remove(next);
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        JSONArray jSONArray;
        try {
            // Only the first element is inspected. When it is an object with smallThumbnail, every
            // element is assumed to be an object with an id, and the array becomes those ids, e.g.
            // [{id:5,...},{id:9,...}] becomes [5,9].
            if (jSONObject2.has("images") && jSONObject2.getJSONArray("images").length() > 0 && (jSONObject2.getJSONArray("images").get(0) instanceof JSONObject) && jSONObject2.getJSONArray("images").getJSONObject(0).has("smallThumbnail")) {
                jSONArray = new JSONArray();
                for (int i = 0; i < jSONObject2.getJSONArray("images").length(); i++) {
                    jSONArray.put(jSONObject2.getJSONArray("images").getJSONObject(i).get("id"));
                }
                jSONObject2.remove("images");
                jSONObject2.put("images", jSONArray);
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        return jSONObject2;
    }

    @Override
    public final void onBackPressed() {
        try {
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Cancel pending image uploads so none finish after the user leaves.
            Iterator it = selectedImages.iterator();
            while (it.hasNext()) {
                ((AsyncTask) it.next()).cancel(true);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // get() waits on the calling thread until the task finishes, so leaving is held back until
        // the draft fetch is done. This runs only when there is no images key and the ad is not a
        // purchase.
        if (!adData2.has("images") && !adType.equalsIgnoreCase("purchase")) {
            try {
                getsketchfromBackpress getsketchfrombackpress = new getsketchfromBackpress();
                getsketchfrombackpress.execute(new String[0]);
                JSONObject jSONObject = (JSONObject) getsketchfrombackpress.get();

            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }

        if (this.dirty && this.adId != null && !this.adId.startsWith("sketch-")) {
            Utility.isDebugMode = true;
        }
        hideKeyboard();
        // New drafts from non-dealers return to Activity_first_adpost_view instead of the previous
        // screen.
        if (adId.startsWith("sketch-") && !Utility.getUserType().equalsIgnoreCase("dealer")) {
            startActivity(new Intent(this, Activity_first_adpost_view.class));
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 207 || requestCode == 407) {
            int index = 0;
            // Stops at the first denied result; when all are granted it falls through and resumes
            // the action that asked.
            while (index < grantResults.length) {
                if (grantResults[index] == 0) {
                    index++;
                    continue;
                }
                // Each code requests a single permission, so permissions[0] is the denied one.
                // When no rationale should be shown, the request counts as permanently refused and
                // the settings dialog is offered.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    Utility.showPermissionDialog(this, permissions);
                    return;
                }
                Toast.makeText(this, getResources().getString(R.string.no_permission), 1).show();
                return;
            }
            if (requestCode == 207) {
                takeCameraPicture(imagePickerLauncher);
                return;
            }
            try {
                // Uses items.size(), as getCount does, so the pick again offers only the free
                // slots.
                pickPicture(imageCount - imageAdapter.items.size(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Backs the image grid with the list passed in, not a copy, so reorders and deletes act
     * directly on the activity's cachedImages.
     */
    public class GridViewAdapter extends ArrayAdapter {
        public final int layoutResId;
        public final Context context;
        public final ArrayList items;
        public final ExecutorService executor;

        @Override
        public final View getView(int position, View view, ViewGroup group) {
            ViewHolder holder;
            if (view == null) {
                view = ((Activity) this.context).getLayoutInflater().inflate(this.layoutResId, group, false);
                holder = new ViewHolder();
                holder.position = -1;
                holder.thumbnail = (ImageView) view.findViewById(R.id.imgpostthumb);
                holder.progress = (ProgressView) view.findViewById(R.id.pvGrdImg);
                holder.reorderImage = (ImageView) view.findViewById(R.id.imgpreorder);
                holder.optionSpinner = (MySpinner) view.findViewById(R.id.spnOptReordImg);
                holder.orderLabel = (TextView) view.findViewById(R.id.tvlblimgord);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Stored on every bind because views are recycled. The option listener reads
            // holder.position at selection time, not the position the listener was created with.
            holder.position = position;
            ArrayList images = this.items;
            ImageItem item = (ImageItem) images.get(position);
            // The content description carries the item id and position joined by "##".
            holder.optionSpinner.setContentDescription(item.id + "##" + position);
            AdNewPostActivity activity = AdNewPostActivity.this;
            android.widget.TextView label = holder.orderLabel;
            if (position == 0) {
                label.setText(activity.getString(R.string.mainimg));
            } else {
                label.setText("");
            }
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    holder.optionSpinner.performClick();
                }
            });
            ArrayList list = new ArrayList<>();
            if (images.size() > 0) {
                holder.reorderImage.setVisibility(View.GONE);
                int lastOption;
                // The menu depends on position. A single image gets only rotate right and left.
                // The first of several gets move forward, rotations and delete. The last gets set
                // main, move backward, rotations and delete. Middle ones get set main, move
                // backward, move forward, rotations and delete. This keeps the swaps below within
                // bounds.
                if (position == 0 && images.size() == 1) {
                    list.add(activity.getString(R.string.optRotRight));
                    lastOption = R.string.optRotLeft;
                } else {
                    int moveOption;
                    if (position != 0) {
                        if (position == images.size() - 1) {
                            list.add(activity.getString(R.string.optSetMain));
                            moveOption = R.string.optMvBkwd;
                        } else {
                            list.add(activity.getString(R.string.optSetMain));
                            list.add(activity.getString(R.string.optMvBkwd));
                            moveOption = R.string.optMvFwd;
                        }
                    } else {
                        moveOption = R.string.optMvFwd;
                    }
                    list.add(activity.getString(moveOption));
                    list.add(activity.getString(R.string.optRotRight));
                    list.add(activity.getString(R.string.optRotLeft));
                    lastOption = R.string.optDelImg;
                }
                list.add(activity.getString(lastOption));
                holder.optionSpinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                    @Override
                    public final void onItemSelected(MySpinner mySpinner, int selected) {
                        String option = (String) list.get(selected);
                        int current = holder.position;
                        // Options are matched by their displayed text, so each label must be
                        // distinct. Rotate options reach the final return and do not mark the form
                        // dirty.
                        if (option.equals(activity.getString(R.string.optSetMain))) {
                            // The chosen image is removed and reinserted at index 0, shifting the
                            // others up, e.g. [A,B,C] with C chosen becomes [C,A,B].
                            items.add(0, items.remove(current));
                        } else if (option.equals(activity.getString(R.string.optMvBkwd))) {
                            Collections.swap(items, current, current - 1);
                        } else if (option.equals(activity.getString(R.string.optMvFwd))) {
                            Collections.swap(items, current, current + 1);
                        } else if (option.equals(activity.getString(R.string.optDelImg))) {
                            items.remove(current);
                        } else {
                            return;
                        }
                        activity.dirty = true;
                        notifyDataSetChanged();
                    }
                });
                ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.custom_spin_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.optionSpinner.setTag("true");
                holder.optionSpinner.setAdapter(adapter);
            } else {
                holder.optionSpinner.setTag("none");
                holder.reorderImage.setVisibility(View.GONE);
            }
            holder.progress.setVisibility(View.VISIBLE);
            // The upload task reads this position back from the content description.
            holder.thumbnail.setContentDescription("" + position);
            // Remote URLs get an Authorization header unless Url.skipBasicAuth is set; local paths
            // load directly.
            boolean skipAuth = Url.skipBasicAuth;
            String url = item.url;
            Object source;
            // Remote images need basic authorization unless the server skips it
            if (!skipAuth && url.startsWith("http")) {
                LazyHeaders headers = new LazyHeaders.Builder().addHeader("Authorization", new BasicAuthorization())
                        .build();
                source = new GlideUrl(url, headers);
            } else {
                source = url;
            }
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            // Thumbnails are decoded at 200x200 and center-cropped.
            options.override(200, 200);
            options.centerCrop();
            Glide.with(activity).load(source).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.progress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progress.setVisibility(View.GONE);
                    return false;
                }
            }).apply(options)
                    .into(holder.thumbnail);
            // Local images are uploaded once each
            if (!url.startsWith("http")) {
                holder.progress.setVisibility(View.VISIBLE);
                ArrayList uploading = activity.pendingPaths;
                String title = item.title;
                // getView runs many times per item. pendingPaths, keyed by title, lets each local
                // image start only one upload; onCreate clears it before the adapter is attached.
                if (!uploading.contains(title)) {
                    activity.pendingPaths.add(title);
                    AsyncTask task = activity.new SendImageTask(Integer.parseInt(holder.thumbnail.getContentDescription()
                            .toString()), item.url, item.title);
                    // The single-thread executor runs uploads one at a time in start order. Each
                    // task is kept in selectedImages so onBackPressed can cancel it.
                    task.executeOnExecutor(executor, new String[0]);
                    activity.selectedImages.add(task);
                }
            }
            return view;
        }

        public GridViewAdapter(Context context, int layoutResId, ArrayList items) {
            super(context, layoutResId, items);
            new ArrayList<>();
            this.layoutResId = layoutResId;
            this.context = context;
            this.items = items;
            // One executor per adapter, so tasks sent through it never run in parallel.
            executor = Executors.newSingleThreadExecutor();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        public class ViewHolder {
            public ImageView thumbnail;
            public ImageView reorderImage;
            public ProgressView progress;
            public MySpinner optionSpinner;
            public TextView orderLabel;
            public int position;
        }
    }
}
