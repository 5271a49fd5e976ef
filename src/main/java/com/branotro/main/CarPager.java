/*
 * Shows one vehicle ad's detail page as a fragment and handles every action on it, from calling,
 * mailing and sharing to favouriting, video and reporting. onCreate reads the bean that
 * newInstance packed into arguments, onAttach stores the host, and onCreateView runs bindViews,
 * loadAdData, fillDetailViews and fillContactInfo in that order, since each step reads views or
 * fields set by the earlier ones. createBannerAd builds the banner, which setupAdFromDetail or
 * loadAdInPager then configures. Inner AsyncTasks fetch unread counts, profiles and finance offers
 * or create conversations, and write their results back into fields and views. Favourite state is
 * shared through the static Utility.uniqueIdSet.
 */
package com.branotro.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelveria.CMPconfig;
import com.ralrevio.AlmaGDPR;
import com.ralrevio.CustomXandr;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.netti.widgets.CustomViewPager;
import com.netti.widgets.FlowLayout;
import com.netti.widgets.imagepager.BasicAuthorization;
import com.netti.widgets.viewpager.CirclePageIndicator;
import com.branotro.handler.Database;
import com.branotro.models.BikeObjBean;
import com.branotro.models.FullUser;
import com.branotro.models.MarkAdInfo;
import com.branotro.models.PeopleModelObj;
import com.branotro.util.CustomFragmentListener;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.branotro.util.VideoActivity;
import com.garvolix.branotro.R;
import com.welredor.android.EventProperties;
import com.welredor.android.PageTracker;
import com.welredor.android.appnexus.AdViewUtils;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.Switch;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userauthentication.WelcomeFragment;

/**
 * Registers itself as the click listener for most of its views, so onClick below tells them apart
 * by view id; views given their own listener classes never reach it.
 */
public class CarPager extends Fragment implements View.OnClickListener, CustomFragmentListener {
	/**
	 * Static, so one flag covers every page: GetUnreadMsgData sets it in onPreExecute and clears
	 * it in onPostExecute.
	 */
	public static boolean unreadCheckRunning;

	public PullToRefreshScrollView scrollView;
	public ViewPager viewPager;
	public FrameLayout pagerFrame;
	public ViewPagerAdapter pagerAdapter;
	public CirclePageIndicator pageIndicator;
	public LayoutInflater inflater;
	/**
	 * Search criteria for the similar-vehicles link, filled in loadAdData from the ad's type,
	 * make, model, year range, engine size and fuel; for purchase ads it stays an empty object.
	 */
	public JSONObject searchParams;
	/**
	 * Medium-size image URLs for the pager; largeImages holds the large URL at the same index,
	 * which opens when an image is tapped. Both arrays hold one placeholder entry when the ad has
	 * no images, and both stay null if the image JSON fails to parse on first load.
	 */
	public String[] images;
	public String[] largeImages;
	public View internetView;
	public RelativeLayout rootLayout;
	public RelativeLayout accessoriesLayout;
	public RelativeLayout additionalLayout;
	/**
	 * Conversation for this ad, written by GetUnreadMsgData and CreateConversation and read by
	 * openConversation; an empty value opens the messages base path.
	 */
	public String conversationId = "";
	/**
	 * Written only by GetUnreadMsgData. Once it is non-empty, later negative results still take
	 * the open-conversation branch of that task.
	 */
	public String backupConversationId = "";
	public TextView uspInfoView;
	public LinearLayout contactLayout;
	public LinearLayout pricesLayout;
	public LinearLayout secondaryPriceLayout;
	public LinearLayout rekariLayout;
	public LinearLayout prevNextLayout;
	public LinearLayout disclaimerLayout;
	public ImageView favouriteButton;
	public ImageButton logoButton;
	public Button mailButton;
	public Button callButton;
	public Button deleteOkButton;
	public Button deleteCancelButton;
	public TextView unreadCountView;
	public TextView similarCarView;
	public TextView roadWorthyView;
	public TextView lastUpdatedView;
	public TextView phoneView;
	public TextView mapView;
	public TextView extraHeaderView;
	public TextView carTitleView;
	public TextView vifTitleView;
	public TextView carIdView;
	public TextView footerView;
	public TextView descriptionView;
	public TextView accessoryView;
	public TextView askQuestionView;
	public TextView sellerAdsView;
	public TextView priceView;
	public TextView priceStatusView;
	public TextView townView;
	public TextView likeView;
	public TextView yearView;
	public TextView colorView;
	public TextView subtypeView;
	public TextView firstRegView;
	public TextView mileageView;
	public TextView engineView;
	public TextView gearboxView;
	public TextView driveTypeView;
	public TextView deliveryCostView;
	public TextView deliveryLabelView;
	public TextView inspectionDateView;
	public TextView regNoView;
	public TextView totalOwnerView;
	public TextView lastUpdateView;
	public TextView coolingView;
	public TextView availabilityView;
	public TextView contactHeaderView;
	public TextView contactNameView;
	public TextView addressView;
	public TextView memberSinceView;
	public TextView zipCityView;
	public TextView contactTimeView;
	public TextView contactRowName;
	/**
	 * Display strings copied from the bean in loadAdData. onCreateView resets them to empty
	 * strings first, so the trim() checks on them meet no null unless the bean itself carried one.
	 */
	public String priceText;
	public String priceStatusText;
	public String priceNote;
	public String yearText;
	public String bodyType;
	public String engineType;
	public String make;
	public String model;
	public String colorName;
	public String fuelType;
	public String driveInfo;
	public String categoryText;
	public String firstRegMonth;
	public String mileageText;
	public String engineCc;
	public String gearboxType;
	public String driveType;
	/**
	 * Delivery cost with a euro sign appended; for example 150 becomes '150€'. It stays empty when
	 * the cost is empty or '0'.
	 */
	public String priceEuro;
	public String inspectionDate;
	public String regNumber = "";
	public String totalOwners;
	public String coolingText;
	public String availability;
	public String coseater;
	public String companyName;
	public String zipCity;
	public String contactTimeText;
	public String sellerType;
	/**
	 * 'Y' for private sellers whose ad has no exact location, otherwise 'N'; passed to the map
	 * screen as 'mapcircle'.
	 */
	public String sellerAdsFlag;
	public String adId = "";
	public String shareUrl;
	public String adUuid;
	public String listingType;
	public String adStatus;
	public String titleText;
	public String phoneNumber;
	public String mailAddress;
	public String memberSince;
	public String logoUrl;
	public String adTypeDisplay;
	public String descriptionText;
	public String accessoriesText;
	public FlowLayout tagsLayout;
	/**
	 * Position of this page in the host's list, or -1 when arguments are missing. It tags the root
	 * view as 'root' + position and is the index into SearchResult.bikes when favourites change.
	 */
	public int pagePos = -1;
	/**
	 * Number of ads the host pages through. It starts from the TOTADS argument and bindViews
	 * replaces it with the count from the host's own list; exactly 1 hides the previous/next
	 * section.
	 */
	public int adCount;
	/**
	 * Read from the 'add_counter' preference in loadAdInPager; a banner is created only when it is
	 * 0.
	 */
	public int addCounter;
	public boolean isFavourite = false;
	public boolean isOwnAd = false;
	/**
	 * Holds PeopleModelObj entries for a dealer's contact people; fillContactInfo replaces it with
	 * a fresh list each time it parses peopleJson.
	 */
	public ArrayList contacts = new ArrayList<>();
	public JSONArray contactsJson;
	/**
	 * Single background thread owned by this fragment; onDestroy shuts it down and drops the
	 * reference.
	 */
	public ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Created in onCreateView but not started there; onPause, onDestroyView and onDestroy
	 * interrupt it.
	 */
	public Thread loaderThread;
	public SharedPreferences.Editor prefsEditor;
	/**
	 * Name sent with analytics events and to the mail screens. fillContactInfo sets it once per
	 * fragment, guarded by sellerNameSet: this default for private sellers, the company name for
	 * dealers.
	 */
	public String sellerName = "Private seller";
	public BannerAdView bannerAd;
	public FragmentActivity hostActivity;
	public BikeObjBean bike;
	public LinearLayout videoLayout;
	public LinearLayout salesProcessLayout;
	public ImageView videoThumb;
	public ImageView threeSixtyView;
	public Button videoButton;
	public String videoUrl = "";
	public String videoType = "";
	/**
	 * Latest unread-count task; GetUnreadMsgData checks this field's cancellation before it makes
	 * its request.
	 */
	public GetUnreadMsgData unreadTask;
	public LinearLayout financeLogsLayout;
	public LinearLayout insuranceLogsLayout;
	public LinearLayout needFinanceLayout;
	public LinearLayout financeLayout;
	public LinearLayout insuranceLayout;
	/**
	 * Finance-provider task; onDestroyView cancels it, so its onPostExecute does not run against a
	 * torn-down view.
	 */
	public GetFinanceInfo financeTask;
	public PageTracker pageTracker;
	public boolean sellerNameSet = false;
	public View disclaimerDivider;
	public View dsaLine;
	public RelativeLayout vifDsaLayout;
	/**
	 * When true, the next click on the phone text clears the flag and is ignored; see the phone
	 * branch of onClick.
	 */
	public boolean skipPhoneClick = false;
	public LinearLayout shareVehicleLayout;
	public View rootView;
	public RelativeLayout adContainer;
	public View whiteLine;
	public View blackLine;
	public TextView adsDivider;
	/**
	 * Set when CreateConversation opens a new conversation. onResume then clears it and runs the
	 * unread-count check once more, without the loading dialog.
	 */
	public boolean needsRefresh = false;
	/**
	 * Favourite dialog built by showFavouriteDialog; it is kept on the fragment so the dialog's
	 * own buttons can dismiss it.
	 */
	public Dialog favDialog;

	// Refreshes the unread message count when the mail screen returns successfully.
	public final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> {
				// Only an OK result from the launched screen triggers the refresh; cancelling
				// leaves the current count and the mail button tag as they are. The task runs with
				// openAfter false, so no loading dialog appears and nothing opens afterwards.
				if (result.getResultCode() == Activity.RESULT_OK) {
					if (bike.messagingEnabled) {
						unreadTask = new GetUnreadMsgData(adUuid, false);
						unreadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
				}
			});

	/**
	 * Builds and shows the dialog offered when a non-dealer user favourites an ad; GetUserInfoTask
	 * calls it once the user's profile has loaded. It is static and takes the fragment explicitly,
	 * storing the dialog in pager.favDialog so the cancel button and the other handlers can reach
	 * it. The hide button is always removed, and the offers switch starts from allowOffers, which
	 * comes from the profile's showFavoriteListToDealer flag.
	 */
	public static void showFavouriteDialog(final CarPager pager, final Activity activity, final MarkAdInfo markAdInfo,
			boolean allowOffers) {
		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
		View detailView = activity.getLayoutInflater().inflate(R.layout.dialog_askfav, null);
		pager.favDialog = builder.build(activity);
		pager.favDialog.contentView(detailView);
		pager.favDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		Button cancel = (Button) detailView.findViewById(R.id.btnCloseFavDlg);
		cancel.setText(activity.getResources().getString(R.string.promodialogcancel));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.favDialog.dismiss();
			}
		});

		Button confirm = (Button) detailView.findViewById(R.id.btnMakRmvFav);
		// The confirm handler receives the fragment, the activity and the ad info; the switch
		// handler receives the fragment and activity.
		confirm.setOnClickListener(new CarPager$12(pager, activity, markAdInfo));

		Button hide = (Button) detailView.findViewById(R.id.btnHideAd);
		hide.setVisibility(View.GONE);
		com.rey.material.widget.TextView allowOfferViewLabel = (com.rey.material.widget.TextView) detailView
				.findViewById(R.id.tvallowofferlbl);
		allowOfferViewLabel.setOnClickListener(new CarPager$13());

		Switch allowOfferSwitch = (Switch) detailView.findViewById(R.id.sw_allowoffer);
		allowOfferSwitch.setChecked(allowOffers);
		allowOfferSwitch.setOnCheckedChangeListener(new CarPager$14(pager, activity));

		// Shows the dialog only while the activity is still running, because the profile request
		// finishes asynchronously and the user may have left in the meantime.
		if (pager.favDialog != null && !activity.isFinishing()) {
			pager.favDialog.show();
		}
	}

	// Adds the offset of the view to the point, walking up until the given ancestor is reached.
	public static void getDeepChildOffset(ViewGroup mainParent, ViewParent parent, View child, Point accumulatedOffset) {
		// Every ancestor up to mainParent must be a ViewGroup, and mainParent must be one of them,
		// or the cast or the next recursion fails. Example: a child at left 10, top 20 inside a
		// group at left 0, top 100 whose parent is mainParent adds (10, 20) and then (0, 100),
		// leaving (10, 120) in the point. The caller supplies the starting value, usually (0, 0).
		ViewGroup parentGroup = (ViewGroup) parent;
		accumulatedOffset.x += child.getLeft();
		accumulatedOffset.y += child.getTop();
		if (parentGroup.equals(mainParent)) {
			return;
		}
		getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
	}

	/**
	 * Packs the ad bean, its page position and the host's ad count into arguments, which onCreate
	 * reads back under the same keys. The bean goes in as a Serializable, so it comes back when
	 * the fragment is recreated.
	 */
	public static CarPager newInstance(BikeObjBean newsItem, int pos, int totAds) {
		CarPager f = new CarPager();
		Bundle args = new Bundle();
		args.putSerializable("CARID", newsItem);
		args.putInt("PAGEPOS", pos);
		args.putInt("TOTADS", totAds);
		f.setArguments(args);
		return f;
	}

	/**
	 * Adds targeting keywords to bannerAd, which createBannerAd must already have set. Content
	 * keywords with the suffix _CT are always added; the matching _RE keywords are added only when
	 * CMPconfig reports purpose consent. The location keywords read regionKeyword and cityKeyword,
	 * which updateAdDateLabels stores on the bean, so this must run after that method. The method
	 * ends by recording a page view when tracking is allowed.
	 */
	public final void addAdKeywords() {
		boolean consent = CMPconfig.isPurposeConsentGranted();
		ArrayList<String> interestTopics = new ArrayList<>();
		interestTopics.add("IAB2-3");
		interestTopics.add("IAB2-4");
		bannerAd.addCustomKeywords("iabTier1_CT", AlmaGDPR.getIABNames("IAB2"));
		bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-15"));
		if (consent) {
			bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-15"));
		}
		try {
			int bikeType = bike.bikeType;
			// Only the listed numeric type and body-type ids add extra tier-2 categories and topic
			// codes; every other id keeps just the categories added above.
			if (bikeType == 2 || bikeType == 36) {
				interestTopics.add("IAB2-15");
				bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-15"));
				if (consent) {
					bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-15"));
				}
			}
			int bodyTypeId = bike.bodyTypeId;
			if (bikeType == 6 || bikeType == 16 || bikeType == 5 || bikeType == 30 || bikeType == 38
					|| bodyTypeId == 22 || bodyTypeId == 56 || bodyTypeId == 44) {
				interestTopics.add("IAB2-16");
				bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-16"));
				if (consent) {
					bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-16"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		("" + interestTopics).replace("[", "").replace("]", "").replace(" ", "");

		// Utility.pendingQuery is compared, ignoring case, with 'male' and 'female'; any other
		// value, like an empty one, sets no gender.
		String gender = Utility.pendingQuery;
		if (gender != null && gender.length() > 0) {
			if ("male".equalsIgnoreCase(gender)) {
				bannerAd.setGender(AdView.GENDER.MALE);
			} else if ("female".equalsIgnoreCase(gender)) {
				bannerAd.setGender(AdView.GENDER.FEMALE);
			}
		}

		// A price of zero or less sends no price range.
		int price = bike.priceValue;
		if (price > 0) {
			CustomXandr.getPriceRangeByPrice(price, bannerAd);
		}

		// One try covers all vehicle keywords, so the first failure, such as a null field or a
		// year that is not a plain integer, skips every keyword after it.
		try {
			bannerAd.addCustomKeywords("nm_app_vehicleClass_CT", bike.vehicleClass);
			bannerAd.addCustomKeywords("nm_app_vehicleBrand_CT", make);
			bannerAd.addCustomKeywords("nm_app_vehicleModel_CT", model);
			bannerAd.addCustomKeywords("nm_app_mileageFromOdometer_CT", bike.mileageValue);
			bannerAd.addCustomKeywords("nm_app_drivetrain_CT", bike.drivetrain);
			bannerAd.addCustomKeywords("nm_app_vehicleType_CT", bike.vehicleType);
			// Any user type other than 'seller', dealers included, is sent as 'Dealer' together
			// with the company name.
			if (bike.userType.equalsIgnoreCase("seller")) {
				bannerAd.addCustomKeywords("nm_app_sellerType_CT", "Seller");
			} else {
				bannerAd.addCustomKeywords("nm_app_companyName_CT", bike.companyName);
				bannerAd.addCustomKeywords("nm_app_sellerType_CT", "Dealer");
			}
			bannerAd.addCustomKeywords("nm_app_adType_CT", bike.adTypeName);
			// The production year is sent only when it is after 2013: '2015' is sent, '2013' is
			// not, and an empty year is skipped before parsing.
			if (bike.year.trim().length() > 0 && Integer.parseInt(bike.year) > 2013) {
				bannerAd.addCustomKeywords("nm_app_productionDate_CT", bike.year);
			}
			bannerAd.addCustomKeywords("nm_app_vehicleLocationRegion_CT", bike.regionKeyword);
			bannerAd.addCustomKeywords("nm_app_vehicleLocationCity_CT", bike.cityKeyword);
			bannerAd.addCustomKeywords("nm_app_vehicleTransmission_CT", bike.transmission);
			bannerAd.addCustomKeywords("nm_app_engineSize_CT", bike.engineSize);
			bannerAd.addCustomKeywords("nm_app_enginePower_CT", bike.enginePower);

			if (CMPconfig.isPurposeConsentGranted()) {
				bannerAd.addCustomKeywords("nm_app_vehicleClass_RE", bike.vehicleClass);
				bannerAd.addCustomKeywords("nm_app_vehicleBrand_RE", make);
				bannerAd.addCustomKeywords("nm_app_vehicleModel_RE", model);
				bannerAd.addCustomKeywords("nm_app_mileageFromOdometer_RE", bike.mileageValue);
				bannerAd.addCustomKeywords("nm_app_drivetrain_RE", bike.drivetrain);
				bannerAd.addCustomKeywords("nm_app_vehicleType_RE", bike.vehicleType);
				if (bike.userType.equalsIgnoreCase("seller")) {
					bannerAd.addCustomKeywords("nm_app_sellerType_RE", "Seller");
				} else {
					bannerAd.addCustomKeywords("nm_app_sellerType_RE", "Dealer");
					bannerAd.addCustomKeywords("nm_app_companyName_RE", bike.companyName);
				}
				bannerAd.addCustomKeywords("nm_app_adType_RE", bike.adTypeName);
				if (bike.year.trim().length() > 0 && Integer.parseInt(bike.year) > 2013) {
					bannerAd.addCustomKeywords("nm_app_productionDate_RE", bike.year);
				}
				bannerAd.addCustomKeywords("nm_app_vehicleLocationRegion_RE", bike.regionKeyword);
				bannerAd.addCustomKeywords("nm_app_vehicleLocationCity_RE", bike.cityKeyword);
				bannerAd.addCustomKeywords("nm_app_vehicleTransmission_RE", bike.transmission);
				bannerAd.addCustomKeywords("nm_app_engineSize_RE", bike.engineSize);
				bannerAd.addCustomKeywords("nm_app_enginePower_RE", bike.enginePower);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// trackPageView runs on every call here and replaces pageTracker with a new tracker each
		// time.
		if (CMPconfig.isWelredorAllowed()) {
			trackPageView();
		}
	}

	/**
	 * Fills the flow layout used for for-sale ads with up to four pieces, each shown only when its
	 * text is non-blank: bold price, price status, location and price note. Both
	 * updateAdDateLabels and fillDetailViews call this for for-sale ads, so the layout is cleared
	 * first to keep the second call from duplicating the pieces.
	 */
	public final void addPriceViews(FlowLayout priceLayout) {
		priceLayout.removeAllViews();
		if (!priceText.trim().isEmpty()) {
			TextView textViewPriceText = new TextView(hostActivity.getApplicationContext());
			// The price may carry HTML markup, so it goes through Html.fromHtml; concatenating a
			// space turns the result back into a plain String, which drops any styling spans.
			textViewPriceText.setText(Html.fromHtml(priceText) + " ");
			textViewPriceText.setTextColor(hostActivity.getResources().getColor(R.color.updt_logobg));
			textViewPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textViewPriceText.setTypeface(Utility.fontTypeface, Typeface.BOLD);
			textViewPriceText.setVisibility(View.VISIBLE);
			priceLayout.addView(textViewPriceText);
		}

		if (!priceStatusText.equalsIgnoreCase("")) {
			TextView textViewPriceStatusText = new TextView(hostActivity.getApplicationContext());
			// Pads the field itself, not a local copy, so every call adds another space on each
			// side of the stored status text.
			priceStatusText = " " + priceStatusText + " ";
			textViewPriceStatusText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// setTextSize with no unit uses scaled pixels, the same unit the other pieces name
			// explicitly.
			textViewPriceStatusText.setTextSize(12);
			textViewPriceStatusText.setTextColor(hostActivity.getResources().getColor(R.color.car_pricestatus));
			textViewPriceStatusText.setText(Html.fromHtml(priceStatusText));
			textViewPriceStatusText.setVisibility(View.VISIBLE);

			LinearLayout myContainer = new LinearLayout(hostActivity.getApplicationContext());
			myContainer.setOrientation(LinearLayout.VERTICAL);
			// An invisible spacer above the status pushes it down next to the larger price text.
			// Example: a densityScale of 3.0 gives a minimum height of 18 px.
			ImageView padding1 = new ImageView(hostActivity.getApplicationContext());
			padding1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
			padding1.setMinimumHeight((int) (Utility.densityScale * 6));
			padding1.setVisibility(View.INVISIBLE);

			myContainer.addView(padding1);
			myContainer.addView(textViewPriceStatusText);
			priceLayout.addView(myContainer);
		}

		// The location text comes straight from the bean rather than from a field set in
		// loadAdData, so it appears whatever the listing status.
		if (bike.locationLabel.trim().length() > 0) {
			TextView townView1 = new TextView(hostActivity.getApplicationContext());
			townView1.setText(bike.locationLabel);
			townView1.setTextColor(hostActivity.getResources().getColor(R.color.textcolor));
			townView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			townView1.setTypeface(Utility.fontTypeface);
			townView1.setVisibility(View.VISIBLE);
			priceLayout.addView(townView1);
		}

		// The price note gets the same in-place padding as the status and then sits in its own
		// container under a spacer, as white text on grey. With a densityScale of 3.0 the spacer's
		// minimum height is 15 px.
		if (!priceNote.trim().isEmpty()) {
			TextView textViewPriceNote = new TextView(hostActivity.getApplicationContext());
			priceNote = " " + priceNote + " ";
			textViewPriceNote.setText(" " + Html.fromHtml(priceNote));
			textViewPriceNote.setTextColor(hostActivity.getResources().getColor(android.R.color.white));
			textViewPriceNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textViewPriceNote.setBackgroundColor(hostActivity.getResources().getColor(R.color.graytext));
			textViewPriceNote.setTypeface(Utility.fontTypeface);
			textViewPriceNote.setVisibility(View.VISIBLE);

			LinearLayout myContainer = new LinearLayout(hostActivity.getApplicationContext());
			myContainer.setOrientation(LinearLayout.VERTICAL);
			ImageView padding1 = new ImageView(hostActivity.getApplicationContext());
			padding1.setMinimumHeight((int) (Utility.densityScale * 5));
			padding1.setVisibility(View.INVISIBLE);

			myContainer.addView(padding1);
			myContainer.addView(textViewPriceNote);
			priceLayout.addView(myContainer);
		}
	}

	/**
	 * Shows a one-button dialog titled with the app name; OK only dismisses it. The fragment must
	 * be attached, because the dialog is built from getActivity().
	 */
	public final void showInfoDialog(String message) {
		SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
		builder.message(message).title(getString(R.string.branotro)).positiveAction(getString(R.string.ok));
		final Dialog dialog = builder.build(getActivity());
		dialog.positiveActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Turns bike.tagsJson, an array of objects with an 'id' and a 'fi' name, into clickable chips
	 * in the tag section. Tags with id 7 or 23 are skipped, so the section becomes visible only
	 * when some other tag remains. An empty array hides it, and when every tag is skipped its
	 * visibility stays as it was. The chip group is never cleared, so the method expects one call
	 * per built view. A parse error stops the loop and keeps the chips added so far.
	 */
	public final void addTagChips() {
		try {
			RelativeLayout tagSection = (RelativeLayout) rootView.findViewById(R.id.rltagsection);
			ChipGroup chipGroup = (ChipGroup) rootView.findViewById(R.id.cgtags);
			// A negative vertical spacing of 12 pixels pulls wrapped rows of chips closer
			// together.
			chipGroup.setChipSpacingVertical(-12);
			JSONArray tags = new JSONArray(bike.tagsJson);
			if (tags.length() > 0) {
				for (int i = 0; i < tags.length(); i++) {
					JSONObject tag = tags.getJSONObject(i);
					int tagId = tag.getInt("id");
					if (7 != tagId && 23 != tagId) {
						Chip chip = (Chip) inflater.inflate(R.layout.layout_tagchip, tagSection, false);
						chip.setText(tag.getString("fi"));
						// Each chip carries its tag id and name as view tags, so its click
						// listener has them without the JSON.
						chip.setTag(R.id.ctagid, tagId);
						chip.setTag(R.id.ctagname, tag.getString("fi"));
						chip.setOnClickListener(new CarPager$28(CarPager.this));
						chipGroup.addView(chip);
					}
				}
				if (chipGroup.getChildCount() > 0) {
					tagSection.setVisibility(View.VISIBLE);
				}
			} else {
				tagSection.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the views of the inflated detail layout, stores them in fields and wires their
	 * click listeners. loadAdData, fillDetailViews and fillContactInfo all use these fields, so
	 * this method must run first. It also reads hostActivity, which onAttach sets, and replaces
	 * adCount with the count from the host's own list.
	 */
	public final void bindViews(View rootView) {
		shareVehicleLayout = (LinearLayout) rootView.findViewById(R.id.llShareYourVehical);
		uspInfoView = (TextView) rootView.findViewById(R.id.tvVifUspInfo);
		LinearLayout llShareYourVehicalbtn = (LinearLayout) rootView.findViewById(R.id.llShareYourVehicalbtn);
		llShareYourVehicalbtn.setOnClickListener(this);
		salesProcessLayout = (LinearLayout) rootView.findViewById(R.id.llVerifiedSalesProcess);
		pagerFrame = (FrameLayout) rootView.findViewById(R.id.frameLayoutHorizontalPage);
		RelativeLayout contactDetailLayout = (RelativeLayout) rootView.findViewById(R.id.contactdetail);
		contactDetailLayout.setVisibility(View.VISIBLE);
		disclaimerDivider = rootView.findViewById(R.id.viewDisclaimerDivider);
		vifDsaLayout = (RelativeLayout) rootView.findViewById(R.id.rlVIFDSAView);
		dsaLine = rootView.findViewById(R.id.viewbottomDSAline);
		disclaimerLayout = (LinearLayout) rootView.findViewById(R.id.llDisclaimer);
		rekariLayout = (LinearLayout) rootView.findViewById(R.id.rekaridetail);
		accessoriesLayout = (RelativeLayout) rootView.findViewById(R.id.accessories);
		additionalLayout = (RelativeLayout) rootView.findViewById(R.id.additionaldetail);
		needFinanceLayout = (LinearLayout) rootView.findViewById(R.id.llNeedFinance);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		TextView adtypeDisplay = (TextView) rootView.findViewById(R.id.adtypeDisplay);
		pricesLayout = (LinearLayout) rootView.findViewById(R.id.linearprices);
		secondaryPriceLayout = (LinearLayout) rootView.findViewById(R.id.lineartwnlk);

		priceView = (TextView) rootView.findViewById(R.id.carprice);
		roadWorthyView = (TextView) rootView.findViewById(R.id.tvRoadWorthy);
		priceStatusView = (TextView) rootView.findViewById(R.id.carpricestatus);
		townView = (TextView) rootView.findViewById(R.id.cartown);
		yearView = (TextView) rootView.findViewById(R.id.caryear);
		likeView = (TextView) rootView.findViewById(R.id.carliike);
		colorView = (TextView) rootView.findViewById(R.id.carcolor);
		mileageView = (TextView) rootView.findViewById(R.id.carmileage);
		subtypeView = (TextView) rootView.findViewById(R.id.carsubtype);
		gearboxView = (TextView) rootView.findViewById(R.id.cargearbox);
		firstRegView = (TextView) rootView.findViewById(R.id.carfirstreg);
		engineView = (TextView) rootView.findViewById(R.id.carengine);
		driveTypeView = (TextView) rootView.findViewById(R.id.cardrivetype);
		coolingView = (TextView) rootView.findViewById(R.id.carCooling);

		availabilityView = (TextView) rootView.findViewById(R.id.carAvailability);
		deliveryCostView = (TextView) rootView.findViewById(R.id.carDeliveryCost);
		deliveryLabelView = (TextView) rootView.findViewById(R.id.deliveryCostLabel);
		inspectionDateView = (TextView) rootView.findViewById(R.id.carinspectiondate);
		regNoView = (TextView) rootView.findViewById(R.id.carregno);
		totalOwnerView = (TextView) rootView.findViewById(R.id.cartotalowner);

		lastUpdatedView = (TextView) rootView.findViewById(R.id.carltupdate);
		lastUpdateView = (TextView) rootView.findViewById(R.id.carlastupdate);

		similarCarView = (TextView) rootView.findViewById(R.id.carsimilar);
		similarCarView.setText(Html.fromHtml(" " + hostActivity.getString(R.string.similar_car) + " "));
		similarCarView.setOnClickListener(this);
		similarCarView.setVisibility(View.VISIBLE);

		adContainer = (RelativeLayout) rootView.findViewById(R.id.RlsimpleAd);
		whiteLine = rootView.findViewById(R.id.vwwhtline);
		blackLine = rootView.findViewById(R.id.vwblkline);
		adsDivider = (TextView) rootView.findViewById(R.id.adsBottomDivider);

		ImageButton shareDetail = (ImageButton) rootView.findViewById(R.id.btnShareDtl);
		shareDetail.setOnClickListener(this);
		askQuestionView = (TextView) rootView.findViewById(R.id.tvAskAQuest);
		askQuestionView.setOnClickListener(this);
		ImageView closeVif = (ImageView) rootView.findViewById(R.id.imgCloseVIF);
		closeVif.setOnClickListener(this);

		prevNextLayout = (LinearLayout) rootView.findViewById(R.id.llprevnextsection);

		contactHeaderView = (TextView) rootView.findViewById(R.id.contact_header);
		contactNameView = (TextView) rootView.findViewById(R.id.carcontactname);
		memberSinceView = (TextView) rootView.findViewById(R.id.carcontactmemSince);
		addressView = (TextView) rootView.findViewById(R.id.caraddress);
		zipCityView = (TextView) rootView.findViewById(R.id.carzipcity);
		contactTimeView = (TextView) rootView.findViewById(R.id.contactTime);
		logoButton = (ImageButton) rootView.findViewById(R.id.logo);
		phoneView = (TextView) rootView.findViewById(R.id.phone);
		// The click that follows a long press must not open the call dialog.
		phoneView.setOnLongClickListener(new CarPager$3(this));

		callButton = (Button) rootView.findViewById(R.id.btnCallSeller);
		mailButton = (Button) rootView.findViewById(R.id.mail);
		// Tag -1 means the unread count has not been fetched yet; a mail tap in that state starts
		// GetUnreadMsgData instead of opening anything. Later the tag holds -555 for dealers, -404
		// when no conversation exists, or the fetched count.
		mailButton.setTag(-1);
		unreadCountView = (TextView) rootView.findViewById(R.id.tvunreadcnt);

		mapView = (TextView) rootView.findViewById(R.id.map);
		contactLayout = (LinearLayout) rootView.findViewById(R.id.conlayout);
		accessoryView = (TextView) rootView.findViewById(R.id.tvAccessoryDetail);
		descriptionView = (TextView) rootView.findViewById(R.id.description);
		LinearLayout quesImage = (LinearLayout) rootView.findViewById(R.id.queslayout);
		tagsLayout = (FlowLayout) rootView.findViewById(R.id.flow_layout);

		videoLayout = (LinearLayout) rootView.findViewById(R.id.llGotovideo);
		videoThumb = (ImageView) rootView.findViewById(R.id.imgGotoVid);
		threeSixtyView = (ImageView) rootView.findViewById(R.id.imgThreesixtyurl);
		threeSixtyView.setOnClickListener(this);
		videoButton = (Button) rootView.findViewById(R.id.btnGotoVid);

		videoLayout.setOnClickListener(this);
		videoThumb.setOnClickListener(this);
		videoButton.setOnClickListener(this);

		FragmentActivity activity = hostActivity;
		// Each known host keeps its ad list in a different place. FavMainActivity is read by tab
		// (the first tab uses active ads, any other tab sold ads), and OwnAdActivity and
		// SearchResult through their pager adapters. Other hosts keep the TOTADS value, and a
		// failure leaves the previous value.
		if (activity instanceof FavMainActivity) {
			try {
				FavMainActivity favActivity = (FavMainActivity) activity;
				if (favActivity.pager.getCurrentItem() == 0) {
					adCount = favActivity.activeFragment.totalCount;
				} else {
					adCount = favActivity.soldFragment.totalCount;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (activity instanceof OwnAdActivity) {
			try {
				adCount = ((OwnAdActivity) activity).adViewPager.getAdapter().getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (activity instanceof SearchResult) {
			try {
				adCount = ((SearchResult) activity).pagerAdapter.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Only exactly one ad hides the navigation; 0, or the -1 from missing arguments, leaves it
		// visible.
		if (adCount == 1) {
			prevNextLayout.setVisibility(View.GONE);
		}

		// This inflater, taken from the host, is the one used later for tag chips, contact rows
		// and logo images.
		inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		carTitleView = (TextView) rootView.findViewById(R.id.car_tital);
		carTitleView.setVisibility(View.GONE);
		vifTitleView = (TextView) rootView.findViewById(R.id.tvVifTitle);
		footerView = (TextView) rootView.findViewById(R.id.cardetail_footertext);
		ImageView reportAd = (ImageView) rootView.findViewById(R.id.ivreportad);
		reportAd.setOnClickListener(this);

		extraHeaderView = (TextView) rootView.findViewById(R.id.extra_header);
		extraHeaderView.setTypeface(Utility.fontTypeface, Typeface.BOLD);
		extraHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		ImageButton facebookBtn = (ImageButton) rootView.findViewById(R.id.extrafacebook);
		facebookBtn.setOnClickListener(this);
		ImageButton mailBtn = (ImageButton) rootView.findViewById(R.id.extramail);
		mailBtn.setOnClickListener(this);
		ImageButton smsBtn = (ImageButton) rootView.findViewById(R.id.extrasms);
		smsBtn.setOnClickListener(this);
		ImageButton twitBtn = (ImageButton) rootView.findViewById(R.id.extratwit);
		twitBtn.setOnClickListener(this);
		ImageButton wBtn = (ImageButton) rootView.findViewById(R.id.extrawapp);
		wBtn.setOnClickListener(this);

		sellerAdsView = (TextView) rootView.findViewById(R.id.tvGoToAdFromSamePerson);
		sellerAdsView.setOnClickListener(this);
	}

	/**
	 * Does three things in order. It sets the new or updated date label from the bean's badge and
	 * update time. It derives the location region and city values and stores them back on the bean
	 * for the ad keywords and tracking. It fills the price area for the listing type. The first
	 * two parts have separate tries, so a failure in one does not stop the other. fillContactInfo
	 * calls this method.
	 */
	public final void updateAdDateLabels() {
		try {
			String badge = bike.badge;
			String dateLabel;
			// Each badge is matched in two spellings. Example: 'new72h' sets the newly-added text
			// with the label '(72H)', 'update24h' sets the last-updated text with '(24H)', and an
			// unknown badge gives an empty label. Without showBadgeDate the label is always empty.
			if (badge.trim().length() > 0 && bike.showBadgeDate) {
				dateLabel = "(24H)";
				if (badge.equalsIgnoreCase("UUSI 24H") || badge.equalsIgnoreCase("new24h")) {
					lastUpdatedView.setText(Html.fromHtml(hostActivity.getString(R.string.car_newAdded)) + " ");
				} else if (badge.equalsIgnoreCase("UUSI 72H") || badge.equalsIgnoreCase("new72h")) {
					lastUpdatedView.setText(Html.fromHtml(hostActivity.getString(R.string.car_newAdded)) + " ");
					dateLabel = "(72H)";
				} else if (badge.equalsIgnoreCase("P\u00e4ivitetty 24H") || badge.equalsIgnoreCase("update24h")) {
					lastUpdatedView.setText(Html.fromHtml(hostActivity.getString(R.string.car_lastUpdated)) + " ");
				} else if (badge.equalsIgnoreCase("P\u00e4ivitetty 72H") || badge.equalsIgnoreCase("update72h")) {
					lastUpdatedView.setText(Html.fromHtml(hostActivity.getString(R.string.car_lastUpdated)) + " ");
					dateLabel = "(72H)";
				} else {
					dateLabel = "";
				}
			} else {
				dateLabel = "";
			}

			// With no update date and a blank badge, both date views are hidden and nothing is
			// parsed.
			if (!bike.hasUpdateDate && badge.trim().length() <= 0) {
				lastUpdatedView.setVisibility(View.GONE);
				lastUpdateView.setVisibility(View.GONE);
			} else {
				// The update time is parsed as UTC using the pattern yyyy-MM-dd'T'HH:mm:ss'Z',
				// formatted as dd.MM.yyyy in the device's time zone, and placed before the badge
				// label. A parse failure jumps to the catch and leaves both date views as they
				// were.
				if (bike.hasUpdateDate && bike.showBadgeDate) {
					SimpleDateFormat mFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
					SimpleDateFormat mFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
					mFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date parsedData = mFormat1.parse(bike.updatedAt);
					mFormat1.setTimeZone(TimeZone.getDefault());
					dateLabel = mFormat.format(parsedData) + " " + dateLabel;
				}
				// A label that ends up empty hides both views, even when a badge was present.
				if (dateLabel.length() > 0) {
					lastUpdatedView.setVisibility(View.VISIBLE);
					lastUpdateView.setText(Html.fromHtml("<b>" + dateLabel + "</b>") + " ");
					lastUpdateView.setTypeface(Utility.fontTypeface, Typeface.BOLD);
					lastUpdateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					lastUpdateView.setVisibility(View.VISIBLE);
				} else {
					lastUpdatedView.setVisibility(View.GONE);
					lastUpdateView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Region and city are written onto the bean, not into views: addAdKeywords and
			// trackPageView read regionKeyword, cityKeyword, locationRegion and locationCity
			// later. User types other than 'seller' and 'dealer' leave these values untouched.
			int regionId = bike.regionId;
			String region = bike.region;
			String section = bike.locationSection;
			if (bike.userType.equalsIgnoreCase("seller")) {
				// A seller with no region gets 'Koko Suomi' for purchase ads and 'Kaikki'
				// otherwise; a non-empty region is used as it is.
				if (bike.adType.equalsIgnoreCase("purchase") && region.isEmpty()) {
					bike.locationRegion = "Koko Suomi";
					bike.regionKeyword = "Koko Suomi";
				} else if (region.isEmpty()) {
					bike.locationRegion = "Kaikki";
					bike.regionKeyword = "Kaikki";
				} else {
					bike.locationRegion = region;
					bike.regionKeyword = region;
				}

				// With an empty country id or '73', the city comes from the region for purchase
				// ads, from the municipality when the region id is 451, and from the location
				// section otherwise; any other country uses the bean's city. Example: a for-sale
				// ad in region 451 gets its municipality as the city.
				if (bike.countryId.isEmpty() || bike.countryId.equalsIgnoreCase("73")) {
					if (bike.adType.equalsIgnoreCase("purchase")) {
						if (!region.isEmpty()) {
							bike.locationCity = region;
							bike.cityKeyword = region;
						} else {
							bike.locationCity = "Koko Suomi";
							bike.cityKeyword = "Koko Suomi";
						}
					} else if (regionId == 451) {
						bike.locationCity = bike.municipality;
						bike.cityKeyword = bike.municipality;
					} else {
						bike.locationCity = section;
						bike.cityKeyword = section;
					}
				} else {
					bike.locationCity = bike.city;
					bike.cityKeyword = bike.city;
				}
			} else if (bike.userType.equalsIgnoreCase("dealer")) {
				// Dealer ads mark the mail button with -555, which onClick treats as no known
				// state: with a login the tap returns without action, and without one it goes to
				// the mail form. A later unread-count result replaces the tag.
				mailButton.setTag(-555);
				// A dealer with no region keeps the empty region unless the ad is a purchase ad.
				if (bike.adType.equalsIgnoreCase("purchase") && region.isEmpty()) {
					bike.locationRegion = "Koko Suomi";
					bike.regionKeyword = "Koko Suomi";
				} else {
					bike.locationRegion = region;
					bike.regionKeyword = region;
				}

				if (bike.countryId.isEmpty() || bike.countryId.equalsIgnoreCase("73")) {
					if (bike.adType.equalsIgnoreCase("purchase")) {
						if (!region.isEmpty()) {
							bike.cityKeyword = region;
							bike.locationCity = region;
						} else {
							bike.locationCity = "Koko Suomi";
							bike.cityKeyword = "Koko Suomi";
						}
					} else if (regionId == 451) {
						bike.locationCity = bike.municipality;
						bike.cityKeyword = bike.municipality;
					} else {
						bike.locationCity = section;
						bike.cityKeyword = section;
					}
				} else {
					bike.locationCity = bike.city;
					bike.cityKeyword = bike.city;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same price layout rule as in fillDetailViews: for-sale ads use the flow layout built by
		// addPriceViews, rent and purchase ads use the fixed price views, and any other listing
		// type leaves both as they are.
		if (listingType.equalsIgnoreCase("forsale")) {
			tagsLayout.setVisibility(View.VISIBLE);
			addPriceViews(tagsLayout);
			pricesLayout.setVisibility(View.GONE);
			secondaryPriceLayout.setVisibility(View.GONE);
		} else if (listingType.equalsIgnoreCase("forrent") || listingType.equalsIgnoreCase("purchase")) {
			tagsLayout.setVisibility(View.GONE);
			pricesLayout.setVisibility(View.VISIBLE);
			secondaryPriceLayout.setVisibility(View.VISIBLE);

			if (priceText.trim().isEmpty() || pricesLayout.getVisibility() != View.VISIBLE) {
				priceView.setVisibility(View.GONE);
			} else {
				priceView.setText(Html.fromHtml(priceText) + " ");
				priceView.setTextColor(hostActivity.getResources().getColor(R.color.updt_logobg));
				priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				priceView.setTypeface(Utility.fontTypeface, Typeface.BOLD);
				priceView.setVisibility(View.VISIBLE);
			}

			if (priceStatusText.trim().isEmpty() || pricesLayout.getVisibility() != View.VISIBLE) {
				priceStatusView.setVisibility(View.GONE);
			} else {
				// Appends a space to the stored field, so each call makes it longer.
				priceStatusText = priceStatusText + " ";
				priceStatusView.setText(Html.fromHtml(priceStatusText));
				priceStatusView.setTextColor(hostActivity.getResources().getColor(R.color.car_pricestatus));
				priceStatusView.setVisibility(View.VISIBLE);
			}

			// For rent and purchase ads the price note goes into likeView, as white text on grey.
			if (priceNote.trim().isEmpty() || secondaryPriceLayout.getVisibility() != View.VISIBLE) {
				likeView.setVisibility(View.GONE);
			} else {
				likeView.setText(" " + Html.fromHtml(priceNote) + " ");
				likeView.setTextColor(hostActivity.getResources().getColor(android.R.color.white));
				likeView.setBackgroundColor(hostActivity.getResources().getColor(R.color.graytext));
				likeView.setTypeface(Utility.fontTypeface);
				likeView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Called when a banner request fails; it empties the container but does not change its
	 * visibility.
	 */
	public final void removeAdViews() {
		ViewGroup container = adContainer;
		if (container != null) {
			container.removeAllViews();
		}
	}

	/**
	 * Shows the disclaimer for private sellers whose account is not a dealer account, then sets up
	 * one of two info texts under the start-trade button. For-sale ads with verified sales get the
	 * verified-sales block; every other ad gets the offer text instead. The start button is
	 * visible in both cases.
	 */
	public final void setupVerifiedSales(View rootView) {
		if (bike.userType.equalsIgnoreCase("seller") && !bike.accountType.equalsIgnoreCase("dealer")) {
			disclaimerLayout.setVisibility(View.VISIBLE);
		} else {
			disclaimerLayout.setVisibility(View.GONE);
		}
		if (rootView != null) {
			Button startTrade = (Button) rootView.findViewById(R.id.btnStartthetrands);
			startTrade.setOnClickListener(new CarPager$32(this));

			TextView infoView;
			SpannableString infoText;
			if (bike.verifiedSales && "forsale".equalsIgnoreCase(bike.status)) {
				salesProcessLayout.setVisibility(View.VISIBLE);
				startTrade.setVisibility(View.VISIBLE);
				infoView = (TextView) rootView.findViewById(R.id.tvVerifiedSalesProcess);
				infoView.setVisibility(View.VISIBLE);
				String learnMore = getString(R.string.verified_sales_process_info);
				infoText = new SpannableString(learnMore);
				ClickableSpan clickableSpan = new ClickableSpan() {

					@Override
					public void onClick(View textView) {
						Utility.openUrlInBrowser(hostActivity, Url.webUrl + "liikkeelle-vip");
					}
				};
				// Makes the last 30 characters a link and the first 25 bold, so the string
				// resource must be at least 30 characters long. Example: a 120-character text
				// links characters 90 to 120.
				int length = learnMore.length();
				infoText.setSpan(clickableSpan, length - 30, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				infoText.setSpan(new StyleSpan(Typeface.BOLD), 0, 25, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				startTrade.setVisibility(View.VISIBLE);
				salesProcessLayout.setVisibility(View.GONE);
				infoView = (TextView) rootView.findViewById(R.id.tvMoreAboutOfferSalesProcess);
				infoView.setVisibility(View.VISIBLE);
				String learnMore = getString(R.string.Offers_a_verified_sales_proces_info);
				infoText = new SpannableString(learnMore);
				ClickableSpan clickableSpan = new ClickableSpan() {

					@Override
					public void onClick(View textView) {
						Utility.openUrlInBrowser(hostActivity, Url.webUrl + "helppo-kauppa");
					}
				};
				// Same rule for the offer text, with only the first 18 characters bold.
				int length = learnMore.length();
				infoText.setSpan(clickableSpan, length - 30, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				infoText.setSpan(new StyleSpan(Typeface.BOLD), 0, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			infoView.setText(infoText);
			// LinkMovementMethod lets the clickable span receive taps; the transparent highlight
			// colour hides the flash on tap.
			infoView.setMovementMethod(LinkMovementMethod.getInstance());
			infoView.setHighlightColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Fills the contact section. It first calls updateAdDateLabels, then copies contact data from
	 * the bean only for ads that are not sold, expired or removed, split by seller or dealer, and
	 * parses the contact people for dealers. After that it shows or hides the logo, member-since,
	 * address, contact time, phone, call button and map link, and builds one row per contact
	 * person. Fields left empty here hide their views, so closed ads show little contact data.
	 */
	public final void fillContactInfo() {
		// For-sale ads keep the header text from the layout.
		if (listingType.equalsIgnoreCase("forrent")) {
			contactHeaderView.setText(hostActivity.getString(R.string.contact_headerR));
		} else if (listingType.equalsIgnoreCase("purchase")) {
			contactHeaderView.setText(hostActivity.getString(R.string.contact_headerP));
		}
		contactHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		if (bike.messagingEnabled) {
			mailButton.setOnClickListener(this);
			mailButton.setVisibility(View.VISIBLE);
		} else {
			mailButton.setVisibility(View.GONE);
		}

		updateAdDateLabels();

		try {
			if (!bike.status.equalsIgnoreCase("sold") && !bike.status.equalsIgnoreCase("expired")
					&& !bike.status.equalsIgnoreCase("removed") && bike.userType.equalsIgnoreCase("seller")) {
				sellerType = "Yksityinen myyj\u00e4";
				try {
					companyName = bike.companyName;
					mailAddress = bike.email;
					memberSince = bike.memberSince;
					contactTimeText = bike.contactTime;
					String phone = bike.phone;
					// A non-blank mobile number wins over the phone number.
					if (bike.mobile.trim().length() > 0) {
						phoneNumber = bike.mobile;
					} else {
						phoneNumber = phone;
					}
					if (!sellerNameSet) {
						sellerNameSet = true;
						sellerName = "Private seller";
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (!bike.status.equalsIgnoreCase("sold") && !bike.status.equalsIgnoreCase("expired")
					&& !bike.status.equalsIgnoreCase("removed") && bike.userType.equalsIgnoreCase("dealer")) {
				try {
					companyName = bike.companyName;
					sellerType = "Myyj\u00e4";
					mailAddress = bike.email;
					memberSince = bike.memberSince;
					contactTimeText = bike.contactTime;
					String phone = bike.phone;
					if (bike.mobile.trim().length() > 0) {
						phoneNumber = bike.mobile;
					} else {
						phoneNumber = phone;
					}
					// Only dealers get a logo click handler; logoUrl holds the dealer's website,
					// which the logo opens.
					logoButton.setOnClickListener(this);
					logoUrl = bike.website;
					if (!sellerNameSet) {
						sellerNameSet = true;
						sellerName = companyName;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Contact people come from peopleJson; a parse error part way through leaves the
				// people parsed so far in the new list.
				if (bike.peopleJson.trim().length() > 0) {
					contactsJson = new JSONArray(bike.peopleJson);
					contacts = new ArrayList<>();
					for (int x = 0; x < contactsJson.length(); x++) {
						JSONObject obj = contactsJson.getJSONObject(x);
						contacts.add(new PeopleModelObj(obj));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The logo needs both a website and an image URL, otherwise it is hidden. Glide is
			// used only while the fragment is added, because Glide.with needs an attached
			// fragment.
			if (logoUrl != null && !logoUrl.isEmpty() && bike.logoUrl.trim().length() > 0) {
				String imageUrl = bike.logoUrl;
				ImageButton logoButton1 = logoButton;
				if (isAdded()) {
					RequestOptions mImageOptions = new RequestOptions();
					mImageOptions.error(R.color.transparent);
					Glide.with(this).load(imageUrl).apply(mImageOptions).into(logoButton1);
				}
				logoButton.setVisibility(View.VISIBLE);
			} else {
				logoButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (memberSince != null && !memberSince.isEmpty()) {
			memberSinceView.setText(Html.fromHtml(memberSince));
			memberSinceView.setTypeface(Utility.fontTypeface);
			memberSinceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			memberSinceView.setVisibility(View.VISIBLE);
		} else {
			memberSinceView.setVisibility(View.GONE);
		}
		// The address and postcode lines appear only for ads currently for sale.
		if (bike.status.equalsIgnoreCase("forsale")) {
			if (bike.address.trim().length() > 0) {
				addressView.setText(Html.fromHtml(bike.address));
				addressView.setTypeface(Utility.fontTypeface);
				addressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				addressView.setVisibility(View.VISIBLE);
			} else {
				addressView.setVisibility(View.GONE);
			}

			zipCity = bike.zipCity;
			if (zipCity.trim().length() > 0) {
				zipCityView.setText(Html.fromHtml(zipCity));
				zipCityView.setVisibility(View.VISIBLE);
			} else {
				zipCityView.setVisibility(View.GONE);
			}
		} else {
			zipCityView.setVisibility(View.GONE);
			addressView.setVisibility(View.GONE);
		}

		if (contactTimeText != null && !contactTimeText.isEmpty()) {
			contactTimeView.setText(Html.fromHtml("<b>" + hostActivity.getString(R.string.contactTime) + "</b> "
					+ contactTimeText));
			contactTimeView.setTypeface(Utility.fontTypeface);
			contactTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			contactTimeView.setVisibility(View.VISIBLE);
		} else {
			contactTimeView.setVisibility(View.GONE);
		}

		// The phone line is the phone_no string followed by the number; the phone branch of
		// onClick later takes the number from after 'Puh. ' in this text. The call button carries
		// the number as its tag and shows only for active ads; for-sale ads keep the button label
		// from the layout.
		if (phoneNumber != null && !phoneNumber.isEmpty()) {
			phoneView.setOnClickListener(this);
			phoneView.setText(Html.fromHtml(hostActivity.getString(R.string.phone_no) + " " + phoneNumber + " "));
			phoneView.setVisibility(View.VISIBLE);

			if (!bike.status.equalsIgnoreCase("sold") && !bike.status.equalsIgnoreCase("expired")
					&& !bike.status.equalsIgnoreCase("removed")) {
				if (listingType.equalsIgnoreCase("forrent")) {
					callButton.setText(hostActivity.getResources().getString(R.string.callhirer));
				} else if (listingType.equalsIgnoreCase("purchase")) {
					callButton.setText(hostActivity.getResources().getString(R.string.callbuyer));
				}
				callButton.setTag(phoneNumber);
				callButton.setOnClickListener(this);
				callButton.setVisibility(View.VISIBLE);
			} else {
				callButton.setVisibility(View.GONE);
			}
		} else {
			phoneView.setVisibility(View.GONE);
		}

		// The map link appears only for active, non-purchase ads that have a map address.
		if (!listingType.equalsIgnoreCase("purchase") && !bike.status.equalsIgnoreCase("sold")
				&& !bike.status.equalsIgnoreCase("expired") && !bike.status.equalsIgnoreCase("removed")
				&& bike.mapAddress.trim().length() > 0) {
			mapView.setOnClickListener(this);
			mapView.setText(Html.fromHtml("<font color=#000000> -</font> <font color=#03A9F4>KARTTA</font>"));
			mapView.setVisibility(View.VISIBLE);
		} else {
			mapView.setVisibility(View.GONE);
		}

		final LinearLayout llAllContactLayout = (LinearLayout) contactLayout.findViewById(R.id.llnumberlist);
		final TextView moreContacts = (TextView) contactLayout.findViewById(R.id.tvmorecntct);
		// The more-contacts toggle starts collapsed (tag FALSE) and hidden; the row loop below
		// shows it when some rows are hidden.
		moreContacts.setTag(Boolean.FALSE);
		moreContacts.setVisibility(View.GONE);
		// Toggles the contact rows beyond the first two.
		moreContacts.setOnClickListener(new CarPager$18(this, llAllContactLayout, moreContacts));

		// Rows are rebuilt from scratch on each call.
		llAllContactLayout.removeAllViews();
		if (contacts != null && contacts.size() > 0) {
			RequestOptions mPeopleImageOptions = new RequestOptions();
			mPeopleImageOptions.error(R.drawable.defuser);
			for (int index = 0; index < contacts.size(); index++) {
				LinearLayout llRow = (LinearLayout) inflater.inflate(R.layout.contact_row, null);
				PeopleModelObj contactModelObj = (PeopleModelObj) contacts.get(index);
				String contactname = contactModelObj.name;
				CircleImageView peopleImg = (CircleImageView) llRow.findViewById(R.id.con_image);
				contactRowName = (TextView) llRow.findViewById(R.id.con_name);
				String contactTitle = contactModelObj.title;
				if (contactTitle.trim().length() > 0) {
					contactRowName.setText(Html.fromHtml("<b>" + contactname + "<br></b>" + contactTitle));
				} else {
					contactRowName.setText(Html.fromHtml("<b>" + contactname + "</b>"));
				}
				contactRowName.setTypeface(Utility.fontTypeface);
				contactRowName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				contactRowName.setVisibility(View.VISIBLE);

				ImageView callImage = (ImageView) llRow.findViewById(R.id.imgVifCall);
				String performPhone = contactModelObj.phoneNumber;
				if (performPhone != null && !performPhone.equalsIgnoreCase("")) {
					// The second setOnClickListener replaces the first, so taps on the call icon
					// reach the CarPager$19 listener, not onClick. The number is stored as the
					// icon's tag.
					callImage.setTag(performPhone.concat(""));
					callImage.setOnClickListener(this);
					callImage.setVisibility(View.VISIBLE);
					callImage.setOnClickListener(new CarPager$19(this));
				} else {
					callImage.setVisibility(View.GONE);
				}
				String imagePath = contactModelObj.imageUrl;
				if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
					try {
						if (isAdded()) {
							// setDefaultRequestOptions makes a failed load show the default user
							// image.
							Glide.with(this).setDefaultRequestOptions(mPeopleImageOptions).load(imagePath).into(peopleImg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				ImageView whtsImage = (ImageView) llRow.findViewById(R.id.imgVifWhatsapp);
				if (contactModelObj.hasWhatsapp) {
					whtsImage.setVisibility(View.VISIBLE);
					// The WhatsApp number goes into the tag as a string; a null number becomes
					// 'null'.
					whtsImage.setTag("" + contactModelObj.whatsappMobile);
					whtsImage.setOnClickListener(new CarPager$20(this));
				} else {
					whtsImage.setVisibility(View.GONE);
				}

				ImageView mailto = (ImageView) llRow.findViewById(R.id.imgVifMail);
				String email;
				// A mail icon needs a valid contact and a non-empty address; tapping it runs
				// opengmail with that address as the tag.
				if (contactModelObj.isValid && (email = contactModelObj.email) != null && !email.equalsIgnoreCase("")) {
					mailto.setTag(email.concat(""));
					mailto.setVisibility(View.VISIBLE);
					mailto.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							opengmail(v);
						}
					});
				} else {
					mailto.setVisibility(View.GONE);
				}
				// With more than three contacts, only the first two rows stay visible and the rest
				// wait behind the toggle; with three or fewer, all rows show. Example: four
				// contacts show rows 0 and 1 and hide rows 2 and 3.
				if (index > 1 && contacts.size() > 3) {
					llRow.setVisibility(View.GONE);
					moreContacts.setVisibility(View.VISIBLE);
				}
				llAllContactLayout.addView(llRow);
			}
		}

		try {
			// A null company name throws here and is caught, leaving the name view as the layout
			// had it.
			if (!companyName.isEmpty()) {
				contactNameView.setText(Html.fromHtml("<b>" + companyName + "</b>"));
				contactNameView.setTypeface(Utility.fontTypeface, Typeface.BOLD);
				contactNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				contactNameView.setVisibility(View.VISIBLE);
			} else {
				contactNameView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the ad as a favourite locally, logs an analytics event and records the id in the
	 * shared Utility.uniqueIdSet, then sends the change to the server in the background with
	 * action code 625. When the host is SearchResult, the matching beans in its list are flagged
	 * and both of its adapters are refreshed.
	 */
	public final void addFavourite(MarkAdInfo favInfo) {
		isFavourite = true;
		favouriteButton.setImageResource(R.drawable.fav_active);
		String title = bike.make + " " + bike.model;
		MyApplication.logEvent(MyApplication.createItemBundle(title, bike.category, bike.make, bike.model, bike.year,
				sellerName, "" + bike.priceValue, bike.id), "add_to_favorites");
		Utility.uniqueIdSet.add(adUuid);
		if (hostActivity instanceof SearchResult) {
			SearchResult searchResult = (SearchResult) hostActivity;
			// An ad listed several times in the results is flagged at every position with the same
			// id; otherwise only the position found through SearchResult.searchedBikeIds is
			// flagged. The bean at this page's position is flagged in either case, so pagePos must
			// be a valid index into the host's list.
			if (bike.listedMultipleTimes) {
				for (int i = 0; i < searchResult.bikes.size(); i++) {
					if (bike.id.equalsIgnoreCase(((BikeObjBean) searchResult.bikes.get(i)).id)) {
						((BikeObjBean) searchResult.bikes.get(i)).isFavourite = true;
					}
				}
			} else if (SearchResult.searchedBikeIds.contains(bike.id)) {
				((BikeObjBean) searchResult.bikes.get(SearchResult.searchedBikeIds.indexOf(bike.id))).isFavourite = true;
			}
			((BikeObjBean) searchResult.bikes.get(pagePos)).isFavourite = true;
			// The pager adapter refresh has its own try, so a failure there is only logged.
			searchResult.listAdapter.notifyDataSetChanged();
			try {
				searchResult.pagerAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		new AsyncActionForAd(hostActivity, 625, favInfo).execute(new String[0]);
	}

	/**
	 * Mirror of addFavourite using action code 768. isFavourite is cleared last.
	 */
	private void removeFavourite(MarkAdInfo favInfo) {
		favouriteButton.setImageResource(R.drawable.fav_inactive);
		// Removes the id from the shared favourite set before the server call, so any page's
		// onResume reads the new state right away.
		Utility.uniqueIdSet.remove(adUuid);
		new AsyncActionForAd(hostActivity, 768, favInfo).execute(new String[0]);
		if (hostActivity instanceof SearchResult) {
			SearchResult searchResult = (SearchResult) hostActivity;
			if (bike.listedMultipleTimes) {
				for (int i = 0; i < searchResult.bikes.size(); i++) {
					if (bike.id.equalsIgnoreCase(((BikeObjBean) searchResult.bikes.get(i)).id)) {
						((BikeObjBean) searchResult.bikes.get(i)).isFavourite = false;
					}
				}
			} else if (SearchResult.searchedBikeIds.contains(bike.id)) {
				((BikeObjBean) searchResult.bikes.get(SearchResult.searchedBikeIds.indexOf(bike.id))).isFavourite = false;
			}
			((BikeObjBean) searchResult.bikes.get(pagePos)).isFavourite = false;
			searchResult.listAdapter.notifyDataSetChanged();
			try {
				searchResult.pagerAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isFavourite = false;
	}

	/**
	 * Copies the ad bean into the fragment's string fields and builds the derived values:
	 * similar-vehicle search criteria, accessories text, image URL arrays, price text,
	 * registration text, title and mileage. It needs hostActivity for string resources. It must
	 * run after onCreateView has reset the fields and before fillDetailViews and fillContactInfo
	 * read them.
	 */
	public final void loadAdData() {
		rootLayout.setVisibility(View.GONE);
		shareUrl = bike.shareUrl;
		adUuid = bike.id;
		sellerAdsFlag = bike.userType.equalsIgnoreCase("seller") && !bike.exactLocation ? "Y" : "N";
		listingType = bike.adType;
		adStatus = bike.status;
		titleText = "";
		searchParams = new JSONObject();
		new JSONObject();
		isFavourite = bike.isFavourite;
		videoUrl = bike.videoUrl;
		videoType = bike.videoType;
		companyName = bike.contactName;
		sellerType = bike.contactType;

		ArrayList<String> accessoriesList = new ArrayList<>();
		try {
			// Each accessory object contributes its 'fi' string; an entry without one throws and
			// ends the loop, keeping the earlier entries.
			JSONArray accessoriesArray = new JSONArray(bike.accessoriesJson);
			for (int i = 0; i < accessoriesArray.length(); i++) {
				accessoriesList.add("" + accessoriesArray.getJSONObject(i).getString("fi"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Builds the similar-vehicles search for every ad except purchase ads. Example: year 2015
		// and engine size 600 give yearFrom 2014, yearTo 2016, and engineSizeFrom and engineSizeTo
		// both 600. Make and model ids are sent as integers. One try covers the block, so a year
		// that is not a plain integer stops it there, and the engine size, adType and fuel type
		// are not added.
		if (!bike.adType.equalsIgnoreCase("purchase")) {
			searchParams = new JSONObject();
			try {
				searchParams.put("bikeType", bike.bikeType);
				if (bike.bodyTypeId > 0) {
					searchParams.put("bodyType", bike.bodyTypeId);
				}
				if (bike.makeId != null && bike.makeId.trim().length() > 0) {
					searchParams.put("make", Integer.parseInt(bike.makeId));
				}
				if (bike.modelId != null && bike.modelId.trim().length() > 0) {
					searchParams.put("model", Integer.parseInt(bike.modelId));
				}
				int carYear = Integer.parseInt(bike.year);
				if (carYear > 0) {
					searchParams.put("yearTo", carYear + 1);
					searchParams.put("yearFrom", carYear - 1);
				}
				if (bike.engineSize.trim().length() > 0) {
					int engineSize = Integer.parseInt(bike.engineSize);
					searchParams.put("engineSizeFrom", engineSize);
					searchParams.put("engineSizeTo", engineSize);
				}
				searchParams.put("adType", bike.adType);
				// The fuel type is left out when the fuel text is the literal 'Ei saatavilla'.
				if (!bike.fuelType.equalsIgnoreCase("Ei saatavilla")) {
					searchParams.put("fuelType", bike.fuelTypeId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		accessoriesText = "";
		if (accessoriesList.size() > 0) {
			// ArrayList.toString joins entries with ', '; stripping the brackets gives, for
			// example, 'A, B' for two entries. Brackets inside an entry are stripped too.
			accessoriesText = accessoriesList.toString().replace("[", "").replace("]", "");
		}
		// Brings the shared favourite set in line with the bean's flag.
		if (isFavourite) {
			Utility.uniqueIdSet.add(adUuid);
		} else {
			Utility.uniqueIdSet.remove(adUuid);
		}
		descriptionText = bike.description;

		try {
			// Every image entry must have a medium and a large URL; an ad with no images gets the
			// placeholder in both arrays. If parsing fails, the arrays keep their previous values
			// (null on first load), and fillDetailViews handles that case.
			JSONArray imageArray = new JSONArray(bike.imagesJson);
			if (imageArray.length() > 0) {
				images = new String[imageArray.length()];
				largeImages = new String[imageArray.length()];
				for (int i = 0; i < imageArray.length(); i++) {
					images[i] = imageArray.getJSONObject(i).getJSONObject("medium").getString("url");
					largeImages[i] = imageArray.getJSONObject(i).getJSONObject("large").getString("url");
				}
			} else {
				images = new String[1];
				largeImages = new String[1];
				images[0] = Url.bikePlaceholderImageUrl;
				largeImages[0] = Url.bikePlaceholderImageUrl;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The shared Utility.cachedList is reset to hold only this ad's make, so the last page to
		// load wins.
		Utility.cachedList.clear();
		priceNote = bike.priceNote;
		adTypeDisplay = bike.adTypeDisplay;
		if (adTypeDisplay.isEmpty()) {
			adTypeDisplay = "Myyd\u00e4\u00e4n";
		}

		bodyType = bike.bodyType;
		make = bike.make;
		Utility.cachedList.add(make);
		model = bike.model;
		categoryText = bike.category;
		// The engine info gets its suffix only when engineInfoMode is 1.
		driveInfo = bike.engineInfoMode == 1 ? bike.engineInfo + " " + bike.engineInfoSuffix : bike.engineInfo;
		colorName = bike.color;
		fuelType = bike.fuelType;
		gearboxType = bike.gearbox;
		driveType = bike.driveType;
		coolingText = bike.cooling;
		availability = bike.availability;
		coseater = bike.coSeat ? hostActivity.getString(R.string.coseaterType) : "";
		// A non-empty price other than '0' gets the purchase label in front for purchase ads, has
		// 'Vrk' and 'Vk' rewritten for rent ads, and is used as it is otherwise. Without a price,
		// purchase ads show only the label, sale ads with a hidden price show nothing, and all
		// other ads show 'Ei hinnoiteltu'.
		if (bike.price.trim().length() > 0 && !bike.price.equalsIgnoreCase("0")) {
			if (bike.adType.equalsIgnoreCase("purchase")) {
				priceText = hostActivity.getString(R.string.purchaseprice) + " " + bike.price;
			} else if (bike.adType.equalsIgnoreCase("forrent")) {
				priceText = bike.price.replace("Vrk", "vrk").replace("Vk", "viikko");
			} else {
				priceText = bike.price;
			}
		} else if (bike.adType.equalsIgnoreCase("purchase")) {
			priceText = hostActivity.getString(R.string.purchaseprice);
		} else if (bike.adType.equalsIgnoreCase("forsale") && bike.priceHidden) {
			priceText = "";
		} else {
			priceText = "Ei hinnoiteltu";
		}

		priceStatusText = bike.priceStatus;
		// Closed ads from private sellers show no price and no status.
		if (bike.userType.equalsIgnoreCase("seller") && (bike.status.equalsIgnoreCase("sold")
				|| bike.status.equalsIgnoreCase("expired") || bike.status.equalsIgnoreCase("removed"))) {
			priceStatusText = "";
			priceText = "";
		}

		// Parentheses are removed, so '(2010)' becomes '2010'.
		yearText = bike.year.replace("(", "").replace(")", "");
		// engineCc stays empty when the bean has no engine size, which leaves a trailing space in
		// the titles built from it.
		if (bike.engineSize.trim().length() > 0) {
			engineCc = bike.engineSize + " cm\u00b3";
		}
		firstRegMonth = bike.firstRegistration;
		// An unregistered, undriven vehicle gets a fixed not-registered text. A registered, active
		// ad shows its number only when showRegistration is set, with the undriven label added for
		// undriven vehicles. Every other case shows nothing.
		if (!bike.registrationNumber.trim().isEmpty() || !bike.undriven) {
			if (bike.registrationNumber.trim().length() > 0 && !bike.status.equalsIgnoreCase("sold")
					&& !bike.status.equalsIgnoreCase("expired") && !bike.status.equalsIgnoreCase("removed")) {
				if (bike.showRegistration) {
					regNumber = bike.registrationNumber;
					if (bike.undriven) {
						regNumber = regNumber + " (" + hostActivity.getString(R.string.lblswtundriven) + ")";
					}
				} else {
					regNumber = "";
				}
			} else {
				regNumber = "";
			}
		} else {
			regNumber = "Ei rekisteriss\u00e4 (Ajamaton ajoneuvo)";
		}

		// For for-sale ads the company name is the seller name; other statuses use the contact
		// name and type. fillContactInfo later overwrites these for ads that are not sold, expired
		// or removed.
		if (bike.status.equalsIgnoreCase("forsale")) {
			companyName = bike.sellerName;
		} else {
			companyName = bike.contactName;
			sellerType = bike.contactType;
		}

		if (bike.ownerCount > 0) {
			totalOwners = "" + bike.ownerCount;
		}

		if (!bike.deliveryCost.equalsIgnoreCase("0") && bike.deliveryCost.trim().length() > 0) {
			priceEuro = "" + bike.deliveryCost + "\u20ac";
		}

		try {
			// The ad counts as the user's own when its user id, as a string, equals
			// Utility.getUserId() ignoring case; onClick uses this to block reporting one's own
			// ad.
			if (("" + bike.userId).equalsIgnoreCase(Utility.getUserId())) {
				bike.isOwnAd = true;
			} else {
				bike.isOwnAd = false;
			}
			isOwnAd = bike.isOwnAd;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (bike.adType.equalsIgnoreCase("forsale")) {
				// For bike type 31 the title leaves out the model, and ads that are not for sale
				// are prefixed with their display type. Example: make 'A', model 'B' and engine
				// '600 cm³' give 'A B 600 cm³'.
				if (bike.bikeType == 31) {
					titleText = bike.make + " " + engineCc;
				} else {
					titleText = bike.make + " " + bike.model + " " + engineCc;
				}
			} else {
				titleText = bike.adTypeDisplay + " " + bike.make + " " + bike.model + " " + engineCc;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A blank mileage falls back to the ilmoitettu string resource.
		mileageText = bike.mileage.trim().length() > 0 ? bike.mileage : hostActivity.getString(R.string.ilmoitettu);
	}

	/**
	 * Asks before dialling, with the ask_before_call string formatted with the number as the
	 * prompt; Cancel only dismisses. Both the call button and the phone text use this dialog.
	 */
	public final void confirmCall(final String number) {
		final Dialog dialog = new Dialog(hostActivity);
		dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.title(String.format(hostActivity.getString(R.string.ask_before_call), number));
		dialog.positiveAction(hostActivity.getString(R.string.ok));
		dialog.negativeAction(hostActivity.getString(R.string.cancel));
		// OK dials (CALL_PHONE granted) and counts the call lead with 301.
		dialog.positiveActionClickListener(new CarPager$16(this, number, dialog));
		dialog.negativeActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Takes the host's pager and a page position. If the 'add_counter' preference is 0, it creates
	 * a banner, finds that page's root by the 'root' + position tag set in onCreateView, rebinds
	 * the container and divider lines from it, adds keywords and inserts the banner on the UI
	 * thread. A page that has not been built yet has no tagged root; the resulting exception is
	 * caught and no banner is shown.
	 */
	public final void loadAdInPager(final Activity activity, CustomViewPager viewPager, int adPosition) {
		addCounter = Utility.defaultPrefs.getInt("add_counter", 0);
		if (addCounter == 0) {
			createBannerAd(activity);
			try {
				if (bannerAd != null) {
					View currentRoot = viewPager.findViewWithTag("root" + adPosition);
					adContainer = (RelativeLayout) currentRoot.findViewById(R.id.RlsimpleAd);
					if (adContainer != null) {
						whiteLine = currentRoot.findViewById(R.id.vwwhtline);
						blackLine = currentRoot.findViewById(R.id.vwblkline);
						bannerAd.setAdListener(new BannerListener());
						try {
							// The divider lines appear only if the container is already visible;
							// BannerListener makes the container visible when an ad loads.
							if (adContainer.getVisibility() == View.VISIBLE) {
								if (whiteLine != null) {
									whiteLine.setVisibility(View.VISIBLE);
								}
								if (blackLine != null) {
									blackLine.setVisibility(View.VISIBLE);
								}
								if (adsDivider != null) {
									adsDivider.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						addAdKeywords();
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Adding the banner to the view hierarchy must happen on the UI
								// thread, hence runOnUiThread.
								adContainer.addView(bannerAd, new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
								new CarPager$26(CarPager.this).run();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Banner setup for the single-ad host, using this fragment's own containers. Welredor
	 * targeting is added only when allowed.
	 */
	public final void setupAdFromDetail(Activity activity) {
		// Reads rootView, so it must be called after onCreateView has assigned it; onCreateView
		// itself calls it for CarAdviewSingle hosts.
		View root = rootView;
		adContainer = (RelativeLayout) root.findViewById(R.id.RlsimpleAd);
		whiteLine = root.findViewById(R.id.vwwhtline);
		blackLine = root.findViewById(R.id.vwblkline);
		createBannerAd(activity);
		try {
			if (bannerAd != null) {
				if (adContainer != null) {
					try {
						JSONObject tagsO = (JSONObject) adContainer.getTag();
					} catch (Exception e) {
						e.printStackTrace();
					}
					bannerAd.setAdListener(new BannerListener());
					addAdKeywords();
					if (CMPconfig.isWelredorAllowed()) {
						AdViewUtils.addWelredorTargeting(bannerAd, MyApplication.welredorProvider.getWelredor());
					}
					// Unlike loadAdInPager, this requests the ad right away.
					bannerAd.loadAd();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Central click handler for every view registered with this fragment, chosen by view id. Most
	 * network actions check connectivity first and show a toast when offline, and the share
	 * actions record a click count with sendCallCount after starting their intent.
	 */
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.logo) {
			// Opens the dealer website in a browser app; when no app can handle it, the in-app web
			// view shows it instead.
			if (!logoUrl.trim().isEmpty()) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse(logoUrl));
					hostActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), InAppWeb.class);
					intent.putExtra("shareurl", logoUrl);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (id == R.id.carsimilar) {
			if (!InternetConnectionChangeReceiver.isNetworkConnected()) {
				Toast.makeText(getActivity(), hostActivity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				return;
			}
			// Passes the search criteria as a JSON string, a fixed total of '10', and a title
			// built from make, model, price, year and fuel.
			Intent similarIntent = new Intent();
			similarIntent.setClass(hostActivity, SearchResult.class);
			similarIntent.putExtra("search_url", "" + searchParams);
			similarIntent.putExtra("totalcount", "10");
			similarIntent.putExtra("classname", "CarPager");
			similarIntent.putExtra("item_list_name", "Samanlaiset");
			String makeModel = "";
			try {
				makeModel = make + ": " + model + " " + priceText + " " + yearText + " " + fuelType;
			} catch (Exception e) {
				e.printStackTrace();
			}
			similarIntent.putExtra("tempAgntName", makeModel);
			hostActivity.startActivity(similarIntent);
		} else if (id == R.id.btnCallSeller) {
			// The tag holds the phone number set in fillContactInfo; an empty tag does nothing.
			String number = ((Button) v).getTag().toString();
			if (number.equals("")) {
				return;
			}
			confirmCall(number);
		} else if (id == R.id.phone) {
			// Swallows the single click that follows a long press.
			if (skipPhoneClick) {
				skipPhoneClick = false;
				return;
			}
			String phoneText = ((TextView) v).getText().toString();
			// Takes everything after 'Puh. ' in the displayed text. Example: 'Puh. 123 456 ' gives
			// '123 456'. If the prefix is missing, indexOf returns -1 and the first four
			// characters are dropped instead.
			String number = phoneText.substring(phoneText.indexOf("Puh. ") + 5, phoneText.length()).trim();
			if (number.equals("")) {
				return;
			}
			confirmCall(number);
		} else if (id == R.id.mail) {
			if (InternetConnectionChangeReceiver.isNetworkConnected()) {
				// The tag is always an Integer state: -1 not fetched, a count of 0 or more once a
				// conversation exists, -404 when the server found none, -555 for dealers.
				// Logged-out users get the login dialog, except dealers, who fall through to the
				// mail form.
				int mTag = (Integer) v.getTag();
				if (Utility.getRefreshToken().length() != 0 || !bike.userType.equalsIgnoreCase("dealer")) {
					if (Utility.getRefreshToken().length() <= 0) {
						DialogFragment dialog = WelcomeFragment.newInstance(0, "WEL");
						dialog.show(hostActivity.getSupportFragmentManager(), "dialog");
						return;
					}
					// -1 fetches the count with openAfter true, so the task opens the conversation
					// or inbox itself when it finishes; a failed fetch opens nothing unless a
					// conversation id is already known.
					if (mTag == -1) {
						if (bike.messagingEnabled) {
							unreadTask = new GetUnreadMsgData(adUuid, true);
							unreadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						}
						return;
					}
					if (mTag >= 0) {
						openConversation();
						return;
					}
					// -404 means no conversation exists yet: non-dealers get the inbox screen and
					// dealers the mail form. Any other negative tag does nothing.
					if (mTag != -404) {
						return;
					}
					if (!bike.userType.equalsIgnoreCase("dealer")) {
						openMailInbox();
						return;
					}
				}
				openMailForm();
			} else {
				Toast.makeText(getActivity(), hostActivity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.map) {
			Intent mapIntent = new Intent();
			mapIntent.setClass(hostActivity, SearchMap.class);
			mapIntent.putExtra("mapcircle", sellerAdsFlag);
			mapIntent.putExtra("mapAddress", bike.mapAddress);
			mapIntent.putExtra("mapctype", sellerType);
			mapIntent.putExtra("mapcname", bike.companyName);
			hostActivity.startActivity(mapIntent);
		} else if (id == R.id.extrafacebook) {
			// getPackageInfo throws NameNotFoundException when the app is not installed, which
			// skips the share and shows a toast; click code 302 is sent only after the chooser
			// starts.
			PackageManager pm = hostActivity.getPackageManager();
			try {
				Intent fIntent = new Intent(Intent.ACTION_SEND);
				fIntent.setType("text/plain");
				String shareUrlF = shareUrl;
				pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
				fIntent.setPackage("com.facebook.katana");
				fIntent.putExtra(Intent.EXTRA_TEXT, shareUrlF);
				hostActivity.startActivity(Intent.createChooser(fIntent, "Share with"));
				sendCallCount(302, "");
			} catch (PackageManager.NameNotFoundException e) {
				Toast.makeText(hostActivity, hostActivity.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.extramail) {
			// A plain-text mail body built from four string parts, the title, the price with its
			// HTML removed and the share link; no recipients are filled in.
			String mailCont = hostActivity.getString(R.string.car_extramailbody_part1)
					+ "\n"
					+ hostActivity.getString(R.string.car_extramailbody_part2)
					+ "\n"
					+ hostActivity.getString(R.string.car_extramailbody_part3)
					+ titleText
					+ ","
					+ Html.fromHtml(priceText)
					+ "\n"
					+ hostActivity.getString(R.string.car_extramailbody_part4)
					+ " "
					+ shareUrl
					+ "\n\n";
			String subject = hostActivity.getString(R.string.car_mail_subject) + titleText;
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_TEXT, mailCont);
			hostActivity.startActivity(Intent.createChooser(intent, hostActivity.getString(R.string.car_sendmail)));
			sendCallCount(308, "");
		} else if (id == R.id.extrasms) {
			// The SMS body carries the ad id and the share link. On success, click code 307 is
			// sent and the method returns; any exception falls through to the toast.
			String smscont = hostActivity.getString(R.string.car_extrasms_part1)
					+ "\n"
					+ titleText
					+ ","
					+ Html.fromHtml(priceText)
					+ ". "
					+ hostActivity.getString(R.string.car_extrasms_part2)
					+ adUuid
					+ " tai\n" + shareUrl + "\n\n";
			try {
				Uri sUri = Uri.parse("smsto:");
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, sUri);
				smsIntent.putExtra("sms_body", smscont);
				hostActivity.startActivity(smsIntent);
				sendCallCount(307, "");
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(hostActivity, hostActivity.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
		} else if (id == R.id.btnfavourite) {
			// Favourite flow: when offline, a toast; logged-out users get the login dialog unless
			// one is already showing; an existing favourite asks for confirmation before removal;
			// dealers add it straight away; other users first load their profile so that
			// GetUserInfoTask can show the favourite dialog.
			if (adUuid == null) {
				return;
			}
			if (InternetConnectionChangeReceiver.isNetworkConnected()) {
				if (Utility.getRefreshToken().length() > 0) {
					// Lets SearchResult notice the change; other hosts do not set the flag.
					if (hostActivity instanceof SearchResult) {
						Utility.favouritesChanged = true;
					}
					final MarkAdInfo favInfo = new MarkAdInfo();
					favInfo.adId = adUuid;
					favInfo.rank = pagePos;
					// The shared favourite set, not the local flag, decides whether this tap
					// removes the favourite.
					if (Utility.uniqueIdSet.contains(adUuid)) {
						Dialog.Builder builder = Utility.getDialogBuilder();
						builder.contentView(R.layout.delete_alert_dialog);
						final Dialog dialog = builder.build(hostActivity);
						// The layout's own OK and Cancel buttons are hidden, so the dialog's
						// positive and negative actions are what the user sees; the positive
						// action builds a fresh MarkAdInfo with the same id and position.
						deleteOkButton = (Button) dialog.findViewById(R.id.iv_ok);
						deleteOkButton.setVisibility(View.GONE);
						deleteCancelButton = (Button) dialog.findViewById(R.id.iv_cancel);
						deleteCancelButton.setVisibility(View.GONE);
						dialog.positiveAction(getString(R.string.ok));
						dialog.positiveActionClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								dialog.dismiss();
								MarkAdInfo removeInfo = new MarkAdInfo();
								removeInfo.adId = adUuid;
								removeInfo.rank = pagePos;
								removeFavourite(removeInfo);
							}
						});
						dialog.negativeAction(getString(R.string.cancel));
						dialog.negativeActionClickListener(new CarPager$30(dialog));
						TextView titleTextView = (TextView) dialog.findViewById(R.id.title_name);
						deleteOkButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								dialog.dismiss();
								removeFavourite(favInfo);
							}
						});
						deleteCancelButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
						dialog.show();
						return;
					}
					if (Utility.isDealer) {
						addFavourite(favInfo);
						return;
					}
					new GetUserInfoTask(hostActivity, favInfo).execute();
					return;
				}
				if (!Utility.isLoginDialogShowing) {
					DialogFragment dialog = WelcomeFragment.newInstance(3, "FAV");
					dialog.show(hostActivity.getSupportFragmentManager(), "dialog");
				}
				return;
			}
			Toast.makeText(hostActivity, hostActivity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		} else if (id == R.id.btnShareDtl) {
			// Logs a share event with the item bundle, then opens the system share sheet with the
			// link.
			String title = bike.make + " " + bike.model;
			Bundle bundle = MyApplication.createItemBundle(title, bike.category, bike.make, bike.model, bike.year,
					sellerName, bike.price, bike.id);
			bundle.putString("method", "Share Link to Friends");
			MyApplication.logEvent(bundle, "share");
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
			shareIntent.setType("text/plain");
			Intent chooserIntent = Intent.createChooser(shareIntent, "Share URL via");
			hostActivity.startActivity(chooserIntent);
		} else if (id == R.id.extrawapp) {
			PackageManager pm = hostActivity.getPackageManager();
			try {
				// Same pattern as the Facebook branch with click code 305, except that any
				// exception, not only a missing app, ends in the toast.
				Intent waIntent = new Intent(Intent.ACTION_SEND);
				waIntent.setType("text/plain");
				String cont = hostActivity.getString(R.string.whatsapplabel) + shareUrl;
				pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
				waIntent.setPackage("com.whatsapp");
				waIntent.putExtra(Intent.EXTRA_TEXT, cont);
				hostActivity.startActivity(Intent.createChooser(waIntent, "Share with"));
				sendCallCount(305, "");
			} catch (Exception e) {
				Toast.makeText(hostActivity, hostActivity.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.extratwit) {
			PackageManager pm = hostActivity.getPackageManager();
			try {
				// Twitter share with click code 303, following the Facebook pattern.
				Intent twIntent = new Intent(Intent.ACTION_SEND);
				twIntent.setType("text/plain");
				String shareUrlT = shareUrl;
				pm.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
				twIntent.setPackage("com.twitter.android");
				twIntent.putExtra(Intent.EXTRA_TEXT, shareUrlT);
				hostActivity.startActivity(Intent.createChooser(twIntent, "Share with"));
				sendCallCount(303, "");
			} catch (PackageManager.NameNotFoundException e) {
				Toast.makeText(hostActivity, hostActivity.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.llShareYourVehicalbtn) {
			Bundle bundle2 = new Bundle();
			bundle2.putString("content_name", "sell_your_vehicle");
			bundle2.putString("content_type", "vif");
			MyApplication.logEvent(bundle2, "button_clicks");
			startActivity(new Intent(hostActivity, Activity_first_adpost_view.class));
		} else if (id == R.id.imgCloseVIF) {
			// Closing the page behaves like the host's back button.
			hostActivity.onBackPressed();
		} else if (id == R.id.tvGoToAdFromSamePerson) {
			if (!InternetConnectionChangeReceiver.isNetworkConnected()) {
				Toast.makeText(getActivity(), hostActivity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent1 = new Intent();
			// Searches the seller's other for-sale ads by seller uuid, with the removeFastLane
			// extra set.
			JSONObject sellerSearch = new JSONObject();
			try {
				sellerSearch.put("uuid", "" + bike.sellerUuid);
				sellerSearch.put("adType", "forsale");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent1.setClass(hostActivity, SearchResult.class);
			intent1.putExtra("search_url", "" + sellerSearch);
			intent1.putExtra("slrDlrNm", bike.sellerName);
			intent1.putExtra("classname", "CarPager");
			intent1.putExtra("item_list_name", "Liikkeen muut ajoneuvot");
			intent1.putExtra("removeFastLane", true);
			hostActivity.startActivity(intent1);
		} else if (id == R.id.llGotovideo || id == R.id.btnGotoVid || id == R.id.imgGotoVid) {
			if (InternetConnectionChangeReceiver.isNetworkConnected()) {
				String url = videoUrl;
				// Type 'Y' turns a YouTube link into an autoplaying embed URL. The pattern takes
				// the id after 'v=' up to the next '&', after 'v/' up to '?', after 'v=' to the
				// end, or after 'youtu.be/'. Example: a link ending in 'watch?v=abc123&t=5' gives
				// 'abc123'. With no match, the original URL is kept.
				if (videoType.equalsIgnoreCase("Y")) {
					Matcher matcher = Pattern.compile("(?<=v=)[a-zA-Z0-9-]+(?=&)|(?<=v\\/)[^&\\n]+(?=\\?)|(?<=v=)[^&\\n]+|(?<=youtu.be/)[^&\\n]+")
							.matcher(url);
					if (matcher.find()) {
						url = "https://www.youtube.com/embed/" + matcher.group(0) + "?autoplay=1&modestbranding=1&showinfo=0";
					}
				} else if (videoType.equalsIgnoreCase("V")) {
					// Type 'V' drops the query and uses the last path segment as the video id.
					// Example: a link ending in '/12345?x=1' gives '12345'.
					String path = url.split("\\?")[0];
					String videoId = path.substring(path.lastIndexOf("/") + 1, path.length());
					url = "https://player.vimeo.com/video/" + videoId + "?player_id=player&title=0&byline=0&api=1";
				}
				Intent videoIntent = new Intent(getActivity(), VideoActivity.class);
				videoIntent.putExtra("videoUrlToPlay", url);
				getActivity().startActivity(videoIntent);
				return;
			}
			Toast.makeText(getActivity(), hostActivity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		} else if (id == R.id.imgThreesixtyurl) {
			// Opens the 360 view in the in-app browser, titled with the page title.
			try {
				Intent webIntent = new Intent();
				webIntent.setClass(hostActivity, InAppWeb.class);
				webIntent.putExtra("shareurl", bike.threeSixtyUrl);
				webIntent.putExtra("title", "" + vifTitleView.getText());
				startActivity(webIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.ivreportad) {
			try {
				// Own ads cannot be reported; any other ad opens the report screen with its id
				// when online.
				if (isOwnAd) {
					showInfoDialog(hostActivity.getString(R.string.cannot_report_ownad));
					return;
				}
				if (InternetConnectionChangeReceiver.isNetworkConnected()) {
					Intent reportIntent = new Intent();
					reportIntent.setClass(hostActivity, ReportAdActivity.class);
					reportIntent.putExtra("reportAdId", bike.id);
					startActivity(reportIntent);
					return;
				}
				Toast.makeText(hostActivity, hostActivity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restores the bean, position and ad count written by newInstance; without arguments the
	 * position and count default to -1.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bike = (BikeObjBean) (getArguments() != null ? getArguments().getSerializable("CARID") : "");
		pagePos = getArguments() != null ? getArguments().getInt("PAGEPOS") : -1;
		adId = bike.id;
		adCount = getArguments() != null ? getArguments().getInt("TOTADS") : -1;
		Utility.unusedStringG = null;
	}

	/**
	 * Builds the page view. The 'root' + pagePos tag lets loadAdInPager find this page inside the
	 * host's pager. The string fields are reset because the same fragment instance can build its
	 * view again and the later steps expect non-null strings. The four fill steps share one try,
	 * so an exception in one skips the rest. Afterwards the method labels the link to the seller's
	 * other ads, prepares the loader thread, sets up the banner for single-ad hosts and attaches
	 * pull-to-refresh.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.cardetail, container, false);
		rootView.setTag("root" + pagePos);
		rootView.findViewById(R.id.commonTop).setVisibility(View.GONE);

		searchParams = new JSONObject();
		new JSONObject();
		totalOwners = "";
		regNumber = "";
		inspectionDate = "";
		priceEuro = "";
		driveType = "";
		gearboxType = "";
		engineCc = "";
		mileageText = "";
		firstRegMonth = "";
		categoryText = "";
		driveInfo = "";
		fuelType = "";
		colorName = "";
		model = "";
		engineType = "";
		bodyType = "";
		make = "";
		yearText = "";
		priceNote = "";
		priceStatusText = "";
		priceText = "";
		coseater = "";
		availability = "";
		coolingText = "";
		contactTimeText = "";
		zipCity = "";
		phoneNumber = "";
		memberSince = "";
		mailAddress = "";
		companyName = "";
		logoUrl = "";
		sellerType = "";
		descriptionText = "";
		accessoriesText = "";
		sellerAdsFlag = "";

		favouriteButton = (ImageView) rootView.findViewById(R.id.btnfavourite);
		favouriteButton.setOnClickListener(this);
		internetView = rootView.findViewById(R.id.internet);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.myrelative_layout);
		carIdView = (TextView) rootView.findViewById(R.id.car_id);

		financeLayout = (LinearLayout) rootView.findViewById(R.id.financialdetail);
		insuranceLayout = (LinearLayout) rootView.findViewById(R.id.insurancedetail);

		try {
			bindViews(rootView);
			loadAdData();
			fillDetailViews();
			fillContactInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bike.userType.equalsIgnoreCase("seller")) {
			sellerAdsView.setText(hostActivity.getResources().getString(R.string.lblAdsFromSeller));
		} else {
			sellerAdsView.setText(hostActivity.getResources().getString(R.string.lblAdsFromDealer));
		}

		boolean isActiveDetail = bike.status.equalsIgnoreCase("forsale");

		try {
			int sellerAdsCount = bike.sellerAdsCount;
			if (sellerAdsCount > 0) {
				// For an ad on sale, the link needs more than one seller ad; for other statuses
				// any positive count shows it. Example: an active ad with a count of 1 keeps the
				// layout's visibility, and a count of 0 hides the link.
				if (isActiveDetail && sellerAdsCount > 1 || !isActiveDetail) {
					if (bike.userType.equalsIgnoreCase("seller")) {
						sellerAdsView.setText(hostActivity.getResources().getString(R.string.lblAdsFromSeller) + " (" + sellerAdsCount + ")");
					} else {
						sellerAdsView.setText(hostActivity.getResources().getString(R.string.lblAdsFromDealer) + " (" + sellerAdsCount + ")");
					}
					sellerAdsView.setVisibility(View.VISIBLE);
				}
			} else {
				sellerAdsView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The host starts this thread once the page is shown: finance info, page view, unread count.
		loaderThread = new Thread(null, new CarPager$1(this));

		try {
			if (hostActivity instanceof CarAdviewSingle) {
				setupAdFromDetail(hostActivity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
		// Pull-to-refresh and the posted step are separate listener classes; the posted one runs
		// once the view is attached to a window.
		scrollView.setOnRefreshListener(new CarPager$2(this));
		rootView.post(new CarPager$27(this));
		return rootView;
	}

	/**
	 * Pauses the banner and the page tracker, dismisses the shared Utility.dsaDialog if one is
	 * open, and interrupts the loader thread if it is still running.
	 */
	@Override
	public final void onPause() {
		if (bannerAd != null) {
			bannerAd.activityOnPause();
		}
		super.onPause();
		try {
			if (pageTracker != null) {
				pageTracker.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		android.app.Dialog dsaDialog = Utility.dsaDialog;
		if (dsaDialog != null) {
			dsaDialog.dismiss();
		}
		if (loaderThread != null && loaderThread.isAlive()) {
			loaderThread.interrupt();
		}
	}

	/**
	 * Re-syncs state that may have changed while another screen was shown. It hides the
	 * ask-question link for logged-out users, resumes the banner, re-fetches the unread count once
	 * after a new conversation, and reads the favourite state back from the shared set. It also
	 * resumes tracking and shows the sell-your-vehicle block only to non-dealer users.
	 */
	@Override
	public final void onResume() {
		if (Utility.getRefreshToken().length() == 0) {
			askQuestionView.setVisibility(View.GONE);
		}
		if (bannerAd != null) {
			bannerAd.activityOnResume();
		}
		if (needsRefresh) {
			needsRefresh = false;
			unreadTask = new GetUnreadMsgData(adUuid, false);
			unreadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
		super.onResume();
		// Closed ads hide the favourite button; open ads take their state from Utility.uniqueIdSet
		// and also write it into the bean.
		if (!adStatus.equalsIgnoreCase("sold") && !adStatus.equalsIgnoreCase("expired") && !adStatus.equalsIgnoreCase("removed")) {
			if (Utility.uniqueIdSet.contains(adUuid)) {
				isFavourite = true;
				bike.isFavourite = true;
				favouriteButton.setImageResource(R.drawable.fav_active);
			} else {
				bike.isFavourite = false;
				isFavourite = false;
				favouriteButton.setImageResource(R.drawable.fav_inactive);
			}
		} else {
			favouriteButton.setVisibility(View.GONE);
		}

		try {
			if (pageTracker != null) {
				pageTracker.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!Utility.getUserType().equalsIgnoreCase("dealer")) {
			shareVehicleLayout.setVisibility(View.VISIBLE);
		} else {
			shareVehicleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Records a page view with two property groups: automotive facts about the ad, and universal
	 * facts about the page and the user. Empty values are left out, and each numeric parse has its
	 * own try, so one bad number drops only that key. The returned tracker is kept in pageTracker,
	 * which onPause, onResume and onDestroy pause, resume and close.
	 */
	public final void trackPageView() {
		try {
			EventProperties.Builder automotiveBuilder = new EventProperties.Builder();
			EventProperties.Builder universalBuilder = new EventProperties.Builder();

			if (listingType.trim().length() > 0) {
				automotiveBuilder.withStrings("adType", Arrays.asList(listingType));
			}
			if (make.trim().length() > 0) {
				automotiveBuilder.withStrings("brand", Arrays.asList(make));
			}
			// The company name is sent only for dealers.
			if (bike.userType.equalsIgnoreCase("dealer")) {
				automotiveBuilder.withStrings("companyName", Arrays.asList(companyName));
			}
			if (bike.bodyType.trim().length() > 0) {
				automotiveBuilder.withStrings("class", Arrays.asList(bike.bodyType));
			}
			try {
				if (bike.engineSize.trim().length() > 0) {
					// The engine size is parsed as a float and truncated, so '649.5' becomes 649.
					automotiveBuilder.with("engineSize", (int) Float.parseFloat(bike.engineSize));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (engineType.trim().length() > 0) {
				automotiveBuilder.withStrings("engineType", Arrays.asList(engineType));
			}
			if (bike.locationCity.trim().length() > 0) {
				automotiveBuilder.withStrings("locationCity", Arrays.asList(bike.locationCity));
			}
			if (bike.locationRegion.trim().length() > 0) {
				automotiveBuilder.withStrings("locationRegion", Arrays.asList(bike.locationRegion));
			}
			try {
				if (bike.mileageValue.trim().length() > 0) {
					automotiveBuilder.with("mileage", Integer.parseInt(bike.mileageValue));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bike.model.trim().length() > 0) {
				automotiveBuilder.withStrings("model", Arrays.asList(bike.model));
			}
			if (bike.enginePower.trim().length() > 0) {
				automotiveBuilder.withStrings("powerClass", Arrays.asList(bike.enginePower));
			}
			try {
				int price = bike.priceValue;
				if (price > 0) {
					automotiveBuilder.with("price", price);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (bike.year.trim().length() > 0) {
					automotiveBuilder.with("productionDate", Integer.parseInt(bike.year));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bike.registrationNumber.trim().length() > 0) {
				automotiveBuilder.withStrings("registration", Arrays.asList(bike.registrationNumber));
			}
			if (bike.userType.trim().length() > 0) {
				automotiveBuilder.withStrings("seller", Arrays.asList(bike.userType));
			}
			if (bike.category.trim().length() > 0) {
				automotiveBuilder.withStrings("type", Arrays.asList(bike.category));
			}
			// undriven is always sent, true or false.
			automotiveBuilder.with("undriven", Boolean.valueOf(bike.undriven));

			SharedPreferences prefs = Utility.defaultPrefs;
			// The city and region approximations come from preferences; the region is sent only
			// when a city is stored.
			if (prefs.getString("pref_city", "").length() > 0) {
				universalBuilder.with("locationApproximationCity", prefs.getString("pref_city", ""));
				universalBuilder.with("locationApproximationRegion", prefs.getString("pref_region", ""));
			}
			// Login status is true whenever a refresh token exists.
			universalBuilder.with("loginStatus", Utility.getRefreshToken().length() > 0 ? Boolean.TRUE : Boolean.FALSE);
			universalBuilder.with("pageType", "itempage");
			universalBuilder.with("primaryCategory", "itempage");
			universalBuilder.with("subCategory", "Search results");
			universalBuilder.with("subCategory2", "Vehicle information");

			// The two groups are nested under 'automotive' and 'universal', next to the ISP and
			// geo info from EventProperties.
			EventProperties finalTraits = new EventProperties.Builder()
					.with("automotive", automotiveBuilder.build())
					.with("universal", universalBuilder.build())
					.with("isp_info", EventProperties.getISP_INFO())
					.with("geo_info", EventProperties.getGEO_INFO())
					.build();

			// The title and share URL go through string concatenation first, so null values arrive
			// as 'null' rather than failing.
			pageTracker = MyApplication.welredorProvider.getWelredor().trackPage(finalTraits, "" + titleText,
					Uri.parse("" + shareUrl), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the insurance block with one logo per entry in data, then links to the insurance web
	 * page for this ad. An entry without a 'logo' is skipped, and the logo list is cleared first
	 * so a repeated call does not duplicate logos.
	 */
	public final void addInsuranceLogos(View rootView, JSONArray data) {
		insuranceLayout.setVisibility(View.VISIBLE);
		insuranceLogsLayout = (LinearLayout) rootView.findViewById(R.id.allInsclogs);
		insuranceLogsLayout.removeAllViews();

		ArrayList<String> listLogUrls = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			try {
				listLogUrls.add("" + data.getJSONObject(i).getString("logo"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		for (int k = 0; k < listLogUrls.size(); k++) {
			ImageView inscLogImg = (ImageView) inflater.inflate(R.layout.img_finance_premium, insuranceLogsLayout, false);
			Glide.with(this).load(listLogUrls.get(k)).into(inscLogImg);
			insuranceLogsLayout.addView(inscLogImg);
		}

		try {
			TextView gotoInsurance = (TextView) rootView.findViewById(R.id.tvGotoInsurance);
			// adId is the field set from the bean in onCreate.
			final String webUrl = Url.webUrl + "app-insurance?id_ad=" + adId;
			gotoInsurance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent intent = new Intent();
						intent.setClass(hostActivity, InAppWeb.class);
						intent.putExtra("shareurl", webUrl);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a fresh BannerAdView for the activity and stores it in bannerAd, replacing any
	 * earlier one; it must be created before addAdKeywords runs. It allows six sizes, fits the ad
	 * to its container, turns off video demand and public-service ads, sets the auto-refresh
	 * interval to 0 and adds 20-pixel side margins.
	 */
	public final void createBannerAd(Activity activity) {
		try {
			ArrayList<AdSize> adSizes = new ArrayList<>();
			adSizes.add(new AdSize(300, 300));
			adSizes.add(new AdSize(300, 250));
			adSizes.add(new AdSize(300, 431));
			adSizes.add(new AdSize(320, 250));
			adSizes.add(new AdSize(320, 320));
			adSizes.add(new AdSize(620, 891));

			bannerAd = new BannerAdView(activity);
			bannerAd.setPlacementID(getResources().getString(R.string.com_itempage_parade_1_app_android));
			bannerAd.setResizeAdToFitContainer(true);
			bannerAd.setAllowVideoDemand(false);
			bannerAd.setAdSizes(adSizes);
			bannerAd.setShouldServePSAs(false);
			bannerAd.setAutoRefreshInterval(0);
			ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(20, 0, 20, 0);
			bannerAd.setLayoutParams(layoutParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the conversation page in the browser; with an empty conversationId the path ends at
	 * 'keskustelu/'.
	 */
	public final void openConversation() {
		Utility.openUrlInBrowser(hostActivity, Url.messagesUrl + "keskustelu/" + conversationId);
	}

	/**
	 * When Utility reports that mobile verification is required, it opens the verification page
	 * instead. Otherwise it starts the mail form with the ad's identity, price, seller, make,
	 * model, engine, link, mail address, type and registration as extras.
	 */
	public final void openMailForm() {
		if (Utility.isMobileVerificationRequired()) {
			Utility.unusedFlagM = true;
			Utility.openUrlInBrowser(getActivity(), Url.mobileVerificationUrl);
		} else {
			Intent mailIntent = new Intent();
			mailIntent.setClass(hostActivity.getApplicationContext(), CarAdViewMail.class);
			mailIntent.putExtra("item_id", bike.id);
			mailIntent.putExtra("item_name", make + " " + model);
			mailIntent.putExtra("item_category", bike.category);
			mailIntent.putExtra("year_model", bike.year);
			mailIntent.putExtra("price", bike.price);
			mailIntent.putExtra("seller", sellerName);
			mailIntent.putExtra("adtypedisplay", adTypeDisplay);
			mailIntent.putExtra("car_make", make);
			mailIntent.putExtra("car_model", model);
			mailIntent.putExtra("car_engine", engineCc);
			mailIntent.putExtra("car_url", shareUrl);
			mailIntent.putExtra("car_id", adUuid);
			mailIntent.putExtra("car_mail", mailAddress);
			mailIntent.putExtra("classname", "CarPager");
			mailIntent.putExtra("adtype", listingType);
			mailIntent.putExtra("car_regno", "" + regNumber);
			hostActivity.startActivity(mailIntent);
		}
	}

	/**
	 * Sends the same extras as openMailForm but starts the inbox screen through activityLauncher,
	 * so an OK result refreshes the unread count. The tag is reset to -1 first, so the next mail
	 * tap fetches the count again.
	 */
	public final void openMailInbox() {
		if (Utility.isMobileVerificationRequired()) {
			Utility.unusedFlagM = true;
			Utility.openUrlInBrowser(getActivity(), Url.mobileVerificationUrl);
		} else {
			Intent mailIntent = new Intent();
			mailIntent.setClass(hostActivity.getApplicationContext(), MailToStartInbox.class);
			mailIntent.putExtra("item_id", bike.id);
			mailIntent.putExtra("item_name", make + " " + model);
			mailIntent.putExtra("item_category", bike.category);
			mailIntent.putExtra("year_model", bike.year);
			mailIntent.putExtra("price", bike.price);
			mailIntent.putExtra("seller", sellerName);
			mailIntent.putExtra("adtypedisplay", adTypeDisplay);
			mailIntent.putExtra("car_make", make);
			mailIntent.putExtra("car_model", model);
			mailIntent.putExtra("car_engine", engineCc);
			mailIntent.putExtra("car_url", shareUrl);
			mailIntent.putExtra("car_id", adUuid);
			mailIntent.putExtra("car_mail", mailAddress);
			mailIntent.putExtra("classname", "CarPager");
			mailIntent.putExtra("adtype", listingType);
			mailIntent.putExtra("car_regno", "" + regNumber);
			mailButton.setTag(-1);
			activityLauncher.launch(mailIntent);
		}
	}

	/**
	 * Renders the vehicle details from the fields loadAdData set: title, video and 360 entries, ad
	 * id, image pager, favourite icon, prices, detail table, links, accessories and description,
	 * then the sales, insurance, disclaimer, finance and tag sections. An empty detail value hides
	 * its whole table row through the view's parent, so those views must sit directly inside
	 * TableRows.
	 */
	public final void fillDetailViews() {
		carTitleView.setText(titleText);
		vifTitleView.setText(titleText);
		Typeface font = Utility.fontTypeface;
		carTitleView.setTypeface(font);
		carTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		if (videoUrl.trim().length() == 0) {
			videoLayout.setVisibility(View.GONE);
		} else {
			videoLayout.setVisibility(View.VISIBLE);
		}

		if (bike.threeSixtyUrl.trim().length() == 0) {
			threeSixtyView.setVisibility(View.GONE);
		} else {
			threeSixtyView.setVisibility(View.VISIBLE);
		}
		carIdView.setText("ID " + adUuid);
		carIdView.setTypeface(font, Typeface.BOLD);
		carIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		if (bike.uspInfo.trim().length() > 0) {
			uspInfoView.setVisibility(View.VISIBLE);
			uspInfoView.setText(bike.uspInfo);
		} else {
			uspInfoView.setVisibility(View.GONE);
		}

		// Without images, the frame is shown only when a video exists.
		if (images == null) {
			if (videoUrl.trim().length() > 0) {
				// With no images but a video, the frame gets a short fixed height. Example: a
				// densityScale of 3.0 gives 180 px.
				double height = Utility.densityScale * 60.0F;
				pagerFrame.setLayoutParams(new LinearLayout.LayoutParams(
						hostActivity.getWindowManager().getDefaultDisplay().getWidth(), (int) height));
				pagerFrame.setVisibility(View.VISIBLE);
			}
		} else {
			// With images, the frame is 4:3 at full screen width. Example: a width of 1080 px
			// gives a height of 810 px.
			double height = hostActivity.getWindowManager().getDefaultDisplay().getWidth() * 0.75;
			pagerFrame.setLayoutParams(new LinearLayout.LayoutParams(
					hostActivity.getWindowManager().getDefaultDisplay().getWidth(), (int) height));
			viewPager.setVisibility(View.VISIBLE);
			pagerFrame.setVisibility(View.VISIBLE);
		}

		if (images != null && images.length > 0) {
			pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.viewflowindic);
			// A single image gets an indicator count of 0; more images set the count to the number
			// of images and keep one neighbouring page in memory.
			if (images.length == 1) {
				pagerAdapter = new ViewPagerAdapter(hostActivity, images);
				viewPager.setAdapter(pagerAdapter);
				pageIndicator.setIndicatorCount(0);
			} else {
				pagerAdapter = new ViewPagerAdapter(hostActivity, images);
				viewPager.setOffscreenPageLimit(1);
				viewPager.setAdapter(pagerAdapter);
				pageIndicator.setIndicatorCount(images.length);
			}
			viewPager.setTag(adUuid);
			pageIndicator.setViewPager(viewPager);

			float density = hostActivity.getResources().getDisplayMetrics().density;
			// More than 20 images get smaller dots. Example: at density 3.0 the radius is 9
			// instead of 12.
			if (images.length > 20) {
				pageIndicator.setRadius(density * 3.0F);
			} else {
				pageIndicator.setRadius(density * 4.0F);
			}
		}

		footerView.setTypeface(font);
		footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		// Same favourite rule as onResume, except that the bean is not written.
		if (!adStatus.equalsIgnoreCase("sold") && !adStatus.equalsIgnoreCase("expired") && !adStatus.equalsIgnoreCase("removed")) {
			if (Utility.uniqueIdSet.contains(adUuid)) {
				isFavourite = true;
				favouriteButton.setImageResource(R.drawable.fav_active);
			} else {
				isFavourite = false;
				favouriteButton.setImageResource(R.drawable.fav_inactive);
			}
		} else {
			favouriteButton.setVisibility(View.GONE);
		}

		if (listingType.equalsIgnoreCase("forsale")) {
			tagsLayout.setVisibility(View.VISIBLE);
			addPriceViews(tagsLayout);
			pricesLayout.setVisibility(View.GONE);
			secondaryPriceLayout.setVisibility(View.GONE);
		} else if (listingType.equalsIgnoreCase("forrent") || listingType.equalsIgnoreCase("purchase")) {
			tagsLayout.setVisibility(View.GONE);
			pricesLayout.setVisibility(View.VISIBLE);
			secondaryPriceLayout.setVisibility(View.VISIBLE);

			// Same rent and purchase price rendering as in updateAdDateLabels, here with the
			// location shown in townView as well.
			if (!priceText.trim().isEmpty() && pricesLayout.getVisibility() == View.VISIBLE) {
				priceView.setText(Html.fromHtml(priceText) + " ");
				priceView.setTextColor(getResources().getColor(R.color.updt_logobg));
				priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				priceView.setTypeface(font, Typeface.BOLD);
				priceView.setVisibility(View.VISIBLE);
			} else {
				priceView.setVisibility(View.GONE);
			}

			if (!priceStatusText.trim().isEmpty() && pricesLayout.getVisibility() == View.VISIBLE) {
				priceStatusText = priceStatusText + " ";
				priceStatusView.setText(Html.fromHtml(priceStatusText));
				priceStatusView.setTextColor(hostActivity.getResources().getColor(R.color.car_pricestatus));
				priceStatusView.setVisibility(View.VISIBLE);
			} else {
				priceStatusView.setVisibility(View.GONE);
			}

			if (bike.locationLabel.trim().length() > 0) {
				townView.setText(bike.locationLabel);
				townView.setTextColor(hostActivity.getResources().getColor(R.color.textcolor));
				townView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				townView.setTypeface(font);
				townView.setVisibility(View.VISIBLE);
			} else {
				townView.setVisibility(View.GONE);
			}

			if (!priceNote.trim().isEmpty() && secondaryPriceLayout.getVisibility() == View.VISIBLE) {
				likeView.setText(Html.fromHtml(" " + priceNote) + " ");
				likeView.setTextColor(getResources().getColor(android.R.color.white));
				likeView.setBackgroundColor(getResources().getColor(R.color.graytext));
				likeView.setTypeface(font);
				likeView.setVisibility(View.VISIBLE);
			} else {
				likeView.setVisibility(View.GONE);
			}
		}

		// yearView shows make, model and colour, and is hidden only when all three are blank.
		if (make.trim().isEmpty() && model.trim().isEmpty() && colorName.trim().isEmpty()) {
			yearView.setVisibility(View.GONE);
		} else {
			yearView.setText(Html.fromHtml(make) + " " + Html.fromHtml(model) + " " + Html.fromHtml(colorName) + " ");
			yearView.setTypeface(font, Typeface.BOLD);
			yearView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			yearView.setVisibility(View.VISIBLE);
		}

		// Builds the line from engine info, co-seat type and body type, adding a space after each
		// of the first two when present. Example: engine info 'X' and body type 'Y' with no
		// co-seat give 'X Y'.
		String colorDetail = "";
		if (!driveInfo.trim().isEmpty()) {
			colorDetail = "" + driveInfo + " ";
		}
		if (!coseater.trim().isEmpty()) {
			colorDetail += coseater + " ";
		}
		if (!bodyType.trim().isEmpty()) {
			colorDetail += bodyType;
		}

		if (!colorDetail.trim().isEmpty()) {
			colorView.setText(Html.fromHtml(colorDetail));
			colorView.setVisibility(View.VISIBLE);
		} else {
			colorView.setVisibility(View.GONE);
		}

		if (!categoryText.trim().isEmpty()) {
			subtypeView.setText(Html.fromHtml("<b>" + categoryText + "</b>"));
			subtypeView.setVisibility(View.VISIBLE);
		} else {
			((TableRow) subtypeView.getParent()).setVisibility(View.GONE);
		}

		if (!yearText.trim().isEmpty()) {
			// The first registration is shown in grey brackets after the year.
			String regDate = !firstRegMonth.equalsIgnoreCase("") ? "(" + firstRegMonth + ")" : "";
			firstRegView.setText(Html.fromHtml("<b>" + yearText + " <font color=#777777>" + regDate + "</font></b>"));
			firstRegView.setVisibility(View.VISIBLE);
		} else {
			((TableRow) firstRegView.getParent()).setVisibility(View.GONE);
		}

		if (!mileageText.trim().isEmpty()) {
			mileageView.setText(Html.fromHtml("<b>" + mileageText + "</b>"));
			mileageView.setVisibility(View.VISIBLE);
		} else {
			((TableRow) mileageView.getParent()).setVisibility(View.GONE);
		}

		if (bike.roadWorthy.trim().length() > 0) {
			roadWorthyView.setText(Html.fromHtml("<b>" + bike.roadWorthy + "</b>"));
			roadWorthyView.setVisibility(View.VISIBLE);
		} else {
			((TableRow) roadWorthyView.getParent()).setVisibility(View.GONE);
		}

		// The engine row shows 'cc, fuel', or just the fuel when there is no engine size, and is
		// hidden only when both are empty.
		if (!engineCc.trim().isEmpty()) {
			engineView.setText(Html.fromHtml("<b>" + engineCc + ", " + fuelType + "</b>"));
			engineView.setVisibility(View.VISIBLE);
		} else if (fuelType.trim().isEmpty()) {
			((TableRow) engineView.getParent()).setVisibility(View.GONE);
		} else {
			engineView.setText(Html.fromHtml("<b>" + fuelType + "</b>"));
			engineView.setVisibility(View.VISIBLE);
		}

		if (!gearboxType.trim().isEmpty()) {
			gearboxView.setText(Html.fromHtml("<b>" + gearboxType + "</b>"));
			gearboxView.setVisibility(View.VISIBLE);
		} else {
			((TableRow) gearboxView.getParent()).setVisibility(View.GONE);
		}
		if (!driveType.trim().isEmpty()) {
			driveTypeView.setText(Html.fromHtml("<b>" + driveType + "</b>"));
			driveTypeView.setVisibility(View.VISIBLE);
		} else {
			((TableRow) driveTypeView.getParent()).setVisibility(View.GONE);
		}
		if (!coolingText.trim().isEmpty()) {
			coolingView.setText(Html.fromHtml("<b>" + coolingText + "</b>"));
			coolingView.setVisibility(View.VISIBLE);
		} else {
			((TableRow) coolingView.getParent()).setVisibility(View.GONE);
		}
		if (!availability.trim().isEmpty()) {
			availabilityView.setText(Html.fromHtml("<b>" + availability + "</b>"));
			availabilityView.setVisibility(View.VISIBLE);
		} else {
			((TableRow) availabilityView.getParent()).setVisibility(View.GONE);
		}

		// For non-seller ads, the delivery cost row is relabelled with the dealer-expense string.
		if (!bike.userType.equalsIgnoreCase("seller")) {
			deliveryLabelView.setText(hostActivity.getString(R.string.dealer_office_expense));
		}
		if (!priceEuro.trim().isEmpty()) {
			deliveryCostView.setText(Html.fromHtml("<b>" + priceEuro + "</b>"));
			deliveryCostView.setVisibility(View.VISIBLE);
		} else {
			((TableRow) deliveryCostView.getParent()).setVisibility(View.GONE);
		}

		if (!inspectionDate.trim().isEmpty()) {
			inspectionDateView.setText(Html.fromHtml("<b>" + inspectionDate + "</b>"));
			inspectionDateView.setVisibility(View.VISIBLE);
		} else {
			((TableRow) inspectionDateView.getParent()).setVisibility(View.GONE);
		}

		if (!regNumber.trim().isEmpty()) {
			regNoView.setText(Html.fromHtml("<b>" + regNumber + "</b>"));
			regNoView.setVisibility(View.VISIBLE);
		} else {
			((TableRow) regNoView.getParent()).setVisibility(View.GONE);
		}
		if (!totalOwners.trim().isEmpty()) {
			totalOwnerView.setText(Html.fromHtml("<b>" + totalOwners + "</b>"));
			totalOwnerView.setVisibility(View.VISIBLE);
		} else {
			((TableRow) totalOwnerView.getParent()).setVisibility(View.GONE);
		}

		try {
			if (!bike.adType.equalsIgnoreCase("purchase")) {
				similarCarView.setText(Html.fromHtml(" " + getString(R.string.similar_car) + " "));
				similarCarView.setOnClickListener(this);
				similarCarView.setVisibility(View.VISIBLE);
			} else {
				similarCarView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When rekariUrl is set, the block shows fixed texts and links to that URL through its own
		// listener.
		if (bike.rekariUrl.trim().length() > 0) {
			rekariLayout.setVisibility(View.VISIBLE);

			TextView rekariHeader = (TextView) rootView.findViewById(R.id.tvRekHdr);
			TextView rekariInfo = (TextView) rootView.findViewById(R.id.tvRekInfo);
			TextView rekariLink = (TextView) rootView.findViewById(R.id.tvGotoRekWeb);

			try {
				String description = hostActivity.getString(R.string.rekdesc);
				rekariHeader.setText(Html.fromHtml(hostActivity.getString(R.string.rekarihdr)));
				rekariInfo.setText(Html.fromHtml(description));
				rekariLink.setText(Html.fromHtml(hostActivity.getString(R.string.rekbtntxt)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				final String url = bike.rekariUrl;
				rekariLink.setOnClickListener(new CarPager$22(this, url));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			rekariLayout.setVisibility(View.GONE);
		}

		if (!accessoriesText.trim().isEmpty()) {
			accessoriesLayout.setVisibility(View.VISIBLE);
			accessoryView.setText(accessoriesText);
			accessoryView.setTypeface(Utility.fontTypeface);
			accessoryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			accessoryView.setVisibility(View.VISIBLE);
		} else {
			accessoriesLayout.setVisibility(View.GONE);
		}

		if (!descriptionText.trim().isEmpty()) {
			additionalLayout.setVisibility(View.VISIBLE);
			// Newlines become <br> because Html.fromHtml treats them as plain whitespace.
			// Concatenating with '' keeps only the text, so links are added afterwards by Linkify
			// once the posted runnable runs.
			descriptionText = descriptionText.replace("\n", "<br>");
			descriptionView.setText("" + Html.fromHtml(descriptionText));
			final Runnable linkifyDescription = new Runnable() {

				@Override
				public void run() {
					Linkify.addLinks(descriptionView, Linkify.WEB_URLS);
				}
			};
			descriptionView.post(new Runnable() {

				@Override
				public void run() {
					linkifyDescription.run();
					new CarPager$24(CarPager.this, new CarPager$23(CarPager.this)).run();
				}
			});
			descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			additionalLayout.setVisibility(View.GONE);
		}

		try {
			setupVerifiedSales(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONArray insuranceLogos = new JSONArray();
			String insuranceJson = bike.insuranceJson;
			// The insurance JSON is parsed only when it starts with '['; otherwise the array stays
			// empty and the block keeps its layout visibility.
			if (insuranceJson != null && insuranceJson.startsWith("[")) {
				insuranceLogos = new JSONArray(bike.insuranceJson);
			}
			if (insuranceLogos.length() > 0) {
				addInsuranceLogos(rootView, insuranceLogos);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Same disclaimer rule that setupVerifiedSales applies.
		if (bike.userType.equalsIgnoreCase("seller") && !bike.accountType.equalsIgnoreCase("dealer")) {
			disclaimerLayout.setVisibility(View.VISIBLE);
		} else {
			disclaimerLayout.setVisibility(View.GONE);
		}

		try {
			// The need-finance block appears only for private, non-dealer sellers with a for-sale
			// ad, a registration number other than the text 'null', and country id '73'; the
			// disclaimer divider shows in every other case.
			if (bike.userType.equalsIgnoreCase("seller") && !bike.accountType.equalsIgnoreCase("dealer")
					&& "forsale".equalsIgnoreCase(bike.status) && bike.registrationNumber.trim().length() > 0
					&& !bike.registrationNumber.equalsIgnoreCase("null") && bike.countryId.equalsIgnoreCase("73")) {
				needFinanceLayout.setVisibility(View.VISIBLE);
				disclaimerDivider.setVisibility(View.GONE);
			} else {
				needFinanceLayout.setVisibility(View.GONE);
				disclaimerDivider.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Tag chips are added only when tagsJson is non-empty, so addTagChips runs once per built
		// view.
		if (!TextUtils.isEmpty(bike.tagsJson)) {
			addTagChips();
		}
	}

	/**
	 * Posts a back-stack pop to a Handler on the calling thread's looper, so it must be called
	 * from a thread that has a looper; the pop runs after the current message finishes.
	 */
	public final void scheduleRefresh() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				hostActivity.getSupportFragmentManager().popBackStack();
			}
		});
	}

	/**
	 * Builds the analytics item bundle and reports a click of the given type in the background.
	 * The codes passed in this class are 302 for Facebook, 303 for Twitter, 305 for WhatsApp, 307
	 * for SMS and 308 for mail.
	 */
	public final void sendCallCount(int clickType, String productId) {
		String title = bike.make + " " + bike.model;
		Bundle bundle = MyApplication.createItemBundle(title, bike.category, bike.make, bike.model, bike.year,
				sellerName, bike.price, bike.id);
		new CallCountAsync(productId, clickType, bundle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Stores the host only when it is a FragmentActivity; many methods read hostActivity, and any
	 * other host leaves it null.
	 */
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentActivity) {
			hostActivity = (FragmentActivity) context;
		}
	}

	/**
	 * Interrupts and drops the loader thread, shuts the executor down and closes the page tracker.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (loaderThread != null && !loaderThread.isInterrupted()) {
			loaderThread.interrupt();
			loaderThread = null;
		}

		// shutdownNow also interrupts a task that is still running.
		if (!executor.isTerminated()) {
			if (executor != null) {
				executor.shutdownNow();
				executor = null;
			}
		}

		try {
			if (pageTracker != null) {
				pageTracker.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the banner from whatever parent it has and destroys it, interrupts the loader
	 * thread and drops the root view, then cancels the finance task. If loaderThread is already
	 * null, the exception is caught after the banner steps and rootView keeps its value.
	 */
	@Override
	public final void onDestroyView() {
		try {
			if (bannerAd != null && bannerAd.getParent() != null) {
				((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
			}
			if (bannerAd != null) {
				bannerAd.activityOnDestroy();
			}
			loaderThread.interrupt();
			loaderThread = null;
			rootView = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (financeTask != null) {
			financeTask.cancel(true);
		}
		super.onDestroyView();
	}

	/**
	 * Opens a mail app for the address in the view's tag with a fixed subject; a toast appears
	 * when no app handles mailto.
	 */
	public void opengmail(View view) {
		String mailto = "mailto:" + view.getTag().toString() + "?subject=Branotro.com yhteydenotto";
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto));
		if (intent.resolveActivity(hostActivity.getPackageManager()) != null) {
			startActivity(Intent.createChooser(intent, ""));
		} else {
			Toast.makeText(hostActivity, hostActivity.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
		}
	}

	// Shows the banner container once an ad is loaded and clears it when the request fails.
	private class BannerListener implements AdListener {

		/**
		 * The container becomes visible only after a banner loads.
		 */
		public void onAdLoaded(AdView adView) {
			if (adContainer != null) {
				adContainer.setVisibility(View.VISIBLE);
			}
		}

		public void onAdLoaded(NativeAdResponse nativeAdResponse) {
		}

		/**
		 * A failed request empties the container.
		 */
		public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
			removeAdViews();
		}

		public void onAdExpanded(AdView adView) {
		}

		public void onAdCollapsed(AdView adView) {
		}

		public void onAdClicked(AdView adView) {
		}

		public void onAdClicked(AdView adView, String clickUrl) {
		}

		public void onLazyAdLoaded(AdView adView) {
		}

		public void onAdImpression(AdView adView) {
		}
	}

	/**
	 * Fetches this ad's unread message count and conversation id. With openAfter true, as after a
	 * mail tap, it shows a loading dialog and opens the conversation or inbox when done; with
	 * false it only updates the mail button and badge.
	 */
	public class GetUnreadMsgData extends AsyncTask<String, Void, Integer> {
		public android.app.Dialog dialog;
		public RestClient client;
		/**
		 * Stays -1 when the request fails or returns any other status; a 404 makes it -404, and a
		 * 200 stores the server's unread count.
		 */
		public int resultCode = -1;
		public final String adUuid;
		public final boolean openAfter;

		public GetUnreadMsgData(String adUuid, boolean openAfter) {
			this.adUuid = adUuid;
			this.openAfter = openAfter;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (openAfter) {
				dialog = new android.app.Dialog(getActivity(), com.rey.material.R.style.Material_App);
				dialog.setContentView(R.layout.transloading);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.setCancelable(true);
				dialog.show();
			}
			unreadCheckRunning = true;
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String url = Url.unreadCountUrl + Url.bikeAdUri + adUuid;
				// Checks the fragment's latest task, not this one; if that task is cancelled, this
				// one returns 0 without making a request.
				if (unreadTask != null && unreadTask.isCancelled()) {
					return 0;
				}
				client = new RestClient(url);
				client.fetchUrl();
				int responseCode = client.responseCode;
				if (responseCode == 200) {
					JSONObject response = new JSONObject(client.responseBody);
					resultCode = response.getInt("unreadCount");
					// Both conversation fields take the same uuid; backupConversationId keeps it
					// for later results.
					conversationId = response.getString("conversationUuid");
					backupConversationId = response.getString("conversationUuid");
				} else if (responseCode == 404) {
					resultCode = -404;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			unreadCheckRunning = false;
			if (isAdded()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// With no known conversation, a negative result changes the UI only for -404: the
				// badge is hidden, the tag becomes -404, and a mail tap opens the inbox. -1
				// changes nothing. Otherwise the button reads open-conversation, its tag holds the
				// result, and the badge shows counts above 0. Example: a result of 3 shows '3',
				// and the next tap opens the conversation directly.
				if (result < 0 && backupConversationId.length() <= 0) {
					if (result == -404) {
						unreadCountView.setVisibility(View.GONE);
						mailButton.setTag(result);
						if (openAfter) {
							openMailInbox();
						}
					}
				} else {
					mailButton.setText(getResources().getString(R.string.lbl_openconvo));
					mailButton.setTag(result);
					if (result > 0) {
						unreadCountView.setVisibility(View.VISIBLE);
						unreadCountView.setText("" + result);
					} else {
						unreadCountView.setVisibility(View.GONE);
						unreadCountView.setText(" ");
					}
					if (openAfter) {
						openConversation();
					}
				}
			}
		}
	}

	/**
	 * Loads the signed-in user's profile before favouriting, with a loading dialog meanwhile; the
	 * profile supplies the offers flag for showFavouriteDialog.
	 */
	public class GetUserInfoTask extends AsyncTask<Void, Void, FullUser> {
		public android.app.Dialog dialog;
		public final Activity activity;
		public final MarkAdInfo favInfo;

		public GetUserInfoTask(Activity activity, MarkAdInfo favInfo) {
			this.activity = activity;
			this.favInfo = favInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
			dialog.setContentView(R.layout.transloading);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected FullUser doInBackground(Void... params) {
			new JSONObject();
			FullUser mainUser = null;
			try {
				RestClient client = new RestClient(Url.restUserUrl
						+ "?includePeople=true&includePermissions=true&sites=Branotro,Garvolix&uuid=" + Utility.getUuid());
				try {
					client.fetchUrl();
				} catch (Exception e) {
					e.printStackTrace();
				}
				new JSONObject().toString();
				// A 404 triggers one more request to the same URL.
				if (client.responseCode == 404) {
					client = new RestClient(Url.restUserUrl
							+ "?includePeople=true&includePermissions=true&sites=Branotro,Garvolix&uuid=" + Utility.getUuid());
					try {
						client.fetchUrl();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only a 200 response builds the user, and the user's email is saved through
				// Utility.
				if (client.responseCode == 200) {
					JSONObject responseJson = new JSONObject(client.responseBody);
					mainUser = new FullUser(responseJson);
					Utility.saveEmail(mainUser.email);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mainUser;
		}

		@Override
		protected void onPostExecute(FullUser user) {
			super.onPostExecute(user);
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				// The favourite dialog appears only for a profile with a non-empty user id; a
				// failed load just closes the loading dialog.
				if (user != null && user.userId.length() > 0) {
					showFavouriteDialog(CarPager.this, activity, favInfo, user.showFavoriteListToDealer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the finance providers offered for this ad, then shows their logos, the lowest
	 * monthly price and a link to the finance page.
	 */
	public class GetFinanceInfo extends AsyncTask<String, Void, JSONArray> {
		public RestClient client = null;
		public final String adId;

		public GetFinanceInfo(String adId) {
			this.adId = adId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray financeProviders = new JSONArray();
			try {
				String url = Url.financeOptionsUrl + "?adId=" + adId + "&site=Branotro";
				client = new RestClient(url);
				String response = client.getJsonArrayString(url);
				// Any status other than 200 yields an empty array.
				financeProviders = client.responseCode == 200 ? new JSONArray(response) : new JSONArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return financeProviders;
		}

		@Override
		protected void onPostExecute(JSONArray providers) {
			super.onPostExecute(providers);
			// rootLayout is hidden here whatever the response.
			rootLayout.setVisibility(View.GONE);
			// A non-200 response hides the finance block; a 200 with no providers, or one that
			// arrives after the view is gone, leaves it as it was.
			if (client.responseCode == 200) {
				if (providers.length() > 0) {
					View root = rootView;
					if (root != null) {
						financeLayout.setVisibility(View.VISIBLE);
						financeLogsLayout = (LinearLayout) root.findViewById(R.id.allfinancelogs);
						financeLogsLayout.removeAllViews();

						ArrayList<String> listLogUrls = new ArrayList<>();
						double minVal = 0.0;
						String monthlyPrice = "";
						for (int i = 0; i < providers.length(); i++) {
							try {
								JSONObject item = providers.getJSONObject(i);
								listLogUrls.add("" + item.getString("logo"));
								double price = item.getDouble("monthlyPrice");
								// 0.0 stands for 'no minimum yet', so the first price always wins,
								// and a provider priced at 0 is replaced by the next one. Example:
								// prices 120, 95 and 110 give 95. The shown text comes from the
								// raw JSON value, so 95 stays '95' and 95.5 stays '95.5'.
								if (minVal == 0.0 || minVal > price) {
									minVal = price;
									try {
										monthlyPrice = "" + item.get("monthlyPrice");
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						for (int k = 0; k < listLogUrls.size(); k++) {
							ImageView financeLogImg = (ImageView) inflater.inflate(R.layout.img_finance_premium, financeLogsLayout, false);
							Glide.with(CarPager.this).load(listLogUrls.get(k)).into(financeLogImg);
							financeLogsLayout.addView(financeLogImg);
						}

						try {
							TextView tvMinimumFinance = (TextView) root.findViewById(R.id.tvfinancevalue);
							TextView gotoFinance = (TextView) root.findViewById(R.id.tvGotoFinance);
							// The minimum is inserted into the financeminprice string.
							tvMinimumFinance.setText("" + String.format(getResources().getString(R.string.financeminprice), monthlyPrice));
							final String webUrl = Url.webUrl + "app-finance-provider?id_ad=" + CarPager.this.adId;
							gotoFinance.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent();
										intent.setClass(hostActivity, InAppWeb.class);
										intent.putExtra("shareurl", webUrl);
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				financeLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Image pager for the ad: one page per URL, each showing a spinner until Glide finishes and
	 * opening the large image at the same index when tapped.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		public final Context context;
		public final String[] urls;

		public ViewPagerAdapter(Context context, String[] urls) {
			this.context = context;
			this.urls = urls;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added and returned.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// A null URL array gives an empty pager.
			return urls != null ? urls.length : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.image_item, container, false);
			final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
			ImageView imageView = (ImageView) itemView.findViewById(R.id.imgView);
			progressBar.setVisibility(View.VISIBLE);
			// Loads at the image's original size instead of the view's size.
			RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
			Glide.with(context).load(urls[position]).listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					// Returning false lets Glide go on to set the image or error drawable itself.
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
						DataSource dataSource, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					return false;
				}
			}).apply(options).into(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// largeImages is the fragment's array; its indexes match urls because
					// loadAdData fills both arrays together.
					if (largeImages != null) {
						Intent intent = new Intent();
						intent.setClass(hostActivity, InAppWeb.class);
						intent.putExtra("shareurl", largeImages[position]);
						startActivity(intent);
					}
				}
			});
			container.addView(itemView);
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is identified by its view object.
			return view == object;
		}
	}

	/**
	 * Starts a conversation about this ad. It posts the user's name from the local database, a
	 * fixed message with the share link, a subject type and the ad's REST path, then opens the
	 * conversation in the browser. The loading dialog is created when the task object is
	 * constructed, so the fragment must be attached at that point.
	 */
	public class CreateConversation extends AsyncTask<String, Void, String> {
		public JSONObject responseJson;
		public RestClient client;
		public final android.app.Dialog dialog = new android.app.Dialog(hostActivity, com.rey.material.R.style.Material_App);

		@Override
		protected String doInBackground(String... params) {
			try {
				responseJson = new JSONObject();
				String url = Url.inboxConversationsUrl;
				client = new RestClient(url);
				JSONObject mainJ = new JSONObject();
				Database db = new Database(hostActivity);
				db.openDatabase();
				FullUser user = db.getUser(Utility.getUserId());
				mainJ.put("alias", user.firstName + " " + user.lastName);
				mainJ.put("message",
						"Hei,\nOlen kiinnostunut Branotro.com-kohteestasi:\n" + shareUrl + "\n\nYst\u00e4v\u00e4llisin terveisin");
				mainJ.put("subjectType", "bike");
				mainJ.put("uri", "/rest/bike/ad/" + adId);
				responseJson = client.postJson(url, mainJ);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is kept in responseJson and client, so the task returns null.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			int responseCode;
			// If the client was never created, the method returns here, before the dismissal
			// below.
			try {
				responseCode = client.responseCode;
			} catch (Exception e) {
				return;
			}
			try {
				if (responseCode == 200) {
					// A 200 with a real conversationUuid opens the conversation and sets
					// needsRefresh, so onResume re-checks the unread count.
					if (responseJson.has("conversationUuid") && responseJson.get("conversationUuid") != JSONObject.NULL) {
						conversationId = responseJson.getString("conversationUuid");
						Utility.openUrlInBrowser(hostActivity, Url.messagesUrl + "keskustelu/" + conversationId);
						needsRefresh = true;
					}
				} else {
					// For other statuses the toast shows the value of the last key visited, going
					// one level into nested objects and taking the last value there.
					Iterator<String> keys = responseJson.keys();
					String err = "";
					while (keys.hasNext()) {
						String key = keys.next();
						if (responseJson.get(key) instanceof JSONObject) {
							JSONObject resObj = (JSONObject) responseJson.get(key);
							Iterator<String> innerKeys = resObj.keys();
							while (innerKeys.hasNext()) {
								err = "" + resObj.get(innerKeys.next());
							}
							continue;
						}
						err = "" + responseJson.get(key);
					}
					Toast.makeText(hostActivity, "" + err, Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed only while the host is still running; any exception in
				// this block is ignored.
				if (!hostActivity.isFinishing()) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
			dialog.setContentView(R.layout.transloading);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setCancelable(true);
			dialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Standalone image page fragment set up through arguments: a display URL, the big URL list for
	 * taps, an index, and a dummy flag that disables the tap.
	 */
	public static class ImageListFragment extends Fragment {
		public int index;
		public ProgressBar progressBar;
		public ImageView imageView;
		public String[] smallUrls;
		public String[] bigUrls;
		public String source;
		public String displayUrl;
		public boolean isDummy;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Missing arguments give index 0, no URLs and no dummy flag.
			index = getArguments() != null ? getArguments().getInt("num") : 0;
			displayUrl = getArguments() != null ? getArguments().getString("dispimgurl") : null;
			smallUrls = getArguments() != null ? getArguments().getStringArray("smallimgurl") : null;
			source = getArguments() != null ? getArguments().getString("imagesFrom") : "";
			bigUrls = getArguments() != null ? getArguments().getStringArray("bigimgurl") : null;
			isDummy = getArguments() != null ? getArguments().getBoolean("isDummyImage") : false;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.image_item, container, false);
			// A null container returns no view, even though the layout has already been inflated.
			if (container == null) {
				return null;
			}

			progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
			imageView = (ImageView) rootView.findViewById(R.id.imgView);
			imageView.setContentDescription("" + index);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			progressBar.setVisibility(View.VISIBLE);

			RequestOptions options = new RequestOptions();
			options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
			Object glideUrl;
			// When Url.isEnabled is false, the request carries an Authorization header whose value
			// comes from BasicAuthorization; otherwise the plain URL string is loaded.
			if (!Url.isEnabled) {
				LazyHeaders headers = new LazyHeaders.Builder().addHeader("Authorization", new BasicAuthorization())
						.build();
				glideUrl = new GlideUrl(displayUrl, headers);
			} else {
				glideUrl = displayUrl;
			}
			Glide.with(this).load(glideUrl).listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					// progressBar can already be null if the view was destroyed before Glide
					// answered, hence the check.
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
						DataSource dataSource, boolean isFirstResource) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					return false;
				}
			}).apply(options).into(imageView);

			// Dummy images open nothing when tapped.
			if (!isDummy) {
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bigUrls != null) {
							Intent intent = new Intent(getActivity(), InAppWeb.class);
							intent.putExtra("shareurl", bigUrls[index]);
							startActivity(intent);
						}
					}
				});
			}
			return rootView;
		}

		@Override
		public void onDestroyView() {
			// The views are dropped so the Glide callbacks, which check for null, do not touch a
			// destroyed view.
			progressBar = null;
			imageView = null;
			super.onDestroyView();
		}
	}
}
