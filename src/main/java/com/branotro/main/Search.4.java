package com.branotro.main;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.Switch;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search form activity: it binds every filter row, routes row clicks to this class's onClick, and
 * keeps the chosen options in searchParams.
 */
public class Search extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * These public view fields stay null until setupViews has run.
     */
    public TextView countButton,counterText,engine,fuelType,gearType,errorText,dayPrice,locationLabel,accessoriesLabel,makeModelLabel,previousSearchText,searchIdText,infoLabel
            ,engineSizeText,makeTxt,hintView,detailLabel,municipalityLabel,countryValue,additionalTwo,municipalityValue,detailView,colorSub
            ,itemBrandText,roadWorthyValue,sellerValue,powerClassValue,driveSub,emptyText,vehicleTypeLabel,adTypeLabel
            ,clearText,registeredValue,coolingType,firstRegSub,coolingSub,colorLabel,ageValue,bodyTypeSub
            ,priceLabel,dayPriceSub,weekPrice,weekPriceSub,quickTagValue,ageLabel,captionView,extraView,trackWidthValue
            ,itemCategoryText,modelTypeValue,itemVariantText,gearboxValue,accessoriesView,firstRegistration,color;

    public TextView bodyType,model,fuelTypeValue;

    public RelativeLayout overlayRight,bottomOverlay,topOverlay;
    public LinearLayout footerRight,filterLayout,emptyFilterLayout,filterContainer;
    public View dividerView;
    public LinearLayout adContainer;
    public RelativeLayout modelLayout,modelTypeLayout;
    public LinearLayout bannerLabel,dealerLayout,dsaInfo,dsaSearchSection,firstSectionTag,footerLeft;
    public Switch switchView;
    public Switch.OnCheckedChangeListener checkedChangeListener,coSeaterCheckedListener;
    public Switch coSeaterSwitch;

    /**
     * Created with the activity, so it is never null inside setupViews or the switch listeners.
     * The null checks below never fail for it here.
     */
    public JSONObject searchParams = new JSONObject();

    /**
     * Must run after the content view is set. findViewById returns null for ids not in the current
     * layout, and the setOnClickListener calls that follow would then throw.
     */
    public final void setupViews()
    {
        // The tappable row is a separate view from dealerLayout; only the row gets the click
        // listener.
        dealerLayout = (LinearLayout) findViewById(R.id.llShareYourVehical);
        LinearLayout llShareYourVehical = (LinearLayout)findViewById(R.id.llShareYourVehicalbtn);
        llShareYourVehical.setOnClickListener(this);

        adContainer = (LinearLayout) findViewById(R.id.llCustomBanner);

        topOverlay = (RelativeLayout)findViewById(R.id.rlTrkSection);

        RelativeLayout rlqsort = (RelativeLayout)findViewById(R.id.rlqsort);
        rlqsort.setOnClickListener(this);

        filterContainer = (LinearLayout) findViewById(R.id.fullAdvSrcLayout);

        dsaInfo = (LinearLayout) findViewById(R.id.llDSAinfo);
        dsaSearchSection = (LinearLayout) findViewById(R.id.llsearchDSAMainsection);
        previousSearchText = (TextView) findViewById(R.id.txtPrviSrch);
        previousSearchText.setOnClickListener(this);

        footerLeft = (LinearLayout) findViewById(R.id.llPricerent);

        clearText = (TextView) findViewById(R.id.txtclr);
        // Text comes from R.string.tyhhaku, replacing whatever the layout sets.
        clearText.setText(getResources().getString(R.string.tyhhaku));
        clearText.setTypeface(Utility.fontTypeface);
        // The size is given in sp so it follows the user's font scale.
        clearText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        clearText.setOnClickListener(this);


        switchView = (Switch) findViewById(R.id.swtundrv);

        View undrvsw = findViewById(R.id.txtUndrvn);
        // Tapping the text beside the switch flips the switch, so the label acts as part of the
        // control.
        undrvsw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchView.setChecked(!switchView.isChecked());

            }
        });

        // attaches the listener held so far; the new one below is only stored in the field
        switchView.setOnCheckedChangeListener(checkedChangeListener);

        checkedChangeListener = new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked)
            {
                // The key is added as true when the switch is on and removed when it is off, so
                // "approvedOnly" is never stored as false. Absence means the filter is off.
                if (switchView.isChecked()) {
                    try {
                        searchParams.put("approvedOnly", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (searchParams != null && searchParams.has("approvedOnly"))
                        searchParams.remove("approvedOnly");
                }
            }
        };

        coSeaterSwitch = (Switch) findViewById(R.id.swtcostr);
        View costrsw = findViewById(R.id.txtcostr);
        // Tapping the text beside the co-seater switch flips that switch.
        costrsw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                coSeaterSwitch.setChecked(!coSeaterSwitch.isChecked());
            }
        });

        // attaches the listener held so far; the new one below is only stored in the field
        coSeaterSwitch.setOnCheckedChangeListener(coSeaterCheckedListener);

        coSeaterCheckedListener = new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // Same rule as the approved switch: "coSeaterOnly" is present, and true, only
                // while the switch is on.
                if (coSeaterSwitch.isChecked()) {
                    try {
                        searchParams.put("coSeaterOnly", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (searchParams != null && searchParams.has("coSeaterOnly"))
                        searchParams.remove("coSeaterOnly");
                }
            }
        };

        footerRight = (LinearLayout)findViewById(R.id.llTechnicalInformationTag);
        firstSectionTag = (LinearLayout)findViewById(R.id.llFirstSectionTag);
        bannerLabel = (LinearLayout) findViewById(R.id.llvariTag);

        dividerView = findViewById(R.id.internet);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linear);
        // Focus goes to a container first so no text field takes it as the screen opens.
        linearLayout.requestFocus();

        // ALWAYS_HIDDEN keeps the soft keyboard closed when the window gains focus, even if a text
        // view holds focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button countlbl = (Button)findViewById(R.id.btncountlbl);
        countlbl.setOnClickListener(this);

        searchIdText = (TextView) findViewById(R.id.searchid);
        searchIdText.setTypeface(Utility.fontTypeface);
        searchIdText.setOnClickListener(this);

        modelLayout = (RelativeLayout)findViewById(R.id.rlmaliview);

        vehicleTypeLabel = (TextView) findViewById(R.id.ajontyyppi);
        vehicleTypeLabel.setTypeface(Utility.fontTypeface);
        vehicleTypeLabel.setOnClickListener(this);

        itemCategoryText =(TextView) findViewById(R.id.ajontyysubtxt);
        itemCategoryText.setTypeface(Utility.fontTypeface);

        modelTypeLayout = (RelativeLayout) findViewById(R.id.rlmodeltype);

        adTypeLabel =(TextView) findViewById(R.id.modeltype);
        adTypeLabel.setTypeface(Utility.fontTypeface);
        adTypeLabel.setOnClickListener(this);

        modelTypeValue =(TextView) findViewById(R.id.modeltypetxt);
        modelTypeValue.setTypeface(Utility.fontTypeface);

        filterLayout = (LinearLayout) findViewById(R.id.tekniset_more);
        emptyFilterLayout = (LinearLayout) findViewById(R.id.tekniset_nomore);
        emptyFilterLayout.setOnClickListener(this);

        infoLabel = (TextView) findViewById(R.id.quicktxt);
        infoLabel.setTypeface(Utility.fontTypeface);
        infoLabel.setOnClickListener(this);

        quickTagValue = (TextView) findViewById(R.id.quicksubtxt);
        quickTagValue.setTypeface(Utility.fontTypeface);
        // Each value text carries a JSONObject tag holding its title string and the key names for
        // that filter. List filters use "apikeyname" with "jArrayKey" or "jObjectkey".
        JSONObject jObj = new JSONObject();
        // JSONObject.put with a non-null key and a String or boolean value does not throw in
        // practice. These catch blocks only satisfy the declared JSONException.
        try {
            jObj.put("title",getResources().getString(R.string.quicktaghdr));
            jObj.put("apikeyname","tag");
            jObj.put("jArrayKey","tags");
            jObj.put("jObjectkey","tags");
        } catch (Exception e) {
            e.printStackTrace();
        }
        quickTagValue.setTag(jObj);

        // Each filter gets a fresh JSONObject because setTag keeps a reference to the object
        // passed. Adding keys to the previous object would change the tag already attached to the
        // last view.
        jObj = new JSONObject();
        try {
            jObj.put("title",getResources().getString(R.string.ajoneuvolaji));
            jObj.put("apikeyname","bikeType");
            jObj.put("jArrayKey","bikeType");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The vehicle category text gets the "bikeType" descriptor.
        itemCategoryText.setTag(jObj);

        makeModelLabel = (TextView) findViewById(R.id.merkki);
        makeModelLabel.setTypeface(Utility.fontTypeface);
        makeModelLabel.setOnClickListener(this);

        itemBrandText = (TextView) findViewById(R.id.mersubtxt);
        itemBrandText.setTypeface(Utility.fontTypeface);

        model = (TextView) findViewById(R.id.malli);
        model.setTypeface(Utility.fontTypeface);
        model.setOnClickListener(this);

        itemVariantText = (TextView) findViewById(R.id.mallitxt);

        // Fully qualified because android.widget.TextView is already imported under the short
        // name.
        com.rey.material.widget.TextView btngotoagentsg = (com.rey.material.widget.TextView) findViewById(R.id.btnGotoSrchAgts);
        btngotoagentsg.setOnClickListener(this);

        bodyTypeSub = (TextView) findViewById(R.id.bdtyysubtxt);

        bodyType = (TextView) findViewById(R.id.bdtyyppi);
        bodyType.setTypeface(Utility.fontTypeface);
        bodyType.setOnClickListener(this);

        jObj = new JSONObject();
        try {
            jObj.put("title",getResources().getString(R.string.tyyppi));
            jObj.put("apikeyname","bodyType");
            jObj.put("jArrayKey","bodyType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body type text gets the "bodyType" descriptor.
        bodyTypeSub.setTag(jObj);

        fuelType = (TextView) findViewById(R.id.polttoaine);
        fuelType.setTypeface(Utility.fontTypeface);
        fuelType.setOnClickListener(this);

        fuelTypeValue = (TextView) findViewById(R.id.polsubtxt);
        fuelTypeValue.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title",getResources().getString(R.string.moottorin_tyyppi));
            jObj.put("apikeyname","fuelType");
            jObj.put("jObjectkey","fuelType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        fuelTypeValue.setTag(jObj);
        // Fuel type starts out showing R.string.kaikki rather than an empty value.
        fuelTypeValue.setText(getResources().getString(R.string.kaikki));

        gearType = (TextView) findViewById(R.id.vaihteisto);
        gearType.setTypeface(Utility.fontTypeface);
        gearType.setOnClickListener(this);

        detailView = (TextView) findViewById(R.id.vaisubtxt);
        detailView.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title",getResources().getString(R.string.vaihteisto));
            jObj.put("apikeyname","gearType");
            jObj.put("jObjectkey","gearType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        detailView.setTag(jObj);

        overlayRight = (RelativeLayout)findViewById(R.id.rlprice);

        priceLabel = (TextView) findViewById(R.id.hinta);
        priceLabel.setTypeface(Utility.fontTypeface);
        priceLabel.setOnClickListener(this);

        emptyText = (TextView) findViewById(R.id.hinsubtxt);

        dayPrice = (TextView) findViewById(R.id.dayPrice);
        dayPrice.setTypeface(Utility.fontTypeface);
        dayPrice.setOnClickListener(this);

        dayPriceSub = (TextView) findViewById(R.id.dayPricesubDaytxt);

        weekPrice = (TextView) findViewById(R.id.weekPrice);
        weekPrice.setTypeface(Utility.fontTypeface);
        weekPrice.setOnClickListener(this);

        weekPriceSub = (TextView) findViewById(R.id.weekPricesubtxt);

        // Only an adType already in searchParams when this method runs picks the price layout,
        // matched case-insensitively against "forrent". With no adType key, the sale layout shows:
        // footerLeft is hidden and overlayRight is shown. The rent branch shows the day and week
        // prices and blanks the single price text; the other branch blanks the day and week texts
        // instead.
        try {
            if (searchParams.has("adType") && searchParams.getString("adType").equalsIgnoreCase("forrent")) {
                footerLeft.setVisibility(View.VISIBLE);
                overlayRight.setVisibility(View.GONE);
                emptyText.setText("");
            } else {
                dayPriceSub.setText("");
                weekPriceSub.setText("");
                footerLeft.setVisibility(View.GONE);
                overlayRight.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        counterText = (TextView) findViewById(R.id.vuosimalli);
        counterText.setTypeface(Utility.fontTypeface);
        counterText.setOnClickListener(this);

        ageLabel = (TextView) findViewById(R.id.vuosubtxt);
        ageLabel.setTypeface(Utility.fontTypeface);

        // Range filters name a lower and an upper key instead of one key. Here a year pick is
        // split into "yearFrom" and "yearTo".
        jObj = new JSONObject();
        try {
            jObj.put("keymin", "yearFrom");
            jObj.put("keymax", "yearTo");
            jObj.put("title", getResources().getString(R.string.vuosimalli));
            jObj.put("apikeyname","mfgYear");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ageLabel.setTag(jObj);

        engine = (TextView) findViewById(R.id.moottorin);
        engine.setTypeface(Utility.fontTypeface);
        engine.setOnClickListener(this);

        engineSizeText = (TextView) findViewById(R.id.moosubtxt);
        engineSizeText.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("keymin", "engineSizeFrom");
            jObj.put("keymax", "engineSizeTo");
            jObj.put("title", getResources().getString(R.string.moottorin));
            jObj.put("apikeyname","engineSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        engineSizeText.setTag(jObj);

        extraView = (TextView) findViewById(R.id.mittariKM);
        extraView.setTypeface(Utility.fontTypeface);
        extraView.setOnClickListener(this);

        colorLabel = (TextView) findViewById(R.id.mitkmsubtxt);
        colorLabel.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("keymin", "kilometersFrom");
            jObj.put("keymax", "kilometersTo");
            jObj.put("title", getResources().getString(R.string.mittarilukemaKM));
            jObj.put("apikeyname","mileagekm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        colorLabel.setTag(jObj);

        ageValue = (TextView) findViewById(R.id.mittariHR);
        ageValue.setTypeface(Utility.fontTypeface);
        ageValue.setOnClickListener(this);

        gearboxValue = (TextView) findViewById(R.id.mithrsubtxt);
        gearboxValue.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("keymin", "hoursFrom");
            jObj.put("keymax", "hoursTo");
            jObj.put("title", getResources().getString(R.string.mittarilukemaHR));
            jObj.put("apikeyname","mileagehr");
        } catch (Exception e) {
            e.printStackTrace();
        }
        gearboxValue.setTag(jObj);

        hintView = (TextView) findViewById(R.id.trkWdth);
        hintView.setTypeface(Utility.fontTypeface);
        hintView.setOnClickListener(this);

        trackWidthValue = (TextView) findViewById(R.id.trkwdthsubtxt);
        trackWidthValue.setTypeface(Utility.fontTypeface);

        // Track width names only "trackWidthTo", with no lower key and no "apikeyname", so it
        // holds a single upper bound.
        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.lbltrkwidth));
            jObj.put("jObjectkey","trackWidthTo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackWidthValue.setTag(jObj);
        // Track width starts out showing R.string.lblValitse.
        trackWidthValue.setText(getResources().getString(R.string.lblValitse));

        detailLabel = (TextView) findViewById(R.id.tvfreeEdtSearchText);
        detailLabel.setTypeface(Utility.fontTypeface);
        detailLabel.setOnClickListener(this);

        captionView = (TextView) findViewById(R.id.tvfreeEdtSearchTexttxt);

        locationLabel = (TextView) findViewById(R.id.maakunta);
        locationLabel.setTypeface(Utility.fontTypeface);
        locationLabel.setOnClickListener(this);

        countryValue = (TextView) findViewById(R.id.maasubtxt);
        countryValue.setTypeface(Utility.fontTypeface);
        // The country text starts out showing R.string.def_country.
        countryValue.setText(getResources().getString(R.string.def_country));

        municipalityLabel = (TextView) findViewById(R.id.kunta);
        municipalityLabel.setTypeface(Utility.fontTypeface);
        municipalityLabel.setOnClickListener(this);

        municipalityValue = (TextView) findViewById(R.id.kunsubtxt);
        municipalityValue.setTypeface(Utility.fontTypeface);

        additionalTwo = (TextView) findViewById(R.id.lissaTwo);
        additionalTwo.setTypeface(Utility.fontTypeface);
        additionalTwo.setOnClickListener(this);

        accessoriesView = (TextView) findViewById(R.id.lissatwosubtxt);
        accessoriesView.setTypeface(Utility.fontTypeface);

        countButton = (TextView) findViewById(R.id.btncount);
        countButton.setOnClickListener(this);
        // This request comes after the one on linearLayout, so the count button ends up holding
        // focus.
        countButton.requestFocus();

        TextView tiel = (TextView) findViewById(R.id.tiel);
        RelativeLayout rlTiel = (RelativeLayout)findViewById(R.id.rlTiel);
        rlTiel.setOnClickListener(this);

        roadWorthyValue = (TextView) findViewById(R.id.tielsubtxt);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.tiel));
            jObj.put("jObjectkey","roadWorthy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        roadWorthyValue.setTag(jObj);

        TextView myyja = (TextView) findViewById(R.id.myyja);
        myyja.setOnClickListener(this);

        sellerValue = (TextView) findViewById(R.id.myyjsubtxt);
        sellerValue.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.myyja));
            jObj.put("jObjectkey","postedBy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sellerValue.setTag(jObj);

        TextView teho = (TextView) findViewById(R.id.teho);
        teho.setOnClickListener(this);

        powerClassValue = (TextView) findViewById(R.id.tehosubtxt);
        powerClassValue.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            // Power class is the only "jObjectkey" entry that also names an "apikeyname".
            jObj.put("title", getResources().getString(R.string.teho));
            jObj.put("jObjectkey","powerClass");
            jObj.put("apikeyname","powerClass");
        } catch (Exception e) {
            e.printStackTrace();
        }
        powerClassValue.setTag(jObj);
        // Power class starts out showing R.string.lblValitse.
        powerClassValue.setText(getResources().getString(R.string.lblValitse));

        TextView regReq = (TextView) findViewById(R.id.tvregReq);
        regReq.setOnClickListener(this);

        registeredValue = (TextView) findViewById(R.id.regReqsubtxt);
        registeredValue.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.lblregStatus));
            jObj.put("jObjectkey","isRegistered");
        } catch (Exception e) {
            e.printStackTrace();
        }
        registeredValue.setTag(jObj);
        // Registration status starts out showing R.string.optAlsorekis.
        registeredValue.setText(getResources().getString(R.string.optAlsorekis));

        TextView vetoTapa = (TextView) findViewById(R.id.vetotapa);
        vetoTapa.setOnClickListener(this);

        driveSub = (TextView) findViewById(R.id.vetosubtxt);
        driveSub.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.vetotapa));
            jObj.put("apikeyname","driveType");
            jObj.put("jArrayKey","driveType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        driveSub.setTag(jObj);

        firstRegistration = (TextView) findViewById(R.id.kayttoonottopaliva);
        firstRegistration.setTypeface(Utility.fontTypeface);
        firstRegistration.setOnClickListener(this);

        firstRegSub = (TextView) findViewById(R.id.kayttoonottopalivatxt);
        firstRegSub.setTypeface(Utility.fontTypeface);

        // First registration is described by separate "month" and "year" key names rather than a
        // keymin/keymax pair.
        jObj = new JSONObject();
        try {
            jObj.put("month", "firstRegistrationMonth");
            jObj.put("year", "firstRegistrationYear");
            jObj.put("title", getResources().getString(R.string.kayttoonottopalivatxt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        firstRegSub.setTag(jObj);

        coolingType = (TextView) findViewById(R.id.coolingType);
        coolingType.setOnClickListener(this);

        coolingSub = (TextView) findViewById(R.id.coolingTypesubtxt);
        coolingType.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.jaahdytys));
            jObj.put("apikeyname","coolingType");
            jObj.put("jArrayKey","coolingType");
            // Among all the tags built here, only the cooling entry carries "reqStrVal", set to
            // true.
            jObj.put("reqStrVal",true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        coolingSub.setTag(jObj);

        bottomOverlay = (RelativeLayout) findViewById(R.id.RlcoolingType);

        color = (TextView) findViewById(R.id.vari);
        color.setTypeface(Utility.fontTypeface);
        color.setOnClickListener(this);

        colorSub = (TextView) findViewById(R.id.varisubtxt);
        colorSub.setTypeface(Utility.fontTypeface);

        accessoriesLabel = (TextView) findViewById(R.id.tvadvanceopt);
        accessoriesLabel.setTypeface(Utility.fontTypeface);
        accessoriesLabel.setOnClickListener(this);

        TextView tvadvanceopttxt = (TextView) findViewById(R.id.tvadvanceopttxt);
        tvadvanceopttxt.setTypeface(Utility.fontTypeface);

        TextView qsortTxt = (TextView) findViewById(R.id.qsortlbl);
        qsortTxt.setOnClickListener(this);

        errorText = (TextView) findViewById(R.id.qsortsubtxt);
        errorText.setTypeface(Utility.fontTypeface);

        // The quick sort text gets a tag with only a title and "qsortopt", and no "apikeyname".
        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.svagtsorttitle));
            jObj.put("jObjectkey","qsortopt");
        } catch (Exception e) {
            e.printStackTrace();
        }

        errorText.setTag(jObj);
    }
}
