package com.branotro.main;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.appnexus.opensdk.BannerAdView;
import com.branotro.handler.Database;
import com.branotro.handler.InspectDlg;
import com.branotro.handler.WidthTypeAdv;
import com.branotro.util.BaseFragmentActivity;
import com.rey.material.app.Dialog;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Switch;
import com.sourcepoint.cmplibrary.SpConsentLib;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * The class is not abstract, so it must supply onClick(View). One handler can serve every view it
 * is set on as a listener.
 */
public class Search extends BaseFragmentActivity implements View.OnClickListener {

    public static final int defaultMode = 0;

    public TextView makeLabel;
    public TextView modelLabel;
    public TextView ageNameText;
    public TextView forSaleLabel;
    public TextView initialCostLabel;
    public TextView dailyCostLabel;
    public TextView initialCostText;
    public TextView resultsText;
    public TextView finalSearchText;
    public TextView clearAllText;
    public TextView imageText;
    public LinearLayout adContainer;
    public TextView vehicleHeading;
    public LinearLayout emptyFilterLayout;
    public BannerAdView bannerAdView;
    public TextView genInfoHeading;
    public TextView priceHeading;
    public TextView otherHeading;
    public RelativeLayout topOverlay;
    public TextView countButton;
    public RelativeLayout bottomOverlay;
    public TextView bannerLabel;
    public TextView detailView;
    public TextView captionView;
    public LinearLayout filterLayout;
    public TextView brandButton;
    public LinearLayout footerLeft;
    public TextView errorText;
    public LinearLayout footerRight;
    public TextView counterText;
    public LinearLayout filterContainer;
    public TextView hintView;
    public View dividerView;
    public TextView fuelType;
    public TextView color;
    public TextView countryValue;
    public TextView firstRegistration;
    public boolean adsEnabledFlag;
    public TextView roadWorthyValue;
    public TextView registeredValue;
    public TextView powerClassValue;
    public TextView modelTypeText;
    public TextView accessoriesLabel;
    public WidthTypeAdv widthAdvert;
    public TextView colorLabel;
    public ProgressView progressSpinner;
    public TextView domicileLabel;
    public RelativeLayout modelTypeLayout;
    public InspectDlg inspectDialog;
    public LinearLayout dsaSearchSection;
    public Switch switchView;
    public Switch coSeaterSwitch;
    /**
     * Boolean fields start false and pageCount starts at 0 until assigned. Any logic reading them
     * early sees those defaults.
     */
    public boolean backPressedOnce;
    public boolean includeMakeModel;
    public boolean pendingModel;
    public Database database;
    public TextView brandAdText;
    public Switch.OnCheckedChangeListener checkedChangeListener;
    public TextView modelAdText;
    public Switch.OnCheckedChangeListener checkedListener;
    public TextView coolingType;
    public LinearLayout dealerLayout;
    public TextView makeModelLabel;
    public LinearLayout accessoriesView;
    public TextView detailLabel;
    public TextView infoLabel;
    public TextView dayPrice;
    public TextView adTypeLabel;
    public LinearLayout firstSectionTag;
    public TextView menuBadgeView;
    public LinearLayout dsaInfoLayout;
    public TextView engineSizeText;
    public TextView gearType;
    public TextView itemCategoryText;
    public TextView ageValue;
    public TextView itemPriceText;
    public TextView clearText;
    public TextView cameraText;
    public TextView locationLabel;
    public Dialog consentDialog;
    public TextView locationValue;
    public TextView bodyTypeLabel;
    public TextView gearboxValue;
    public TextView colorText;
    public TextView nameText;
    public RelativeLayout overlayLeft;
    public TextView typeOfFuel;
    public RelativeLayout overlayRight;
    public TextView engine;
    public RelativeLayout modelTypeLayoutHolder;
    /**
     * Both start as empty objects, never null, so keys can be put or read from construction on.
     * Unlike these, defaultParams, configJson and accessoryData stay null until assigned.
     */
    public JSONObject searchParams = new JSONObject();
    public JSONObject defaultValues = new JSONObject();
    public int pageCount;
    public JSONObject defaultParams;
    /**
     * Raw collection types take any element type, so each reader must cast elements to whatever
     * the writer stored.
     */
    public ArrayList allData;
    public String lastQuery;
    public String dialogOpen;
    /**
     * Also final with no initializer, so every constructor must assign these exactly once.
     */
    public final String[] searchKeys;
    public final String defaultSearchJson;
    public String reloadQuery;
    public String savedState;
    public String currentSection;
    public String currentTown;
    public JSONObject configJson;
    public JSONObject accessoryData;
    public SpConsentLib consentLib;
    public boolean searchStarted;
    public boolean dialogShown;
    public HashMap comboDomTownMap;
    public HashMap filterMap;
    /**
     * Being final with no initializer, each launcher must be assigned once in every constructor.
     * Registration must happen before the activity reaches STARTED, so these cannot be created
     * lazily in a click handler.
     */
    public final ActivityResultLauncher makeModelLauncher;
    public final ActivityResultLauncher cameraLauncher;
    public final ActivityResultLauncher areaLauncher;
    public final ActivityResultLauncher advanceOptionLauncher;
    public final ActivityResultLauncher permissionLauncher;
    public final ActivityResultLauncher modelTypeLauncher;
    public final ActivityResultLauncher accessoriesLauncher;
    public final ActivityResultLauncher colorLauncher;
    public boolean adInitialized;

}
