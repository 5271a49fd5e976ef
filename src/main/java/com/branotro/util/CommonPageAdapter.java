/*
 * Binds bike listing rows in a swipeable list used on the search results page and on the
 * favourites pages. Substring checks on Utility.lastPageUrl pick which subviews and click actions
 * exist. generateView inflates a row and stores its subviews in a viewholder tag. fillValues fills
 * texts and visibilities, places banner ads on the search page, then calls bindBikeViews to
 * install listeners and load the image with Glide. Favourite, unfavourite and hide actions change
 * BikeObjBean flags and shared Utility state first, then execute AsyncActionForAd or
 * AsyncActionForHideAd and message the activity's handler. Banner rows move through adState values
 * set by attachAdListener, whose load callbacks rebind the whole list.
 */
package com.branotro.util;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.appnexus.opensdk.AdListener;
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
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.netti.widgets.MySpinner;
import com.netti.widgets.imagepager.BasicAuthorization;
import com.branotro.main.AsyncActionForAd;
import com.branotro.main.AsyncActionForHideAd;
import com.branotro.main.FavMainActivity;
import com.branotro.main.MyApplication;
import com.branotro.main.SearchResult;
import com.branotro.models.BikeObjBean;
import com.branotro.models.FullUser;
import com.branotro.models.MarkAdInfo;
import com.garvolix.branotro.R;
import com.welredor.android.appnexus.AdViewUtils;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import userauthentication.WelcomeFragment;

/**
 * The swipe adapter hands fillValues views that were last bound to other positions. That is why
 * most fields are set for both their shown and hidden cases instead of being left at layout
 * defaults.
 */
public class CommonPageAdapter extends BaseSwipeAdapter {

    public final LayoutInflater inflater;
    public final Activity activity;
    public final FragmentManager fragmentManager;
    /**
     * Raw list whose elements are cast to BikeObjBean on every read. A list index is the row
     * position, and the search-page favourite code also treats it as lining up with
     * SearchResult.searchedBikeIds.
     */
    public final List beans;
    /**
     * Shared by both dialogs this adapter builds. showConfirmDialog and showFavouriteDialog each
     * replace it, so a handler that dismisses it closes whichever dialog was built last.
     */
    public Dialog dialog;
    /**
     * Holds the holder of the most recently generated or bound row, so it does not identify any
     * particular row. The listeners in bindBikeViews use their own holder parameter instead.
     */
    public viewholder holder;
    /**
     * Hidden buttons inside the confirm dialog layout, replaced on every showConfirmDialog call.
     * Callers attach the real ok and cancel behavior to them only after that call, and the
     * dialog's own actions forward clicks to them.
     */
    public Button okButton, cancelButton;
    public final int layoutId;
    public static final int NONE = 0;
    /**
     * Shared by every row's option spinner. Item order fixes the meaning of the selected index, 0
     * for favourite and 1 for hide, and the spinner listener in bindBikeViews depends on that
     * order.
     */
    public final ArrayAdapter<String> spinnerAdapter;
    /**
     * Banner views cached by row position, so a rebind can reattach a banner that is already
     * loaded. Entries are put when a row in adState 11 creates its banner, and read in the 22 and
     * 33 paths.
     */
    public final HashMap<Integer, BannerAdView> adViews = new HashMap<>();
    /**
     * Fade length in ms for hiding a row. setAdHidden runs two such fades back to back and
     * messages the handler after twice this value, 600 ms.
     */
    public final int hideDelayMs = 300;
    /**
     * Fade length in ms for removing the hide cover when a row is unhidden; the handler message is
     * delayed by the same 200 ms.
     */
    public final int fadeDurationMs = 200;

    /**
     * Stores the collaborators and builds the shared spinner adapter once. beans is kept by
     * reference, so changes made to that list elsewhere appear after notifyDataSetChanged.
     */
    public CommonPageAdapter(Activity activity,
                             int resourceId, List beans, FragmentManager manager) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.fragmentManager = manager;
        this.layoutId = resourceId;
        this.beans = beans;
        final List<String> options = new ArrayList<String>();
        options.add(activity.getString(R.string.optFavAdv));
        options.add(activity.getString(R.string.optHideAdv));
        this.spinnerAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, options);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Holds one row's subview references as the row view's tag; generateView fills it only on the
     * search and favourites pages. position is rewritten on each bind, and click handlers read it
     * at click time to get the row's current index.
     */
    public class viewholder {
        public int position;
        public LinearLayout fullLayout;
        public TextView makeText;
        public TextView modelText;
        public TextView engineText;
        public TextView engineModelText;
        public TextView yearText;
        public TextView mileageText;
        public TextView priceText;
        public TextView townText;
        public ImageView carImage;
        public ProgressBar progressBar;
        public ImageButton favouriteStar;
        public TextView dealerText;
        public TextView priceStatusText;
        public TextView uspInfoText;
        public TextView newUpdateLogo;
        public LinearLayout adContainer;
        public LinearLayout dsaSection;
        public View dsaTopBorder;
        public RelativeLayout dsaClickView;
        public LinearLayout hideCover;
        public LinearLayout unhideLayout;
        public MySpinner optionSpinner;
        // true until the spinner's initial selection callback has been consumed
        public boolean ignoreSelection;
        public SwipeLayout swipeLayout;
        public TextView confirmDelete;
        public ImageView verifiedIcon;
        public TextView fastlaneLeftView, fastlaneBottomView;
    }

    /**
     * Binds the bean at position into a new or recycled row. On listed pages it sets texts,
     * separators and the hide cover, then the favourite star, and on the search page it decides
     * whether this row carries a banner ad. Exceptions are printed and swallowed. bindBikeViews
     * runs in its own try, so listeners and the image are still set when the first part fails.
     */
    @Override
    public void fillValues(final int position, View convertView) {

        // This cast sits outside both try blocks, so a list element that is not a BikeObjBean
        // throws ClassCastException to the caller.
        final BikeObjBean objBean = (BikeObjBean) beans.get(position);
        holder = (viewholder) convertView.getTag();
        // Stored first, so click handlers that read holder.position see this bind's index even if
        // a later step throws.
        holder.position = position;
        try {
            if (Utility.lastPageUrl.contains("SearchResult")
                    || Utility.lastPageUrl.contains("Favourites")
                    || Utility.lastPageUrl.contains("FavMainActivity")) {
                if (objBean.isVerified) {
                    holder.verifiedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.verifiedIcon.setVisibility(View.GONE);
                }
                // An empty badge uses INVISIBLE rather than GONE, so the row keeps the badge's
                // space. The text is padded with one space on each side.
                holder.newUpdateLogo.setVisibility(View.VISIBLE);
                if (objBean.newUpdateText.equals("")) {
                    holder.newUpdateLogo.setVisibility(View.INVISIBLE);

                } else {
                    holder.newUpdateLogo.setVisibility(View.VISIBLE);
                    holder.newUpdateLogo.setText(" " + objBean.newUpdateText + " ");

                }
                // Make, model, engine, engine model and price go through Html.fromHtml, so markup
                // or entities in the bean text are rendered rather than shown raw. An empty value
                // hides the view entirely.
                if (!objBean.make.equalsIgnoreCase("")) {
                    holder.makeText.setVisibility(View.VISIBLE);
                    holder.makeText.setText(Html.fromHtml(objBean.make));

                } else {
                    holder.makeText.setVisibility(View.GONE);
                }

                holder.modelText.setVisibility(View.VISIBLE);
                if (!objBean.model.equalsIgnoreCase("")) {
                    holder.modelText.setVisibility(View.VISIBLE);
                    holder.modelText.setText(Html.fromHtml(objBean.model));

                } else {
                    holder.modelText.setVisibility(View.GONE);
                }

                holder.engineText.setVisibility(View.VISIBLE);
                if (!objBean.engine.equalsIgnoreCase("")) {
                    holder.engineText.setVisibility(View.VISIBLE);
                    // The engine text is wrapped in parentheses, so 600 shows as (600).
                    holder.engineText.setText(Html.fromHtml("(" + objBean.engine + ")"));

                } else {
                    holder.engineText.setVisibility(View.GONE);
                }

                holder.engineModelText.setVisibility(View.VISIBLE);
                if (!objBean.engineModel.equalsIgnoreCase("")) {
                    holder.engineModelText.setVisibility(View.VISIBLE);
                    holder.engineModelText.setText(Html.fromHtml(objBean.engineModel));
                } else {
                    holder.engineModelText.setVisibility(View.GONE);
                }

                // Mileage is decided before year because the year's trailing comma depends on
                // whether mileage is visible.
                holder.mileageText.setVisibility(View.VISIBLE);
                if (!objBean.getMileage().equalsIgnoreCase("")) {
                    holder.mileageText.setVisibility(View.VISIBLE);
                    holder.mileageText.setText(objBean.getMileage());
                } else {
                    holder.mileageText.setVisibility(View.GONE);
                }

                // Year is hidden for rentals and when empty. Otherwise a comma is appended when
                // mileage is shown: year 2015 with a mileage gives "2015," followed by the mileage
                // view, and without mileage it is just "2015".
                holder.yearText.setVisibility(View.VISIBLE);
                if (!objBean.year.equalsIgnoreCase("")
                        && !objBean.getSaleType()
                        .equalsIgnoreCase(
                                "forrent")) {
                    holder.yearText.setVisibility(View.VISIBLE);
                    holder.yearText.setText(objBean.year);
                    if (holder.mileageText.getVisibility() == View.VISIBLE) {
                        holder.yearText.append(",");
                    }
                } else {
                    holder.yearText.setVisibility(View.GONE);
                }

                // Rentals end with both year and mileage hidden, whatever the first block decided.
                if (objBean.getSaleType().equalsIgnoreCase("forrent")) {
                    if (!objBean.getMileage().equalsIgnoreCase("")) {
                        holder.mileageText.setVisibility(View.VISIBLE);
                        holder.mileageText.setText(objBean.getMileage());

                    } else {
                        holder.mileageText.setVisibility(View.GONE);
                    }
                    holder.yearText.setVisibility(View.GONE);
                    holder.mileageText.setVisibility(View.GONE);
                } else if (objBean.extraInfo.equalsIgnoreCase("")) {
                    holder.mileageText.setVisibility(View.VISIBLE);
                    if (!objBean.getMileage().equalsIgnoreCase("")) {
                        holder.mileageText.setVisibility(View.VISIBLE);
                        holder.mileageText.setText(objBean.getMileage());
                    } else {
                        holder.mileageText.setVisibility(View.GONE);
                    }

                    holder.yearText.setVisibility(View.VISIBLE);
                    if (!objBean.year.equalsIgnoreCase("")) {
                        holder.yearText.setVisibility(View.VISIBLE);
                        if (holder.mileageText.getVisibility() == View.GONE) {
                            holder.yearText.setText(objBean.year);
                        }
                    } else {
                        holder.yearText.setVisibility(View.GONE);
                    }
                }

                // A comma follows the price when year or mileage is visible, so the three read as
                // "price, 2015, mileage". With both hidden, the price stands alone.
                holder.priceText.setVisibility(View.VISIBLE);
                if (!objBean.price.equalsIgnoreCase("")) {
                    holder.priceText.setVisibility(View.VISIBLE);
                    holder.priceText.setText(Html.fromHtml(objBean.price));
                    if (holder.yearText.getVisibility() == View.VISIBLE) {
                        holder.priceText.append(",");
                    } else if (holder.mileageText.getVisibility() == View.VISIBLE) {
                        holder.priceText.append(",");
                    }
                } else {
                    holder.priceText.setVisibility(View.GONE);
                }

                if (!objBean.town.equalsIgnoreCase("")) {
                    holder.townText.setVisibility(View.VISIBLE);
                    holder.townText.setText(objBean.town);
                } else {
                    holder.townText.setVisibility(View.GONE);
                }

                // Alpha is reset to 1 because setAdHidden fades both layouts, and a recycled row
                // may still carry alpha 0 from a fade on another position.
                if (objBean.isHiddenCoverVisible()) {
                    holder.hideCover.setAlpha(1.0f);
                    holder.hideCover.setVisibility(View.VISIBLE);
                    holder.fullLayout.setVisibility(View.GONE);
                } else {
                    holder.hideCover.setVisibility(View.GONE);
                    holder.fullLayout.setVisibility(View.VISIBLE);
                    holder.fullLayout.setAlpha(1.0f);
                }

                holder.priceStatusText.setVisibility(View.VISIBLE);
                if (!objBean.priceStatus.equals("")) {
                    holder.priceStatusText.setVisibility(View.VISIBLE);
                    holder.priceStatusText.setText(objBean.priceStatus);

                } else {
                    holder.priceStatusText.setVisibility(View.GONE);
                }

                // An empty selling-point text uses INVISIBLE, so the view keeps its layout space.
                if (!objBean.uspInfo.isEmpty()) {
                    holder.uspInfoText.setVisibility(View.VISIBLE);
                    holder.uspInfoText.setText(objBean.uspInfo);

                } else {
                    holder.uspInfoText.setVisibility(View.INVISIBLE);
                }

                holder.dealerText.setVisibility(View.VISIBLE);
                if (!objBean.dealerName.equals("")) {
                    holder.dealerText.setVisibility(View.VISIBLE);
                    // The dealer name is padded with one space on each side, like the update badge
                    // text.
                    holder.dealerText.setText(" " + objBean.dealerName + " ");

                } else {
                    holder.dealerText.setVisibility(View.GONE);
                }

            }
            // Favourites pages always show the star and only dim it to half alpha for ads whose
            // status is sold, expired or removed. The search page below instead removes the star
            // for those statuses and shows the eye icon for hidden ads.
            if (Utility.lastPageUrl.contains("Favourites")
                    || Utility.lastPageUrl.contains("FavMainActivity")) {// favourite star
                // Closes any swipe left open on a recycled row, so a reused view does not start
                // with another row's delete action revealed.
                holder.swipeLayout.close();
                if (objBean.isFavourite) {
                    holder.favouriteStar.setImageResource(R.drawable.fav_sel);
                } else {
                    holder.favouriteStar.setImageResource(R.drawable.fav_unsel);
                }
                if (objBean.getAdStatus().equalsIgnoreCase("sold")
                        || objBean.getAdStatus().equalsIgnoreCase("expired")
                        || objBean.getAdStatus().equalsIgnoreCase("removed")) {
                    holder.favouriteStar.setAlpha(0.5f);
                } else {
                    holder.favouriteStar.setAlpha(1.0f);
                }
            } else {
                if (objBean.isHidden) {
                    holder.favouriteStar.setImageResource(R.drawable.icon_eye_hidden);
                } else {
                    if (objBean.isFavourite) {
                        holder.favouriteStar.setImageResource(R.drawable.fav_sel);
                    } else {
                        holder.favouriteStar.setImageResource(R.drawable.fav_unsel);
                    }
                }
                if (objBean.getAdStatus().equalsIgnoreCase("sold")
                        || objBean.getAdStatus().equalsIgnoreCase("expired")
                        || objBean.getAdStatus().equalsIgnoreCase("removed")) {
                    holder.favouriteStar.setVisibility(View.GONE);
                } else {
                    holder.favouriteStar.setVisibility(View.VISIBLE);
                }

                // Ad rows on the search page are row 1, then a first slot at 29 plus the number of
                // searched ids, then every 30 rows after that slot. With 3 searched ids the slot
                // is 32, so rows 32, 62 and 92 get ads. With 10 ids the slot is 39, which fails
                // the below-34 test, but row 39 still matches through the remaining check, and so
                // do 69 and 99.
                if (((SearchResult) activity).isSearchMode()) {
                    int totalSearchAds = SearchResult.searchedBikeIds
                            .size();
                    int adjustedFirstAdPosition = 29 + totalSearchAds;
                    int remaining = position - adjustedFirstAdPosition;

                    // remaining >= 0 keeps rows before the slot out. Java's % returns 0 for
                    // negative multiples such as -30, so without that check those rows would also
                    // match.
                    if (position == 1
                            || (adjustedFirstAdPosition < 34 && adjustedFirstAdPosition == position)
                            || (position > 34 && remaining >= 0 && (remaining % 30 == 0))) {
                        // Row 1 uses the activity's own bannerAd and adState, not the bean's. The
                        // banner is attached only when the container is empty, which keeps a
                        // rebind from adding the same banner twice.
                        if (position == 1
                                && holder.adContainer.getChildCount() == 0) {
                            // Only adState 22 attaches the banner here. With adState 33 the
                            // banner is only reloaded and is not added.
                            if (((SearchResult) activity).adState == 22) {
                                ((SearchResult) activity).removeAdFromParent();
                                BannerAdView adView = ((SearchResult) activity).applyAdTargeting(((SearchResult) activity).bannerAd);
                                if (CMPconfig.isWelredorAllowed()) {
                                    AdViewUtils.addWelredorTargeting(adView, MyApplication.instance.getWelredor());
                                }
                                adView.setResizeAdToFitContainer(true);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // setMargins takes pixels, so these are 20 px side margins.
                                params.setMargins(20, 0, 20, 0);
                                adView.setLayoutParams(params);
                                holder.adContainer.addView(adView);
                                // The DSA section is shown together with the banner and is hidden
                                // again in the non-ad branch below.
                                holder.dsaSection.setVisibility(View.VISIBLE);
                                holder.adContainer.setVisibility(View.VISIBLE);
                            } else if (((SearchResult) activity).adState == 33) {
                                BannerAdView adView = ((SearchResult) activity).applyAdTargeting(((SearchResult) activity).bannerAd);
                                if (CMPconfig.isWelredorAllowed()) {
                                    AdViewUtils.addWelredorTargeting(adView, MyApplication.instance.getWelredor());
                                }
                                adView.loadAd();
                            }

                        } else if (position == 1
                                && holder.adContainer.getChildCount() == 1 && ((SearchResult) activity).paused == true) {
                            // Reached for row 1 when its banner is already attached and the
                            // activity's paused flag is set. The attached banner is reloaded and
                            // the flag is cleared, so later rebinds do not reload it again.
                            if (holder.adContainer != null
                                    && holder.adContainer.getChildCount() > 0
                                    && holder.adContainer.getChildAt(0) instanceof BannerAdView) {
                                BannerAdView existingAd = (BannerAdView) holder.adContainer.getChildAt(0);
                                existingAd.loadAd();
                                ((SearchResult) activity).paused = false;
                            }
                        } else if (adjustedFirstAdPosition < 34
                                && adjustedFirstAdPosition == position

                                || (position > 34 && (remaining % 30 == 0))) {
                            objBean.initAdState();
                            // Per-row banners follow the bean's adState. In 11 a banner is
                            // created, loaded, given a listener and cached. The listener moves the
                            // bean to 22 on load and to 33 on failure. In 22 the cached banner is
                            // reattached if the container is empty.
                            if (objBean.adState == 22) {

                                BannerAdView ad = adViews.get(position);
                                if (ad != null) {
                                    if (holder.adContainer.getChildCount() == 0) {
                                        holder.adContainer.addView(ad);
                                    }
                                    holder.dsaSection.setVisibility(View.VISIBLE);
                                    holder.adContainer.setVisibility(View.VISIBLE);
                                } else {
                                    // The cache has no banner for this position. Falling back to
                                    // 11 and calling notifyDataSetChanged makes the rebind take
                                    // the 11 branch and build a fresh banner.
                                    objBean.adState = 11;
                                    notifyDataSetChanged();
                                }
                            } else if (objBean.adState == 11) {
                                if (holder.adContainer.getChildCount() == 0) {
                                    // The new banner fills the width, keeps 20 px side margins and
                                    // resizes to fit its container, like the row 1 banner.
                                    BannerAdView ad = ((SearchResult) activity).createAdView();
                                    ad.setResizeAdToFitContainer(true);
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(20, 0, 20, 0);
                                    ad.setLayoutParams(params);
                                    ad.loadAd();
                                    // The listener captures objBean, so its state changes land on
                                    // this bean even after the row view has been recycled for
                                    // another position.
                                    attachAdListener(ad, objBean);
                                    holder.adContainer.addView(ad);
                                    // Cached under the row position rather than the bean, so a
                                    // later bind at this position picks it up.
                                    adViews.put(position, ad);
                                    holder.adContainer.setVisibility(View.VISIBLE);
                                }

                            } else if (objBean.adState == 33) {// ad request failed
                                // After a failure, the listener has already detached the banner
                                // and hidden its container. This branch reattaches the cached
                                // banner and requests a new ad but does not make the container
                                // visible. That happens when a load moves the bean to 22 and the
                                // rebind takes that path.
                                BannerAdView ad = adViews.get(position);
                                if (ad != null) {
                                    if (holder.adContainer.getChildCount() == 0) {
                                        holder.adContainer.addView(ad);
                                    }
                                    ad.setResizeAdToFitContainer(true);
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(20, 0, 20, 0);
                                    ad.setLayoutParams(params);
                                    // The cached banner gets its layout settings again before the
                                    // new ad request.
                                    ad.loadAd();
                                }
                            }
                        }
                    } else {
                        // Recycled row views may still hold a banner from an ad row. Rows whose
                        // bean has no ad therefore clear the container and hide both it and the
                        // DSA section.
                        if (!objBean.hasAd()) {
                            holder.adContainer.removeAllViews();
                            holder.dsaSection.setVisibility(View.GONE);
                            holder.adContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bindBikeViews(holder, objBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ties a banner's callbacks to one bean. A successful banner or native load sets adState 22
     * and refreshes the whole list, so fillValues reattaches and shows the cached banner. A
     * failure sets 33 and removes the banner from whatever container holds it. The other callbacks
     * are required by AdListener and do nothing.
     */
    public final void attachAdListener(final BannerAdView bannerView, final BikeObjBean objBean) {
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(AdView adView) {
                objBean.adState = 22;
                CommonPageAdapter.this.notifyDataSetChanged();
            }


            @Override
            public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
                try {
                    objBean.adState = 33;
                    // The parent is checked because the failure can arrive after the banner has
                    // already been detached, for example by a non-ad row clearing its container
                    // with removeAllViews.
                    if (bannerView.getParent() != null) {
                        ViewGroup adContainer = (ViewGroup) bannerView.getParent();
                        adContainer.setVisibility(View.GONE);
                        adContainer.removeView(bannerView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(NativeAdResponse nativeAdResponse) {
                objBean.adState = 22;
                CommonPageAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onAdClicked(AdView adView) {
            }

            @Override
            public void onAdClicked(AdView adView, String s) {
            }

            @Override
            public  void onLazyAdLoaded(AdView adView) {
            }

            @Override
            public void onAdExpanded(AdView adView) {
            }

            @Override
            public void onAdCollapsed(AdView adView) {
            }

            @Override
            public void onAdImpression(AdView adView) {
            }
        });
    }

    /**
     * Creates a row view when none is available for reuse; fillValues binds the data afterwards.
     * Subviews are looked up only on the search and favourites pages, so on other pages the
     * holder's fields stay null.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {

        View adapterView = inflater.inflate(layoutId, null);

        holder = new viewholder();
        holder.ignoreSelection = true;
        adapterView.setTag(holder);
        if (Utility.lastPageUrl.contains("SearchResult")
                || Utility.lastPageUrl.contains("Favourites")
                || Utility.lastPageUrl.contains("FavMainActivity")) {

            holder.swipeLayout = (SwipeLayout) adapterView.findViewById(R.id.swipe_layout);
            // Swiping is enabled only on favourites pages, where pulling the row out reveals
            // confirmDelete. confirmDelete is looked up only here, so any code touching it must
            // stay behind the same page check.
            if (Utility.lastPageUrl.contains("FavMainActivity")
                    || Utility.lastPageUrl.contains("Favourites")) {
                holder.swipeLayout.close();
                holder.confirmDelete = (TextView) adapterView
                        .findViewById(R.id.tvcnfdelete);
                holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            } else {
                holder.swipeLayout.setSwipeEnabled(false);
            }
            holder.fullLayout = (LinearLayout) adapterView
                    .findViewById(R.id.full_layout);
            holder.makeText = (TextView) adapterView.findViewById(R.id.make);
            // Each text view gets the shared Utility.fontTypeface. Headline fields ask for a bold
            // style on top of it.
            holder.makeText.setTypeface(Utility.fontTypeface, Typeface.BOLD);

            holder.modelText = (TextView) adapterView.findViewById(R.id.model);
            holder.modelText.setTypeface(Utility.fontTypeface, Typeface.BOLD);

            holder.engineText = (TextView) adapterView.findViewById(R.id.engine);
            holder.engineText.setTypeface(Utility.fontTypeface, Typeface.BOLD);

            holder.engineModelText = (TextView) adapterView
                    .findViewById(R.id.engine_model);
            holder.engineModelText.setTypeface(Utility.fontTypeface);

            holder.yearText = (TextView) adapterView.findViewById(R.id.year);
            holder.yearText.setTypeface(Utility.fontTypeface);

            holder.mileageText = (TextView) adapterView.findViewById(R.id.mileage);
            holder.mileageText.setTypeface(Utility.fontTypeface);

            holder.priceText = (TextView) adapterView.findViewById(R.id.price);
            holder.priceText.setTypeface(Utility.fontTypeface, Typeface.BOLD);

            holder.townText = (TextView) adapterView.findViewById(R.id.town);
            holder.townText.setTypeface(Utility.fontTypeface);

            holder.verifiedIcon = (ImageView) adapterView
                    .findViewById(R.id.imgVerified);

            holder.carImage = (ImageView) adapterView
                    .findViewById(R.id.carimage_small);

            holder.fastlaneLeftView = (TextView) adapterView.findViewById(R.id.VWfastlaneLeftview);

            holder.fastlaneBottomView = (TextView) adapterView.findViewById(R.id.vwfastlanebtmview);
            holder.newUpdateLogo = (TextView) adapterView
                    .findViewById(R.id.new_update_logo);
            holder.newUpdateLogo.setTypeface(Utility.fontTypeface, Typeface.BOLD);

            holder.progressBar = (ProgressBar) adapterView
                    .findViewById(R.id.progressbar);
            holder.favouriteStar = (ImageButton) adapterView
                    .findViewById(R.id.favouritestar);
            holder.dealerText = (TextView) adapterView.findViewById(R.id.liike);
            holder.dealerText.setTypeface(Utility.fontTypeface);
            holder.priceStatusText = (TextView) adapterView
                    .findViewById(R.id.price_status);
            holder.priceStatusText.setTypeface(Utility.fontTypeface);
            holder.uspInfoText = (TextView) adapterView.findViewById(R.id.tvUspInfo);
            // The ad container and DSA views are looked up for every row, not only ad rows,
            // because any recycled view may later be bound to an ad position.
            holder.adContainer = (LinearLayout) adapterView
                    .findViewById(R.id.wdspaceview);

            holder.dsaSection = (LinearLayout) adapterView
                    .findViewById(R.id.llMainDSAsection);
            holder.dsaTopBorder = (View) adapterView
                    .findViewById(R.id.viewSearchResultDSATopborder);
            holder.dsaClickView = (RelativeLayout) adapterView.findViewById(R.id.rlClickDSAView);
            holder.optionSpinner = (MySpinner) adapterView.findViewById(R.id.spnOptHideSel);

            holder.hideCover = (LinearLayout) adapterView.findViewById(R.id.llhide_cover);
            holder.unhideLayout = (LinearLayout) adapterView.findViewById(R.id.llunhide);
        }

        return adapterView;
    }

    /**
     * Every position uses the same SwipeLayout id, since all rows inflate layoutId.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    /**
     * Returns the position itself, so item ids are not stable when beans changes order or size.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Installs per-row click handlers and starts the image load; the image part runs on every
     * page. Handlers differ between the search page and the favourites pages. Each bind replaces
     * the previous listeners, so a recycled row's handlers act on the bean passed in its latest
     * bind.
     */
    public final void bindBikeViews(final viewholder holder, final BikeObjBean objBean) {
        if (Utility.lastPageUrl.contains("SearchResult")
                || Utility.lastPageUrl.contains("Favourites")
                || Utility.lastPageUrl.contains("FavMainActivity")) {
            if (Utility.lastPageUrl.contains("SearchResult")) {
                // Fastlane rows show their side and bottom markers and drop the DSA top border,
                // and other rows do the opposite. Both cases are set because views are recycled.
                if (objBean.isFastlane) {
                    holder.dsaTopBorder.setVisibility(View.GONE);
                    holder.fastlaneLeftView.setVisibility(View.VISIBLE);
                    holder.fastlaneBottomView.setVisibility(View.VISIBLE);
                } else {
                    holder.dsaTopBorder.setVisibility(View.VISIBLE);
                    holder.fastlaneLeftView.setVisibility(View.GONE);
                    holder.fastlaneBottomView.setVisibility(View.GONE);
                }

                // Opening a result brings the result pager in front of the list and animates it
                // over 300 ms. If the pager already shows this row, updateCarPagers refreshes it;
                // otherwise the pager switches page. The action bar is hidden and a select_item
                // event is logged with a 1-based index, so row 0 is reported as 1.
                holder.fullLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation hyperspaceJump = AnimationUtils.loadAnimation(
                                activity, R.anim.anim_actup);
                        hyperspaceJump.setDuration(300);
                        ((SearchResult) activity).resultPager.bringToFront();
                        ((SearchResult) activity).resultPager
                                .startAnimation(hyperspaceJump);
                        Utility.resetAddCounter();
                        if (((SearchResult) activity).resultPager.getCurrentItem() == holder.position) {
                            ((SearchResult) activity).updateCarPagers(
                                    holder.position, true);
                        } else {
                            ((SearchResult) activity).resultPager
                                    .setCurrentItem(holder.position);

                        }
                        if (((SearchResult) activity).getSupportActionBar() != null) {
                            ((SearchResult) activity).getSupportActionBar()
                                    .hide();
                        }
                        // Fastlane items are logged under a fixed list name, and other items under
                        // the activity's itemListName.
                        String name = "";
                        if (objBean.isFastlane) {
                            name = "Ohituskaista";
                        } else {
                            name = ((SearchResult) activity).itemListName;
                        }
                        List items = new ArrayList();
                        items.add(objBean);
                        MyApplication.logItemListEvent(items, name, holder.position + 1, "select_item");
                    }
                });

                // Finds the ad container through the click view's parent rather than the holder,
                // and opens the DSA link only when something is attached. The first child is cast
                // to AdView, so only banner views may be added to this container.
                holder.dsaClickView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinearLayout dsaRootLayout = (LinearLayout) ((LinearLayout) v
                                .getParent()).findViewById(R.id.wdspaceview);
                        if (dsaRootLayout.getChildCount() > 0) {
                            AdView adView = (AdView) dsaRootLayout.getChildAt(0);
                            Utility.openAdDsaUrl((SearchResult) activity, adView);
                        }
                    }
                });
                // Option spinner handler: index 0 favourites the row and index 1 hides it, each
                // only with a network connection. The first callback after the row is created only
                // clears ignoreSelection; later callbacks act.
                holder.optionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(Spinner parent, View view, int paramInt, long id) {
                        if (!holder.ignoreSelection) {
                            if (paramInt == 0) {

                                if (!InternetConnectionChangeReceiver
                                        .isNetworkConnected()) {
                                    Toast.makeText(activity,
                                            activity.getString(R.string.no_internet),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    markAsFavourite(objBean, holder, CommonPageAdapter.this);
                                }

                            } else if (paramInt == 1) {
                                if (!InternetConnectionChangeReceiver
                                        .isNetworkConnected()) {
                                    Toast.makeText(activity,
                                            activity.getString(R.string.no_internet),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    setAdHidden(objBean, holder, true);
                                }

                            }
                        }
                        holder.ignoreSelection = false;
                    }
                });
                // The listener is set before the adapter, so a selection event raised while
                // attaching the adapter also passes through the ignoreSelection check.
                holder.optionSpinner.setAdapter(spinnerAdapter);

                // Unhiding needs a stored refresh token. Without one, the login dialog opens
                // unless Utility reports that one is already showing. When offline, the user only
                // gets a toast.
                holder.unhideLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (Utility.getRefreshToken().length() > 0) {
                                if (!InternetConnectionChangeReceiver.isNetworkConnected()) {
                                    Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                } else {
                                    setAdHidden(objBean, holder, false);
                                }
                            } else {
                                if (!Utility.isLoginDialogShowing) {
                                    WelcomeFragment wf = WelcomeFragment
                                            .newInstance(3, "FAV");
                                    wf.show(fragmentManager, "dialog");
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Search-page star, with the same login and network checks as unhide. A hidden row
                // is unhidden. A row not yet favourited is offered options. A favourited row goes
                // through the unfavourite confirmation.
                holder.favouriteStar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (Utility.getRefreshToken().length() > 0) {
                                if (!InternetConnectionChangeReceiver.isNetworkConnected()) {
                                    Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (objBean.isHidden) {
                                        setAdHidden(objBean, holder, false);
                                    } else {
                                        if (!objBean.isFavourite) {
                                            if (objBean.isFastlane) {
                                                // Unless skipFavouriteOptions is set, both kinds of
                                                // row fetch the user first and then show the
                                                // favourite dialog. When it is set, fastlane rows
                                                // are favourited at once and other rows open the
                                                // option spinner, where hide is still offered.
                                                if (!Utility.skipFavouriteOptions) {
                                                    new GetUserInfoTask(activity, objBean, holder).execute();
                                                } else {
                                                    markAsFavourite(objBean, holder, CommonPageAdapter.this);
                                                }
                                            } else {
                                                if (!Utility.skipFavouriteOptions) {
                                                    new GetUserInfoTask(activity, objBean, holder).execute();
                                                } else {
                                                    holder.optionSpinner.performClick();
                                                }

                                            }

                                        } else {
                                            // showConfirmDialog must run first, because it creates
                                            // the dialog, okButton and cancelButton whose
                                            // listeners are set next.
                                            showConfirmDialog();
                                            okButton.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // A fastlane ad can appear in more than one row, so
                                                    // every bean with the same id (compared
                                                    // case-insensitively) is unmarked. For other rows,
                                                    // the id's index in SearchResult.searchedBikeIds is
                                                    // used as the index into beans.
                                                    if (objBean.isFastlane) {
                                                        for (int i = 0; i < beans
                                                                .size(); i++) {
                                                            if (objBean.id
                                                                    .equalsIgnoreCase(((BikeObjBean) beans
                                                                            .get(i)).id)) {
                                                                ((BikeObjBean) beans
                                                                        .get(i)).isFavourite = false;
                                                            }
                                                        }

                                                    } else {
                                                        if (SearchResult.searchedBikeIds
                                                                .contains(objBean.id)) {
                                                            ((BikeObjBean) beans
                                                                    .get(SearchResult.searchedBikeIds
                                                                            .indexOf(objBean.id))).isFavourite = false;

                                                        }
                                                    }
                                                    // Once one removal is confirmed, later removals skip
                                                    // the dialog, because the check below clicks
                                                    // okButton directly.
                                                    Utility.skipConfirmDialog = true;
                                                    objBean.isFavourite = false;
                                                    // The row position goes out as rank, together with
                                                    // the ad id, in the MarkAdInfo passed to
                                                    // AsyncActionForAd.
                                                    MarkAdInfo info = new MarkAdInfo();
                                                    info.rank = holder.position;
                                                    info.adId = objBean.id;

                                                    AsyncActionForAd actionForAd = new AsyncActionForAd(
                                                            activity, 768, info);
                                                    actionForAd.execute();

                                                    // Removes the id that markAsFavourite adds to
                                                    // Utility.uniqueIdSet. Handler message 0 and
                                                    // favouritesChanged follow, in the same order as the
                                                    // favourite path.
                                                    Utility.uniqueIdSet.remove(objBean.id);
                                                    dialog.dismiss();
                                                    ((SearchResult) activity).mHandler
                                                            .sendEmptyMessage(0);
                                                    Utility.favouritesChanged = true;

                                                }
                                            });
                                            cancelButton.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            // When confirmation is skipped, performClick runs the
                                            // ok handler immediately and the dialog is never
                                            // shown.
                                            if (!Utility.skipConfirmDialog) {
                                                dialog.show();
                                            } else {
                                                okButton.performClick();
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (!Utility.isLoginDialogShowing) {
                                    WelcomeFragment wf = WelcomeFragment
                                            .newInstance(3, "FAV");
                                    wf.show(fragmentManager, "dialog");
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            // Favourites pages replace the row click and star handlers set above and add the swipe
            // delete handler.
            if (Utility.lastPageUrl.contains("Favourites")
                    || Utility.lastPageUrl.contains("FavMainActivity")) {

                holder.fullLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Animation hyperspaceJump = AnimationUtils.loadAnimation(
                                activity, R.anim.anim_actup);
                        hyperspaceJump.setDuration(300);
                        Utility.resetAddCounter();
                        // Pager item 0 uses activePager and any other item uses soldPager. The
                        // chosen pager is brought to the front and animated for 300 ms, then
                        // switched to this row or, if it is already there, refreshed through
                        // selectPage.
                        if (((FavMainActivity) activity).pager.getCurrentItem() == 0) {
                            ((FavMainActivity) activity).activePager.bringToFront();
                            ((FavMainActivity) activity).activePager
                                    .startAnimation(hyperspaceJump);
                            if (((FavMainActivity) activity).activePager
                                    .getCurrentItem() != holder.position) {
                                ((FavMainActivity) activity).activePager
                                        .setCurrentItem(holder.position);
                            } else {
                                ((FavMainActivity) activity).selectPage(
                                        holder.position, true);

                            }
                        } else {
                            ((FavMainActivity) activity).soldPager.bringToFront();
                            ((FavMainActivity) activity).soldPager
                                    .startAnimation(hyperspaceJump);
                            if (((FavMainActivity) activity).soldPager
                                    .getCurrentItem() != holder.position) {
                                ((FavMainActivity) activity).soldPager
                                        .setCurrentItem(holder.position);
                            } else {
                                ((FavMainActivity) activity).selectPage(
                                        holder.position, true);

                            }
                        }
                        ((FavMainActivity) activity).setActionBarHidden(true);
                        List items = new ArrayList();
                        items.add(objBean);
                        // Logged under a fixed list name with a 1-based index, as on the search
                        // page.
                        MyApplication.logItemListEvent(items, "Suosikkilistaus", holder.position + 1, "select_item");
                    }
                });
                // On favourites pages the star only removes. After the login and network checks,
                // the confirm dialog's ok handler sends the row to soldFragment for sold, expired
                // or removed ads and to activeFragment otherwise. Once confirmed,
                // skipConfirmDialog makes later taps remove at once.
                holder.favouriteStar.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (Utility.getRefreshToken().length() > 0) {
                                if (!InternetConnectionChangeReceiver.isNetworkConnected()) {
                                    Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                } else {
                                    showConfirmDialog();
                                    okButton.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Utility.skipConfirmDialog = true;
                                            // Statuses are compared case-insensitively; any status
                                            // other than these three goes to the active list.
                                            if (objBean.status.equalsIgnoreCase("sold")
                                                    || objBean.status.equalsIgnoreCase("expired")
                                                    || objBean.status.equalsIgnoreCase("removed")) {
                                                ((FavMainActivity) activity).soldFragment
                                                        .unfavourite(holder.position,
                                                                objBean.id);
                                            } else {
                                                ((FavMainActivity) activity).activeFragment
                                                        .unfavourite(holder.position,
                                                                objBean.id);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    cancelButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    if (Utility.skipConfirmDialog) {
                                        okButton.performClick();
                                    } else {
                                        dialog.show();
                                    }
                                }
                            } else {
                                if (!Utility.isLoginDialogShowing) {
                                    WelcomeFragment wf = WelcomeFragment
                                            .newInstance(0, "");
                                    wf.show(fragmentManager, "dialog");
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
                // The delete action revealed by swiping removes the favourite at once, with no
                // confirmation dialog, using the same status split as the star.
                holder.confirmDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (Utility.getRefreshToken().length() > 0) {
                                if (!InternetConnectionChangeReceiver.isNetworkConnected()) {
                                    Toast.makeText(((FavMainActivity) activity), activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (objBean.status.equalsIgnoreCase("sold")
                                            || objBean.status
                                            .equalsIgnoreCase("expired")
                                            || objBean.status
                                            .equalsIgnoreCase("removed")) {
                                        ((FavMainActivity) activity).soldFragment
                                                .unfavourite(holder.position,
                                                        objBean.id);
                                    } else {
                                        ((FavMainActivity) activity).activeFragment
                                                .unfavourite(holder.position,
                                                        objBean.id);
                                    }
                                }
                            } else {
                                if (!Utility.isLoginDialogShowing) {
                                    WelcomeFragment wf = WelcomeFragment
                                            .newInstance(0, "");
                                    wf.show(fragmentManager, "dialog");
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
        // A null or empty image URL skips Glide and shows the placeholder. Otherwise the progress
        // bar shows until Glide reports success or failure. Both callbacks return false, so Glide
        // still puts the image or the error drawable into the target.
        if (objBean.imageUrl != null && objBean.imageUrl.length() > 0) {
            holder.progressBar.setVisibility(View.VISIBLE);
            Object imageUrl;
            // When Url.isEnabled is false, the request carries an Authorization header from
            // BasicAuthorization, passed through LazyHeaders so Glide asks for the value when the
            // request is made. When it is true, the plain URL string is loaded.
            if (!Url.isEnabled) {
                GlideUrl authorizedGlideUrl = new GlideUrl(
                        objBean.imageUrl, new LazyHeaders.Builder().addHeader(
                        "Authorization",
                        new BasicAuthorization()).build());
                imageUrl = authorizedGlideUrl;
            } else {
                imageUrl = objBean.imageUrl;
            }
            RequestOptions requestOptions = new RequestOptions();
            // The placeholder doubles as the error drawable, and the same resource is set directly
            // when there is no URL.
            requestOptions = requestOptions.error(R.drawable.place_holder);
            Glide.with(activity).load(imageUrl)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e,
                                                    Object model, Target target, boolean isFirstResource) {
                            if (holder.progressBar != null) {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource,
                                                       Object model, Target target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).apply(requestOptions).into(holder.carImage);
        } else {
            holder.carImage.setImageResource(R.drawable.place_holder);
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the user's profile on an AsyncTask worker thread before offering favourite options.
     * A loading dialog covers the wait. Only a parsed user with a non-empty userId leads to
     * showFavouriteDialog; any other outcome just closes the loading dialog.
     */
    public class GetUserInfoTask extends AsyncTask<Void, Void, FullUser> {
        public final Activity activity;
        public final BikeObjBean bean;
        public final viewholder holder;
        public android.app.Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built in onPreExecute, which runs on the main thread, with a transparent window
            // background so only the loading layout shows. It is cancelable, but cancelling it
            // does not stop the request.
            progressDialog = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        public GetUserInfoTask(Activity context, BikeObjBean bean,
                               viewholder holder) {
            this.activity = context;
            this.bean = bean;
            this.holder = holder;
        }

        /**
         * Requests the user by uuid with the people, permissions and sites query parameters. A 404
         * is retried once with the same URL. A 200 body is parsed into FullUser and its email is
         * saved. Network or parse errors are printed and the result is null.
         */
        @Override
        protected FullUser doInBackground(Void... params) {
            JSONObject jsonobj = new JSONObject();
            FullUser fullUser = null;
            try {
                String url = Url.restUserUrl
                        + "?includePeople=true&includePermissions=true&sites=Branotro,Garvolix&uuid="
                        + Utility.getUuid();
                RestClient restClient = new RestClient(url);
                try {
                    restClient.fetchUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonobj.toString();
                if (restClient.responseCode == 404) {
                    restClient = new RestClient(Url.restUserUrl
                            + "?includePeople=true&includePermissions=true&sites=Branotro,Garvolix&uuid="
                            + Utility.getUuid());
                    try {
                        restClient.fetchUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (restClient.responseCode == 200) {
                    jsonobj = new JSONObject(restClient.responseBody);
                    fullUser = new FullUser(jsonobj);
                    Utility.saveEmail(fullUser.email);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return fullUser;
        }

        @Override
        protected void onPostExecute(FullUser result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            try {
                // showFavoriteListToDealer from the profile becomes the starting state of the
                // dialog's dealer switch.
                if (result != null && result.userId.length() > 0) {
                    showFavouriteDialog(activity, bean, holder,
                            result.showFavoriteListToDealer);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the confirm dialog without showing it. The layout's own ok and cancel buttons are
     * hidden, and the dialog's positive and negative actions click them. Callers therefore attach
     * behavior to okButton and cancelButton after this returns, then either show the dialog or
     * click okButton directly.
     */
    public void showConfirmDialog() {
        Dialog.Builder builder = Utility.getDialogBuilder();
        builder.contentView(R.layout.delete_alert_dialog);
        dialog = builder.build(activity);
        okButton = (Button) dialog
                .findViewById(R.id.iv_ok);
        okButton
                .setVisibility(View.GONE);
        // cancel button
        cancelButton = (Button) dialog
                .findViewById(R.id.iv_cancel);
        cancelButton
                .setVisibility(View.GONE);
        dialog.positiveAction(activity.getString(R.string.ok));
        dialog.positiveActionClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                okButton.performClick();
            }
        });
        dialog.negativeAction(activity.getString(R.string.cancel));
        dialog.negativeActionClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.performClick();
            }
        });
        com.rey.material.widget.TextView tvCnfMsg = (com.rey.material.widget.TextView) dialog
                .findViewById(R.id.title_name);
    }

    /**
     * Favourite options dialog with close, favourite, hide and a dealer-visibility switch.
     * Favourite and hide check the network first and dismiss only when they act. The activity
     * parameter shadows the field; the hide button's toast uses the field.
     */
    public void showFavouriteDialog(final Activity activity,
                                    final BikeObjBean objBean, final viewholder holder, boolean bool) {
        Dialog.Builder builder = new SimpleDialog.Builder(
                R.style.SimpleDialogLight);
        LayoutInflater li = activity.getLayoutInflater();
        View view = li.inflate(R.layout.dialog_askfav, null);
        dialog = builder.build(activity);
        dialog.contentView(view);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Button btnCancel = (Button) view
                .findViewById(R.id.btnCloseFavDlg);
        btnCancel.setText(activity.getResources().getString(
                R.string.promodialogcancel));
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Favouriting from here goes through markAsFavourite, which also messages the search
        // activity's handler.
        Button btnRmFav = (Button) view.findViewById(R.id.btnMakRmvFav);

        btnRmFav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isConnected = InternetConnectionChangeReceiver.isNetworkConnected();
                if (!isConnected) {
                    final String message = CommonPageAdapter.this.activity.getString(R.string.no_internet);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                } else {
                    markAsFavourite(objBean, holder, CommonPageAdapter.this);
                    dialog.dismiss();
                }
            }
        });
        Button btntHide = (Button) view
                .findViewById(R.id.btnHideAd);
        // Fastlane rows cannot be hidden from this dialog, so the hide button is removed.
        if (objBean.isFastlane) {
            btntHide.setVisibility(View.GONE);
        }
        btntHide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!InternetConnectionChangeReceiver.isNetworkConnected()) {
                    Toast.makeText(CommonPageAdapter.this.activity, CommonPageAdapter.this.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else {
                    setAdHidden(objBean, holder, true);
                    dialog.dismiss();
                }
            }
        });
        // Tapping the label toggles the switch that sits in the same parent layout.
        view.findViewById(R.id.tvallowofferlbl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Switch) ((LinearLayout) v.getParent())
                        .findViewById(R.id.sw_allowoffer)).toggle();
            }
        });
        Switch sw_allowoffer = (Switch) view
                .findViewById(R.id.sw_allowoffer);
        LinearLayout section = (LinearLayout) view
                .findViewById(R.id.llshowtodlrsec);
        // With skipFavouriteOptions set, the whole dealer section is hidden and no switch listener
        // is installed. Otherwise the switch starts from the profile value and each change is sent
        // to the server.
        if (Utility.skipFavouriteOptions) {
            section.setVisibility(View.GONE);
        } else {
            sw_allowoffer.setChecked(bool);
            sw_allowoffer
                    .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(Switch paramSwitch,
                                      final boolean paramBoolean) {
                            boolean isConnected = InternetConnectionChangeReceiver.isNetworkConnected();
                            if (isConnected) {
                                // Each change sends a PUT on a new thread to the user path for the
                                // current uuid, with a JSON body that nests
                                // showFavoriteListToDealer under a site key. The response is not
                                // checked. When offline, the switch keeps its new position and
                                // only a toast is shown.
                                new Thread(null, new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject param = new JSONObject();
                                            JSONObject nettiObj = new JSONObject();
                                            nettiObj.put("showFavoriteListToDealer",
                                                    paramBoolean);
                                            param.put("Branotro", nettiObj);
                                            JSONObject jsonobj = new JSONObject();
                                            String url = Url.restUserPathUrl
                                                    + Utility.getUuid();
                                            RestClient restClient = new RestClient(
                                                    url);
                                            String jsonResponse = "" + restClient.putJson(url,
                                                    param);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                Toast.makeText(activity,
                                        activity.getString(R.string.no_internet),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    });
        }
        // Showing a dialog for a finishing activity fails on Android, so it is shown only while
        // the activity is still running.
        if (dialog != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Hides or unhides a row. The flags change first, then the row and the hide cover cross-fade,
     * the activity handler gets message 0 once the fade is done, and finally AsyncActionForHideAd
     * runs with one of two action codes. Unhiding also restores the star icon from the favourite
     * flag, since a hidden row showed the eye icon.
     */
    public void setAdHidden(BikeObjBean adBean, final viewholder holder, boolean moveToHidden) {

        // Both flags always move together here; fillValues reads isHidden to choose the eye icon.
        adBean.hideRequested = moveToHidden;
        adBean.isHidden = moveToHidden;

        if (!moveToHidden) {
            if (adBean.isFavourite) {
                holder.favouriteStar.setImageResource(R.drawable.fav_sel);
            } else {
                holder.favouriteStar.setImageResource(R.drawable.fav_unsel);
            }
        }

        if (moveToHidden) {
            // Hiding fades the row out over 300 ms, then shows the cover and fades it in over
            // another 300 ms. The handler message waits hideDelayMs * 2 = 600 ms, so it arrives
            // after both fades.
            holder.fullLayout.animate()
                    .alpha(0f)
                    .setDuration(hideDelayMs)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // INVISIBLE keeps the row's space while the cover is shown. The cover
                            // is animated back to alpha 1 because an earlier unhide faded it to 0.
                            holder.fullLayout.setVisibility(View.INVISIBLE);
                            holder.hideCover.setVisibility(View.VISIBLE);
                            holder.hideCover.animate().alpha(1f).setDuration(hideDelayMs);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

            ((SearchResult) activity).mHandler
                    .sendEmptyMessageDelayed(0, hideDelayMs * 2);

        } else {
            // Unhiding fades the cover out over 200 ms, then swaps it for the row at full alpha.
            // The handler message uses the same 200 ms delay.
            holder.hideCover.animate()
                    .alpha(0f)
                    .setDuration(fadeDurationMs)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            holder.hideCover.setVisibility(View.GONE);
                            holder.fullLayout.setVisibility(View.VISIBLE);
                            holder.fullLayout.setAlpha(1f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

            ((SearchResult) activity).mHandler
                    .sendEmptyMessageDelayed(0, fadeDurationMs);
        }

        // AsyncActionForHideAd is executed right away, not after the animation ends; hiding and
        // unhiding differ only in the action code passed.
        if (moveToHidden) {

            AsyncActionForHideAd actionForAd = new AsyncActionForHideAd(
                    activity, 644, adBean);
            actionForAd.execute();
        } else {
            AsyncActionForHideAd actionForAd = new AsyncActionForHideAd(
                    activity, 756, adBean);
            actionForAd.execute();
        }

    }

    /**
     * Marks every fastlane row that shares the id, or the row found through searchedBikeIds, as
     * favourite. It then adds the id to Utility.uniqueIdSet, executes AsyncActionForAd with the
     * row position as rank and messages the activity handler. The adapter's activity must be a
     * SearchResult, or the handler cast throws.
     */
    public static void markAsFavourite(BikeObjBean objBean, viewholder holder, CommonPageAdapter adapter) {

        if (objBean.isFastlane) {
            for (int i = 0; i < adapter.beans.size(); i++) {
                if (objBean.id.equalsIgnoreCase(((BikeObjBean) adapter.beans.get(i)).id)) {
                    ((BikeObjBean) adapter.beans.get(i)).isFavourite = true;
                }
            }
        } else {
            if (SearchResult.searchedBikeIds
                    .contains(objBean.id)) {
                ((BikeObjBean) adapter.beans
                        .get(SearchResult.searchedBikeIds
                                .indexOf(objBean.id))).isFavourite = true;
            }
        }

        objBean.isFavourite = true;
        // Utility.uniqueIdSet gains the id here; the unfavourite confirmation removes it again.
        Utility.uniqueIdSet.add(objBean.id);
        MarkAdInfo info = new MarkAdInfo();
        info.rank = holder.position;
        info.adId = objBean.id;
        AsyncActionForAd actionForAd = new AsyncActionForAd(adapter.activity, 625, info);
        actionForAd.execute();
        ((SearchResult) adapter.activity).mHandler.sendEmptyMessage(0);
        Utility.favouritesChanged = true;
    }
}
