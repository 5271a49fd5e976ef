/*
 * Runs the full ad form, both for drafts and for edits of existing ads. onCreate reads the field
 * definitions from the adPostForm.json asset into adData. restoreAdData flattens the ad's JSON
 * into adData2 and savedData through parseAdData. rebindViews then rebuilds the image, basic-info,
 * technical, location and accessories sections in that order: each builder picks the keys that fit
 * the ad type and user category, asks addCellToContainer for one row per key, records whether the
 * section is complete in fieldErrors, and passes the busy flag on to the next section. Row
 * listeners and choice dialogs write into adData2 and send each change through saveAd or
 * putSketch, and the PutSketch reply is parsed back and shown again. Photos go through the grid
 * adapter, which compresses and uploads each local file, and the post button runs FinalPostSketch.
 */
package com.branotro.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView.BufferType;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.branotro.handler.Database;
import com.branotro.handler.InspectAdspostDlg;
import com.branotro.handler.YearModelAdPostDlg;
import com.branotro.models.AcsrsFullObjAdPost;
import com.branotro.models.BeanItemChoice;
import com.branotro.models.FullUser;
import com.branotro.util.ClickableListAdapter;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.ListData;
import com.branotro.util.RestClient;
import com.branotro.util.SingleChoiceRadioAdapter;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.garvolix.branotro.R;
import com.netti.widgets.ExpandableHeightGridView;
import com.netti.widgets.MySpinner;
import com.netti.widgets.imagepager.BasicAuthorization;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import obdanex.exception.PhotographException;
import obdanex.exception.PictureCropException;
import obdanex.listener.OnPicturePickListener;

// Ad posting screen: choice dialogs for ad fields, the final posting of an ad,
// and the tasks that remove or fetch a saved sketch.
/**
 * Full ad form for both new drafts, whose ids start with "sketch-", and edits of existing ads;
 * that id prefix decides the terms section, post action, JSON filtering and back navigation.
 * Builds the ad form rows from per-field JSON configs. Rows read and write the ad's values in
 * adData2 directly, keyed by each field's sketchTag.
 * Builds the ad form rows. Each add* method inflates one row, tags it with its field definition
 * JSON and appends it to the given frame. Edited values go into adData2, keyed by the definition's
 * "sketchTag".
 */
public class AdNewPostActivity extends BaseCompatActivity implements View.OnClickListener, OnPicturePickListener, View.OnTouchListener {

    /**
     * The logged-in user, loaded from the local database in onCreate. Its userType sets
     * adCategory. Its username text supplies the addresses for the location radio row. Its
     * delivery cost, region, town, address and permission JSON prefill some form fields and decide
     * whether others are shown.
     */
    public FullUser user;
    /**
     * A parallel copy of adData2, which parseAdData fills with the same entries. For an edited ad,
     * PutSketch walks the keys of this copy: a key outside the whitelist is removed from the
     * payload, and a whitelisted key the payload lacks is sent as null. Only keys present here are
     * treated that way.
     */
    public JSONObject savedData;
    /**
     * The add-photo button. loadImages and the delete branch of ReorderImageTask disable and grey
     * it once the grid holds imageCount items, and enable it again when the grid drops below that
     * count.
     */
    public TextView submitText;
    public ArrayList<String> mSpeedBoats=new ArrayList<String>();
    /**
     * The system layout inflater, set in onCreate. Every add* row builder inflates through it, so
     * no row can be built before onCreate has assigned it.
     */
    public LayoutInflater inflater;
    /**
     * The ad's values, keyed by sketchTag. A "<tag>_name" entry, when present, is the text shown
     * for that tag instead of the raw value.
     * Only extraData starts non-null. Set adData2 before any add* call, and adData before a
     * switched input field loses focus, since both are dereferenced without checks.
     */
    public JSONObject adData2, adData, extraData = new JSONObject();
    /**
     * The local database, opened in onCreate. It is read once there, to load the current user by
     * Utility.getUserId().
     */
    public Database database;
    /**
     * Keys mark rows to highlight with mdtryhighlight. It must be non-null before value,
     * registration or kilometer cells are built.
     * A key present here makes its row highlighted. addSwitchedInputField removes keys once a
     * valid value is loaded, and that removal runs before its own highlight check.
     * Server messages keyed by field name. When it is non-empty, updateFieldStates is run instead
     * of a toast.
     */
    public HashMap<String, String> fieldValues;
    /**
     * Comes from the intent extra isFirsttimefromSketch. addRegistrationNumberCell trusts a stored
     * showRegisterNumber of true only while this is set; otherwise it derives the switches from
     * the stored registerNumber.
     */
    public boolean editMode;
    /**
     * For an edited ad, this is compared, ignoring case, with the userId in each successful
     * PutSketch reply. A reply whose userId differs finishes the screen.
     */
    public String currentFilter="";
    /**
     * The kind of ad, compared throughout against "forsale", "purchase" and "forrent".
     * restoreAdData takes it from the ad's adType and falls back to "forsale". It decides which
     * keys each section shows.
     */
    public String adType="";
    /**
     * The server id of the ad being edited. For a draft, when the intent carries no id, it is
     * "sketch-" plus the user's uuid. Throughout this class, the "sketch-" prefix is the test for
     * a draft versus an existing ad.
     */
    public String adId;
    /**
     * The user's userType. "D" unlocks dealer-only keys and labels such as vin, warranty, net
     * price and delivery cost. "S" and "B" select the simpler location layout in
     * updateLocationSection.
     */
    public String adCategory;
    public com.rey.material.widget.Switch.OnCheckedChangeListener registerNumberListener=null;
    /**
     * continueButton is the bottom post or save button; onTouch starts the final post when it is
     * pressed down. onCreate, rebindViews and Getaccessories enable it only when slectFieldStatus
     * passes. backButton is reassigned from the make dialog's layout each time openFieldDialog
     * runs.
     */
    public Button continueButton, backButton;
    /**
     * The progress overlay shown from the post tap onward. It is hidden again when the tap is
     * blocked, when there is no connection, and when FinalPostSketch finishes; the success branch
     * then shows it again behind the share dialog.
     */
    public LinearLayout loadingLayout;
    /**
     * True when the grid holds at least one photo; restoreImages recomputes it. addSwitchCell
     * locks the showPriceHistory switch while this is false, so rebindViews runs restoreImages
     * before populateFields builds that switch.
     */
    public boolean hasPhotos;
    public RelativeLayout loadingOverlay;
    public Button nextButton;
    /**
     * The body of the accessories section: one switch row per accessory. Getaccessories rebuilds
     * it and refreshSectionStates brings the switches back in step with the stored choice.
     */
    public LinearLayout accessoriesListLayout;
    public String pendingModel;
    /**
     * The photo limit, read from the maxImageLimit preference, 30 when unset. It caps the number
     * of photos picked from the gallery, the add button, the notice text, the entries
     * restoreImages takes, and the uploads accepted into adData2.
     */
    public int imageCount = 0;
    public ProgressView progressView;
    /**
     * The dialog this screen is currently showing: either the make picker from openFieldDialog or
     * the success dialog from FinalPostSketch.
     */
    public Dialog currentDialog;
    public ListView listView;
    /**
     * Carries an incomplete state from one section to the next. populateFields sets it true when
     * basic info is incomplete. updateTechSection and updateLocationSection then withhold their
     * own tick while it is true, and set it again when they are incomplete themselves. Photos
     * being present, and a choice list being loaded, reset it to false.
     */
    public boolean busy;
    /**
     * The upload tasks started by the grid adapter, one per local photo. onBackPressed cancels
     * each of them, and the make dialog's cancel button empties the list.
     */
    public final ArrayList selectedImages = new ArrayList();
    /**
     * Maps a section number to whether that section is complete: 1 basic info, 2 technical, 3
     * location, 4 accessories. restoreAdData seeds the expected keys with false, the section
     * builders overwrite them, and slectFieldStatus reads them for drafts.
     */
    public final HashMap<Integer, Boolean> fieldErrors = new HashMap<>();
    /**
     * The photo grid adapter. Its items list is the cachedImages object itself, so a change made
     * through either name changes the same list.
     */
    public GridViewAdapter imageAdapter;
    /**
     * The basic-info header. Child 0 is the tick icon, child 1 the title and child 2 the arrow.
     * The tag "1", set by populateFields, is parsed back into fieldErrors key 1.
     */
    public LinearLayout basicInfoHeader;
    /**
     * The header of the technical section (llparentTechInfo), laid out like basicInfoHeader;
     * contactSection is its body. A content description of "false" makes onClick ignore taps on
     * it.
     */
    public LinearLayout priceSection;
    /**
     * The header of the location section (llparentBtPosInfo), with btPosSection as its body. Its
     * tag "3" maps to fieldErrors key 3, and a content description of "false" blocks opening the
     * section.
     */
    public LinearLayout btPosHeader;
    public LinearLayout basicInfoChildSection;
    /**
     * The llMainSection column. Each RelativeLayout child holds a section body at index 0 and that
     * section's header at index 1; collapseSections and updateFieldStates depend on that order.
     */
    public LinearLayout fieldRowsContainer;
    public LinearLayout bikeLayout;
    public TextView emptyText;
    public Thread makeLoaderThread;
    public boolean accessoriesIncomplete;
    public TextView statusTxt;
    public LinearLayout topLayout;
    public Button btnContinue;
    public String adStatus;
    public JSONObject adDetails;
    public boolean adapterReady;
    public Button btnBack;
    /**
     * The header of the accessories section. updateLocationSection writes "true" or "false" into
     * its content description; that value decides whether onClick accepts taps and whether
     * refreshSectionStates ticks the header.
     */
    public LinearLayout accessoriesSection;
    public LinearLayout accessoriesHeader;
    public LinearLayout photoLayout;
    public LinearLayout btPosSection;
    public LinearLayout accLayout;
    public CheckBox agreecheckbox;
    public Thread upload;
    public int imgCounter = 0;
    public ArrayList accessoryItems = new ArrayList<>();
    public String category = "";
    public String ad_type = "";
    /**
     * True until rebindViews has run once. The first pass, and any pass without a bikeType,
     * fetches accessories from the server; later passes only restore the switch states.
     */
    public boolean firstRun = true;
    public JSONArray accessoriesArry;
    /**
     * The ids of the chosen accessories, kept beside accessoriesArray. parseAdData rebuilds both
     * from the ad, and a bikeType change empties both.
     */
    public ArrayList<Integer> accessoriesList = new ArrayList<>();
    public LinearLayout contactSection;
    public ScrollView scrollView;
    public LinearLayout imageHeader;
    public MySpinner spinner;
    public SingleMakeChoiceListAdapter makeChoiceAdapter;
    /**
     * The accessory groups from the last Getaccessories run: either one group holding the server's
     * whole array, or none. Its size decides whether the location and technical sections show a
     * continue button.
     */
    public ArrayList accessoryGroups = new ArrayList<>();
    /**
     * The backing list of the photo grid. Server photos appear as http urls; picked photos appear
     * as local paths or content uris until their upload finishes.
     */
    public ArrayList cachedImages = new ArrayList<>();
    /**
     * The request number compared with the sender of a PutSketch built with retry. A reply whose
     * sender differs from it is treated as stale.
     */
    public long adId2;
    public EditText videoUrlField;
    public CheckBox agreeCheckBox;
    /**
     * The titles of local photos whose upload has started. getView checks this list before
     * starting SendImageTask, so redrawing a row does not upload the same photo twice;
     * SendImageTask removes the title when it finishes.
     */
    public final ArrayList pendingPaths = new ArrayList<>();
    public LinearLayout bottomLayout;
    public boolean imageSectionClosed;
    public LinearLayout pvLoading;
    public String userType;
    /**
     * Set by choice changes and by edits sent for an existing ad. For a non-draft ad,
     * onBackPressed raises Utility.isDebugMode when this is set.
     */
    public boolean dirty;
    public long timestamp;
    public Button actionButton;
    public LinearLayout imageChildLayout;
    public ExpandableHeightGridView imageGrid;
    public boolean allowPriceHistory;
    public EditText editTextVideoUrl;
    public Thread workerThread;
    public TextView textViewTermsCondition;
    /**
     * onCreate sets this to "post_edit_ad" for an existing ad; drafts keep "post_new_ad".
     */
    public String postAction = "post_new_ad";
    /**
     * Camera result: the photo was written to imageUri by launchCamera, and is added to the grid,
     * which uploads it.
     */
    public final ActivityResultLauncher imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK && imageUri != null) {
                addImageItem(imageAdapter.items.size(), imageUri.toString());
            }
        }
    });
    /**
     * System photo picker result ($5, from API 33): the picked uris are added to the grid as the
     * gallery picker's paths are.
     */
    public final ActivityResultLauncher pickMultiLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Intent data = result.getData();
            if (result.getResultCode() != RESULT_OK || data == null) return;
            ArrayList paths = new ArrayList();
            ClipData clip = data.getClipData();
            // A multi-select result carries ClipData with one uri per item. A single pick arrives
            // only through getData, which the next line uses when there is no clip.
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) paths.add(clip.getItemAt(i).getUri().toString());
            if (clip == null && data.getData() != null) paths.add(data.getData().toString());
            // h appends the paths after the grid's current last item, each at the next index.
            h(paths);
        }
    });
    public TextView phstitleText;
    public LinearLayout mainLayout;
    public LinearLayout techSection;
    public LinearLayout locSection;
    public ArrayList accesores = new ArrayList<>();
    public String status 		= "";
    public JSONArray accessoriesArray = new JSONArray();
    public static final ArrayList pickedImages = new ArrayList<>();
    public GridViewAdapter gridAdapter;
    public boolean formLoaded;
    public boolean imagesLoaded;
    public String selectedTag;
    public SingleMakeChoiceListAdapter makeAdapter;
    public LinearLayout basicSection;
    public LinearLayout locationSection;
    public LinearLayout descriptionSection;
    public LinearLayout imageSection;
    public ExpandableHeightGridView photoGrid;
    public final ArrayList imageList = new ArrayList<>();
    public static final ArrayList makeSections = new ArrayList();
    public String statusText;
    public final ArrayList makeChoices = new ArrayList();
    /**
     * Make ids and labels of the make list, row for row, header rows included (id -1).
     */
    public static final ArrayList<Integer> makeIds = new ArrayList<>();
    public static final ArrayList<String> makeNames = new ArrayList<>();
    public String pendingMake = "";
    /**
     * True until a share link asks to stay: dismissing the publish dialog then opens the own ads.
     */
    public boolean isFirstLoad = true;
    /**
     * showFieldDialog stores the from/to picker here for "tofrompicker" rows; inspectDialog holds
     * the picker for firstRegistration and lastInspection rows.
     */
    public YearModelAdPostDlg yearModelDialog;
    public InspectAdspostDlg inspectDialog;

    /**
     * Builds a value row picked from a dialog. The row also carries either a typed model type name
     * (for modelType) or a switch with its own label (for other tags). gotValue starts false for
     * mandatory fields and true for optional ones, turns true when adData2 holds a non-null value
     * or tooNewForInspections is set, and then goes through bindFieldValue, whose result is
     * returned. A false result therefore needs a mandatory field with no stored value.
     */
    public final boolean addValueCell(JSONObject fieldConfig,
                                 LinearLayout baseContainerLinearLayout) {
        LayoutInflater inflater = this.inflater;
        final LinearLayout needLayout2 = (LinearLayout) inflater.inflate(
                R.layout.normalcellorvaluecell, null);
        final RelativeLayout rlOnclk = (RelativeLayout) needLayout2
                .findViewById(R.id.rlDlgMnVw);
        TextView tvTitle = (TextView) needLayout2.findViewById(R.id.tvncttl);
        String tagValue = null;

        try {
            // A missing sketchTag is printed and leaves the tag null. The modelType test further
            // down dereferences the tag, so every definition reaching this builder needs one.
            tagValue = fieldConfig.getString("sketchTag");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        final String sketchTag = tagValue;
        boolean gotValue = false;
        try {
            // Labels are read from "name_" plus the locale_code string, so each definition needs a
            // name key for the running locale.
            String name = fieldConfig.getString("name_" + getString(R.string.locale_code));
            if (fieldConfig.getBoolean("isMandatory")) {
                // A mandatory field gets a leading "*", and a span over characters 0 to 1 colours
                // only that star red. The other builders repeat this pattern.
                tvTitle.setText("*" + name, BufferType.SPANNABLE);
                Spannable spannable = (Spannable) tvTitle.getText();
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.draftred));
                spannable.setSpan(fcs, 0,1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                gotValue = false;
            } else {
                tvTitle.setText(name);
                gotValue = true;
            }
            // The definition becomes the tag of the clickable area. showDialog later finds rows by
            // the sketchTag inside that tag.
            rlOnclk.setTag(fieldConfig);
            rlOnclk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    JSONObject test = (JSONObject) rlOnclk.getTag();

                    String tag = null;

                    try {
                        tag = test.getString("sketchTag");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The model type is typed into the text field, so a tap on this row opens
                    // nothing.
                    if (tag.equals("modelType")) {
                        return;
                    }

                    // JSONObject.toString escapes "/" as "\/". The text is turned back before
                    // showDialog parses it again.
                    AdNewPostActivity.this
                            .showDialog(test.toString().replace("\\/",
                                    "/"));
                }

            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        final TextView tvvalue = (TextView) needLayout2.findViewById(R.id.tvncsbttl);

        try {
            // A stored JSON null counts as no value, and the row's value text stays as inflated.
            if (adData2.has(sketchTag)
                    && JSONObject.NULL != adData2.get(sketchTag)) {
                tvvalue.setVisibility(View.VISIBLE);
                gotValue = true;
                try {
                    // The "<tag>_name" label wins over the raw id, so a picked choice shows its
                    // name rather than its number.
                    tvvalue.setText(adData2.has(sketchTag + "_name") ? adData2
                            .getString(sketchTag + "_name") : adData2
                            .getString(sketchTag));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        final EditText tvEdtText = (EditText) needLayout2
                .findViewWithTag("edtntesval");
        final TextView tvnctText = (TextView) needLayout2
                .findViewById(R.id.tvntesub);
        final TextView switchBasedLabel = (TextView) needLayout2
                .findViewById(R.id.swtchlbl);
        final Switch editBasedSwitch = (Switch) needLayout2
                .findViewById(R.id.swtedtbased);
        if (sketchTag.equalsIgnoreCase("modelType")) {
            editBasedSwitch.setVisibility(View.GONE);
            switchBasedLabel.setVisibility(View.GONE);
            editBasedSwitch.setOnCheckedChangeListener(null);
            // The type title stays greyed out until adData2 holds a model.
            if (!this.adData2.has("model")) {
                tvTitle.setTextColor(getResources().getColor(R.color.inactive));
            } else {
                tvTitle.setTextColor(getResources().getColor(R.color.textcolor));
            }

            try {
                if (adData2.has("modelTypeName")
                        && JSONObject.NULL != adData2.get("modelTypeName")) {
                    try {
                        tvEdtText.setText(adData2.getString("modelTypeName"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gotValue = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Losing focus saves the typed type name.
            tvEdtText.setOnFocusChangeListener(new AdNewPostActivity$24(this, editBasedSwitch, tvEdtText));
        } else {
            tvEdtText.setVisibility(View.GONE);
            // A stored tooNewForInspections of true marks the field as answered: the switch starts
            // on and the row counts as filled without a date.
            boolean tooNewForInspections = adData2.optBoolean(
                    "tooNewForInspections", false);
            if (tooNewForInspections) {
                gotValue = true;
                editBasedSwitch.setChecked(true);
                tvEdtText.setText("");
            } else {
                editBasedSwitch.setChecked(false);
            }

            editBasedSwitch
                    .setOnCheckedChangeListener(new AdNewPostActivity$25(this, tvEdtText, sketchTag, tvvalue, needLayout2));
            String text = null;
            try {
                text = fieldConfig.getString("switchLabel");
            } catch (Exception e) {
                e.printStackTrace();
            }
            switchBasedLabel.setText(text);
            switchBasedLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // the label sits next to its switch in the same row
                    Switch labelSwitch = (Switch) ((View) v.getParent()).findViewById(R.id.swtedtbased);
                    // The switch is looked up in the label's parent, so the label and the switch
                    // must share a direct parent in the layout.
                    if (labelSwitch != null) {
                        if (labelSwitch.isChecked()) {
                            labelSwitch.setChecked(false);
                        } else {
                            labelSwitch.setChecked(true);
                        }
                    }

                }
            });

        }
        needLayout2.setTag(fieldConfig);
        // bindFieldValue can raise gotValue to true when it finds a label or a non-zero value; it
        // never turns true back to false.
        boolean result = bindFieldValue(gotValue, sketchTag, tvvalue);

        // Rows whose sketchTag the server flagged get the highlight colour. This check is separate
        // from any value just loaded.
        if (this.fieldValues.containsKey(sketchTag)) {
            needLayout2.setBackgroundColor(getResources().getColor(
                    R.color.mdtryhighlight));
        }
        baseContainerLinearLayout.addView(needLayout2);
        return result;
    }

    /**
     * Builds a row for a from/to pair stored as <tag>From and <tag>To. For example, yearModelFrom
     * 2010 and yearModelTo 2015 are shown as "2010 - 2015". The method returns true only when both
     * ends are non-blank.
     */
    public final boolean addRangeCell(JSONObject fieldConfig,
                                 LinearLayout baseContainerLinearLayout) {
        boolean gotValue = false;
        final RelativeLayout container = (RelativeLayout) this.inflater.inflate(
                R.layout.normalcell, null);
        TextView cellTitleTextView = (TextView) container
                .findViewById(R.id.tvncttl);
        TextView cellValueTextView = (TextView) container
                .findViewById(R.id.tvncsbttl);
        String tag = null;
        try {
            tag = fieldConfig.getString("sketchTag");
            String name = fieldConfig.getString("name_" + getString(R.string.locale_code));
            if (fieldConfig.getBoolean("isMandatory")) {
                cellTitleTextView.setText("*" + name, BufferType.SPANNABLE);
                Spannable spannable = (Spannable) cellTitleTextView.getText();
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.draftred));
                spannable.setSpan(fcs, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                cellTitleTextView.setText(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String fromValue = "";
            String toValue = "";
            // A JSON null end is read as an empty string. A pair with one null end therefore shows
            // something like "2010 - " and counts as unfilled.
            if (adData2.has(tag + "From") && JSONObject.NULL != adData2.get(tag + "From")) {
                fromValue = adData2.optString(tag + "From", "");
            }

            if (adData2.has(tag + "To") && JSONObject.NULL != adData2.get(tag + "To")) {
                toValue = adData2.optString(tag + "To", "");
            }

            if (toValue.trim().isEmpty() && fromValue.trim().isEmpty())
                cellValueTextView.setText("");
            else
                cellValueTextView.setText(fromValue.trim() + " - " + toValue.trim());
            gotValue = toValue.trim().isEmpty() || fromValue.trim().isEmpty() ? false : true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // The shown text is copied into <tag>_name, and is empty when both ends are blank, so
            // other readers of adData2 see the same label as the row.
            adData2.put(tag + "_name", cellValueTextView.getText()
                    .toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The row is highlighted when the server flagged both ends, or when updateFieldStates has
        // added "yearModel" because either yearModel end was flagged.
        if (fieldValues != null &&
                ((fieldValues.containsKey(tag + "From") && fieldValues.containsKey(tag + "To"))
                        || fieldValues.containsKey("yearModel"))) {

            container.setBackgroundColor(getResources().getColor(
                    R.color.mdtryhighlight));

            android.widget.TextView errmsgtxt = (android.widget.TextView) container.findViewById(R.id.txterrmsg);
            // The message is looked up under the base tag. "" + null gives the text "null", which
            // the next test rejects.
            String msg = "" + fieldValues.get(tag);

            if (errmsgtxt != null && msg != null && msg.trim().length() > 0
                    && !msg.equalsIgnoreCase("null"))
            {
                // The message text is stored, but the error view is kept hidden.
                errmsgtxt.setVisibility(View.GONE);
                errmsgtxt.setText("" + fieldValues.get(tag));
            }

        }

        // The definition tag is set just below, before the row is added to the screen, so a tap
        // finds it.
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                JSONObject test = (JSONObject) container.getTag();
                showDialog(test.toString().replace("\\/", "/"));

            }

        });
        container.setTag(fieldConfig);
        baseContainerLinearLayout.addView(container);
        return gotValue;
    }

    /**
     * Builds the register-number row: a number field and two switches, "show number" and "no
     * number available". The flag it returns is set true in both title branches. Only when
     * showRegisterNumber is true and registerNumber is stored as JSON null does the flag become
     * whether a number was found. An exception before the title branches leaves it false.
     */
    public final boolean addRegistrationNumberCell(final JSONObject fieldConfig,
                                              LinearLayout baseContainerLinearLayout) {
        boolean isMandatory = false;
        LayoutInflater inflater = this.inflater;
        final LinearLayout container = (LinearLayout) inflater.inflate(
                R.layout.layout_registration_number, null);
        final EditText regnum = (EditText) container.findViewById(R.id.edt_vRegno);

        // The show-number switch row is shown only to dealer users (category "D").
        if (this.adCategory.equalsIgnoreCase("D")) {
            container.findViewById(R.id.llshowRegNum).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.llshowRegNum).setVisibility(View.GONE);
        }
        final Switch showRegNum = (Switch) container.findViewById(R.id.swt_showRegisterNumber);
        final Switch noRegNumAvlble = (Switch) container.findViewById(R.id.swt_NoRegisternmAvlble);
        TextView showRegTv = (TextView) container.findViewById(R.id.tv_showRegisterNumber);
        TextView noRegTV = (TextView) container.findViewById(R.id.tv_NoRegisternmAvlble);
        final TextView tvtitle = (TextView) container.findViewById(R.id.tvtitle);
        String tag = null;
        try {
            tag = fieldConfig.getString("sketchTag");
            showRegTv.setText(fieldConfig.getString("name1_" + getString(R.string.locale_code)));
            noRegTV.setText(fieldConfig.getString("name2_" + getString(R.string.locale_code)));
            regnum.setHint(fieldConfig.getString("placeholder_" + getString(R.string.locale_code)));
            String name = fieldConfig.getString("name_" + getString(R.string.locale_code));

            // In edit mode, a stored showRegisterNumber of true turns show-number on and no-number
            // off. getBoolean needs the key to exist; without it, the catch skips the rest of the
            // setup.
            if (this.editMode && adData2.getBoolean("showRegisterNumber")) {
                noRegNumAvlble.setCheckedImmediately(false);
                showRegNum.setCheckedImmediately(true);
                if (regnum.getText().toString().trim().length() >= 1) {
                }
            } else {
                // Outside that case, a non-empty stored number turns no-number off. With no
                // number, adData2's showRegisterNumber is set false and the no-number switch is
                // turned on.
                if (adData2.has("registerNumber")
                        && (adData2.get("registerNumber") != JSONObject.NULL)
                        && (adData2.optString("registerNumber", "").length() > 0)) {
                    noRegNumAvlble.setCheckedImmediately(false);
                    isMandatory = false;
                } else {
                    adData2.put("showRegisterNumber", false);
                    noRegNumAvlble.setCheckedImmediately(true);
                    showRegNum.setCheckedImmediately(false);
                }
                // A stored showRegisterNumber of true then also turns the show-number switch on.
                if (adData2.optBoolean("showRegisterNumber", false)) {
                    showRegNum.setCheckedImmediately(true);
                }
            }

            boolean gotValue;
            // The title is starred as required unless no-number is on, or the vehicle has bikeType
            // 5 with bodyType 46; either exception counts as filled.
            if(!noRegNumAvlble.isChecked() && !((adData2.optInt("bikeType",0) == 5
                    && adData2.optInt("bodyType",0) == 46))){
                tvtitle.setText("*" + name, BufferType.SPANNABLE);
                Spannable spannable = (Spannable) tvtitle.getText();
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.draftred));
                isMandatory = true;
                spannable.setSpan(fcs, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                gotValue = false;
            }else{
                isMandatory = true;
                tvtitle.setText(name);
                gotValue = true;
            }

            // A stored non-null number is put into the field and counts as a value.
            if (adData2.has(tag)
                    && JSONObject.NULL != adData2.get(tag)) {
                regnum.setText(adData2.getString(tag));
                gotValue = true;
            }
            // a shown register number that is still null decides by the entered value
            if (adData2.optBoolean("showRegisterNumber", false) && adData2.has("registerNumber")
                    && JSONObject.NULL == adData2.get("registerNumber")) {
                isMandatory = gotValue;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping either label only turns its switch on; it never turns the switch off.
        showRegTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRegNum.setChecked(true);

            }

        });

        noRegTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                noRegNumAvlble.setChecked(true);
            }

        });

        // One listener serves both switches and tells them apart by identity. The field is
        // overwritten on every call, so it holds the listener of the most recently built
        // registration cell.
        registerNumberListener = new AdNewPostActivity$14(this, showRegNum, regnum, container, noRegNumAvlble, fieldConfig, tvtitle);
        showRegNum.setOnCheckedChangeListener(registerNumberListener);

        noRegNumAvlble.setOnCheckedChangeListener(registerNumberListener);

        container.setTag(fieldConfig);
        baseContainerLinearLayout.addView(container);

        // Losing focus saves the typed number.
        regnum.setOnFocusChangeListener(new AdNewPostActivity$15(this, noRegNumAvlble, regnum, container));

        // A row flagged by the server under the field's sketchTag gets the highlight colour.
        if (this.fieldValues.containsKey(tag)) {
            container.setBackgroundColor(getResources().getColor(
                    R.color.mdtryhighlight));
        }
        return isMandatory;
    }

    /**
     * Builds the mileage row. Radio buttons choose between kilometres and hours, the field holds
     * the reading, and a switch means "no reading". The method returns true when a positive
     * reading was loaded, the switch is on, or the field has text.
     */
    public final boolean addKilometerCell(JSONObject fieldConfig,
                                     LinearLayout baseContainerLinearLayout) {
        boolean isMandatory = false;
        final LinearLayout container = (LinearLayout) this.inflater.inflate(
                R.layout.layout_kilometer, null);
        final EditText kmEdt = (EditText) container
                .findViewById(R.id.edtkilomiter);
        final RadioButton kmrb = (RadioButton) container.findViewById(R.id.rb_km);

        final RadioButton hrsrb = (RadioButton) container.findViewById(R.id.rb_h);
        final Switch mileageSwitch = (Switch) container
                .findViewById(R.id.swtedtbased);
        TextView unit = (TextView) container
                .findViewById(R.id.tvtitle);
        TextView kmorHrs = (TextView) container
                .findViewById(R.id.swtchlbl);
        try {
            fieldConfig.getString("sketchTag");
            kmrb.setText(fieldConfig.getString("name1_" + getString(R.string.locale_code)));
            hrsrb.setText(fieldConfig.getString("name2_" + getString(R.string.locale_code)));
            kmorHrs.setText(fieldConfig.getString("name3_" + getString(R.string.locale_code)));
            String name = fieldConfig.getString("name_" + getString(R.string.locale_code));
            if (fieldConfig.getBoolean("isMandatory")) {
                unit.setText("*" + name, BufferType.SPANNABLE);
                Spannable spannable = (Spannable) unit.getText();
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.draftred));
                spannable.setSpan(fcs, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            kmEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Only digits can be typed. The min/max filter built from the definition then checks
            // the length and the range of each edit.
            kmEdt.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            InputFilterMinMax minMax = new InputFilterMinMax(fieldConfig.getString("minVal"), fieldConfig.getString("maxVal"), fieldConfig.getInt("allowDecimalVal"));
            kmEdt.setFilters(new InputFilter[]{minMax});
            String tag;
            // Unit choice, traced: an existing ad with kilometers and hours both 0 shows
            // kilometres; a draft with an hours value of 0 or more shows hours; an existing ad
            // with hours above 0 shows hours; anything else shows kilometres. For example, an
            // existing ad with kilometers 1200 and hours 0 falls through to kilometres.
            if (!adId.startsWith("sketch-") && (adData2.optInt("kilometers", 0) == 0 && adData2.optInt("hours", 0) == 0)) {
                kmrb.setCheckedImmediately(true);
                tag = "kilometers";
            } else if (adId.startsWith("sketch-") && (adData2.has("hours") && adData2.getInt("hours") >= 0)) {
                hrsrb.setCheckedImmediately(true);
                tag = "hours";
            } else if (!adId.startsWith("sketch-") && (adData2.has("hours") && adData2.getInt("hours") > 0)) {
                hrsrb.setCheckedImmediately(true);
                tag = "hours";
            } else {
                kmrb.setCheckedImmediately(true);
                tag = "kilometers";
            }

            if (adData2.has(tag)
                    && JSONObject.NULL != adData2.get(tag)) {
                // A positive reading fills the field with the switch off. A stored 0 or less
                // empties the field and turns the switch on, meaning there is no reading.
                if (adData2.getInt(tag) > 0) {
                    kmEdt.setText(adData2.getString(tag));
                    mileageSwitch.setCheckedImmediately(false);
                    isMandatory = true;
                } else {
                    kmEdt.setText("");
                    mileageSwitch.setCheckedImmediately(true);
                    isMandatory = false;
                }
            } else {
                // With no stored reading, the field stays empty and the switch stays off, so the
                // row starts out unfilled.
                kmEdt.setText("");
                mileageSwitch.setCheckedImmediately(false);
                isMandatory = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isMandatory = false;
        }

        // The same listener is on both radio buttons; it keeps them exclusive and moves the typed
        // value to the chosen unit.
        CompoundButton.OnCheckedChangeListener listener = new AdNewPostActivity$17(this, kmrb, hrsrb, kmEdt);
        kmrb.setOnCheckedChangeListener(listener);
        hrsrb.setOnCheckedChangeListener(listener);
        // Focusing the field turns the switch off; losing focus saves the reading.
        kmEdt.setOnFocusChangeListener(new AdNewPostActivity$18(this, mileageSwitch, hrsrb, kmEdt));

        mileageSwitch.setOnCheckedChangeListener(new AdNewPostActivity$19(this, hrsrb, kmEdt, container));
        kmorHrs.setOnClickListener(new AdNewPostActivity$20(mileageSwitch));

        container.setTag(fieldConfig);
        baseContainerLinearLayout.addView(container);
        // After the listeners are set, a row with the switch on, or with any text, counts as
        // filled even when no positive reading was stored.
        if (!isMandatory && (mileageSwitch.isChecked() || (""+kmEdt.getText()).trim().length() > 0) ) {
            isMandatory = true;
        }

        // A flag on either unit highlights the row, whichever unit is chosen.
        if (this.fieldValues.containsKey("hours")
                || this.fieldValues.containsKey("kilometers")) {
            container.setBackgroundColor(getResources().getColor(
                    R.color.mdtryhighlight));
        }
        return isMandatory;
    }

    // addRadioGroupCell
    public final boolean addRadioGroupCell(JSONObject fieldConfig,
                                      LinearLayout baseContainerLinearLayout) {
        // Builds the ad-location radio row, with one button per address in the user's data. The
        // method returns true as soon as adData2 has any value under the field's tag, whether or
        // not a button matches that value.
        boolean isValid = false;
        LayoutInflater inflater = this.inflater;
        LinearLayout container = (LinearLayout) inflater.inflate(
                R.layout.textradiogroup, null);
        LinearLayout radioLinearLayout = (LinearLayout) container
                .findViewById(R.id.llradiogrpsec);

        TextView ttl = (TextView) container.findViewById(R.id.tvntettl);

        String tag = null;
        try {
            tag = fieldConfig.getString("sketchTag");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Dealer purchase ads use a different title string for this row.
        if (adType.equalsIgnoreCase(Utility.sellTypePurchase)
                && "D".equalsIgnoreCase(adCategory)) {
            ttl.setText(getResources().getString(R.string.rbgttlboatpos));
        }
        try {
            container.setTag(fieldConfig);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        JSONObject userAddresses = new JSONObject();
        try {
            // user.username is parsed as a JSON object keyed by user id, each entry holding an
            // "address". An empty or unparsable text leaves the row without buttons.
            if (this.user.username.length() > 0) {
                userAddresses = new JSONObject(this.user.username);
            }
        } catch (Exception localException1) {
            localException1.printStackTrace();
        }

        RadioButton ownerBtn;

        final JSONArray keys = userAddresses.names() != null ? userAddresses.names() : new JSONArray();
        final RadioButton[] radioButtonList = new RadioButton[keys.length()];

        // The buttons sit in a plain LinearLayout, not a RadioGroup, so exclusivity is done by the
        // listener, which also stores the chosen user.
        CompoundButton.OnCheckedChangeListener listener = new AdNewPostActivity$21(this, radioButtonList);
        try {
            for (int i = 0; i < keys.length(); i++) {
                String keyValue = keys.getString(i);
                JSONObject oneUser = userAddresses
                        .getJSONObject(keyValue);
                String address = oneUser.getString("address");

                ownerBtn = new RadioButton(this);
                radioButtonList[i] = ownerBtn;
                ownerBtn.setGravity(Gravity.CENTER_VERTICAL);
                ownerBtn.setText(address);
                ownerBtn.setTag(keyValue);
                // Which button starts checked: the one whose key equals the stored userId. With no
                // stored userId, it is the current user's own button, and that id is also written
                // into adData2 under the field's tag.
                if(adData2.has("userId") && adData2.getString("userId").equalsIgnoreCase(keyValue)){
                    ownerBtn.setCheckedImmediately(true);
                }else if(!adData2.has("userId") && keyValue.equalsIgnoreCase(Utility.getUserId())){
                    ownerBtn.setCheckedImmediately(true);
                    adData2.put(tag, Integer.parseInt(keyValue));
                }else{
                    ownerBtn.setCheckedImmediately(false);
                }
                ownerBtn.setOnCheckedChangeListener(listener);
                radioLinearLayout.addView(ownerBtn);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stored value under the tag checks the button whose tag text matches it, ignoring case.
        // Any stored value makes the row count as filled, even when no button matches.
        if (adData2.has(tag)) {
            String val = "";
            try {
                val = adData2.get(tag) + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < radioButtonList.length; i++) {
                if ((radioButtonList[i].getTag() + "").equalsIgnoreCase(val)) {
                    radioButtonList[i].setCheckedImmediately(true);
                    break;
                }
            }
            isValid = true;
        }

        baseContainerLinearLayout.addView(container);

        return isValid;
    }

    /**
     * Builds a scrolling multi-line text row, used for description and uspInfo. It returns true
     * when the field is optional or already has a stored non-null value.
     */
    public final boolean addTextField(JSONObject jsonObject, LinearLayout frame) {

        // Inflating with the frame as parent but attachToRoot false gives the row the frame's
        // layout params; the row is added at the end of the method.
        LinearLayout linearLayoutTxtField = (LinearLayout) inflater.inflate(R.layout.normalscrolledtfield, frame, false);

        TextView countTv = (TextView) linearLayoutTxtField.findViewById(R.id.tvUspinfoTextCount);
        TextView textView = (TextView) linearLayoutTxtField.findViewById(R.id.tvntettl);
        android.widget.EditText editText = (android.widget.EditText) linearLayoutTxtField.findViewWithTag("etntevale");
        boolean added = false;

        String sketchTag = "";
        try {

            sketchTag = jsonObject.getString("sketchTag");

            if (jsonObject.getBoolean("isMandatory")) {
                textView.setText("*" + jsonObject.getString("name_" + getString(R.string.locale_code)), TextView.BufferType.SPANNABLE);
                Spannable s = (Spannable) textView.getText();
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                textView.setText(jsonObject.getString("name_" + getString(R.string.locale_code)));
                added = true;
            }

            // Stored text is shown. For uspInfo the counter is filled at once; for example, 42
            // characters give "42/150".
            if (adData2.has(sketchTag) && adData2.get(sketchTag)!= JSONObject.NULL) {

                editText.setText(adData2.getString(sketchTag));
                if (sketchTag.equalsIgnoreCase("uspInfo") && adData2.getString(sketchTag).length() > 0) {
                    countTv.setText("" + adData2.getString(sketchTag).length() + "/" + 150);
                }

                if (!added) {
                    added = true;
                }
            }

            // description gets five visible lines and can grow to seven. uspInfo gets three lines,
            // can grow to four, and is capped at 150 characters.
            if (sketchTag.equalsIgnoreCase("description")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setLines(5);
                editText.setMaxLines(7);
                // While a finger is down the scroll view leaves the gesture to the field; on
                // ACTION_UP it may intercept touches again.
                editText.setOnTouchListener(new AdNewPostActivity$8(this));

            } else if (sketchTag.equalsIgnoreCase("uspInfo")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setLines(3);
                editText.setMaxLines(4);
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(150);
                editText.setFilters(filters);

                countTv.setVisibility(View.VISIBLE);
            }

            // Hints come from "placeholder_fi" whatever the locale. A description hint is replaced
            // by the "_p" variant for purchase ads and the "_r" variant for rent ads.
            if (jsonObject.has("placeholder_fi")) {
                editText.setHint(jsonObject.getString("placeholder_fi"));

                // setFilters replaces the whole filter array, so this 200-character cap is the
                // only filter on nettPriceNote.
                if (sketchTag.equalsIgnoreCase("nettPriceNote")) {
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(200);
                    editText.setFilters(filters);
                }

                if (sketchTag.equalsIgnoreCase("description")) {
                    if (adType.equalsIgnoreCase(Utility.sellTypePurchase)) {
                        editText.setHint(jsonObject.getString("placeholder_fi_p"));

                    } else if (adType.equalsIgnoreCase(Utility.sellTypeForRent)) {
                        editText.setHint(jsonObject.getString("placeholder_fi_r"));
                    }
                }
            }

            // Losing focus saves the text, or clears the field's value when it is blank.
            editText.setOnFocusChangeListener(new AdNewPostActivity$9(this, editText, sketchTag, linearLayoutTxtField));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (sketchTag.equalsIgnoreCase("uspInfo")) {
                TextView finalCountTv = countTv;
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        return;
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        return;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The counter counts the trimmed text, so spaces at either end are left
                        // out. Blank text clears the counter instead of showing "0/150".
                        String str = ("" + s).trim();
                        if (str.length() == 0) {
                            finalCountTv.setText(null);
                        } else {
                            int totalChar = str.length();
                            String finalStr = "" + totalChar + "/" + 150;
                            finalCountTv.setText(finalStr);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        linearLayoutTxtField.setTag(jsonObject);
        // A field the server flagged under its sketchTag is highlighted.
        if (fieldValues.containsKey(sketchTag)) {
            linearLayoutTxtField.setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
        }
        frame.addView(linearLayoutTxtField);
        return added;
    }

    /**
     * Builds a boolean switch row. When adData2 lacks the value, it is written at once: true for
     * isEngine and showPostingDate, false for every other tag. adData2 therefore holds a value for
     * every switch that has been built.
     */
    public final void addSwitchCell(JSONObject jsonObject, LinearLayout frame) {
        LinearLayout linearLayoutSwitchCell = (LinearLayout) inflater.inflate(R.layout.switchcell, null);

        TextView textView = (TextView) linearLayoutSwitchCell.findViewById(R.id.tvscnm);
        Switch switchButton = (Switch) linearLayoutSwitchCell.findViewById(R.id.swtscopt);

        try {
            textView.setText(jsonObject.getString("name_" + getString(R.string.locale_code)));
            String sketchTag = jsonObject.getString("sketchTag");

            if (adData2.has(sketchTag)) {
                // the stored value means "hide price history", the switch shows the opposite
                if ("showPriceHistory".equalsIgnoreCase(sketchTag)) {
                    switchButton.setChecked(!adData2.optBoolean(sketchTag));
                } else {
                    switchButton.setChecked(adData2.optBoolean(sketchTag));
                }
            } else {
                if (sketchTag.equalsIgnoreCase("isEngine") || sketchTag.equalsIgnoreCase("showPostingDate")) {
                    switchButton.setChecked(true);
                    adData2.put(sketchTag, true);
                } else {
                    switchButton.setChecked(false);
                    adData2.put(sketchTag, false);
                }
            }
            // Each switch stores its state and saves it; showExactLocation also shows or hides the
            // street address row, and the basic-info switches rebuild that section.
            if (sketchTag.equalsIgnoreCase("showExactLocation")) {
                switchButton.setOnCheckedChangeListener(new AdNewPostActivity$30(this, sketchTag, frame));
            } else if (sketchTag.equalsIgnoreCase("undrivenVehicle")) {
                switchButton.setOnCheckedChangeListener(new AdNewPostActivity$31(this, sketchTag));
            } else if (sketchTag.equalsIgnoreCase("taxFree")) {
                switchButton.setOnCheckedChangeListener(new AdNewPostActivity$32(this, sketchTag));
            } else if (sketchTag.equalsIgnoreCase("roadWorthy")) {
                switchButton.setOnCheckedChangeListener(new AdNewPostActivity$33(this, sketchTag));
            } else if (sketchTag.equalsIgnoreCase("showPriceHistory") && !hasPhotos) {
                adData2.put(sketchTag, false);
                switchButton.setOnCheckedChangeListener(null);
                switchButton.setEnabled(false);
                switchButton.setChecked(true);
                switchButton.setClickable(false);
                switchButton.setFocusable(false);
                switchButton.setAlpha(0.5f);
                textView.setTextColor(getResources().getColor(R.color.inactive));
            } else {
                switchButton.setOnCheckedChangeListener(new AdNewPostActivity$34(this, sketchTag));
            }

            // taxFree is forced on and locked when the permissions carry "TF" or adData2 has
            // taxFreeDisable set to true. This runs after the listener was attached, so the
            // listener is removed before setChecked to keep the lock from saving.
            if(sketchTag.equalsIgnoreCase("taxFree")) {
                if ( extraData.has("TF") || ( adData2.has("taxFreeDisable") && adData2.getBoolean("taxFreeDisable")) ) {
                    adData2.put(sketchTag, true);
                    switchButton.setOnCheckedChangeListener(null);
                    switchButton.setEnabled(false);
                    switchButton.setChecked(true);
                    switchButton.setClickable(false);
                    switchButton.setFocusable(false);
                    switchButton.setAlpha(0.5f);
                }
            }

            // A disabled roadWorthy switch keeps whatever state it was given above; only user
            // input is blocked.
            if (sketchTag.equalsIgnoreCase("roadWorthy")) {
                if (adData2.has("roadWorthyDisable") && adData2.getBoolean("roadWorthyDisable")) {
                    switchButton.setOnCheckedChangeListener(null);
                    switchButton.setEnabled(false);
                    switchButton.setClickable(false);
                    switchButton.setFocusable(false);
                    switchButton.setAlpha(0.5f);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Tapping the label toggles an enabled switch, so the same listener runs.
        textView.setOnClickListener(new AdNewPostActivity$35(switchButton));

        // The definition tag lets updateFieldStates map the row back to its field.
        linearLayoutSwitchCell.setTag(jsonObject);
        frame.addView(linearLayoutSwitchCell);
    }

    /**
     * Builds a read-only tip row. Text stored in adData2 under the tip's tag, such as the
     * priceDroppedInstruction that parseAdData writes, is rendered as HTML; otherwise the
     * definition's label is shown.
     */
    public final void addTipCell(JSONObject jsonObject, LinearLayout frame) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.tipcell, null);

        TextView textView = (TextView) linearLayout.findViewById(R.id.tvtpnm);

        try {
            String sketchTag = jsonObject.getString("sketchTag");

            if (adData2.has(sketchTag))
                textView.setText(Html.fromHtml(adData2.getString(sketchTag)));
            else
                textView.setText(jsonObject.getString("name_" + getString(R.string.locale_code)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        linearLayout.setTag(jsonObject);
        frame.addView(linearLayout);
    }

    /**
     * Builds a single-line text or number row. It returns true when the field is optional or has a
     * stored non-null value.
     */
    public final boolean addTextInputField(JSONObject jsonObject, LinearLayout frame) {

        LinearLayout linearLayoutTxtEdtField = (LinearLayout) inflater.inflate(R.layout.normaltxtedtfield, frame, false);

        TextView textView = (TextView) linearLayoutTxtEdtField.findViewById(R.id.tvntettl);
        EditText editText = (EditText) linearLayoutTxtEdtField.findViewWithTag("etntevale");
        TextView subtitle = (TextView) linearLayoutTxtEdtField.findViewById(R.id.tvntesub);

        boolean added = false;
        String sketchTag = "";
        try {
            sketchTag = jsonObject.getString("sketchTag");
            String txtEdtFieldMandatoryName = jsonObject.getString("name_" + getString(R.string.locale_code));

            // the register number is only required for road-worthy vehicles outside body type 18
            if (sketchTag.equalsIgnoreCase("registerNumber")) {
                if (!adData2.has("roadWorthy") || adData2.getBoolean("roadWorthy") == true) {
                    if (!adData2.has("bodyType") || adData2.getInt("bodyType") != 18) {
                        // The flag is written into the definition object itself, which is adData's
                        // shared copy. It is therefore recomputed on every rebuild from the
                        // current roadWorthy and bodyType.
                        jsonObject.put("isMandatory", true);
                    } else {
                        jsonObject.put("isMandatory", false);
                    }
                } else {
                    jsonObject.put("isMandatory", false);
                }
            }

            // A "unit" in the definition is shown as the subtitle beside the field.
            if (jsonObject.has("unit")) {
                subtitle.setText(jsonObject.getString("unit") + "");
                subtitle.setVisibility(View.VISIBLE);
            }

            if (!jsonObject.getBoolean("isMandatory")) {
                textView.setText(txtEdtFieldMandatoryName);
                added = true;
            } else {
                textView.setText("*" + txtEdtFieldMandatoryName, TextView.BufferType.SPANNABLE);
                Spannable s = (Spannable) textView.getText();
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (adData2.has(sketchTag) && adData2.get(sketchTag) != JSONObject.NULL) {
                editText.setText(adData2.getString(sketchTag));
                if (!added) {
                    added = true;
                }
            } else if ("streetAddress".equalsIgnoreCase(sketchTag)) {
                linearLayoutTxtEdtField.setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
            }

            // Number inputs get the min/max filter only when the definition has minVal. Text
            // inputs get a number keyboard for warrantyMonth and warrantyKm, and a text keyboard
            // otherwise.
            if (jsonObject.has("inputType") && jsonObject.getString("inputType").equalsIgnoreCase("Number")) {
                if (jsonObject.has("minVal")) {
                    editText.setFilters(new InputFilter[]{
                            new InputFilterMinMax(jsonObject.getString("minVal"), jsonObject.getString("maxVal"),
                                    jsonObject.getInt("allowDecimalVal"))});
                }
            } else {
                if (sketchTag.equalsIgnoreCase("warrantyMonth") || sketchTag.equalsIgnoreCase("warrantyKm")) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            // dataType "integer" allows only digits; "float" allows digits and the dot.
            if (jsonObject.has("dataType") && jsonObject.getString("dataType").equalsIgnoreCase("integer")) {
                DigitsKeyListener dgl = DigitsKeyListener.getInstance("0123456789");
                editText.setKeyListener(dgl);
            } else if (jsonObject.has("dataType") && jsonObject.getString("dataType").equalsIgnoreCase("float")) {
                DigitsKeyListener dgl = DigitsKeyListener.getInstance("0123456789.");
                editText.setKeyListener(dgl);
            }

            // Each setFilters call replaces the whole array, so the last one set wins: the vin and
            // warrantyDate caps below replace any min/max filter set above.
            if (jsonObject.has("placeholder_fi")) {
                editText.setHint(jsonObject.getString("placeholder_fi"));
                if (sketchTag.equalsIgnoreCase("nettPriceNote")) {
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(200);
                    editText.setFilters(filters);
                }
            }

            if (sketchTag.equalsIgnoreCase("vin")) {
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(30);
                editText.setFilters(filters);
            } else if (sketchTag.equalsIgnoreCase("warrantyDate")) {
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(10);
                editText.setFilters(filters);
            }

            // Losing focus saves the text; a blank street address stays highlighted instead.
            editText.setOnFocusChangeListener(new AdNewPostActivity$7(this, editText, sketchTag, linearLayoutTxtEdtField));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        linearLayoutTxtEdtField.setTag(jsonObject);
        // A field the server flagged is highlighted last, on top of any street-address highlight.
        if (fieldValues.containsKey(sketchTag)) {
            linearLayoutTxtEdtField.setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
        }
        frame.addView(linearLayoutTxtEdtField);
        return added;
    }

    /**
     * Builds a number row with a "no value" switch, used for price and deliveryCost. It returns
     * true when the field is optional, the switch is on, or the field has text.
     */
    public final boolean addSwitchedInputField(JSONObject jsonObject, LinearLayout frame) {
        LinearLayout linearLayoutTxtEdtField = (LinearLayout) inflater.inflate(R.layout.normaltxtedtswcfield, null);

        TextView txtEdtTextView = (TextView) linearLayoutTxtEdtField.findViewById(R.id.tvntettl);
        EditText editText = (EditText) linearLayoutTxtEdtField.findViewWithTag("edtntesval");
        TextView subtitle = (TextView) linearLayoutTxtEdtField.findViewById(R.id.tvntesub);

        TextView switchOptionTextView = (TextView) linearLayoutTxtEdtField.findViewById(R.id.swtchlbl);
        TextView dollarSign = (TextView) linearLayoutTxtEdtField.findViewById(R.id.tvtailbl);
        Switch switchButton = (Switch) linearLayoutTxtEdtField.findViewById(R.id.swtedtbased);

        // The inflated switch's listener is removed before the initial state is set, so loading
        // stored values saves nothing.
        switchButton.setOnCheckedChangeListener(null);

        android.widget.TextView errorMessageTextView = (android.widget.TextView) linearLayoutTxtEdtField.findViewById(R.id.txterrmsg);
        boolean added = false;

        try {
            String sketchTag = jsonObject.getString("sketchTag");
            String txtEdtFieldMandatoryName;

            // Dealer users read deliveryCost's label from the "_dlr" variant of the name key.
            if (sketchTag.equalsIgnoreCase("deliveryCost")) {
                if (adCategory.equalsIgnoreCase("D")) {
                    txtEdtFieldMandatoryName = jsonObject.getString("name_" + getString(R.string.locale_code) + "_dlr");
                } else {
                    txtEdtFieldMandatoryName = jsonObject.getString("name_" + getString(R.string.locale_code));
                }
            } else {
                txtEdtFieldMandatoryName = jsonObject.getString("name_" + getString(R.string.locale_code));
            }

            if (!jsonObject.getBoolean("isMandatory")) {
                txtEdtTextView.setText(txtEdtFieldMandatoryName);
                added = true;
            } else {
                txtEdtTextView.setText("*" + txtEdtFieldMandatoryName, TextView.BufferType.SPANNABLE);
                Spannable s = (Spannable) txtEdtTextView.getText();
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // A dealer-wide delivery cost comes from the user profile: a non-zero value is stored
            // as an integer, and 0 is stored otherwise. Integer.parseInt needs the profile text to
            // be plain digits.
            if (sketchTag.equalsIgnoreCase("deliveryCost") && user.deliveryCostType.equalsIgnoreCase("dealerwide")) {
                if (user.deliveryCost != null && (user.deliveryCost.length() > 0) && !user.deliveryCost.equalsIgnoreCase("0")) {
                    editText.setText(user.deliveryCost);
                    adData2.put(sketchTag, Integer.parseInt(user.deliveryCost));
                } else {
                    editText.setText("");
                    adData2.put(sketchTag, 0);
                }
            }

            // The companion flag key passed to the listeners: isPriced for price, isdeliveryCost
            // for deliveryCost, and none for other tags.
            String switchButtonExtra = "";
            if (sketchTag.equalsIgnoreCase("price")) {
                switchButtonExtra = "isPriced";
            } else if (sketchTag.equalsIgnoreCase("deliveryCost")) {
                switchButtonExtra = "isdeliveryCost";
            }

            // Purchase ads show only a required maximum price under a fixed title; the switch, the
            // currency sign and the switch label are hidden.
            if (adType.equalsIgnoreCase("purchase") && sketchTag.equalsIgnoreCase("price")) {
                switchButton.setVisibility(View.GONE);
                dollarSign.setVisibility(View.GONE);
                switchOptionTextView.setVisibility(View.GONE);
                txtEdtTextView.setText("*Suurin hinta", TextView.BufferType.SPANNABLE);

                Spannable s = (Spannable) txtEdtTextView.getText();
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // A positive stored number fills the field with the switch off, 0 or less turns the
            // switch on, and no value leaves both empty. getInt needs the stored value to be
            // numeric.
            if (adData2.has(sketchTag) && adData2.get(sketchTag) != JSONObject.NULL) {
                if (adData2.getInt(sketchTag) > 0) {
                    editText.setText(adData2.getString(sketchTag));
                    switchButton.setCheckedImmediately(false);

                    // Filling in a value clears its server flag, with one exception for sale
                    // prices below 51. Price 40 on a sale ad stays flagged, while price 51, or any
                    // rent price, clears the flag.
                    if (sketchTag.equalsIgnoreCase("price")) {
                        if (adData2.getInt(sketchTag) >= 51 || adType.equalsIgnoreCase("forrent")) {
                            fieldValues.remove(sketchTag);
                        }
                    } else {
                        fieldValues.remove(sketchTag);
                    }
                } else {
                    editText.setText("");
                    switchButton.setCheckedImmediately(true);
                }
            } else {
                editText.setText("");
                switchButton.setCheckedImmediately(false);
            }

            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            DigitsKeyListener dgl = DigitsKeyListener.getInstance("0123456789");
            editText.setKeyListener(dgl);
            InputFilterMinMax inputFilterMinMax = new InputFilterMinMax(jsonObject.getString("minVal"),
                    jsonObject.getString("maxVal"), jsonObject.getInt("allowDecimalVal"));
            editText.setFilters(new InputFilter[]{inputFilterMinMax});
            // Losing focus stores and saves the number with its flag; the switch stands for "no
            // value" and saves 0.
            editText.setOnFocusChangeListener(new AdNewPostActivity$27(this, switchButton, editText, sketchTag, switchButtonExtra));
            switchButton.setOnCheckedChangeListener(new AdNewPostActivity$28(this, editText, sketchTag, switchButtonExtra, linearLayoutTxtEdtField));

            // For deliveryCost, dealers read the switch label from "switchLabel_dlr".
            if (sketchTag.equalsIgnoreCase("deliveryCost") && adCategory.equalsIgnoreCase("D"))
                switchOptionTextView.setText(jsonObject.getString("switchLabel_dlr"));
            else
                switchOptionTextView.setText(jsonObject.getString("switchLabel"));
            switchOptionTextView.setOnClickListener(new AdNewPostActivity$29(switchButton));

            // getString throws when "unit" is missing, which jumps to the catch and skips the lock
            // and highlight steps below, so switched definitions need a unit key, even an empty
            // one.
            if (jsonObject.getString("unit").length() > 0) {
                subtitle.setText("" + jsonObject.getString("unit"));
            }

            // a dealer-wide delivery cost comes from the user's profile and cannot be edited here
            if (sketchTag.equalsIgnoreCase("deliveryCost") && user.deliveryCostType.equalsIgnoreCase("dealerwide")) {
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.setEnabled(false);

                switchButton.setOnCheckedChangeListener(null);
                switchButton.setEnabled(false);

                // The locked switch reflects the stored cost: off for a non-zero value, on for
                // blank or 0. Its listener has already been removed, so nothing is saved.
                if (adData2.optString("deliveryCost", "").trim().length() > 0 && !adData2.optString("deliveryCost", "").equalsIgnoreCase("0")) {
                    switchButton.setChecked(false);
                } else {
                    switchButton.setChecked(true);
                }

                switchButton.setClickable(false);
                switchButton.setFocusable(false);
                switchButton.setAlpha(0.5f);
                switchOptionTextView.setAlpha(0.5f);
                dollarSign.setAlpha(0.5f);
                subtitle.setAlpha(0.5f);
                txtEdtTextView.setAlpha(0.5f);
                linearLayoutTxtEdtField.setAlpha(0.5f);
            }

            // A server flag on this tag that survived the value check above keeps the row
            // highlighted.
            if (fieldValues.containsKey(sketchTag)) {
                linearLayoutTxtEdtField.setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        linearLayoutTxtEdtField.setTag(jsonObject);

        frame.addView(linearLayoutTxtEdtField);
        // the field counts as filled when it has a value or its switch is on
        return (added || (switchButton.isChecked() || ("" + editText.getText()).trim().length() > 0));
    }

	// Builds the basic-info cells for the current ad type and marks the section as complete or not.
	public final void populateFields() {
		// Keys are added in display order. Each key must exist in adData, because the loop below
		// reads its definition with getJSONObject.
		ArrayList keys = new ArrayList();
		keys.add("bikeType");
		keys.add("bodyType");
		keys.add("make");
		keys.add("model");
		keys.add("modelType");
		// Sale ads get the fullest list; purchase and rent ads use their own lists below.
		if (adType.equalsIgnoreCase("forsale")) {
			if (adCategory.equalsIgnoreCase("D")) {
				keys.add("vin");
			}

			keys.add("registerNumber");
			try {
				// For an existing ad whose register number is stored but hidden
				// (showRegisterNumber false), an instruction row follows the number row.
				if (adId != null && !adId.startsWith("sketch-")) {
					if (adData2.optBoolean(
							"showRegisterNumber", true) == false
							&& adData2
									.get("registerNumber") != null
							&& adData2.getString(
									"registerNumber").trim()
									.length() > 0
							&& !adData2.getString(
									"registerNumber")
									.equalsIgnoreCase("null")) {
						keys.add("showRegNumInstruction");
					}
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			// Undriven dealer vehicles without a usable register number (absent, blank, "0" or
			// null) also get the availability rows.
			if (adCategory.equalsIgnoreCase("D")) {
				keys.add("undrivenVehicle");
				try {
					if (adData2.optBoolean(
							"undrivenVehicle", false)) {
						if ((!adData2
								.has("registerNumber"))
								|| (adData2
										.has("registerNumber")
										&& adData2
												.optString(
														"registerNumber",
														"").trim().length() == 0)
								|| adData2
										.optString(
												"registerNumber",
												"").equalsIgnoreCase("0")
								|| adData2.opt(
										"registerNumber")
										.equals(JSONObject.NULL)
								&& adData2
										.optBoolean("undrivenVehicle")) {

							keys.add("availability");
							keys.add("AvailabilityMessage");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			keys.add("price");
			// parseAdData writes the price-drop instruction only for existing sale ads, and the
			// row is added only for them.
			if (!adId.startsWith("sketch-")) {
				if (adData2.has("priceDroppedInstruction"))
					keys.add("priceDroppedInstruction");
			}
			keys.add("taxFree");
			keys.add("vatDeduct");

			if (adCategory.equalsIgnoreCase("D")) {
				keys.add("showPriceHistory");
				// Permission letters from extraData: "E" adds the net price rows. Without "M" the
				// delivery cost row is added, plus a message row when the cost is dealer-wide.
				if (extraData.has("E")) {

					keys.add("nettPrice");
					keys.add("nettPriceMessage");
					keys.add("nettPriceNote");

				}

				if (!extraData.has("M")) {
					keys.add("deliveryCost");
					if (user.deliveryCostType
							.equalsIgnoreCase("dealerwide")) {
						keys.add("deliveryCostMessage");
					}
				}

			}

			try {
				// Bike types 23 and 30 have no road-worthiness row, and any stored roadWorthy is
				// removed from adData2.
				if (adData2.has("bikeType") && JSONObject.NULL != adData2.get("bikeType")) {
					if (adData2.getInt("bikeType") == 23
							|| adData2.getInt("bikeType") == 30) {
						adData2.remove("roadWorthy");
					} else {
						keys.add("roadWorthy");
					}
				} else {
					keys.add("roadWorthy");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			keys.add("year");
			keys.add("firstRegistration");
			keys.add("Regmonthyeartip");
			keys.add("color");
			keys.add("colorType");
			if (adCategory.equalsIgnoreCase("D")) {
				keys.add("warrantyMonth");
				keys.add("warrantyKm");
				keys.add("warrantyDate");
			}
			keys.add("totalOwners");
			keys.add("totalownertip");
			keys.add("uspInfo");
			keys.add("description");
			keys.add("showPostingDate");

		} else if (adType.equalsIgnoreCase("purchase")) {

			// Purchase ads put the price first and list their technical keys in this section,
			// because updateTechSection hides the technical section for them.
			keys.add("price");

			try {
				if (adData2.has("bikeType")
						&& JSONObject.NULL != adData2.get("bikeType")) {
					if (adData2.getInt("bikeType") == 23
							|| adData2.getInt("bikeType") == 30) {
						adData2.remove("roadWorthy");
					} else {
						keys.add("roadWorthy");
					}
				} else {
					keys.add("roadWorthy");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Purchase ads ask for a model-year range and leave out engine size for fuel type 4,
			// the same rule updateTechSection uses.
			keys.add("yearModel");
			keys.add("fuelType");
			try {
				if (!adData2.has("fuelType")
						|| (adData2.has("fuelType") && adData2
								.optInt("fuelType") != 4))
					keys.add("engineSize");
			} catch (Exception e) {
				e.printStackTrace();
			}
			keys.add("driveType");

			// bikeType 16 adds coSeater; bikeType 6 adds trackWidth and coolingType.
			try {
				if (adData2.has("bikeType")
						&& JSONObject.NULL != adData2
								.get("bikeType")) {
					if (adData2.getInt("bikeType") == 16) {
						keys.add("coSeater");
					}
					if (adData2.getInt("bikeType") == 6) {
						keys.add("trackWidth");
						keys.add("coolingType");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			keys.add("uspInfo");
			keys.add("description");
			keys.add("showPostingDate");
		} else if (adType.equalsIgnoreCase("forrent")) {
			// Rent ads ask for vin and both rent prices in place of a sale price.
			keys.add("vin");
			keys.add("priceWeek");
			keys.add("pricePerDay");
			try {
				if (adData2.has("bikeType")
						&& JSONObject.NULL != adData2.get("bikeType")) {
					if (adData2.getInt("bikeType") == 23
							|| adData2.getInt("bikeType") == 30) {
						adData2.remove("roadWorthy");
					} else {
						keys.add("roadWorthy");
					}
				} else {
					keys.add("roadWorthy");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			keys.add("year");
			keys.add("firstRegistration");
			keys.add("Regmonthyeartip");
			keys.add("color");
			keys.add("colorType");
			keys.add("uspInfo");
			keys.add("description");
			keys.add("showPostingDate");
		}
		try {
			// The section body is cleared first, so a repeated call rebuilds the rows rather than
			// appending to them.
			basicInfoChildSection.removeAllViews();
			boolean allFilled = true;
			// The non-short-circuit &= still calls addCellToContainer for every key after one returns
			// false, so every cell is drawn. adData must hold a JSONObject under each key. A
			// missing one throws, which skips the rest of the rows, the header update and the
			// continue button.
			for (int index = 0; index < keys.size(); index++) {
				allFilled &= addCellToContainer(
						adData.getJSONObject((String) keys.get(index)),
						basicInfoChildSection);

				String fieldKey = (String) keys.get(index);
			}
			// The header's tag "1" is parsed back into the fieldErrors key, so the tag must stay
			// numeric.
			basicInfoHeader.setTag("1");
			fieldErrors.put((Integer.parseInt(basicInfoHeader.getTag()
					.toString())), allFilled);
			// The header's content description records whether busy was clear when basic info was
			// built.
			basicInfoHeader.setContentDescription("" + !busy);
			ImageView iconView = (ImageView) (basicInfoHeader.getChildAt(0));
			// A complete section ticks its header and turns the technical title black. An
			// incomplete one greys the technical and location titles and marks the location header
			// "false", which makes onClick ignore taps on it.
			if (allFilled) {
				iconView.setImageResource(R.drawable.selectedtick);
				iconView.setContentDescription("true");
				((TextView) (basicInfoHeader.getChildAt(1))).setTextColor(getResources().getColor(R.color.black));
				((TextView) (priceSection.getChildAt(1))).setTextColor(getResources().getColor(R.color.black));
				busy = false;
			} else {
				((TextView) (priceSection.getChildAt(1)))
						.setTextColor(getResources().getColor(R.color.graytext));
				iconView.setImageResource(R.drawable.deselectedtick);
				iconView.setContentDescription("false");
				busy = true;
				TextView postingTextView = ((TextView) (btPosHeader
						.getChildAt(1)));
				postingTextView.setTextColor(getResources().getColor(
						R.color.graytext));
				btPosHeader.setContentDescription("false");
			}
			addContinueButton(basicInfoChildSection, basicInfoHeader, false);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Opens the full-screen make picker for a row. A worker thread loads the make list into
	 * listView; the dialog's OK action and the layout's own buttons apply or cancel the choice
	 * through the listeners built here.
	 */
	public final void openFieldDialog(final RelativeLayout fieldLayout) {
		try {
			final JSONObject fieldData = (JSONObject) fieldLayout
					.getTag();
			// The jsonobjName of the row's definition is kept in pendingModel; a missing key is
			// printed and leaves the previous value in place.
			pendingModel = fieldData.getString("jsonobjName");

			fieldData.getString("sketchTag");

		} catch (Exception ee) {
			ee.printStackTrace();
		}

		String title = getResources().getString(R.string.merkkii);
		currentDialog = new Dialog(this, com.rey.material.R.style.Material_App_Dialog_Simple_Light);
		currentDialog.contentView(R.layout.detailshow);
		// -1 is MATCH_PARENT, so the dialog fills the window in both directions.
		currentDialog.getWindow().setLayout(-1, -1);

		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(final DialogInterface dialog) {
			}
		});
		currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(final DialogInterface dialog) {

			}
		});

		currentDialog.positiveAction(this.getString(R.string.ok));
		// OK applies the chosen make through nextButton's handler.
		currentDialog.positiveActionClickListener(new AdNewPostActivity$55(this));

		currentDialog.negativeAction(this.getString(R.string.cancel));
		currentDialog.negativeActionClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				currentDialog.dismiss();
				// Cancelling also empties selectedImages, the list of upload tasks.
				selectedImages.clear();
			}
		});

		currentDialog.title(title);

		nextButton = (Button) currentDialog.findViewById(R.id.iv_ok);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		backButton = (Button) currentDialog.findViewById(R.id.iv_cancel);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		final TextView titleView = (TextView) currentDialog
				.findViewById(R.id.title_name);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		// The layout's own buttons and title are hidden, and the dialog's action buttons and title
		// are used instead; the hidden buttons still get listeners below.
		backButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);

		loadingOverlay = (RelativeLayout) currentDialog
				.findViewById(R.id.myrelatiview);
		progressView = (ProgressView) currentDialog
				.findViewById(R.id.myprogbar);

		listView = (ListView) currentDialog.findViewById(R.id.listView);

		// Single choice mode lets the list keep one checked row.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The thread loads the make list and fills listView on the UI thread. progressView must
		// already be assigned before the thread starts.
		makeLoaderThread = new Thread(null, new AdNewPostActivity$57(this));

		makeLoaderThread.start();

		currentDialog.show();
		nextButton.setOnClickListener(new AdNewPostActivity$58(this, fieldLayout));
		backButton.setOnClickListener(new AdNewPostActivity$59(this));
	}

	// Collapses every expanded section row.
	public final void collapseSections() {
		// Only sections whose header is visible are considered. An open body is hidden, its arrow
		// is reset and its header is greyed.
		for (int i = 0; i < fieldRowsContainer.getChildCount(); ++i) {
			View child = fieldRowsContainer.getChildAt(i);
			if (child instanceof RelativeLayout) {
				ViewGroup group = (RelativeLayout) child;
				LinearLayout header = (LinearLayout) group.getChildAt(1);
				if (header.getVisibility() == View.VISIBLE) {
					LinearLayout content = (LinearLayout) group.getChildAt(0);
					if (content.getVisibility() == View.VISIBLE) {
						content.setVisibility(View.GONE);
						((ImageView) header.getChildAt(2)).setImageResource(R.drawable.down_arrow);
						header.setBackgroundColor(this.getResources().getColor(R.color.parentgrey));
					}
				}
			}
		}

	}

	// Type 57 slides the view in, any other type slides it out.
	public final void animateSection(final int viewId, final int animationType,
			final LinearLayout linerlayout) {

		if (animationType == 57) {
			// The view is made visible before the slide-down starts, so the animation plays on a
			// shown view.
			findViewById(viewId).setVisibility(View.VISIBLE);
			Animation slideDown = AnimationUtils.loadAnimation(this,
					R.anim.anim_slidedown);
			// When the slide-down ends, the header turns white with an up arrow and its tag is
			// stored as the open section.
			slideDown.setAnimationListener(new AdNewPostActivity$38(this, linerlayout));
			findViewById(viewId).startAnimation(slideDown);
		} else {
			Animation slideUp = AnimationUtils.loadAnimation(this,
					R.anim.anim_slideup);
			slideUp.setAnimationListener(new AdNewPostActivity$39(this, animationType, viewId, linerlayout));
			findViewById(viewId).startAnimation(slideUp);
		}

	}

	/**
	 * Replaces the grid's contents with the given server photos, then updates the add button, the
	 * empty notice and the image and basic-info headers.
	 */
	public final void loadImages(JSONArray photoJsonArray) throws JSONException {
		this.imageAdapter.items.clear();
		this.imageAdapter.notifyDataSetChanged();
		int lastIndex = 0;

		int index;
		String imageUrl;
		String imageId;
		String fileName;
		for (index = 0; index < photoJsonArray
				.length(); ++index) {
			imageUrl = photoJsonArray.getJSONObject(index)
					.getJSONObject("largeThumbnail").getString("url");
			imageId = photoJsonArray.getJSONObject(index).getString("id");
			// 47 is the char code of '/', so the file name is the text after the last slash:
			// ".../ab12.jpg" gives "ab12.jpg".
			fileName = imageUrl.substring(imageUrl.lastIndexOf(47) + 1);
			ImageItem item = new ImageItem(index, imageUrl, imageId, fileName);
			if (item.fileName.equalsIgnoreCase("")) {

				// Drop the first placeholder entry before adding an item without a file name.
				try {
					for (int i = 0; i < imageAdapter.items.size(); i++) {
						if (((ImageItem) imageAdapter.items.get(i)).title
								.equalsIgnoreCase("")) {
							imageAdapter.items.remove(i);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Each item is inserted at its array index, so the grid order follows the server's
			// order.
			this.imageAdapter.items.add(index, item);
			lastIndex = index;
		}

		// Remove stale items left behind the newly loaded ones.
		if (lastIndex < this.imageAdapter.items.size() - 1) {
			for (index = this.imageAdapter.items.size() - 1; index > lastIndex; --index) {
				try {
					if (((ImageItem) this.imageAdapter.items.get(index)).fileName.length() > 0) {
						this.imageAdapter.items.remove(index);

					}

				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}

		this.imageAdapter.notifyDataSetChanged();
		// At the limit the add button is disabled and greyed; below it, the button is enabled
		// again.
		if (this.imageAdapter.items.size() >= this.imageCount) {
			this.submitText.setEnabled(false);
			this.submitText.setClickable(false);
			this.submitText.setTextColor(this.getResources().getColor(
					R.color.inactive));

		} else {
			this.submitText.setEnabled(true);
			this.submitText.setClickable(true);
			this.submitText.setTextColor(this.getResources().getColor(
					R.color.bkg_sms));

		}

		if (this.imageAdapter.items.size() == 0) {
			this.emptyText.setVisibility(View.VISIBLE);

		} else {
			// With photos present, busy is cleared and the image header is ticked, which lets
			// basic info show as ready.
			this.busy = false;
			this.emptyText.setVisibility(View.GONE);
			ImageView tickIcon = (ImageView) (this.imageHeader.getChildAt(0));
			tickIcon.setImageResource(R.drawable.selectedtick);
			tickIcon.setContentDescription("true");
			this.basicInfoHeader.setContentDescription("true");
			((TextView) (this.basicInfoHeader.getChildAt(1)))
					.setTextColor(getResources().getColor(R.color.black));

		}

	}

	/**
	 * Shows a field's value in valueView. It returns fieldExists, raised to true when a label or a
	 * non-"0" value is shown. Month-year fields first have their "_name" label rebuilt from the
	 * separate Month and Year keys.
	 */
	public final boolean bindFieldValue(boolean fieldExists, final String fieldKey,
			final TextView valueView) {

		boolean anyData = fieldExists;
		// Keys containing firstRegistration or lastInspection keep their month and year under
		// "<key>Month" and "<key>Year".
		if (fieldKey.contains("firstRegistration")
				|| fieldKey
						.contains("lastInspection")) {
			int yearValue = 0, monthValue = 0;
			try {
				if (adData2.has(fieldKey + "Year")
						&& adData2.get(fieldKey + "Year") != JSONObject.NULL) {
					try {
						yearValue = adData2.getInt(fieldKey + "Year");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (adData2.has(fieldKey + "Month")
						&& adData2.get(fieldKey + "Month") != JSONObject.NULL) {
					try {
						monthValue = adData2.getInt(fieldKey + "Month");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// When there is no month and no year, the zero entries are removed so they are not
			// sent as 0.
			if (monthValue <= 0 && yearValue <= 0) {
				if (yearValue == 0) {
					adData2.remove(fieldKey + "Year");
				}
				if (monthValue == 0) {
					adData2.remove(fieldKey + "Month");
				}
			} else {
				try {
					String monthName = "";
					// Months 1 to 12 index monthname_array from 0. Month 3 with year 2015 gives
					// "<third name> - 2015"; a month alone shows the year as 0, and a year alone
					// gives " - 2015".
					if (monthValue > 0 && (monthValue - 1) >= 0) {
						monthName = getResources().getStringArray(
								R.array.monthname_array)[monthValue - 1];
					}
					if (yearValue <= 0)
						yearValue = 0;
					if (monthName.isEmpty() && yearValue <= 0) {
						adData2.put(fieldKey + "_name", "");
					} else {
						adData2.put(fieldKey + "_name", monthName + " - "
								+ yearValue);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The value view is made visible before any text is chosen, so even a blank value keeps
		// its space.
		valueView.setVisibility(View.VISIBLE);
		try {
			// A purchase ad without a region shows the R.string.wholefinland text.
			if (fieldKey.equalsIgnoreCase("region")
					&& adType.equalsIgnoreCase("purchase")
					&& (!adData2.has("region") || adData2.get("region") == JSONObject.NULL)) {

				valueView.setText(getResources().getString(R.string.wholefinland));
			} else if (!(fieldKey.equalsIgnoreCase("region") || fieldKey
					.equalsIgnoreCase("town"))
					|| !adData2.has("region") || adData2.get("region") == JSONObject.NULL
					|| adData2.getInt("region") != 15) {
				// bodyType 45 and 46 are shown blank; these are the ids the choice dialog also
				// leaves out.
				if (fieldKey.equalsIgnoreCase("bodyType")
						&& adData2.has("bodyType") && JSONObject.NULL != adData2.get("bodyType")
						&& (adData2.getInt("bodyType") == 45 || adData2
								.getInt("bodyType") == 46)) {
					valueView.setText("");
				} else {
					// A "<key>_name" label wins over the raw value. A label or value of "0" falls
					// through to the blank text below and does not raise the result.
					if (adData2.has(fieldKey + "_name")) {

						if (!adData2.getString(fieldKey + "_name")
								.equalsIgnoreCase("0")) {

							if (fieldKey
									.equalsIgnoreCase("engineSize"))
								valueView.setText(adData2.getString(fieldKey
										+ "_name") + " cm³");
							else
								valueView.setText(adData2.getString(fieldKey
										+ "_name"));
							if (!anyData) {
								anyData = true;
							}
							return anyData;
						}

					} else if (adData2.has(fieldKey)
							&& adData2.get(fieldKey) != JSONObject.NULL) {
						if (!adData2.getString(fieldKey).equalsIgnoreCase("0")) {

							valueView.setText(adData2.getString(fieldKey));
							if (!anyData) {
								anyData = true;
							}
							return anyData;
						}

					} else {
						// When nothing is stored, the text is left as it was and the incoming flag
						// is returned.
						return anyData;
					}
					// A stored "0" counts as no value.
					valueView.setText("");
				}

			} else {
				valueView.setText("");
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return anyData;
	}

    /**
     * Rebuilds adData2 and savedData from an ad's server JSON. Null values are dropped for drafts;
     * for existing ads, price, kilometers, deliveryCost and hours become 0 and other keys become
     * JSON null. An object value becomes its id or code plus a "<key>_name" label, accessories
     * become an id list, and a plain value of "0" or blank is dropped, except for the four numeric
     * keys.
     */
    public final void parseAdData(JSONObject object) {
        try {
            // savedData and adData2 are rebuilt together and always receive the same entries here.
            savedData = new JSONObject();
            adData2 = new JSONObject();
            try {
                String id = adId;
                // Only existing sale ads whose labels include priceDroppedInstruction, and whose
                // price is above 0, get the instruction text.
                if (id != null && !id.startsWith("sketch-") && adType.equalsIgnoreCase("forsale") && object.has("labels")
                        && object.get("labels") != JSONObject.NULL && object.getJSONArray("labels").length() > 0) {
                    ArrayList<String> labels = new ArrayList<>();
                    JSONArray labelArray = object.getJSONArray("labels");
                    for (int i = 0; i < labelArray.length(); i++) {
                        labels.add(labelArray.getString(i));
                    }
                    if (labels.contains("priceDroppedInstruction") && object.get("price") != JSONObject.NULL
                            && object.getInt("price") > 0) {
                        // Worked example: price 12345 gives Math.ceil(123450) / 100.0 = 1234.5,
                        // and (int)(12345 - 1234.5) = 11110, which is then formatted into the
                        // instruction.
                        int price = object.getInt("price");
                        // price lowered by ten percent
                        String droppedPrice = Utility.formatPrice("" + (int) (price - Math.ceil(price * 10) / 100.0));
                        String instruction = String.format(getResources().getString(R.string.lblprcdwninst), droppedPrice);
                        savedData.put("priceDroppedInstruction", instruction);
                        adData2.put("priceDroppedInstruction", instruction);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                try {
                    String key = keys.next();
                    // A JSON null and the text "null" are treated the same way.
                    if (("" + object.get(key)).equalsIgnoreCase("null")) {
                        if (adId.startsWith("sketch-"))
                            continue;
                        // numeric values are stored as 0 instead of null
                        if (!key.equalsIgnoreCase("price") && !key.equalsIgnoreCase("kilometers")
                                && !key.equalsIgnoreCase("deliveryCost") && !key.equalsIgnoreCase("hours")) {
                            Objects.toString(object.get(key));
                            adData2.put(key, JSONObject.NULL);
                            savedData.put(key, JSONObject.NULL);
                        } else {
                            adData2.put(key, 0);
                            savedData.put(key, 0);
                        }
                        continue;
                    }

                    // Object example: {"make":{"id":12,"name":"X"}} stores make 12 and make_name
                    // "X". Without "name", the label is read under Utility.languageCode.
                    if (object.get(key) instanceof JSONObject) {
                        JSONObject value = (JSONObject) object.get(key);
                        String name;
                        if (value.has("name")) {
                            name = value.getString("name");
                        } else {
                            String nameKey = Utility.languageCode;
                            if (!value.has(nameKey)) {
                                // An object with neither a name nor a language label is skipped,
                                // except a video object, whose url becomes the value.
                                if (key.equalsIgnoreCase("video") && value.has("url")) {
                                    adData2.put(key, value.getString("url"));
                                    savedData.put(key, value.getString("url"));
                                }
                                continue;
                            }
                            name = value.getString(nameKey);
                        }
                        adData2.put(key + "_name", name);
                        savedData.put(key + "_name", name);
                        // id is preferred over code; an object with neither keeps only its label.
                        if (value.has("id")) {
                            savedData.put(key, value.get("id"));
                            adData2.put(key, value.get("id"));
                        } else if (value.has("code")) {
                            savedData.put(key, value.get("code"));
                            adData2.put(key, value.get("code"));
                        }
                        continue;
                    }

                    if (object.get(key) instanceof JSONArray) {
                        // Accessory objects are reduced to their ids. Both accessoriesArray and
                        // accessoriesList are replaced, and adData2 and savedData share the same
                        // array object.
                        if (key.equalsIgnoreCase("accessories")) {
                            accessoriesArray = new JSONArray();
                            accessoriesList = new ArrayList<>();
                            for (int i = 0; i < object.getJSONArray(key).length(); i++) {
                                int accessoryId = object.getJSONArray(key).getJSONObject(i).getInt("id");
                                accessoriesArray.put(accessoryId);
                                accessoriesList.add(Integer.valueOf(accessoryId));
                            }
                            adData2.put("accessories", accessoriesArray);
                            savedData.put("accessories", accessoriesArray);
                        } else {
                            adData2.put(key, object.getJSONArray(key));
                            savedData.put(key, object.getJSONArray(key));
                        }
                        continue;
                    }

                    // A plain value is kept unless it is blank, "null" or "0"; for price,
                    // kilometers, deliveryCost and hours, a "0" or blank is kept as well.
                    String text = object.getString(key);
                    if (text != null && text.trim().length() > 0
                            && !text.equalsIgnoreCase("null") && !text.equalsIgnoreCase("0")) {
                        adData2.put(key, object.get(key));
                        savedData.put(key, object.get(key));
                    } else if (key.equalsIgnoreCase("price") || key.equalsIgnoreCase("kilometers")
                            || key.equalsIgnoreCase("deliveryCost") || key.equalsIgnoreCase("hours")) {
                        adData2.put(key, object.get(key));
                        savedData.put(key, object.get(key));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard for the focused view, and does nothing when no view has focus.
     */
    public final void hideKeyboard() {
        try {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the fields the server rejected, which are listed in fieldValues. It opens the image
     * section when there are no photos, highlights each matching row and marks that row's section
     * header, toasts the messages that matched no row, and scrolls to the first highlighted row.
     */
    public final void updateFieldStates() {
        // A snapshot of the flagged keys. Keys matched to a row are removed from it, and whatever
        // is left is toasted at the end.
        ArrayList<String> keyVal = new ArrayList<>();
        for (String k : fieldValues.keySet()) {
            keyVal.add(k);
        }
        boolean isFieldOk = true;
        String errMsg = "";


        // Composite keys are added for rows whose definition names the pair, such as "yearModel"
        // for yearModelFrom and yearModelTo. They are added after the snapshot, so they are never
        // toasted.
        if (fieldValues.containsKey("yearFrom") || fieldValues.containsKey("yearTo"))
            fieldValues.put("yearFromTo", "");

        if (fieldValues.containsKey("yearModelFrom") || fieldValues.containsKey("yearModelTo"))
            fieldValues.put("yearModel", "");

        if (fieldValues.containsKey("lastInspectionYear") || fieldValues.containsKey("lastInspectionMonth"))
            fieldValues.put("lastInspection", "");

        if (fieldValues.containsKey("firstRegistrationYear") || fieldValues.containsKey("firstRegistrationMonth"))
            fieldValues.put("firstRegistration", "");

        // A sale or rent ad with no photos opens the image section and scrolls to it; otherwise
        // the section is closed.
        if (imageAdapter.items.size() == 0 && !adType.equalsIgnoreCase("purchase")) {
            ((ImageView) imageHeader.getChildAt(2)).setImageResource(R.drawable.up_arrow);
            imageChildLayout.setVisibility(View.VISIBLE);
            imageChildLayout.requestFocus();
            scrollToViewIfHidden(imageChildLayout);
        } else {
            ((ImageView) imageHeader.getChildAt(2)).setImageResource(R.drawable.down_arrow);
            imageChildLayout.setVisibility(View.GONE);
            imageChildLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

        JSONObject jsonobj = new JSONObject();
        View firstErrView = null;

        // Child 0 of the column is skipped, and only RelativeLayout sections with a visible header
        // are checked.
        for (int i = 1; i < fieldRowsContainer.getChildCount(); i++) {
            boolean error = false;
            boolean isLabelShown = false;
            if (fieldRowsContainer.getChildAt(i) instanceof RelativeLayout) {
                if (((RelativeLayout) fieldRowsContainer.getChildAt(i)).getChildAt(1).getVisibility() == View.VISIBLE)
                    isLabelShown = true;

            }
            if (isLabelShown) {
                LinearLayout field = (LinearLayout) ((RelativeLayout) fieldRowsContainer.getChildAt(i)).getChildAt(0);
                LinearLayout fieldrow = (LinearLayout) ((RelativeLayout) fieldRowsContainer.getChildAt(i)).getChildAt(1);
                TextView fieldtxt = (TextView) fieldrow.getChildAt(1);
                ImageView leftImg = (ImageView) fieldrow.getChildAt(0);

                for (int j = 0; j < field.getChildCount(); j++) {
                    android.widget.TextView fieldStatus = null;
                    try {
                        if (field.getChildAt(j).getTag() != null) {
                            fieldStatus = (android.widget.TextView) field.getChildAt(j).findViewById(R.id.txterrmsg);
                            // The row's tag is its definition, parsed again from its text.
                            JSONObject json = new JSONObject(field.getChildAt(j).getTag() + "");
                            if (json.has("sketchTag")) {
                                json.getString("sketchTag");
                                String val = "";
                                if (json.has("jsonobjName"))
                                    val = json.getString("jsonobjName");

                                // Rows are matched by jsonobjName, not by sketchTag, so a flagged
                                // key must equal the definition's jsonobjName for the row to be
                                // highlighted.
                                if (fieldValues != null && fieldValues.containsKey(val)) {
                                    // highlight the field that has an error
                                    field.setVisibility(View.VISIBLE);
                                    field.getChildAt(j).setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
                                    fieldrow.setBackgroundColor(getResources().getColor(R.color.white));

                                    if (fieldStatus != null) {
                                        fieldStatus.setVisibility(View.GONE);
                                        fieldStatus.setText(fieldValues.get(val) + "");
                                    }
                                    ((ImageView) fieldrow.getChildAt(2)).setImageResource(R.drawable.up_arrow);
                                    // The key matched a row, so its message is not repeated in the
                                    // toast.
                                    keyVal.remove("" + val);
                                    if (firstErrView == null)
                                        firstErrView = field.getChildAt(j);
                                    isFieldOk = false;
                                    error = true;
                                } else if (!json.getString("type").equalsIgnoreCase("NormalTipTopCell")) {
                                    if (fieldStatus != null)
                                        fieldStatus.setVisibility(View.GONE);
                                    field.getChildAt(j).setBackgroundColor(getResources().getColor(R.color.white));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // For existing ads, the post button is enabled again for each checked row.
                    try {
                        if (!adId.startsWith("sketch-"))
                            continueButton.setEnabled(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // isFieldOk is not reset per section. Once a section has an error, every later
                // checked section is shown unticked: a section with its own error keeps a black
                // title, and the others turn grey.
                if (isFieldOk) {
                    fieldtxt.setTextColor(getResources().getColor(R.color.black));
                    leftImg.setImageResource(R.drawable.selectedtick);
                    fieldrow.setContentDescription("true");
                } else {
                    if (error)
                        fieldtxt.setTextColor(getResources().getColor(R.color.black));
                    else
                        fieldtxt.setTextColor(getResources().getColor(R.color.graytext));
                    leftImg.setImageResource(R.drawable.deselectedtick);
                    fieldrow.setContentDescription("false");
                }
            }
        }

        // The messages of unmatched keys are joined with newlines into one short toast.
        if (keyVal.size() > 0) {
            for (String key : keyVal) {
                errMsg = errMsg + fieldValues.get(key) + "\n";
            }
            Toast.makeText(AdNewPostActivity.this, errMsg.trim(), Toast.LENGTH_SHORT).show();
        }
        if (firstErrView != null) {
            scrollToViewIfHidden(firstErrView);
        }
    }

    /**
     * Sends a field definition to its row builder by "type" and returns the builder's filled flag.
     * Switch and tip rows always count as filled; an unknown type adds nothing and returns false.
     */
    public final boolean addCellToContainer(JSONObject json, LinearLayout container) {
        boolean isFieldUpdated = false;
        try {

            switch (json.getString("type")) {
                case "NormalCell":
                case "Picker":
                    isFieldUpdated = addFieldCell(json, container);
                    break;
                case "TextFieldWithSwitch":
                    isFieldUpdated = addSwitchedInputField(json, container);
                    break;
                case "NormalTextFieldCell":
                case "NormalTextFieldWithValueCell":
                case "NormalTextViewCell":
                    isFieldUpdated = addTextInputField(json, container);
                    break;
                case "NormalEditScrollCell":
                    isFieldUpdated = addTextField(json, container);
                    break;
                case "Switch":
                    addSwitchCell(json, container);
                    isFieldUpdated = true;
                    break;
                case "NormalTipTopCell":
                    addTipCell(json, container);
                    isFieldUpdated = true;
                    break;
                case "LocationDealerCell":
                    isFieldUpdated = addRadioGroupCell(json, container);
                    break;
                case "NormalCellORTextField":
                    isFieldUpdated = addValueCell(json, container);
                    break;
                case "NormalCelltwoRadioGroup":
                    isFieldUpdated = addRegistrationNumberCell(json, container);
                    break;
                case "NormalCelltwoRadioGroupAndswitch":
                    isFieldUpdated = addKilometerCell(json, container);
                    break;
                case "tofrompicker":
                    isFieldUpdated = addRangeCell(json, container);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isFieldUpdated;
    }

    /**
     * Stores a typed text in adData2 under val with its natural JSON type, and returns it as a
     * one-entry object: "120" becomes 120, "1.5" becomes 1.5, and "ABC-1" stays text. Digits too
     * long for an int, and the empty text (which isDigitsOnly accepts), fail in parseInt and store
     * nothing.
     */
    public final JSONObject getDataJsonObject(String val, String key) {
        JSONObject adData3 = new JSONObject();
        if (TextUtils.isDigitsOnly(key)) {
            try {
                adData2.put(val, Integer.parseInt(key));
                adData3.put(val, Integer.parseInt(key));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            boolean isDouble = false;
            double amt = 0.0;
            try {
                amt = Double.parseDouble(key);
                isDouble = true;
            } catch (NumberFormatException e) {
                // not a number, stored as text below
            }
            if (isDouble) {
                try {
                    adData2.put(val, amt);
                    adData3.put(val, amt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    adData2.put(val, key);
                    adData3.put(val, key);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return adData3;
    }

    /**
     * Decides whether the post button may be enabled. Existing ads always pass. A draft needs
     * every expected section to be complete, and the terms checkbox ticked.
     */
    public final boolean slectFieldStatus() {

        boolean selected = true;
        if (adId != null && adId.startsWith("sketch-")) {
            // Purchase drafts need sections 1 and 3; others need every key from 1 up to
            // fieldErrors' size.
            if (adType.equalsIgnoreCase("purchase")) {
                if (!fieldErrors.get(1))
                    selected = false;
                if (!fieldErrors.get(3))
                    selected = false;
            } else {
                // Keys start at 1, so with four sections this checks 1 to 4; fieldErrors must hold
                // every key in that range.
                for (int i = 1; i <= fieldErrors.size(); i++) {
                    if (!fieldErrors.get(i)) {
                        selected = false;
                    }
                }
            }

            if (!agreeCheckBox.isChecked())
                selected = false;
        }
        return selected;
    }

    /**
     * With accessory rows present, restores each switch from accessoriesList and attaches its
     * listener again. Without rows, the location section's continue button is shown only when
     * accessories exist. Finally the accessories header is ticked from the flag that
     * updateLocationSection wrote into its content description.
     */
    public final void refreshSectionStates() {
        if (this.accessoriesListLayout.getChildCount() > 0) {
            for (int i = 0; i < this.accessoriesListLayout.getChildCount(); i++) {
                if (this.accessoriesListLayout.getChildAt(i) instanceof LinearLayout) {
                    Switch accSwitch = (Switch) ((LinearLayout) this.accessoriesListLayout.getChildAt(i)).findViewById(R.id.swtAccAdPost);
                    // detach the listener while restoring the saved state
                    accSwitch.setOnCheckedChangeListener(null);
                    // A switch's tag is the accessory id; a row without a tag is left unchecked.
                    if (accSwitch.getTag() != null && accessoriesList.contains((Integer) accSwitch.getTag())) {
                        accSwitch.setCheckedImmediately(true);
                    }
                    // A toggle updates accessoriesList and accessoriesArray and saves them.
                    accSwitch.setOnCheckedChangeListener(new AdNewPostActivity$52(this));
                }
            }
        } else {
            if (btPosSection.findViewById(R.id.btn_adpostctnue) != null) {
                if (accessoryGroups.size() == 0) {
                    btPosSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.GONE);
                } else {
                    btPosSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.VISIBLE);
                }
            }
            if (accessoriesSection.getVisibility() == View.GONE && btPosSection.findViewById(R.id.btn_adpostctnue) != null) {
                if (accessoryGroups.size() == 0) {
                    btPosSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.GONE);
                } else {
                    btPosSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.VISIBLE);
                }
            }
        }
        ImageView tick = (ImageView) accessoriesSection.getChildAt(0);
        if (this.accessoriesListLayout != null && ("" + accessoriesSection.getContentDescription()).equalsIgnoreCase("true")) {
            tick.setImageResource(R.drawable.selectedtick);
            tick.setContentDescription("true");
            ((TextView) accessoriesSection.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
            accessoriesSection.setContentDescription("true");
        } else {
            tick.setImageResource(R.drawable.deselectedtick);
            tick.setContentDescription("false");
            accessoriesIncomplete = true;
        }
    }

    /**
     * Rebuilds the whole form from adData2. The order matters: restoreImages sets hasPhotos and
     * may clear busy, populateFields then builds basic info and may set busy, and the technical
     * and location sections read busy after that.
     */
    public final void rebindViews() {
        restoreImages();
        populateFields();
        updateTechSection();
        updateLocationSection();
        try {
            // After the first run with a bikeType, only the accessory switches are refreshed;
            // otherwise the accessories are fetched again.
            if (adData2.has("bikeType") && !firstRun) {
                refreshSectionStates();
            } else {
                firstRun = false;
                loadAccessories();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The post button follows slectFieldStatus after every rebuild.
        if (slectFieldStatus()) {
            continueButton.setEnabled(true);
        } else {
            continueButton.setEnabled(false);
        }

    }

    /**
     * Brings the grid in step with adData2's images. It adds server photos not yet in
     * cachedImages, up to imageCount, and drops http items whose id is no longer listed. Then it
     * updates hasPhotos, the empty notice, the header ticks and the video field.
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

        // An item's thumbnailUrl holds its server image id, so this list collects the ids already
        // shown.
        for (int i = 0; i < cachedImages.size(); i++) {
            existingThumbs.add(((ImageItem) cachedImages.get(i)).thumbnailUrl);
        }

        // The loop stops at imageCount, so entries past the limit are neither shown nor listed as
        // current.
        for (int i = 0; i < imagesArr.length() && i != imageCount; i++) {
            try {
                String thumbnailUrl = imagesArr.getJSONObject(i).getJSONObject("largeThumbnail").getString("url");
                String imageId = imagesArr.getJSONObject(i).getString("id");
                imageIdList.add(imageId);
                String fileName = thumbnailUrl.substring(thumbnailUrl.lastIndexOf('/') + 1);
                if (!existingThumbs.contains(imageId)) {
                    cachedImages.add(cachedImages.size(), new ImageItem(cachedImages.size(), thumbnailUrl, imageId, fileName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Drop remote images that are no longer part of the ad
        for (int i = cachedImages.size() - 1; i >= 0; i--) {
            // Only http items are removed; local photos that are still uploading stay in the grid.
            if (((ImageItem)cachedImages.get(i)).url.startsWith("http") && !imageIdList.contains(((ImageItem)cachedImages.get(i)).thumbnailUrl)) {
                cachedImages.remove(i);
            }
        }

        // Price history can be shown only once the ad has photos.
        hasPhotos = imageAdapter.items.size() > 0;
        if (imageAdapter.items.size() == 0 && !adType.equalsIgnoreCase("purchase")) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            ImageView checkButton = (ImageView) imageHeader.getChildAt(0);
            checkButton.setImageResource(R.drawable.selectedtick);
            checkButton.setContentDescription("true");
            busy = false;

            basicInfoHeader.setContentDescription("true");
            ((TextView)basicInfoHeader.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }
        imageAdapter.notifyDataSetChanged();

        // A stored non-null video link fills the video field.
        if (adData2.has("video")) {
            try {
                if (adData2.get("video") != JSONObject.NULL) {
                    editTextVideoUrl.setText(adData2.getString("video"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scrolls the form to a view that is entirely off screen; a view that is partly visible is
     * left alone.
     */
    public final void scrollToViewIfHidden(final View targetView) {
        if (targetView == null) return;
        Rect bounds = new Rect();
        scrollView.getHitRect(bounds);
        if (!targetView.getLocalVisibleRect(bounds)) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The scroll is posted so it runs after pending layout, and it targets the
                    // view's top within its parent.
                    scrollView.smoothScrollTo(5, targetView.getTop());
                }
            });
        }
    }

    /**
     * Any parse failure is printed and swallowed. In that case parseAdData is skipped, but
     * images and rebindViews still run.
     */
    public final void restoreAdData(String jsonStr) {
        JSONObject json = null;

        try {
            json = new JSONObject(jsonStr);
            // the ad's owner, against which a moved ad is recognised
            currentFilter = json.optString("userId");
            // An ad without adType is treated as a sale ad.
            if (json.has("adType")) {
                adType = json.getString("adType");
            } else {
                adType = "forsale";
                json.put("adtype", "forsale");
            }

            // The expected sections are seeded as incomplete, so slectFieldStatus finds a key for
            // each one before the section builders report.
            boolean purchaseMode = adType.equalsIgnoreCase("purchase");
            if (purchaseMode) {
                fieldErrors.put(1, false);
                fieldErrors.put(3, false);
            } else {
                for (int i = 1; i <= 4; i++) {
                    fieldErrors.put(i, false);
                }
            }
            parseAdData(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Server photos are loaded into the grid before rebindViews, so restoreImages sees them.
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

        // A draft with no photos opens the image section by simulating a header tap, and records
        // "0" as the open section.
        if (imageAdapter != null && imageAdapter.items.size() == 0) {
            if (adId != null && adId.startsWith("sketch-")) {
                imageHeader.performClick();
                try {
                    adData2.put("openSection", "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        rebindViews();
    }

    @Override
    public final void h(ArrayList paths) {
        int index = imageAdapter.items.size();
        for (Object path : paths) {
            addImageItem(index++, (String) path);
        }
    }

    /**
     * Builds the technical section for sale and rent ads. Purchase ads hide it, because their
     * technical keys are listed in basic info.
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
            // Fuel type 4 has no engine-size row.
            if (!adData2.has("fuelType") || (adData2.has("fuelType") && adData2.optInt("fuelType") != 4)) {
                sectionFields.add("engineSize");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sectionFields.add("driveType");
        try {
            // bikeType 16 adds coSeater, 2 adds gearType, and 6 adds trackWidth and coolingType.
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
                    // The non-short-circuit & makes addCellToContainer run for every field even after one
                    // fails, so all cells are built and shown.
                    fieldsValid = fieldsValid & addCellToContainer(adData.getJSONObject((String)sectionFields.get(i)), contactSection);
                }
                priceSection.setTag("2");
                fieldErrors.put(2, fieldsValid);
                // The header's content description is written before this section's own result is
                // known, so it reflects only the state carried in from basic info.
                priceSection.setContentDescription((!busy) + "");
                ImageView checkButton = (ImageView) priceSection.getChildAt(0);
                // The tick also needs busy to be clear, so an incomplete basic-info section keeps
                // this header unticked even when every technical field is filled.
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

    /**
     * Builds the location section. For categories "S" and "B", sale ads get the message, country
     * and, for country id 73, region and town. Dealers get the section only with the "ML"
     * permission or on purchase ads; otherwise it is hidden and counted as complete.
     */
    public final void updateLocationSection() {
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
                    // With showExactLocation on and no street address stored, the user's address
                    // is stored and saved with skip set, so the reply does not rebuild the form
                    // while it is being built.
                    if (adData2.has("showExactLocation") && adData2.getBoolean("showExactLocation")) {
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
                        fieldsValid = fieldsValid & addCellToContainer(adData.getJSONObject((String)sectionFields.get(i)), btPosSection);
                    }

                    btPosHeader.setTag("3");
                    fieldErrors.put(3, fieldsValid);

                    btPosHeader.setContentDescription((!busy) + "");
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

                // The continue button is added only for non-purchase ads that have accessory
                // groups.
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
            // Dealers see the location section only with the "ML" permission or on purchase ads;
            // purchase ads leave out the town and the message row.
            if (extraData.has("ML") || adType.equalsIgnoreCase("purchase")) {
                if(adType.equalsIgnoreCase("forsale") || adType.equalsIgnoreCase("forrent")) {
                    sectionFields.add("LocationOfBoatSectionMessage");
                }
                sectionFields.add("country");
                try {
                    if (adData2.has("country") && adData2.getInt("country") == 73) {
                        sectionFields.add("region");
                        if (!adType.equalsIgnoreCase("purchase")) {
                            sectionFields.add("town");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Without the section, key 3 is marked complete so slectFieldStatus does not wait
                // for it.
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
                        fieldsValid = fieldsValid & addCellToContainer(adData.getJSONObject((String)sectionFields.get(i)), btPosSection);
                    }
                    btPosHeader.setTag("3");
                    fieldErrors.put(3, fieldsValid);

                    // Unlike the "S"/"B" branch, the dealer header's content description also
                    // depends on this section's own result.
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
        // Only crop results and results other than RESULT_OK are handled here. Other RESULT_OK
        // results go straight to the superclass.
        if (resultCode != RESULT_OK || requestCode == 1106) {
            if (pictureProcess != null) {

                if (requestCode == 1105) { // 拍摄
                    if (pictureProcess.pickListener != null) {
                        new PhotographException("resultCode != Activity.RESULT_OK || mCameraPath == null");
                    }
                } else if (requestCode == 1106) { // 裁剪图片

                    if (resultCode != RESULT_OK || data == null) {
                        if (pictureProcess.pickListener != null) {
                            new PictureCropException("resultCode != Activity.RESULT_OK || data == null");
                        }
                    } else {
                        // The crop result arrives as a bitmap extra named "data"; without it, the
                        // crop counts as failed.
                        Bitmap bitmap = data.getParcelableExtra("data");
                        if (bitmap != null) {
                            // The cropped bitmap is written to the app cache under a name built
                            // from the current time.
                            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
                            FileOutputStream outputStream = null;
                            boolean saved = false;
                            try {
                                int compressQuality = 100;
                                // The larger of pictureProcess.pictureWidth and pictureHeight is
                                // compared with the bitmap's longer side. When it is bigger,
                                // quality is that ratio times 100, truncated. For example, 2000
                                // against a 1500x1000 bitmap gives 75. Otherwise quality stays 100.
                                if (pictureProcess.pictureWidth > pictureProcess.pictureHeight) {
                                    if (pictureProcess.pictureWidth > Math.max(bitmap.getWidth(), bitmap.getHeight())) {
                                        compressQuality = (int)((float) Math.max(bitmap.getWidth(), bitmap.getHeight()) / (float) pictureProcess.pictureWidth * 100);
                                    }
                                } else {
                                    if (pictureProcess.pictureHeight > Math.max(bitmap.getWidth(), bitmap.getHeight())) {
                                        compressQuality = (int)((float) Math.max(bitmap.getWidth(), bitmap.getHeight()) / (float) pictureProcess.pictureHeight * 100);
                                    }
                                }
                                outputStream = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, outputStream);
                                saved = true;
                            } catch (Exception e) {

                            } finally {
                                if (outputStream !=  null) {
                                    try {
                                        outputStream.close();
                                    } catch (RuntimeException e) {
                                        throw e;
                                    } catch (Exception e) {

                                    }
                                }
                            }

                            // Only a saved file is handed on; a failed write falls through to the
                            // failure path below.
                            if (saved) {
                                pictureProcess.a(new File[]{file});
                                return;
                            }
                        }
                        if (pictureProcess.pickListener != null) {
                            new PictureCropException(
                                    "data.getParcelableExtra(\"data\") == NULL");
                        }
                    }
                } else if (requestCode == 1104) { // 多张图片选择
                    // The multi-picker reports success with the custom code 200 and a
                    // "picture_choose_list" of paths.
                    if (resultCode == 200 && data != null) {
                        final ArrayList<String> pathList = data.getStringArrayListExtra("picture_choose_list");
                        if (pictureProcess.pickListener != null) {
                            pictureProcess.pickListener.h(pathList);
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
                // The terms label toggles the checkbox, whose own listener updates the post
                // button.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                break;
            case R.id.llParentImage:
                if (imageChildLayout.getVisibility() == View.GONE) {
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
                    // Basic info opens only once there are photos, or for purchase ads. A video
                    // link that is not a valid video url blocks it and highlights the video row.
                    if (imageAdapter.items.size() != 0 || adType.equalsIgnoreCase("purchase")) {
                        if(editTextVideoUrl.getText().length() > 0 && !Utility.isVideoUrl(editTextVideoUrl.getText().toString().trim())) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_videourl), Toast.LENGTH_SHORT).show();
                            imageChildLayout.findViewById(R.id.llonlyvideosection).setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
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

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adpostfullview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Utility.selectedItems is the whitelist of keys that filterAdJson and PutSketch send. It
        // is filled here when empty and shared through Utility.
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
            Utility.selectedItems.add("isRegistered");
            Utility.selectedItems.add("undrivenVehicle");
            Utility.selectedItems.add("price");
            Utility.selectedItems.add("pricePerDay");
            Utility.selectedItems.add("priceWeek");
            Utility.selectedItems.add("isPriced");
            Utility.selectedItems.add("taxFree");
            Utility.selectedItems.add("vatDeduct");
            Utility.selectedItems.add("roadWorthy");
            Utility.selectedItems.add("year");
            Utility.selectedItems.add("yearModelFrom");
            Utility.selectedItems.add("yearModelTo");
            Utility.selectedItems.add("firstRegistrationMonth");
            Utility.selectedItems.add("firstRegistrationYear");
            Utility.selectedItems.add("lastInspectionMonth");
            Utility.selectedItems.add("lastInspectionYear");
            Utility.selectedItems.add("tooNewForInspections");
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
            Utility.selectedItems.add("isdeliveryCost");


            Utility.selectedItems.add("warrantyMonth");
            Utility.selectedItems.add("warrantyKm");
            Utility.selectedItems.add("warrantyDate");



            Utility.selectedItems.add("images");
            Utility.selectedItems.add("video");



        }




        // Decides whether a stored showRegisterNumber is trusted when the register-number row is
        // built.
        editMode =  getIntent().getBooleanExtra("isFirsttimefromSketch", false);
        fieldRowsContainer = findViewById(R.id.llMainSection);
        fieldValues = new HashMap<>();
        bottomLayout = findViewById(R.id.llTermConditionSection);
        agreeCheckBox = findViewById(R.id.chkTermsCondition);
        // The submit button follows the terms checkbox and the sections' state.
        agreeCheckBox.setOnCheckedChangeListener(new AdNewPostActivity$1(this));
        textViewTermsCondition = findViewById(R.id.tvAgreeTermsCondition);
        textViewTermsCondition.setOnClickListener(this);

        String string = getResources().getString(R.string.adpost_allow_terms_condition);
        SpannableString spannableString = new SpannableString(string);



        // The link span covers characters 99 to 125 of the terms text, so that string resource
        // must be at least 125 characters long.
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
        imageHeader = findViewById(R.id.llParentImage);
        imageHeader.setOnClickListener(this);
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
        // 131072 is ViewGroup.FOCUS_BEFORE_DESCENDANTS, so the scroll view can take focus ahead of
        // the fields, which lets its touch listener pull focus away from them.
        scrollView.setDescendantFocusability(131072);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        // A touch on the scroll area takes focus from the fields and hides the keyboard.
        scrollView.setOnTouchListener(new AdNewPostActivity$3(this));
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
        imageCount = defaultSharedPreferences.getInt("maxImageLimit", 30);
        emptyText = (TextView) findViewById(R.id.tvnoticeimg);
        emptyText.setText(String.format(getString(R.string.lblInsAddimage), imageCount + ""));
        editTextVideoUrl = findViewById(R.id.edtvideourl);
        // Losing focus checks and saves the video link.
        editTextVideoUrl.setOnFocusChangeListener(new AdNewPostActivity$4(this));
        imageGrid = findViewById(R.id.grdUsrSlc);
        imageGrid.setExpanded(true);
        // The grid adapter is built over cachedImages, and pendingPaths starts out empty, so each
        // local photo starts its upload from the first draw.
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
                        // Spinner item 0 picks from the gallery; any other item opens the camera.
                        if (i == 0) {
                            if (imageAdapter.getCount() < imageCount) {
                                // API 33 and later need READ_MEDIA_IMAGES, and older versions need
                                // READ_EXTERNAL_STORAGE. The pick is limited to the free slots;
                                // for example, 30 - 12 = 18.
                                String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
                                if (ContextCompat.checkSelfPermission(AdNewPostActivity.this, permission) == 0) {
                                    try {
                                        pickPicture(imageCount - imageAdapter.getCount(), AdNewPostActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Request code 407 marks a gallery request and 207 a camera
                                    // request; onRequestPermissionsResult resumes the matching
                                    // action.
                                    ActivityCompat.requestPermissions(AdNewPostActivity.this, new String[]{permission}, 407);
                                }
                                return;
                            }
                            // At the limit, the notice text is shown as a short toast.
                            Toast.makeText(AdNewPostActivity.this, AdNewPostActivity.this.emptyText.getText().toString(), 0).show();
                            return;
                        }
                        if (ContextCompat.checkSelfPermission(AdNewPostActivity.this, "android.permission.CAMERA") == 0) {
                            launchCamera(imagePickerLauncher);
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
                // The add button opens the same option spinner.
                spinner.performClick();
            }
        });
        database = new Database(this);
        database.openDatabase();
        // getUser must return a user, because adCategory and userType are read from it right away.
        user = database.getUser(Utility.getUserId());
        adCategory = user.userType;
        loadingLayout = findViewById(R.id.pvAdNewPost);
        continueButton = findViewById(R.id.btn_adpostfull);
        userType = user.userType;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(20, 20, 20, 20);
        continueButton.setLayoutParams(layoutParams);
        continueButton.setOnTouchListener(this);
        adId = getIntent().getStringExtra("adId");
        // Without an adId the screen edits the user's draft, whose id is "sketch-" plus the user's
        // uuid.
        if (adId == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("sketch-");
            sb.append(user.uuid);
            adId = sb.toString();
        }
        try {
            String str = null;
            try {
                // The whole asset is read in one call, using available() as its size.
                InputStream open = getAssets().open("adPostForm.json");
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
            // adData holds the field definitions keyed by field key. If the asset cannot be read,
            // adData stays null, and building any section then ends in that section's catch.
            adData = new JSONObject(str);
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        // Permissions arrive as a JSON object whose keys, such as "E", "M", "ML" and "TF", unlock
        // dealer options; any other text leaves the object empty.
        extraData = new JSONObject();
        try {
            if (user.permissionsJson != null && !user.permissionsJson.equalsIgnoreCase("null") && user.permissionsJson.trim().length() > 0) {
                extraData = new JSONObject(user.permissionsJson);
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }


        if (user != null)
        {
            // allowPriceHistory is true only for a "Y" in the user record.
            if (user.priceHistoryVisible != null && ("Y").equalsIgnoreCase(user.priceHistoryVisible+""))
                allowPriceHistory = true;
            else
                allowPriceHistory = false;
        }



        //check if it is the Sketch or Final
        if (!adId.startsWith("sketch-"))
        {
            // Existing ads hide the terms section and use the edit action. The bottom button is
            // hidden when the ad's JSON comes with the intent.
            bottomLayout.setVisibility(View.GONE);
            postAction = "post_edit_ad";
            if (getIntent().getStringExtra("fullSketchObj") != null) {
                continueButton.setText(getString(R.string.editAdSaveBtn));
                continueButton.setVisibility(View.GONE);
                restoreAdData(getIntent().getStringExtra("fullSketchObj"));
            }
        }
        else
        {
            // Drafts show the terms checkbox, which slectFieldStatus requires to be ticked.
            bottomLayout.setVisibility(View.VISIBLE);
            if(getIntent().getStringExtra("fullSketchObj") != null)
            {
                restoreAdData(getIntent().getStringExtra("fullSketchObj"));
                MyApplication.logScreenView("Jätä ilmoitus", "Anna ilmoituksen tiedot", "");
            }

        }

        // The image section's tag "0" and its continue button are set up after the ad is restored,
        // with advanceStep true.
        imageHeader.setTag("0");
        addContinueButton(imageChildLayout, imageHeader, true);
        // An explicit title from the intent wins. Otherwise purchase and rent ads get their own
        // titles, and sale ads keep the default.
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


        // Sets the post button's first state; later rebuilds and the terms checkbox update it.
        if (slectFieldStatus())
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
        // 0 is MotionEvent.ACTION_DOWN, so the post starts on the press, not on the release.
        if (motionEvent.getAction() == 0) {
            int id = view.getId();
            if (id == R.id.btn_adpostfull) {

                loadingLayout.setVisibility(View.VISIBLE);
                view.setEnabled(false);
                hideKeyboard();
                if(imageAdapter.items.size() > 0) {
                    for (int i = 0; i < imageAdapter.items.size(); i++) {
                        String url = ((ImageItem) imageAdapter.items.get(i)).url;
                        // A non-http url means that photo has not finished uploading.
                        if (!url.startsWith("http")) {
                            ((ImageView) imageHeader.getChildAt(2)).setImageResource(R.drawable.up_arrow);
                            imageChildLayout.setVisibility(View.VISIBLE);
                            imageSectionClosed = false;
                            imageChildLayout.requestFocus();
                            scrollToViewIfHidden(imageChildLayout);
                            view.setEnabled(true);
                            loadingLayout.setVisibility(View.GONE);
                            return false;
                        }
                    }
                }

                continueButton.requestFocus();
                // Without a connection, the button and the overlay are restored and nothing is
                // sent.
                if(InternetConnectionChangeReceiver.isNetworkConnected()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    FinalPostSketch finalPostSketch = new FinalPostSketch(adData2);
                    finalPostSketch.execute(new String[0]);
                }
                else {
                    Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    view.setEnabled(true);
                    loadingLayout.setVisibility(View.GONE);
                }

            }
        }
        return false;
    }

    /**
     * Redraws the photo grid on the UI thread, so it can be called from a worker thread.
     */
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
     * Prepares an ad JSON for sending, and removes the register-number instruction from the passed
     * object itself. With z true, everything else is copied. Otherwise purchase ads drop isPriced,
     * existing ads send the unused mileage unit as null, and only keys in Utility.selectedItems
     * are kept. In both cases, image objects become a list of ids.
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
                // For an existing ad, kilometers of 0 or less become null; failing that, hours of
                // 0 or less become null. For example, kilometers 0 and hours 120 send kilometers
                // as null and hours as 120.
                if (this.adId != null && !this.adId.startsWith("sketch-")) {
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
                // Keys are iterated on a second copy, so removals do not disturb the iterator.
                Iterator<String> keys = new JSONObject(jSONObject.toString()).keys();
                while (keys.hasNext()) {
                    String next = keys.next();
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
            // Image objects that carry smallThumbnail are replaced by their ids, so
            // [{"id":5,…},{"id":7,…}] becomes [5,7]; a list of plain ids is left as it is.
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
            Iterator it = selectedImages.iterator();
            while (it.hasNext()) {
                ((AsyncTask) it.next()).cancel(true);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // A sale or rent ad with no images in adData2 fetches the ad. get() waits until the fetch
        // has finished, and the task removes the sketch when the server copy has no images either.
        if (!adData2.has("images") && !adType.equalsIgnoreCase("purchase")) {
            try {
                getsketchfromBackpress getsketchfrombackpress = new getsketchfromBackpress();
                getsketchfrombackpress.execute(new String[0]);
                JSONObject jSONObject = (JSONObject) getsketchfrombackpress.get();

            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }

        // Leaving a changed existing ad raises Utility.isDebugMode.
        if (this.dirty && this.adId != null && !this.adId.startsWith("sketch-")) {
            Utility.isDebugMode = true;
        }
        hideKeyboard();
        // Drafts of non-dealer users return to the first ad-post screen instead of the previous
        // one.
        if (adId.startsWith("sketch-") && !Utility.getUserType().equalsIgnoreCase("dealer")) {
            startActivity(new Intent(this, Activity_first_adpost_view.class));
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home arrow is handled here, as a back press.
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
            while (index < grantResults.length) {
                if (grantResults[index] == 0) {
                    index++;
                    continue;
                }
                // The rationale is checked for the first permission only; each request here asks
                // for a single permission.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    Utility.showPermissionDialog(this, permissions);
                    return;
                }
                Toast.makeText(this, getResources().getString(R.string.no_permission), 1).show();
                return;
            }
            if (requestCode == 207) {
                launchCamera(imagePickerLauncher);
                return;
            }
            try {
                pickPicture(imageCount - imageAdapter.items.size(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves one change to the draft, or to the edited ad, and rebuilds the form from the reply.
     */
    public final void saveAd(JSONObject payload) {
        putSketch(payload, false, 0L, false);
    }

    /**
     * Sends a change with PutSketch. With retry the reply is matched to its request by sender;
     * skip keeps the form as it is when the reply comes. An own ad goes out whole, because
     * PutSketch sends the saved fields that its payload lacks as cleared.
     */
    public final void putSketch(JSONObject payload, boolean retry, long sender, boolean skip) {
        // For an existing ad, the whole adData2 replaces the payload.
        if (adId != null && !adId.startsWith("sketch-")) {
            payload = adData2;
        }
        if (retry) {
            new PutSketch(payload, true, sender).execute(new String[0]);
        } else {
            new PutSketch(payload, skip).execute(new String[0]);
        }
    }

    /**
     * Posts the ad once more after a token refresh. The reply's status code is kept in status.
     */
    public final JSONObject postAdData(Activity activity, JSONObject payload) throws Exception {
        RestClient restClient = new RestClient(Url.adUrl);
        JSONObject result = restClient.postJson(Url.adUrl, payload);
        // The status code is kept as text in status, and FinalPostSketch parses it back to an int.
        status = "" + restClient.responseCode;
        return result;
    }

    /**
     * Fetches the accessory list for the current bikeType; the accessories section is rebuilt when
     * it arrives.
     */
    public final void loadAccessories() {
        new Getaccessories(false).execute();
    }

    /**
     * Appends the section's continue button. A tap validates the section and opens the next one.
     */
    public final void addContinueButton(LinearLayout section, LinearLayout header, boolean advanceStep) {
        Button button = new Button(this);
        // Each section's button gets the id btn_adpostctnue. Callers look it up with findViewById
        // inside one section, so there must be only one per section.
        button.setId(R.id.btn_adpostctnue);
        button.setText(R.string.btn_continue);
        button.setOnClickListener(new AdNewPostActivity$36(this, section, header, advanceStep));
        section.addView(button);
    }

    /**
     * Adds a row whose value is picked in a dialog. Like the other cells it returns false only for
     * a mandatory field without a value.
     */
    public final boolean addFieldCell(JSONObject fieldConfig, LinearLayout baseContainerLinearLayout) {
        RelativeLayout container = (RelativeLayout) inflater.inflate(R.layout.normalcell, null);
        TextView titleView = (TextView) container.findViewById(R.id.tvncttl);
        TextView valueView = (TextView) container.findViewById(R.id.tvncsbttl);
        String tag = "";
        // gotValue starts true and is cleared for mandatory fields; bindFieldValue raises it again
        // when a value is shown.
        boolean gotValue = true;
        try {
            tag = fieldConfig.getString("sketchTag");
            String name = fieldConfig.getString("name_" + getString(R.string.locale_code));
            if (fieldConfig.getBoolean("isMandatory")) {
                titleView.setText("*" + name, BufferType.SPANNABLE);
                ((Spannable) titleView.getText()).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                gotValue = false;
            } else {
                titleView.setText(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        container.setTag(fieldConfig);
        // A tap opens this row's picker.
        container.setOnClickListener(new AdNewPostActivity$11(this, container));
        if (fieldValues.containsKey(tag)) {
            container.setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
        }
        baseContainerLinearLayout.addView(container);
        return bindFieldValue(gotValue, tag, valueView);
    }

    /**
     * Opens the picker of the row whose field definition has this text.
     */
    public final void showDialog(String config) {
        String sketchTag = "";
        try {
            sketchTag = new JSONObject(config).getString("sketchTag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A breadth-first walk over the form: children are appended while the list is being read,
        // and the first RelativeLayout whose definition has the same sketchTag opens its picker.
        ArrayList<View> views = new ArrayList<>();
        views.add(fieldRowsContainer);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof RelativeLayout && view.getTag() instanceof JSONObject
                    && sketchTag.equals(((JSONObject) view.getTag()).optString("sketchTag"))) {
                showFieldDialog(this, (RelativeLayout) view);
                return;
            }
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
    }

    /**
     * Opens the picker for the row's field: the make list, a from/to wheel, a month/year wheel or
     * a list of choices.
     */
    public static void showFieldDialog(AdNewPostActivity activity, RelativeLayout layout) {
        JSONObject fieldConfig = (JSONObject) layout.getTag();
        String sketchTag = fieldConfig.optString("sketchTag");
        activity.hideKeyboard();
        // The make entity opens the make list, "tofrompicker" rows open the year-range picker,
        // month-year fields open the inspection picker, and every other field opens a radio list.
        if ("make".equalsIgnoreCase(fieldConfig.optString("entity_key"))) {
            activity.openFieldDialog(layout);
        } else if ("tofrompicker".equalsIgnoreCase(fieldConfig.optString("type"))) {
            activity.yearModelDialog = new YearModelAdPostDlg(activity, layout);
            activity.yearModelDialog.show();
        } else if (sketchTag.equals("firstRegistration") || sketchTag.equals("lastInspection")) {
            activity.inspectDialog = new InspectAdspostDlg(activity, layout);
            activity.inspectDialog.show();
        } else {
            // The radio list always has an empty first row; roadWorthy stores its choice as text
            // rather than as a number.
            activity.new SingleChoiRbtnDialog(layout, true, "roadWorthy".equalsIgnoreCase(fieldConfig.optString("entity_key"))).show();
        }
    }

    /**
     * Shows the keyboard for the focused view, if there is one.
     */
    public static void showKeyboard(AdNewPostActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Asks before a change is saved. Cancel puts the radio of the current user back.
     */
    public static void showConfirmDialog(AdNewPostActivity activity, String message, JSONObject payload) {
        SimpleDialog dialog = new SimpleDialog(activity, com.rey.material.R.style.Material_App_Dialog_Simple_Light);
        dialog.message(message);
        dialog.positiveAction(activity.getString(R.string.ok));
        dialog.positiveActionClickListener(new AdNewPostActivity$44(activity, dialog, payload));
        dialog.negativeAction(activity.getString(R.string.cancel));
        dialog.negativeActionClickListener(new AdNewPostActivity$43(activity, dialog));
        dialog.show();
    }

    /**
     * Tells that a moped over 50 cm³ has no road permit; the form has already set roadWorthy off.
     */
    public static void showNoRoadPermitDialog(AdNewPostActivity activity) {
        SimpleDialog dialog = new SimpleDialog(activity, com.rey.material.R.style.Material_App_Dialog_Simple_Light);
        dialog.title(activity.getString(R.string.noPermttl));
        dialog.message(activity.getString(R.string.msg_noroadpermit));
        dialog.positiveAction(activity.getString(R.string.ok));
        dialog.positiveActionClickListener(new AdNewPostActivity$51(dialog));
        dialog.show();
    }

    /**
     * Adds a picked photo (a file path or a content uri) to the grid at index. The grid uploads
     * it under a name of its own.
     */
    public final void addImageItem(int index, String path) {
        // The title "img<millis>_<index>" names the upload and is the key used by pendingPaths and
        // addUploadedImage, so each pick needs a distinct title.
        cachedImages.add(index, new ImageItem(index, path, "", "img" + System.currentTimeMillis() + "_" + index));
        imageAdapter.notifyDataSetChanged();
        emptyText.setVisibility(View.GONE);
    }

    /**
     * Writes the picked image (a file path or a content uri) to localPath as a JPEG whose longer
     * side is at most 1600 pixels.
     */
    public static void compressImage(AdNewPostActivity activity, String imageKey, String localPath) throws IOException {
        // Text containing ':' is parsed as a uri; anything else is treated as a file path.
        Uri uri = imageKey.contains(":") ? Uri.parse(imageKey) : Uri.fromFile(new File(imageKey));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size.
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        // inSampleSize doubles until the longer side divided by it is at most 1600. For 4000x3000
        // it goes 1 → 2 (2000) → 4 (1000), so the image decodes at about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / Math.max(1, options.inSampleSize) > 1600) {
            options.inSampleSize = Math.max(1, options.inSampleSize) * 2;
        }
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        try (FileOutputStream out = new FileOutputStream(localPath)) {
            // The result is written as a JPEG at quality 85, replacing any file already at
            // localPath.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
    }

    /**
     * Turns the local item named baseName into the uploaded image: its thumbnail url and id.
     */
    public static void addUploadedImage(AdNewPostActivity activity, JSONObject image, String baseName, int position) throws JSONException {
        for (Object item : activity.imageAdapter.items) {
            // The matching item gets the server's thumbnail url, and its thumbnailUrl field gets
            // the image id; an http url then marks the item as uploaded.
            if (baseName.equals(((ImageItem) item).title)) {
                ((ImageItem) item).url = image.getJSONObject("largeThumbnail").getString("url");
                ((ImageItem) item).thumbnailUrl = image.getString("id");
            }
        }
        activity.imageAdapter.notifyDataSetChanged();
    }

    /**
     * The photo grid adapter. getView draws each thumbnail through Glide, builds the option menu
     * for the photo's position, and starts one SendImageTask per local photo on a single-thread
     * executor, so uploads run one after another in order.
     */
    public class GridViewAdapter extends ArrayAdapter {
        public final int layoutResId;
        public final Context context;
        public final ArrayList items;
        public final ExecutorService executor;

        @Override
        public final View getView(int position, View view, ViewGroup group) {
            ViewHolder holder;
            // Recycled rows keep their holder in the view's tag; its position is reset on each
            // bind.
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
            holder.position = position;
            ArrayList images = this.items;
            ImageItem item = (ImageItem) images.get(position);
            // The spinner's content description carries "<id>##<position>" for the option
            // listener.
            holder.optionSpinner.setContentDescription(item.thumbnailUrl + "##" + position);
            AdNewPostActivity activity = AdNewPostActivity.this;
            android.widget.TextView label = holder.orderLabel;
            // The first photo is labelled as the main image.
            if (position == 0) {
                label.setText(activity.getString(R.string.mainimg));
            } else {
                label.setText("");
            }
            // A tap on the photo opens its options while the reorder icon shows.
            holder.thumbnail.setOnClickListener(new AdNewPostActivity$GridViewAdapter$1(holder));
            ArrayList list = new ArrayList<>();
            if (images.size() > 0) {
                holder.reorderImage.setVisibility(View.GONE);
                int lastOption;
                // Options by position, traced: a lone photo gets rotate right and rotate left. The
                // first of several gets forward, both rotations and delete. The last gets
                // set-main, backward, both rotations and delete. A middle photo gets set-main,
                // backward, forward, both rotations and delete.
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
                // Each option runs on the server (ReorderImageTask) and then in the grid.
                holder.optionSpinner.setOnItemSelectedListener(new AdNewPostActivity$GridViewAdapter$2(this, holder, list));
                ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.custom_spin_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.optionSpinner.setTag("true");
                holder.optionSpinner.setAdapter(adapter);
            } else {
                holder.optionSpinner.setTag("none");
                holder.reorderImage.setVisibility(View.GONE);
            }
            holder.progress.setVisibility(View.VISIBLE);
            holder.thumbnail.setContentDescription("" + position);
            // Remote photos get a basic-auth header unless Url.skipBasicAuth is set; local paths
            // and uris load as they are.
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
            // Thumbnails are decoded at 200x200 and centre-cropped.
            options.override(200, 200);
            options.centerCrop();
            Glide.with(activity).load(source).listener(new AdNewPostActivity$GridViewAdapter$3(holder)).apply(options)
                    .into(holder.thumbnail);
            // Local images are uploaded once each
            if (!url.startsWith("http")) {
                holder.progress.setVisibility(View.VISIBLE);
                ArrayList uploading = activity.pendingPaths;
                String title = item.title;
                // A local photo starts its upload only once, keyed by its title in pendingPaths.
                // The task is kept in selectedImages so that a back press can cancel it.
                if (!uploading.contains(title)) {
                    activity.pendingPaths.add(title);
                    // The grid position comes from the thumbnail's content description, which was
                    // set from position just above.
                    AsyncTask task = activity.new SendImageTask(Integer.parseInt(holder.thumbnail.getContentDescription()
                            .toString()), item.url, item.title);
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
            // One worker thread runs all uploads of this adapter.
            executor = Executors.newSingleThreadExecutor();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        /**
         * The per-row views of the grid, kept in the row's tag.
         */
        public class ViewHolder {
            public ImageView thumbnail;
            public ImageView reorderImage;
            public ProgressView progress;
            public MySpinner optionSpinner;
            public TextView orderLabel;
            public int position;
        }
    }

	/**
	 * Fetches the accessory list for the ad's bikeType, or every accessory when there is none. It
	 * wraps the list in one group and rebuilds the accessories section with one switch per item.
	 */
	public class Getaccessories extends AsyncTask<String, Void, ArrayList<AcsrsFullObjAdPost>> {
		public JSONArray accessories = null;

		public Getaccessories(boolean paging) {
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public final ArrayList<AcsrsFullObjAdPost> doInBackground(String... param) {

			ArrayList<AcsrsFullObjAdPost> data = new ArrayList<>();
			// accessoryGroups is replaced at the start of each fetch.
			accessoryGroups = data;
			try {
				RestClient client = null;
				String movieJsonStr = null;

				String link = Url.RESOURCE_BASE + "accessories";

				// A bikeType stored as the text "null" counts as none.
				if (adData2 != null && adData2.has("bikeType") && !adData2.getString("bikeType").equalsIgnoreCase("null")) {

					link = Url.RESOURCE_BASE + "accessories?bikeTypeId=" + adData2.getString("bikeType");
				}

				client = new RestClient(link);
				movieJsonStr = client.getJsonArrayString(link);

				accessories = new JSONArray("" + movieJsonStr);

				// The whole array becomes a single group; an empty array gives no group at all.
				if (accessories.length() > 0) {
					try {
						AcsrsFullObjAdPost accessry = new AcsrsFullObjAdPost();
						accessry.adPostItems = accessories;
						accessoryGroups.add(accessry);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				getString(R.string.contimeout);
			}

			if (accessoryGroups == null || accessoryGroups.size() == 0) {
				accessoryGroups = new ArrayList<>();
			}
			return accessoryGroups;
		}

		@Override
		public final void onPostExecute(final ArrayList<AcsrsFullObjAdPost> result) {
			super.onPostExecute(result);

			try {
				// bikeType 6 rebuilds the technical section. A non-empty result rebuilds the
				// location section, so that section can get its continue button.
				if (adData2 != null && adData2.has("bikeType") && !adData2.getString("bikeType").equalsIgnoreCase("null")
						&& adData2.getInt("bikeType") == 6) {
					updateTechSection();
				}

				if (result.size() > 0) {
					updateLocationSection();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (btPosSection.findViewById(R.id.btn_adpostctnue) != null) {

				if (accessoryGroups.size() == 0) {
					btPosSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.GONE);
				} else {
					btPosSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.VISIBLE);
				}
			}

			// While the location section is hidden, the technical section's continue button shows
			// only when there are accessories.
			if (btPosHeader.getVisibility() == View.GONE) {
				if (accessoryGroups.size() == 0) {
					contactSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.GONE);
				} else {
					contactSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.VISIBLE);
				}
			}

			{
				ArrayList<AcsrsFullObjAdPost> arryLst = accessoryGroups;
				accessoriesListLayout.removeAllViews();
				if (arryLst != null && arryLst.size() > 0) {
					for (int j = 0; j < arryLst.size(); j++) {
						JSONArray adPostItems = arryLst.get(j).adPostItems;

						for (int i = 0; i < adPostItems.length(); i++) {
							LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ll_accradpost, null);
							Switch rdbBtn = (Switch) layout.findViewById(R.id.swtAccAdPost);
							TextView tv = (TextView) layout.findViewById(R.id.txtswAccAdPost);
							tv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// a tap on the label toggles the switch beside it
									((View) v.getParent()).findViewById(R.id.swtAccAdPost).performClick();
								}
							});
							try {
								tv.setText(adPostItems.getJSONObject(i).getString(Utility.languageCode));
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// The accessory id becomes the switch's tag unless the item has
								// nested accessories; untagged switches are never restored as on.
								if (!adPostItems.getJSONObject(i).has("accessories"))
									rdbBtn.setTag(adPostItems.getJSONObject(i).getInt("id"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							accessoriesListLayout.addView(layout);
						}
					}
					accessoriesSection.setVisibility(View.VISIBLE);
				} else {
					accessoriesSection.setVisibility(View.GONE);
				}
				// Accessories never block posting: key 4 is set complete whatever the user chose.
				accessoriesSection.setTag("4");
				fieldErrors.put(4, true);

				// The busy state left by earlier sections decides whether this header can be
				// opened.
				accessoriesSection.setContentDescription("" + !busy);
				if (slectFieldStatus()) {
					continueButton.setEnabled(true);
				} else {
					continueButton.setEnabled(false);
				}
				refreshSectionStates();
			}
		}
	}

	/**
	 * An input filter for number fields that checks the whole resulting text. The length is
	 * bounded by the lengths of the minVal and maxVal texts, the value by 1 and maxVal, and the
	 * decimals already typed by decimalPlaces. Returning null accepts an edit, and returning ""
	 * rejects it.
	 */
	public class InputFilterMinMax implements InputFilter {
		public int minLength = 0;
		public int maxLength = 0;
		public final double minValue;
		public final double maxValue;
		public final int decimalPlaces;

		public InputFilterMinMax(String minValue, String maxValue, int decimalPlaces) {
			this.minLength = minValue.length();
			this.maxLength = maxValue.length();
			// the lower bound is always 1, only the length of minValue is used
			this.minValue = Double.parseDouble("" + 1);
			this.maxValue = Double.parseDouble(maxValue);
			this.decimalPlaces = decimalPlaces;
		}

		@Override
		public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			try {
				// The new text is built as it would look after the edit: the replaced range dstart
				// to dend is cut out of dest, and source is inserted at dstart. Typing "3" after
				// "12" gives "123".
				String str = dest.toString();
				String str1 = str.substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
				String str11 = str1.substring(0, dstart) + source.toString() + str1.substring(dstart, str1.length());

				// Deleting everything is allowed.
				if (str11.length() == 0)
					return null;

				// dLength counts the dot and the digits after it in the current text, so "12.5"
				// gives 2. It stays 0 when decimals are not allowed.
				int dLength = 0;
				try {
					String dest1 = "" + dest;
					if (decimalPlaces > 0 && dest1.contains(".")) {
						int dotPos1 = dest1.indexOf(".");
						dLength = dest1.substring(dotPos1).length();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Text that is not a number, such as "-" on its own, throws here and is rejected.
				double input1 = Double.parseDouble(str11);

				// With maxVal "999999", a seventh character is rejected. A text shorter than
				// minVal's text is accepted without a range check, so "5" passes while typing
				// toward "5000" when minVal is "1000".
				if (str11.length() > maxLength) {
					return "";
				} else if (str11.length() < minLength) {
					return null;
				}

				// The bounds are swapped when maxVal is below 1. With minVal "0" (one character),
				// typing "0" reaches this check and fails, because 0 is below 1.
				boolean correctValue = minValue > maxValue ? input1 >= maxValue && input1 <= minValue : input1 >= minValue && input1 <= maxValue;
				if (correctValue && dLength <= decimalPlaces) {

					return null;
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Any edit that failed a check, or threw, is rejected.
			return "";
		}
	}

	/**
	 * Radio-button choice dialog for one ad field. fieldConfig supplies "sketchTag" and
	 * "entity_key", and anchorLayout is the form row that shows the chosen label.
	 * Lists the choices for the field whose JSONObject tag sits on anchorLayout. On OK, the choice
	 * is applied to adData2, the anchor's label and the draft.
	 */
	public class SingleChoiRbtnDialog extends Dialog {
		/**
		 * True adds a "none" row first, with count -1 and subtitle "-1".
		 */
		public final boolean showEmptyOption;
        /**
         * True stores the chosen row's subtitle as text (roadWorthy as a boolean); false stores
         * its count as a number.
         */
        public final boolean useStringValue;
		public final RelativeLayout anchorLayout;
		public ListView lstChoice;
		public RelativeLayout myrelatiview;
		/**
		 * The current value read from adData2; -1 and "-1" mean none.
		 */
		public int selectedValue = -1;
		public String selectedText = "-1";
		/**
		 * The row index of the current value; manipulactionTask saves only when the selection
		 * differs from it.
		 */
		public int originalIndex = 0;
        public ArrayList<BeanItemChoice> choices;
        public SingleChoiceRadioAdapter adapter;
        public JSONObject fieldConfig;
		public String url = "";

		public SingleChoiRbtnDialog(RelativeLayout anchorLayout, boolean showEmptyOption, boolean useStringValue) {
			super(AdNewPostActivity.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light);
			this.useStringValue = useStringValue;
			this.anchorLayout = anchorLayout;
			this.showEmptyOption = showEmptyOption;
			originalIndex = showEmptyOption ? 0 : -1;
			try {
				fieldConfig = (JSONObject) anchorLayout.getTag();
				// emailFrequency is not read from adData2, so its dialog starts on the none row.
				if (!fieldConfig.getString("sketchTag").equalsIgnoreCase("emailFrequency")) {
					if (adData2.has("" + fieldConfig.getString("sketchTag"))) {
						if (useStringValue) {
							selectedText = adData2.getString(fieldConfig.getString("sketchTag"));
						} else {
							selectedValue = adData2.getInt(fieldConfig.getString("sketchTag"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				selectedText = "-1";
				selectedValue = -1;
			}
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			contentView(R.layout.detailshow);

			layoutParams(-1, -2);


			lstChoice = (ListView) findViewById(R.id.listView);
			findViewById(R.id.iv_ok).setVisibility(View.GONE);
			myrelatiview = (RelativeLayout) findViewById(R.id.myrelatiview);
			findViewById(R.id.iv_cancel).setVisibility(View.GONE);
			TextView title = (TextView) findViewById(R.id.title_name);

			try {
				// The title always uses the "name_fi" label, whatever the locale.
				title.setText(fieldConfig.getString("name_fi"));
			} catch (Exception e1) {
				e1.printStackTrace();
				title.setText(getResources().getString(R.string.branotro));
			}
			positiveAction(getString(R.string.ok));
			positiveActionClickListener(new AdNewPostActivity$SingleChoiRbtnDialog$1(this));
			negativeAction(getString(R.string.cancel));
			negativeActionClickListener(new AdNewPostActivity$SingleChoiRbtnDialog$2(this));

			// The choices are loaded on a worker thread, and the progress overlay stays until
			// onPostExecute.
			new AsyncTaskRunner().execute();

		}

		public class AsyncTaskRunner extends AsyncTask<String, String, String> {
			public final SingleChoiRbtnDialog outerDialog = SingleChoiRbtnDialog.this;

			@Override
			public final void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public final String doInBackground(String... params) {
				loadChoices();
				return null;
			}

			/**
			 * Fills choices. originalIndex is set to choices.size() just before the
			 * matching item is added, which is that item's row index.
			 */
			public final void loadChoices() {

				ArrayList choicesList = new ArrayList<>();
				choices = choicesList;
				String entity_key = "";
				try {
					entity_key = "" + fieldConfig.getString("entity_key");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

				// The none row is checked when no value is stored; purchase region lists label it
				// with the whole-Finland text.
				if (showEmptyOption) {
					BeanItemChoice choice = new BeanItemChoice();
					choice.setCount(-1);
					choice.setSubtitle("-1");
					try {
						choice.setLabel(
								(adType.equalsIgnoreCase("purchase") && entity_key.equalsIgnoreCase("region")) ?
										getResources().getString(R.string.wholefinland) : getResources().getString(R.string.lblValitse));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// bodyType 45 or 46 counts as none, matching bindFieldValue, which shows
						// those ids blank.
						if (entity_key.equalsIgnoreCase("bodyType")) {
							if (adData2.has("bodyType") && JSONObject.NULL != adData2.get("bodyType")

									&& (adData2.getInt("bodyType") == 45
									|| adData2.getInt("bodyType") == 46)) {

								selectedValue = -1;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if ((!useStringValue && selectedValue == -1) || (useStringValue && selectedText.equalsIgnoreCase("-1"))) {
						choice.setSelected(true);
					}

					choices.add(choice);
				}

				try {
					// The lookup urls narrow each list by earlier choices: models by bikeType and
					// make, drive types by model, types by bikeType, model types by model, regions
					// by country 73, towns by region, and body types by bikeType. Any other entity
					// uses its own name as the path.
					if (entity_key.equalsIgnoreCase("model")) {
						url = adData2.has("bikeType") && adData2.has("make") ?
								Url.RESOURCE_BASE + "model?bikeTypeId=" + adData2.getString("bikeType") + "&makeId=" + adData2.getString("make")
								: Url.RESOURCE_BASE + "model?makeId=" + adData2.getString("make");
					} else if (entity_key.equalsIgnoreCase("driveType")) {
						url = adData2.has("model") ? Url.RESOURCE_BASE + "driveType?modelId=" + adData2.getString("model") : Url.RESOURCE_BASE + "driveType";
					} else if (entity_key.equalsIgnoreCase("carType")) {
						url = Url.RESOURCE_BASE + "carType?bikeTypeId=" + (adData2.has("bikeType") ? adData2.getString("bikeType") : "");
					} else if (entity_key.equalsIgnoreCase("modelType")) {
						url = Url.RESOURCE_BASE + "modelType?modelId=" + (adData2.has("model") ? adData2.getString("model") : "");
					} else if (entity_key.equalsIgnoreCase("region")) {
						url = Url.RESOURCE_BASE + "region?countryId=73";
					} else if (entity_key.equalsIgnoreCase("town")) {
						url = Url.RESOURCE_BASE + "town?regionId=" + adData2.getInt("region");
					} else if (entity_key.equalsIgnoreCase("bodyType") && adData2.has("bikeType")) {
						url = Url.RESOURCE_BASE + entity_key + "?bikeTypeId=" + adData2.getString("bikeType");
					} else {
						url = Url.RESOURCE_BASE + entity_key;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// The fixed lists are: totalOwners 1 to 20, roadWorthy yes or no, noOfPersons
					// 1 to 12, noOfDoors 2 to 7, emailFrequency with three codes, and years from
					// next calendar year down to 1901.
					if (entity_key.equalsIgnoreCase("totalOwners")) {
						for (int i = 1; i <= 20; i++) {
							BeanItemChoice choice = new BeanItemChoice();
							choice.setCount(i);
							choice.setLabel(i + "");

							if (selectedValue == i) {
								originalIndex = choices.size();
								choice.setSelected(true);
							} else {
								choice.setSelected(false);
							}

							choices.add(choice);

						}
					} else if (fieldConfig.getString("entity_key").equalsIgnoreCase("roadWorthy")) {
						BeanItemChoice choice = new BeanItemChoice();
						choice.setSubtitle("true");

						choice.setLabel(getResources().getString(R.string.roadPermYes));
						if (selectedText.equalsIgnoreCase("true")) {
							originalIndex = choices.size();
							choice.setSelected(true);
						} else {
							choice.setSelected(false);
						}
						choices.add(choice);

						choice = new BeanItemChoice();
						choice.setSubtitle("false");

						choice.setLabel(getResources().getString(R.string.roadPermNo));
						if (selectedText.equalsIgnoreCase("false")) {
							originalIndex = choices.size();
							choice.setSelected(true);
						} else {
							choice.setSelected(false);
						}
						choices.add(choice);
					} else if (entity_key.equalsIgnoreCase("noOfPersons")) {
						for (int i = 1; i <= 12; i++) {
							BeanItemChoice choice = new BeanItemChoice();
							choice.setCount(i);
							choice.setLabel(i + "");

							if (selectedValue == i) {
								originalIndex = choices.size();
								choice.setSelected(true);
							} else {
								choice.setSelected(false);
							}

							choices.add(choice);

						}
					} else if (entity_key.equalsIgnoreCase("noOfDoors")) {
						for (int i = 2; i <= 7; i++) {
							BeanItemChoice choice = new BeanItemChoice();
							choice.setCount(i);
							choice.setLabel(i + "");

							if (selectedValue == i) {
								originalIndex = choices.size();
								choice.setSelected(true);
							} else {
								choice.setSelected(false);
							}

							choices.add(choice);

						}
					} else if (entity_key.equalsIgnoreCase("emailFrequency")) {

						BeanItemChoice choice1 = new BeanItemChoice();
						choice1.setSubtitle("daily");
						choice1.setLabel("päivittäin");
						if (selectedText.equalsIgnoreCase("daily")) {
							originalIndex = choices.size();
							choice1.setSelected(true);
						} else {
							choice1.setSelected(false);
						}
						choices.add(choice1);

						choice1 = new BeanItemChoice();
						choice1.setSubtitle("weekly");
						choice1.setLabel("viikoittain");
						if (selectedText.equalsIgnoreCase("weekly")) {
							originalIndex = choices.size();
							choice1.setSelected(true);
						} else {
							choice1.setSelected(false);
						}
						choices.add(choice1);
						choice1 = new BeanItemChoice();
						choice1.setSubtitle("none");
						choice1.setLabel("ei koskaan");
						if (selectedText.equalsIgnoreCase("none")) {
							originalIndex = choices.size();
							choice1.setSelected(true);
						} else {
							choice1.setSelected(false);
						}
						choices.add(choice1);

					} else if (entity_key.equalsIgnoreCase("year")) {
						int thisYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
						for (int i = thisYear; i >= 1901; i--) {
							BeanItemChoice choice = new BeanItemChoice();
							choice.setCount(i);
							choice.setLabel(i + "");

							if (selectedValue == i) {
								originalIndex = choices.size();
								choice.setSelected(true);
							} else {
								choice.setSelected(false);
							}

							choices.add(choice);

						}
					} else {
						String movieJsonStr = null;

						// Any other entity is fetched from the server. A failed request leaves the
						// text null, and the list then holds only the none row, if it was added.
						try {
							RestClient RESTclient = new RestClient(url);
							movieJsonStr = RESTclient.getJsonArrayString(url);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							if (!("" + movieJsonStr).equalsIgnoreCase("null")) {
								String jsonStr = "" + movieJsonStr;
								JSONArray array = new JSONArray(jsonStr);
								for (int i = 0; i < array.length(); i++) {
									String str = "" + array.get(i);
									JSONObject jObj = new JSONObject(str);
									// The label is "name" or the language key; engine sizes get "
									// cm³" appended.
									String choiceStr = jObj.has("name") ? jObj.getString("name") : jObj.getString(Utility.languageCode);
									if (entity_key.equalsIgnoreCase("engineSize")) {
										choiceStr = choiceStr + " cm³";
									}
									BeanItemChoice rbtnItem = new BeanItemChoice();
									if (jObj.has("id")) {
										int id = jObj.getInt("id");
										// Region 15, and the gearType entry with that label, are
										// left out.
										if (id == 15 && entity_key.equalsIgnoreCase("region") ||
												(entity_key.equalsIgnoreCase("gearType") && "Ei saatavilla".equalsIgnoreCase(choiceStr))) {
											continue;
										}
										rbtnItem.setCount(id);
										if (selectedValue == id) {
											originalIndex = choices.size();
											rbtnItem.setSelected(true);
										} else {
											rbtnItem.setSelected(false);
										}
									} else if (jObj.has("code")) {
										// Items keyed by code store the code as their subtitle and
										// are matched against selectedText.
										String code = jObj.getString("code");
										rbtnItem.setSubtitle(code);
										if (("" + selectedText).equalsIgnoreCase(code)) {
											originalIndex = choices.size();
											rbtnItem.setSelected(true);
										} else {
											rbtnItem.setSelected(false);
										}
									}
									rbtnItem.setLabel(choiceStr);
									// bodyType 45 and 46 are not listed.
									if (!entity_key.equalsIgnoreCase("bodyType")
											|| rbtnItem.getCount() != 45 && rbtnItem.getCount() != 46) {
										choices.add(rbtnItem);
									}
								}
								if (entity_key.equalsIgnoreCase("country")) {
									Collections.sort(choices, new Comparator<BeanItemChoice>() {
										@Override
										public int compare(BeanItemChoice lhs, BeanItemChoice rhs) {
											// show finland on top
											return lhs.getCount() == 73 ? -1
													: rhs.getCount() == 73 ? 1
													: (("" + rhs.subtitle).compareTo("" + lhs.subtitle));
										}
									});

									// Sorting moves rows, so originalIndex is found again by count
									// after the sort.
									for (int j = 0; j < choices.size(); j++) {
										if (selectedValue == ((BeanItemChoice) choices.get(j)).getCount()) {
											originalIndex = j;
											break;
										}
									}
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public final void onPostExecute(String result) {
				super.onPostExecute(result);
				// The list is shown first; the current row is then selected in a posted runnable,
				// after the list has its adapter. That runnable also clears busy.
				myrelatiview.setVisibility(View.GONE);
				adapter = new SingleChoiceRadioAdapter((AdNewPostActivity.this),
						choices);
				lstChoice.setAdapter(adapter);
				lstChoice.post(new Runnable() {
					public void run() {
						lstChoice.setSelection(originalIndex);
						adapter.setSelectedRbtn(originalIndex, lstChoice);
						adapterReady = true;
						busy = false;
					}
				});
			}
		}

        final AdNewPostActivity getOuterActivity() {
            return AdNewPostActivity.this;
        }

        /**
         * Applies the dialog's choice. onPreExecute writes it into adData2, the row's label and a
         * payload; onPostExecute resets dependent fields, rebuilds the sections and saves the
         * payload. Both run on the UI thread, and doInBackground does nothing.
         */
        public class manipulactionTask extends AsyncTask<String, Void, String> {

        	public JSONObject payload;
	    	
	    	@Override
	    	public String doInBackground(String... param)
	    	{
	    	   return null;
	    	}
	    	
	    	 @Override
		 	    public void onPreExecute() {
		 		 	 super.onPreExecute();
		 		 	 
		 		 	// Marks the form as changed whether or not the selection moved.
		 		 	getOuterActivity().dirty = true;
		 		 	
		 		 	TextView entityLabel = (TextView) anchorLayout.findViewById(R.id.tvncsbttl);
		 		 	payload = new JSONObject();
		 		 	
		 		 	// Nothing is applied when the list is empty or the original row is still
		 		 	// selected.
		 		 	if (adapter != null && adapter.items.size() > 0 && adapter.selectedPosition != originalIndex)
		 		 	{
		 		 		entityLabel.setVisibility(View.VISIBLE);
		 		 		
		 		 	if (useStringValue)
		                {
		                    String selectedValue = choices.get(adapter.selectedPosition).subtitle;
		                    String selectedText = choices.get(adapter.selectedPosition).label;

		                    // The none row clears the field: null goes into the payload, and the
		                    // value and its label are removed from adData2.
		                    if (selectedValue.equalsIgnoreCase("-1"))
		                    {
		                        try {
									payload.put(fieldConfig.getString("sketchTag"), JSONObject.NULL);
									 getOuterActivity().adData2.remove(fieldConfig.getString("sketchTag"));
				                     getOuterActivity().adData2.remove(fieldConfig.getString("sketchTag") + "_name");
				                     
									entityLabel.setText("");
								} catch (Exception e) {
									e.printStackTrace();
								}
		                    }
		                    else
		                    {
		                        try {
		                        	 getOuterActivity().adData2.put(fieldConfig.getString("sketchTag") + "_name", selectedText);
		                        	 entityLabel.setText(selectedText);
		    						// roadWorthy's "true" or "false" subtitle is stored as a
		    						// boolean; other text choices are stored as text.
		    						if(fieldConfig.getString("sketchTag").equalsIgnoreCase("roadWorthy")){
		    							payload.put(fieldConfig.getString("sketchTag"), Boolean.parseBoolean(selectedValue));                        	 
		                        	 getOuterActivity().adData2.put(fieldConfig.getString("sketchTag"), Boolean.parseBoolean(selectedValue));
		                        	}else{
		                        		payload.put(fieldConfig.getString("sketchTag"), selectedValue);                        	 
			                        	 getOuterActivity().adData2.put(fieldConfig.getString("sketchTag"), selectedValue);
		                        	}
		    						
		    	                    anchorLayout.setBackgroundColor(getOuterActivity().getResources().getColor(R.color.white));
		    	                    // A chosen value clears the row's highlight and its server
		    	                    // flag.
		    	                    getOuterActivity().fieldValues.remove(fieldConfig.getString("sketchTag"));
								} catch (Exception e) {
									e.printStackTrace();
								}
		                    }
		                }
		                else
		                {
		                    int selectedValue = choices.get(adapter.selectedPosition).count;
		                    String selectedagent = choices.get(adapter.selectedPosition).label;

		                    // A count above 0 stores the id with its label. The none row (-1)
		                    // clears the field, and a purchase region then shows the whole-Finland
		                    // text.
		                    if (selectedValue > 0)
		                    {
		                       try {
		                    	   getOuterActivity().adData2.put(fieldConfig.getString("sketchTag"), selectedValue);
		                        	 getOuterActivity().adData2.put(fieldConfig.getString("sketchTag") + "_name", selectedagent);
		                        	 entityLabel.setText(selectedagent);
									payload.put(fieldConfig.getString("sketchTag"), selectedValue);
									  getOuterActivity().fieldValues.remove(fieldConfig.getString("sketchTag"));
								} catch (Exception e) {
									e.printStackTrace();
								}
		                       anchorLayout.setBackgroundColor(getOuterActivity().getResources().getColor(R.color.white));
		                    }
		                    else
		                    {
		                        try {
									payload.put(fieldConfig.getString("sketchTag"), JSONObject.NULL);
									 getOuterActivity().adData2.remove(fieldConfig.getString("sketchTag"));
				                     getOuterActivity().adData2.remove(fieldConfig.getString("sketchTag") + "_name");
				                     if(getOuterActivity().adType.equalsIgnoreCase("purchase") && fieldConfig.getString("entity_key").equalsIgnoreCase("region")){
				                    	 entityLabel.setText(getOuterActivity().getResources().getString(R.string.wholefinland));					
				                     }else
									entityLabel.setText("");
								} catch (Exception e) {									
									e.printStackTrace();
								}
		                    }
		                }
		 		 	}
		 		 	else
		 		 	{
		 		 		if (adapter == null) return;		
		 		 		try {
			 		 		// With no change, a bodyType row whose selected label is the literal
			 		 		// "Valitse" has its value removed.
			 		 		if(fieldConfig.getString("entity_key").equalsIgnoreCase("bodyType")){
			 		 			if(((BeanItemChoice) adapter.items.get(adapter.selectedPosition)).label.equalsIgnoreCase("Valitse")){
			 		 				 getOuterActivity().adData2.remove(fieldConfig.getString("sketchTag"));
			 						entityLabel.setText("");
			 		 			}
			 		 		}
		 		 		} catch (Exception e) {
							e.printStackTrace();
						}
		 		 	}
		 	 }	   
	    	 
	    	 @Override
	    	  public void onPostExecute(String result) {
	    		  super.onPostExecute(result);
	    		 
	    		SingleChoiceRadioAdapter adapterSave = adapter;

	 		 	JSONObject fieldConfigs = fieldConfig;
	 		 	AdNewPostActivity activityWeak = getOuterActivity();
	 		 	
	 		 	// The same unchanged-selection test as in onPreExecute guards the dependent
	 		 	// updates and the save.
	 		 	if (adapterSave != null && adapterSave.items.size() > 0 && adapterSave.selectedPosition != originalIndex)
	 		 	{
		 			try
		 			{
		 				manipulactionTask task = this;
		 				String sketchTag = fieldConfigs.getString("sketchTag");
		 				
		 				// A new bikeType clears make, model, body type, model type and
		 				// accessories, applies the moped rule, and reloads the accessories and
		 				// both sections.
		 				if (sketchTag.equalsIgnoreCase("bikeType"))
		                 {
		                     try
		                     {
		                         task.payload.put("make", JSONObject.NULL);
		                         task.payload.put("model", JSONObject.NULL);
		                         task.payload.put("bodyType", JSONObject.NULL);
		                         task.payload.put("modelType", JSONObject.NULL);
		                         task.payload.put("accessories", JSONObject.NULL);
		                         
		                         activityWeak.adData2.remove("make");
		                         activityWeak.adData2.remove("model");
		                         activityWeak.adData2.remove("bodyType");
		                         activityWeak.adData2.remove("modelType");
		                         
		                         activityWeak.adData2.remove("make_name");
		                         activityWeak.adData2.remove("model_name");
		                         activityWeak.adData2.remove("bodyType_name");
		                         activityWeak.adData2.remove("modelType_name");

		                         activityWeak.accessoriesList = new ArrayList<>();

		                         activityWeak.accessoriesArray = new JSONArray();
		                         activityWeak.adData2.put("accessories", activityWeak.accessoriesList);
		                         activityWeak.savedData.put("accessories", activityWeak.accessoriesList);
		                 
		                         // Moped rule: bikeType 5 with engineSize above 50 cannot be
		                         // road-worthy, so roadWorthy is set false, sent, and the
		                         // no-road-permit dialog is shown.
		                         if (activityWeak.adData2.has("engineSize") && activityWeak.adData2.getInt("engineSize") > 50 && activityWeak.adData2.has("bikeType") && activityWeak.adData2.getInt("bikeType") == 5 && activityWeak.adData2.has("roadWorthy") && activityWeak.adData2.getBoolean("roadWorthy"))
		                         {        
		                             activityWeak.adData2.put("roadWorthy", false);

		                             task.payload.put("roadWorthy", false);

		                             showNoRoadPermitDialog(activityWeak);
		                         }

		                         activityWeak.loadAccessories();

		                         activityWeak.populateFields();

		                         activityWeak.updateTechSection();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("model"))
		                 {
		                     try
		                     {
		                    	 // A new model or a new year clears the model type.
		                    	 task.payload.put("modelType", JSONObject.NULL);
		                      activityWeak.adData2.remove("modelType");
		                      activityWeak.adData2.remove("modelType_name");
		                      activityWeak.populateFields();

		                      activityWeak.updateTechSection();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("year"))
		                 {
		                     try
		                     {
		                      task.payload.put("modelType", JSONObject.NULL);

		                      activityWeak.adData2.remove("modelType");
		                      activityWeak.adData2.remove("modelType_name");

		                      activityWeak.populateFields();                          
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("bodyType"))
		                 {
		                     try
		                     {
		                    	 // A moped over 50 cm³ with bodyType 45 is moved to bodyType 46
		                    	 // and marked as not road-worthy.
		                    	 if (activityWeak.adData2.has("engineSize") && activityWeak.adData2.getInt("engineSize") > 50 && activityWeak.adData2.has("bikeType") && activityWeak.adData2.getInt("bikeType") == 5 && activityWeak.adData2.has("bodyType") && activityWeak.adData2.getInt("bodyType") == 45)
		                         {
		                    		 activityWeak.adData2.put("bodyType", 46);
		                             task.payload.put("bodyType", 46);
		                             activityWeak.adData2.put("roadWorthy", false);

		                             task.payload.put("roadWorthy", false);

		                             showNoRoadPermitDialog(activityWeak);
		                         }
		                     	activityWeak.populateFields();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("fuelType"))
		                 {
		                     try
		                     {
		                    	 // A fuel type change rebuilds basic info for purchase ads and the
		                    	 // technical section otherwise. A draft switching to fuel 4 also
		                    	 // sends engineSize as null.
		                    	 if (activityWeak.adData2.optString("adType").equalsIgnoreCase("purchase")) activityWeak.populateFields();
		                         else activityWeak.updateTechSection();
		                         
		                         if (activityWeak.adId.startsWith("sketch-") && activityWeak.adData2.optInt("fuelType") == 4) task.payload.put("engineSize", JSONObject.NULL);
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (fieldConfigs.getString("entity_key").equalsIgnoreCase("modelType"))
		                 {
		                     try
		                     {
		                         activityWeak.updateTechSection();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("roadWorthy"))
		                 {
		                     try
		                     {
		                         if (activityWeak.adData2.has("engineSize") && activityWeak.adData2.getInt("engineSize") > 50 && activityWeak.adData2.has("bikeType") && activityWeak.adData2.getInt("bikeType") == 5 && activityWeak.adData2.has("roadWorthy") && activityWeak.adData2.getBoolean("roadWorthy"))
		                         {        
		                             activityWeak.adData2.put("roadWorthy", false);

		                             task.payload.put("roadWorthy", false);

		                             showNoRoadPermitDialog(activityWeak);
		                         }
		                         activityWeak.populateFields();
		                         activityWeak.updateTechSection();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("country"))
		                 {
		                     try
		                     {
		                         // Choosing country 73 copies the user's region and town when the
		                         // user's region is neither 15 nor 0; other choices clear region
		                         // and town.
		                         if (choices.get(adapterSave.selectedPosition).count == 73 && !activityWeak.user.regionId.equalsIgnoreCase("15") && !activityWeak.user.regionId.equalsIgnoreCase("0"))
		                         {
		                             activityWeak.adData2.put("region", Integer.parseInt(activityWeak.user.regionId));
		                             activityWeak.adData2.put("town", Integer.parseInt(activityWeak.user.townId));

		                             activityWeak.adData2.put("region_name", activityWeak.user.regionName);
		                             activityWeak.adData2.put("town_name", activityWeak.user.townName);

		                             task.payload.put("region", Integer.parseInt(activityWeak.user.regionId));
		                             task.payload.put("town", Integer.parseInt(activityWeak.user.townId));
		                         }
		                         else
		                         {                              
		                             task.payload.put("region", JSONObject.NULL);
		                             task.payload.put("town", JSONObject.NULL);

		                             activityWeak.adData2.remove("region");
		                             activityWeak.adData2.remove("region_name");
		                             activityWeak.adData2.remove("town");
		                             activityWeak.adData2.remove("town_name"); 
		                         }

		                         activityWeak.updateLocationSection();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 } 
		                 else if (sketchTag.equalsIgnoreCase("region"))
		                 {
		                     try
		                     {
		                    	 // A new region clears the town.
		                    	 task.payload.put("town", JSONObject.NULL);

		                      activityWeak.adData2.remove("town");
		                      activityWeak.adData2.remove("town_name");
		                      
		                      activityWeak.updateLocationSection();
		                      
		                      if (activityWeak.adType.equalsIgnoreCase("forsale")) return;                      
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if ((sketchTag.equalsIgnoreCase("town")))
		                 {
		     	            try
		     	            {
		     	            	// A town is sent together with its region.
		     	            	if (activityWeak.adData2.has("region")) 
		     	            	task.payload.put("region", activityWeak.adData2.getInt("region"));
		     	            } catch (Exception e)
		     	            {
		     	                e.printStackTrace();
		     	            }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("engineSize"))
		                 {
		                     try
		                     {
		                         // A new engine size triggers the same moped rules: bodyType 45
		                         // moves to 46, and otherwise a road-worthy moped is made not
		                         // road-worthy.
		                         if (activityWeak.adData2.has("engineSize") && activityWeak.adData2.getInt("engineSize") > 50 && activityWeak.adData2.has("bikeType") && activityWeak.adData2.getInt("bikeType") == 5 && activityWeak.adData2.has("bodyType") && activityWeak.adData2.getInt("bodyType") == 45)
		                         {
		                    		 activityWeak.adData2.put("bodyType", 46);
		                             task.payload.put("bodyType", 46);
		                             activityWeak.adData2.put("roadWorthy", false);

		                             task.payload.put("roadWorthy", false);

		                             showNoRoadPermitDialog(activityWeak);
		                         }
		                         else if (activityWeak.adData2.has("engineSize") && activityWeak.adData2.getInt("engineSize") > 50 && activityWeak.adData2.has("bikeType") && activityWeak.adData2.getInt("bikeType") == 5 && activityWeak.adData2.has("roadWorthy") && activityWeak.adData2.getBoolean("roadWorthy"))
		                         {        
		                             activityWeak.adData2.put("roadWorthy", false);

		                             task.payload.put("roadWorthy", false);

		                             showNoRoadPermitDialog(activityWeak);
		                         }

		                         activityWeak.populateFields();

		                         activityWeak.updateTechSection();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		 			}
		 			catch (Exception e)
		 			{
		 				e.printStackTrace();
		 			}

		 			// The payload, with any dependent changes, is sent through saveAd.
		 			getOuterActivity().saveAd(payload);
	 		 	}
	      }
        }
	}

	
	/**
	 * Deletes this form's sketch, whose id is "sketch-" followed by the user's uuid. The
	 * result is not read by the caller.
	 */
	public class RemoveSketch extends AsyncTask<String, Void, JSONObject>
	{
		@Override public void onPreExecute() {
			super.onPreExecute();
		};

		public JSONObject response = null;
		@Override
		public JSONObject doInBackground(String... params)
		{
			try {
				// Only this form's own draft is deleted; an edited ad is no draft.
				if (adId == null || !adId.startsWith("sketch-")) return null;
				String fullUrl = Url.adPathUrl + adId;

				RestClient restClient = new RestClient(fullUrl);

				response = restClient.delete(fullUrl);

                // On 401, the token is refreshed and the delete is sent once more, whatever the
                // refresh returned.
                if (restClient.responseCode == 401)
                {
                    try {
                        Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    response = restClient.delete(fullUrl);
                }

			} catch (Exception e) {
				e.printStackTrace();
				response = new JSONObject();
			}
			return response;
		}
		

		@Override
		public void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
		}
	}

	
	/**
	 * Posts the finished ad; the payload is filtered when the task is built. The reply either
	 * removes the sketch and shows the share dialog, or shows the server's messages as a toast or
	 * as highlighted fields.
	 */
	public class FinalPostSketch extends AsyncTask<String, Void, JSONObject>
	{
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		};

		public JSONObject response;
		public JSONObject adPayload;
		public String errorMessage = "";
		public int statusCode = 0;
		
		public String newAdId = "";
		public String newAdUrl = "";

		  public FinalPostSketch(JSONObject adPayload)
		    {
		        try {
					this.adPayload = filterAdJson(new JSONObject(""+adPayload), false);
				} catch (JSONException e) {					
					e.printStackTrace();
				}
		    }
		  
		@Override
		public JSONObject doInBackground(String... params)
		{
			try
			{
				String fullUrl = Url.adUrl;
				JSONObject jsonObjectToSend = adPayload;

				// The post always sends status "forsale" with the current adType; fuel type 4 also
				// drops engineSize.
				jsonObjectToSend.put("status", "forsale");
				jsonObjectToSend.put("adType", adType);

				RestClient restClient = new RestClient(fullUrl);
				
				try
	        	{
	        		if (jsonObjectToSend.has("fuelType") && jsonObjectToSend.getInt("fuelType") == 4) jsonObjectToSend.remove("engineSize");
	        	}
	        	catch (Exception e) {
					e.printStackTrace();
				}

				response = restClient.postJson(fullUrl, jsonObjectToSend);
				statusCode = restClient.responseCode;

                // On 401, the token is refreshed and the post is sent again through postAdData; a
                // failed refresh keeps the first reply as the error text.
                if (statusCode == 401)
                {
                	boolean isTokenOk = false;
                	
                    try {
                        isTokenOk = Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isTokenOk)
                    {	
                    	response = postAdData(AdNewPostActivity.this, jsonObjectToSend);
                    	statusCode = Integer.parseInt(status);
                    }
                    else
                    {
                    	errorMessage = "" + response;
                    }
                }

			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = AdNewPostActivity.this.getString(R.string.contimeout);
			}
			return response;
		}
		

		@Override
		public void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			loadingLayout.setVisibility(View.GONE);
			
			try
			{
				// A 200 reply removes the draft sketch; the new ad's id and adUrl are read when
				// both are present.
				if (statusCode == 200)
				{
					new RemoveSketch().execute();
					
					if (result.has("adUrl") && result.has("id"))
					{
						newAdId = result.getString("id");
						newAdUrl = result.getString("adUrl");

                        errorMessage = "";
					}
				}
				else
				{							
					// An "error" string is shown as it is; an error object has its values joined
					// by newlines.
					if (result.has("error"))
                    {
                        String str = "";

                        if (result.get("error") instanceof String)
                        {
                            str = result.getString("error");
                        }
                        else if (result.get("error") instanceof JSONObject)
                        {
                            JSONObject errorObject = result.getJSONObject("error");

                            for (Iterator<String> iter = errorObject.keys(); iter.hasNext();)
                            {
                                String key = iter.next();

                                try
                                {
                                    String value = "" + errorObject.get(key) + "\n";

                                    str += value;
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }

                        Toast.makeText(AdNewPostActivity.this, "" + str.trim(), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Without "error", each key of the reply is taken as a field name with its
                        // message and stored in fieldValues for updateFieldStates.
                        for (Iterator<String> iter = result.keys(); iter.hasNext();)
                        {
                            String key = iter.next();
                            String value = result.getString(key);

                            try
                            {
                                fieldValues.put(key, value);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        if (fieldValues.size() > 0) updateFieldStates();
                    }
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

  			// An error text shows field highlights when fields were flagged, and a toast
  			// otherwise, and then enables the post button again.
  			if (errorMessage.trim().length() > 0)
            {
                loadingLayout.setVisibility(View.GONE);

                if (fieldValues.size() > 0)
                {
                    updateFieldStates();
                }
                else
                {
                    Toast.makeText(AdNewPostActivity.this, "" + errorMessage, Toast.LENGTH_LONG).show();
                }

                try {
                    continueButton.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (newAdId.length() > 0)
            {
                // Success raises Utility.isDebugMode and keeps the overlay shown behind the share
                // dialog.
                Utility.isDebugMode = true;

                loadingLayout.setVisibility(View.VISIBLE);

                final String postedAdId = newAdId;
                final String postedAdUrl = newAdUrl;

                Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_adpostsuccss, null);

                String description = AdNewPostActivity.this.getString(R.string.adpostdlgdesc);
                SpannableString ss = new SpannableString(description);
                // The link opens the promotion page of the new ad.
                ClickableSpan clickableSpan = new AdNewPostActivity$45(AdNewPostActivity.this, postedAdId);

                // the link covers the 11 characters before the "»" sign and the sign itself
                int index = description.indexOf("\u00bb");
                ss.setSpan(clickableSpan, index - 11, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView tvdesc = (TextView)dialogView.findViewById(R.id.tvdlgpostscssdesc);
                tvdesc.setText(ss);

                tvdesc.setMovementMethod(LinkMovementMethod.getInstance());
                tvdesc.setHighlightColor(Color.TRANSPARENT);

                ImageView imgfbshare = (ImageView)dialogView.findViewById(R.id.imgfbsharepost);
                imgfbshare.setOnClickListener(new AdNewPostActivity$46(AdNewPostActivity.this, postedAdUrl));
                ImageView imgtwtrshare = (ImageView)dialogView.findViewById(R.id.imgtwtrsharepost);
                imgtwtrshare.setOnClickListener(new AdNewPostActivity$47(AdNewPostActivity.this, postedAdUrl));

                builder.negativeAction(getResources().getString(R.string.promodialogcancel));

                currentDialog = builder.build(AdNewPostActivity.this);
                currentDialog.contentView(dialogView);
                currentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                // Every dismissal, including the button below, leaves for the own ads unless a
                // share link kept this screen.
                currentDialog.setOnDismissListener(new AdNewPostActivity$48(AdNewPostActivity.this));

                currentDialog.negativeActionClickListener(new AdNewPostActivity$49(AdNewPostActivity.this));

                // The dialog is shown only while the activity is not finishing.
                if (currentDialog != null && !AdNewPostActivity.this.isFinishing()) currentDialog.show();

                MyApplication.trackEvent("J\u00e4t\u00e4 ilmoitus", "Ilmoitus j\u00e4tetty", "");
            }
		}
	}

	
	/**
	 * Fetches the ad from the server on a back press, behind a non-cancelable loading dialog. A
	 * 200 reply without images deletes the draft sketch.
	 */
	public class getsketchfromBackpress extends AsyncTask<String, Void, JSONObject>
	{		
		public final android.app.Dialog loadingDialog = new android.app.Dialog(AdNewPostActivity.this, com.rey.material.R.style.Material_App);
		
		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			loadingDialog.setContentView(R.layout.transloading);
			
			android.view.Window window = loadingDialog.getWindow();		    
		    window.setBackgroundDrawableResource(android.R.color.transparent);		    
		    loadingDialog.setCancelable(false);
			loadingDialog.show();			
		}
		
		public RestClient restClient;
		public JSONObject response;

		@Override
		public JSONObject doInBackground(String... params)
		{					
			try
			{				
				// The url is Url.adUrl plus "/" and the ad id; a 401 refreshes the token and
				// fetches once more with a new client.
				String strURL = Url.adUrl + "/" + adId;
				restClient = new RestClient(strURL);
				restClient.fetchUrl();
				response = new JSONObject(restClient.responseBody);
				
                // refresh token
                if (restClient.responseCode == 401)
                {
                    try {
                        Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    restClient = new RestClient(strURL);

                    restClient.fetchUrl();
                    response = new JSONObject(restClient.responseBody);
                }

			} catch (Exception e) {
				e.printStackTrace();
				getResources().getString(R.string.somethingwrong);
				response = new JSONObject();
			}
			return response;
		}

		@Override
		public void onPostExecute(JSONObject result)
		{			
			super.onPostExecute(result);
			loadingDialog.dismiss();
			if (result == null) result = new JSONObject();
			
	        // Only a 200 reply can remove the sketch; any other code leaves it as it is.
	        if (restClient.responseCode == 200)
	        {
	        	try
				{
	        		if (!result.has("images")) new RemoveSketch().execute();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
	        }
	        else
	        {
	        	result.toString();
	        }
		}
	}

	
    /**
     * The adapter for the make list. Rows of view type 1 are plain headers; other rows carry a
     * radio. A row's radio shows as checked when its data's enabled flag is false.
     */
    public class SingleMakeChoiceListAdapter extends ClickableListAdapter {
        public static final int TYPE_PLAIN = 0;
        public int selectedPosition;

        @Override
        public final ListData.MyViewHolder createViewHolder(int viewType, View itemView) {
            ListData.MyViewHolder myViewHolder;
            // Header rows get an 11-pixel left padding and no radio listeners.
            if (viewType == 1) {
                android.widget.TextView nameView = (android.widget.TextView) itemView.findViewById(R.id.srchselename);
                nameView.setTypeface(Utility.fontTypeface);
                nameView.setPadding(11, 0, 0, 0);
                myViewHolder = new ListData.MyViewHolder(nameView);
            } else {
                android.widget.TextView nameView = (android.widget.TextView) itemView.findViewById(R.id.srchselename);
                nameView.setTypeface(Utility.fontTypeface);
                RadioButton imgRight = (RadioButton) itemView.findViewById(R.id.imgRight);
                RelativeLayout fullRow = (RelativeLayout) itemView.findViewById(R.id.fullRow);
                myViewHolder = new ListData.MyViewHolder(nameView, imgRight);
                final ListData.MyViewHolder holder = myViewHolder;
                // A tap on the row or its radio selects that make only and redraws the whole
                // list, so binding resets every radio.
                imgRight.setOnClickListener(new AdNewPostActivity$SingleMakeChoiceListAdapter$1(this, holder));
                fullRow.setOnClickListener(new AdNewPostActivity$SingleMakeChoiceListAdapter$1(this, holder));
            }
            return myViewHolder;
        }

        @Override
        public final void bindViewHolder(ClickableListAdapter.ViewHolder viewHolder) {
            try {
                ListData.MyViewHolder myHolder = (ListData.MyViewHolder) viewHolder;
                final ListData.MyData selectordata = (ListData.MyData) myHolder.item;
                myHolder.filterType.setText(selectordata.filterType);
                if (myHolder.viewType == TYPE_PLAIN) {
                    RadioButton imgRight = myHolder.imgRight;
                    if (selectordata.enabled) {
                        imgRight.setCheckedImmediately(false);
                    } else {
                        imgRight.setCheckedImmediately(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the draft again on the server by posting the filtered adData2 with status "sketch",
     * behind a loading dialog. A 200 reply is parsed into the form and the views are rebuilt; an
     * error is toasted.
     */
    public class CreateSketch extends AsyncTask {

        public final JSONObject sketchPayload;
            public android.app.Dialog loadingDialog;
            public RestClient client;

            public CreateSketch(JSONObject payload) {
                // filterAdJson is given the payload itself, so the instruction key is removed from
                // adData2 as well.
                sketchPayload = AdNewPostActivity.this.filterAdJson(payload, false);
            }


        @Override
        public final void onPreExecute() {
                super.onPreExecute();
                loadingDialog = new android.app.Dialog(AdNewPostActivity.this, com.rey.material.R.style.Material_App);
                loadingDialog.setContentView(R.layout.transloading);
                loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                    }


            @Override
            public final Object doInBackground(Object[] arg) {
                JSONObject objJson = new JSONObject();
                try {
                    sketchPayload.put("status", "sketch");
                    client = new RestClient(Url.adUrl);
                    objJson = client.postJson(Url.adUrl, sketchPayload);

                    // On 401, the post is repeated with a new client only when the token refresh
                    // succeeds.
                    if (client.responseCode == 401) {
                        boolean successful = false;
                        try {
                            successful = Utility.refreshAccessToken();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        if (successful) {
                            client = new RestClient(Url.adUrl);
                            objJson = client.postJson(Url.adUrl, sketchPayload);
                        } else {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getString(R.string.contimeout);
                }
                return objJson;
            }

            @Override
            public final void onPostExecute(Object objResult) {
                JSONObject result = (JSONObject) objResult;
                super.onPostExecute(result);

                // An empty 200 reply shows a generic error toast.
                if (client.responseCode == 200) {

                    if (result.length() > 0) {
                        try {
                            parseAdData(result);
                            AdNewPostActivity.this.rebindViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(AdNewPostActivity.this, getResources().getString(R.string.somethingwrong), 0).show();
                    }
                    } else if (result.has("error")) {
                    String str = "";
                        try {
                            if (result.get("error") instanceof String) {
                                str = result.getString("error");
                            } else if (result.get("error") instanceof JSONObject) {
                                JSONObject errorJson = result.getJSONObject("error");
                                Iterator<String> iterator = errorJson.keys();
                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    try {
                                        str = str + errorJson.get(key) + "\n";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    Toast.makeText(AdNewPostActivity.this, str.trim(), 1).show();
                    }

                    // The loading dialog is dismissed unless the activity is finishing.
                    if (!AdNewPostActivity.this.isFinishing() && loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
            }
        }

    /**
     * Runs after a photo upload. It fetches the ad, merges the new image into adData2's images and
     * sends the list; when the limit is passed, it reloads the grid instead.
     */
    public class FetchFullsketchFromserver extends AsyncTask {

            public JSONObject fetched;
            public RestClient client;
            public final JSONObject newImage;
            public final android.app.Dialog loadingDialog;

            public FetchFullsketchFromserver(JSONObject newImage) {
                loadingDialog = new android.app.Dialog(AdNewPostActivity.this, com.rey.material.R.style.Material_App);
                this.newImage = newImage;
            }

            @Override
            public final void onPreExecute() {
                super.onPreExecute();

                this.loadingDialog.setContentView(R.layout.transloading);
                this.loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                this.loadingDialog.setCancelable(false);

                try {
                    this.loadingDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public final Object doInBackground(Object[] arg) {
                JSONObject objJson = this.fetched;
                try {
                    String url = Url.adUrl + "/" + AdNewPostActivity.this.adId;
                    client = new RestClient(url);
                    client.fetchUrl();
                    // A 401 refreshes the token and repeats the fetch with a new client.
                    this.fetched = new JSONObject(client.responseBody);

                    if (client.responseCode == 401) {
                        try {
                            Utility.refreshAccessToken();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        client = new RestClient(url);
                        client.fetchUrl();
                        this.fetched = new JSONObject(client.responseBody);
                    }
                    objJson = this.fetched;
                } catch (Exception e) {
                    e.printStackTrace();
                    getResources().getString(R.string.somethingwrong);
                    this.fetched = new JSONObject();
                    objJson = this.fetched;
                }
                return objJson;
            }

            @Override
            public final void onPostExecute(Object objResult) {
                JSONObject fetchedSketch = (JSONObject) objResult;
                super.onPostExecute(fetchedSketch);

                try {
                    this.loadingDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                JSONObject jsSketch = fetchedSketch != null ? fetchedSketch : new JSONObject();
                if (client.responseCode == 200) {
                    try {
                        // Drafts take the whole fetched ad; existing ads take only its images and
                        // keep their local edits.
                        if (AdNewPostActivity.this.adId.startsWith("sketch-")) {
                            AdNewPostActivity.this.parseAdData(jsSketch);
                        } else if (jsSketch.has("images")) {
                            adData2.put("images", jsSketch.getJSONArray("images"));
                        }

                        // The new image is appended to the end of the list.
                        if (adData2.has("images")) {
                            JSONArray images = adData2.getJSONArray("images");
                            images.put(newImage);
                            adData2.put("images", images);
                        } else {
                            JSONArray images = new JSONArray();
                            images.put(newImage);
                            adData2.put("images", images);
                        }
                            JSONObject payload = new JSONObject();
                            payload.put("images", AdNewPostActivity.this.adData2.getJSONArray("images"));

                            // With imageCount 30, a list of 30 images is sent; a list of 31
                            // reloads the grid from adData2 instead.
                            if (AdNewPostActivity.this.adData2.has("images") && AdNewPostActivity.this.imageCount >= AdNewPostActivity.this.adData2.getJSONArray("images").length()) {

                                String adId = AdNewPostActivity.this.adId;
                                // Existing ads send the list through PutSketch's copying
                                // constructor; drafts go through saveAd.
                                if (adId == null || !adId.startsWith("sketch-")) {
                                    new PutSketch(payload).execute(new String[0]);
                                    Utility.isDebugMode = true;

                                } else {
                                    AdNewPostActivity.this.saveAd(payload);
                                }

                                payload.length();
                            } else {
                                payload.length();
                                AdNewPostActivity.this.restoreImages();
                            }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    } else {
                        // A 410 reply shows the server's message.
                        if (client.responseCode == 410) {
                            Utility.showErrorMessage(fetched, AdNewPostActivity.this);
                        }
                    jsSketch.toString();
                    }

                    }
                }

    /**
     * Sends a change with PUT. The one-argument constructor copies the payload whole and takes
     * only the images from the reply. The skip constructor filters the payload and may leave the
     * form as it is. The sender constructor filters it and checks that the reply belongs to the
     * latest request.
     */
    public class PutSketch extends AsyncTask {
        public boolean retry;
        public boolean hasDraft;
        public long requestId;
        public RestClient client;
        public JSONObject payload;
        public JSONObject result;
        public boolean skipRefresh;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        public PutSketch(JSONObject data) {
            this.retry = false;
            this.hasDraft = false;
            try {
                // hasDraft is set only when the copy succeeds.
                this.payload = AdNewPostActivity.this.filterAdJson(new JSONObject("" + data), true);
                this.hasDraft = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public PutSketch(JSONObject payload, boolean skip) {
            this.retry = false;
            this.hasDraft = false;
            try {
                this.payload = AdNewPostActivity.this.filterAdJson(new JSONObject("" + payload), false);
                this.skipRefresh = skip;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public PutSketch(JSONObject data, boolean keepRetry, long sender) {
            this.retry = false;
            this.hasDraft = false;
            try {
                this.requestId = sender;
                this.payload = AdNewPostActivity.this.filterAdJson(new JSONObject("" + data), false);
                this.retry = keepRetry;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final Object doInBackground(Object[] params) {
            try {
                String url;
                // With hasDraft, the request goes to the ad's own path. Otherwise a draft goes to
                // "sketch-" plus Utility.getUuid(), and an existing ad takes the remaining branch.
                if (this.hasDraft) {
                    url = Url.adPathUrl + AdNewPostActivity.this.adId;
                    this.payload.put("adType", AdNewPostActivity.this.adType);
                } else if (AdNewPostActivity.this.adId != null && AdNewPostActivity.this.adId.startsWith("sketch-")) {
                    url = Url.adPathUrl + "sketch-" + Utility.getUuid();
                } else {
                    AdNewPostActivity.this.dirty = true;
                    url = Url.adPathUrl + AdNewPostActivity.this.adId;
                    // For an existing ad, saved keys outside the whitelist are removed, and
                    // whitelisted keys missing from the payload are sent as null.
                    Iterator<String> iter = AdNewPostActivity.this.savedData.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();

                        if (!Utility.selectedItems.contains(key)) {
                            this.payload.remove(key);
                        } else if (!this.payload.has(key)) {
                            this.payload.put(key, JSONObject.NULL);
                        }
                    }
                    this.payload.put("adType", AdNewPostActivity.this.adType);
                }
                this.client = new RestClient(url);
                this.result = this.client.putJson(url, this.payload);
                // On 401, the token is refreshed and the same request is sent once more.
                if (this.client.responseCode == 401) {
                    try {
                        Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.result = this.client.putJson(url, this.payload);
                }
                return this.result;
            } catch (Exception e2) {
                e2.printStackTrace();
                return new JSONObject();
            }
        }

        @Override
        public final void onPostExecute(Object objResult) {
            JSONObject result = (JSONObject) objResult;
            super.onPostExecute(result);
            if (this.client != null) {
                try {
                    // Retry replies: a stale one only restores the accessories; a 200 rebuilds the
                    // form; a draft's 404 recreates the draft; an error is toasted; any other keys
                    // become field messages.
                    if (this.retry) {
                        // the response belongs to an older request
                        if (this.requestId != AdNewPostActivity.this.adId2) {
                            if (result.has("accessories")) {
                                AdNewPostActivity.this.adData2.put("accessories", AdNewPostActivity.this.accessoriesArray);
                            }
                            return;
                        }
                        if (this.client.responseCode == 200) {
                            AdNewPostActivity.this.parseAdData(result);
                            AdNewPostActivity.this.rebindViews();
                            return;
                        }
                        if (result != null && result.has("status") && result.getString("status").equalsIgnoreCase("404")
                                && AdNewPostActivity.this.adId != null && AdNewPostActivity.this.adId.startsWith("sketch-")) {
                            new CreateSketch(AdNewPostActivity.this.adData2).execute(new String[0]);
                            return;
                        }
                        if (result.has("error")) {
                            String str2 = "";
                            if (result.get("error") instanceof String) {
                                str2 = result.getString("error");
                            } else if (result.get("error") instanceof JSONObject) {
                                JSONObject errorJson = result.getJSONObject("error");
                                Iterator<String> iter = errorJson.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    try { str2 = str2 + errorJson.get(key) + "\n"; } catch (Exception e) { e.printStackTrace(); }
                                }
                            }
                            Toast.makeText(AdNewPostActivity.this, "" + str2.trim(), 1).show();
                            return;
                        }

                        Iterator<String> keys = result.keys();
                        while (keys.hasNext()) {
                            String key2 = keys.next();
                            String value = result.getString(key2);
                            try {
                                AdNewPostActivity.this.fieldValues.put(key2, value);
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                        if (AdNewPostActivity.this.fieldValues.size() <= 0) {
                            return;
                        }
                        AdNewPostActivity.this.updateFieldStates();
                        return;
                    }

                    // Non-200 replies are handled like retry replies, without the staleness test.
                    if (this.client.responseCode != 200) {
                        if (result != null && result.has("status") && result.getString("status").equalsIgnoreCase("404")
                                && AdNewPostActivity.this.adId != null && AdNewPostActivity.this.adId.startsWith("sketch-")) {
                            new CreateSketch(AdNewPostActivity.this.adData2).execute(new String[0]);
                            return;
                        }
                        if (result.has("error")) {
                            String aStr = "";
                            if (result.get("error") instanceof String) {
                                aStr = result.getString("error");
                            } else if (result.get("error") instanceof JSONObject) {
                                JSONObject eJson = result.getJSONObject("error");
                                Iterator<String> iter2 = eJson.keys();
                                while (iter2.hasNext()) {
                                    String key3 = iter2.next();
                                    try { aStr = aStr + eJson.get(key3) + "\n"; } catch (Exception e5) { e5.printStackTrace(); }
                                }
                            }
                            Toast.makeText(AdNewPostActivity.this, "" + aStr.trim(), 1).show();
                            return;
                        }

                        Iterator<String> keys = result.keys();
                        while (keys.hasNext()) {
                            String key4 = keys.next();
                            String val = result.getString(key4);
                            try {
                                AdNewPostActivity.this.fieldValues.put(key4, val);
                            } catch (Exception e7) {
                                e7.printStackTrace();
                            }
                        }
                        if (AdNewPostActivity.this.fieldValues.size() <= 0) {
                            return;
                        }
                        AdNewPostActivity.this.updateFieldStates();
                        return;
                    }

                    // the ad belongs to another user
                    String adId = AdNewPostActivity.this.adId;
                    if (adId != null && !adId.startsWith("sketch-") && result.has("userId")
                            && !AdNewPostActivity.this.currentFilter.equalsIgnoreCase("" + result.get("userId"))) {
                        Utility.isDebugMode = true;
                        AdNewPostActivity.this.finish();
                        return;
                    }

                    // Copying requests update only the images and the grid; other replies rebuild
                    // adData2 first.
                    if (!this.hasDraft) { AdNewPostActivity.this.parseAdData(result); }
                    if (this.hasDraft) {
                        AdNewPostActivity.this.adData2.put("images", result.optJSONArray("images"));
                        AdNewPostActivity.this.savedData.put("images", result.optJSONArray("images"));
                        AdNewPostActivity.this.restoreImages();
                        return;
                    }
                    // Set by the two-argument constructor. The form values are still rebuilt, but
                    // rebindViews is skipped.
                    if (this.skipRefresh) { return; }

                    AdNewPostActivity.this.rebindViews();
                } catch (Exception e8) {
                    e8.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs one option from the photo menu. Delete and rotate call the image endpoint in the
     * background; a move needs no call. onPostExecute updates the grid and adData2's images, and
     * sends the new list except after a rotation.
     */
    public class ReorderImageTask extends AsyncTask<String, Void, JSONObject> {
        public int index;
        public final String imageId;
        public android.app.Dialog progressDialog;
        // 335 deletes the image, 736 moves it, 555 and 333 rotate it by 90 and -90 degrees
        public final int action;
        public final String position;

        /**
         * Two arguments mean delete; reset_index is the grid position as text.
         */
        public ReorderImageTask(String id, String reset_index) {
            imageId = id;
            position = reset_index;
            action = 335;
        }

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
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public final JSONObject doInBackground(String... strArr) {
            JSONObject jSONObject = new JSONObject();
            try {
                // Delete and rotate use Url.adImageUrl plus the image id; a 401 repeats the call
                // only after a successful refresh.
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
                // The deleted id is filtered out of adData2's images, and the grid item at
                // position is removed.
                if (action == 335) {
                    JSONArray temp = new JSONArray();
                    JSONArray pImages = adData2.getJSONArray("images");
                    if (pImages != null) {
                        int length = pImages.length();
                        for (int j = 0; j < length; j++) {
                            if (!pImages.getJSONObject(j).getString("id").equalsIgnoreCase(imageId)) {
                                temp.put(pImages.get(j));
                            }
                        }
                        adData2.put("images", temp);
                    }
                    JSONObject optJSONObject = jSONObject.optJSONObject("result");
                    imageAdapter.items.remove(Integer.parseInt(position));
                    imageAdapter.notifyDataSetChanged();
                    // A reply with a "result" object only closes the progress dialog here;
                    // otherwise the add button and the notice are updated.
                    if (optJSONObject != null) {
                        progressDialog.dismiss();
                    } else {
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
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                    }
                    // The remaining list is sent: drafts through saveAd, existing ads through
                    // PutSketch's copying constructor.
                    JSONObject jSONObject3 = new JSONObject();
                    jSONObject3.put("images", adData2.getJSONArray("images"));
                    if (adId != null && adId.startsWith("sketch-")) {
                        saveAd(jSONObject3);
                    } else {
                        new PutSketch(jSONObject3).execute(new String[0]);
                        Utility.isDebugMode = true;
                    }
                } else if (action == 736) {
                    // A move takes the item at index to position: [A, B, C] with index 2 and
                    // position 0 becomes [C, A, B].
                    ImageItem movedItem = (ImageItem) imageAdapter.items.get(index);
                    int newPosition = Integer.parseInt(position);
                    imageAdapter.items.remove(index);
                    imageAdapter.items.add(newPosition, movedItem);
                    imageAdapter.notifyDataSetChanged();
                    // ids of the images already on the server, in their new order
                    JSONArray imageIds = new JSONArray();
                    // Only uploaded photos are listed, by the id kept in thumbnailUrl.
                    for (int j = 0; j < imageAdapter.items.size(); j++) {
                        if (((ImageItem) imageAdapter.items.get(j)).url.startsWith("http")) {
                            imageIds.put(Integer.parseInt(((ImageItem) imageAdapter.items.get(j)).thumbnailUrl));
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
                    // A rotation returns a new image, which takes the old one's place in the grid
                    // at position.
                    ImageItem newImageItem = new ImageItem(index, url, jSONObject.getString("id"), url.substring(url.lastIndexOf('/') + 1));
                    int newPosition = Integer.parseInt(position);
                    imageAdapter.items.remove(index);
                    imageAdapter.items.add(newPosition, newImageItem);
                    imageAdapter.notifyDataSetChanged();
                    // adData2 takes the new image in the old one's place, as the delete branch
                    // rebuilds the list it sends from there.
                    JSONArray pImages = adData2.getJSONArray("images");
                    for (int j = 0; j < pImages.length(); j++) {
                        if (pImages.getJSONObject(j).getString("id").equalsIgnoreCase(imageId)) {
                            pImages.put(j, jSONObject);
                        }
                    }
                    if (adId == null || !adId.startsWith("sketch-")) {
                        Utility.isDebugMode = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(AdNewPostActivity.this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                // The progress dialog is closed on every path.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Compresses one picked photo into the external cache as <baseName>.jpg and uploads it. A
     * reply with an id marks the grid item as uploaded and merges the image into the ad through
     * FetchFullsketchFromserver.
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
            // The file path is fixed before the background work starts, and getExternalCacheDir
            // must be available.
            localPath = getExternalCacheDir().toString() + "/" + baseName + ".jpg";
        }

        @Override
        public final JSONObject doInBackground(String... strArr) {
            try {
                // A failed compression is printed, and the upload still runs with whatever file is
                // at localPath.
                AdNewPostActivity.compressImage(AdNewPostActivity.this, imageKey, localPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject jSONObject = new JSONObject();
            try {
                RestClient restClient = new RestClient(Url.adImageUrl);
                HashMap hashMap = new HashMap();
                // On 401, the upload is repeated only when the refresh succeeds.
                jSONObject = restClient.uploadImage(Url.adImageUrl, hashMap, localPath, baseName + ".jpg");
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
                // The title leaves pendingPaths whatever the outcome, so a later redraw starts the
                // upload again if the item is still local.
                pendingPaths.remove(baseName);
                // A "400" status toasts the server's error, and the photo stays local in the grid.
                if (jSONObject.has("status") && jSONObject.getString("status").equalsIgnoreCase("400")) {
                    try {
                        Toast.makeText(AdNewPostActivity.this, jSONObject.getString("error"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (jSONObject.has("id")) {
                    // Within the limit, the item is updated and the image merged. Past the limit,
                    // the grid is rebuilt from adData2's server images only, which drops the local
                    // items.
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
