/*
 * Shows the results of a listing search in two ways: as a scrolling list, and as a swipeable pager
 * of detail pages. Rows are loaded fifteen per page from REST endpoints on a background task. The
 * "classname" intent extra selects how initViews builds the query held in searchParams. Each
 * SearchResultAsync first requests result counts, then loadBikes fetches two fast-lane rows and
 * the page rows, and onPostExecute appends them to the shared bikes list that both the list
 * adapter and VIFPagerAdapter read. List scrolling and reaching the last pager page request
 * further pages, while a sort change or the hidden-items toggle restarts from a reset task.
 */
package com.branotro.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InitListener;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.XandrAd;
import com.pelveria.CMPconfig;
import com.ralrevio.AlmaGDPR;
import com.ralrevio.CustomXandr;
import com.netti.widgets.CustomViewPager;
import com.branotro.handler.Database;
import com.branotro.models.BeanSaveSearchList;
import com.branotro.models.BikeObjBean;
import com.branotro.models.FullBikeObj;
import com.branotro.models.FullUser;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.CommonPageAdapter;
import com.branotro.util.GPSTracker;
import com.branotro.util.GetSSLToken;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.MyListAdapter;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.welredor.android.EventProperties;
import com.welredor.android.PageTracker;
import com.welredor.android.appnexus.AdViewUtils;

import io.github.douglasjunior.androidSimpleTooltip.ArrowDrawable;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userauthentication.WelcomeFragment;

/**
 * Activity that also serves as the click listener for the sort buttons, the save-search button and
 * the back button, all dispatched by view id in onClick.
 */
public class SearchResult extends BaseFragmentActivity implements View.OnClickListener {

    // PARADE AD MANAGER
    public BannerAdView bannerAd;
    /**
     * carMode is set in onCreate for some caller names and picks which empty-result text is shown.
     * excludeHidden starts true, but doInBackground forces it to false whenever no user is signed
     * in.
     */
    public boolean carMode, excludeHidden = true;
    public Button sortButton, saveSearchButton, cancelButton, sortButtonList;
    /**
     * sortLabels come from R.array.searchsort_array and are read by the same index as
     * Utility.sortFields and Utility.sortOrders. sortByList and sortOrderList are list copies of
     * those two arrays so that updateSortLabel can use indexOf.
     */
    public String[] sortLabels;
    public ArrayList<String> sortByList, sortOrderList;

    public ImageButton backButton;

    /**
     * pageNumber counts the pages requested by list scrolling, and pageCount is recomputed from
     * totalResults after every count request. The scroll listener asks for another page only while
     * pageNumber < pageCount, so starting at 0 and 1 makes the first bottom-reach load page 1 as a
     * reset.
     */
    public int pageNumber, pageCount;

    public Dialog sortDialog;
    public LinearLayout headerLayout, fastLaneHeader, hideEyeLayout, hideEyeScrollLayout, emptyAdsLayout, emptyResultLayout, llhideListvew;
    public CustomViewPager resultPager;
    public FrameLayout mLayout;
    public VIFPagerAdapter pagerAdapter;
    public ListView resultListView, sortListView;
    public View footerView, listHeaderView;
    /**
     * totalResults is the count for the query as sent, including the excludeHidden filter.
     * headerScrollY caches the negated header height on the first scroll that measures it. adState
     * starts at 11, becomes 22 when an ad loads and 33 when a request fails. lastFirstVisible
     * keeps the previous first visible row, which gives the scroll direction.
     */
    public int totalResults, headerScrollY = 0, adState = 11, lastFirstVisible;
    /**
     * Static, so it is shared by every instance of this activity. loadBikes replaces it with a new
     * list of fast-lane ids each time it fetches fast-lane rows.
     */
    public static ArrayList searchedBikeIds = new ArrayList();
    public JSONObject searchParams, xandrKeywords, xandrEnKeywords;
    public TextView resultCount, resultCountList, menuBadge;
    public ImageView headerEyeIcon;
    public ImageView scrollEyeIcon;
    public ImageView tipHintIcon;

    public CommonPageAdapter listAdapter;
    public LinearLayout footerContent;
    public ProgressBar footerProgress;
    /**
     * loading is set by onPreExecute and cleared in onPostExecute when a non-empty page arrives
     * (or by the sort dialog after a successful cancel); it guards the scroll and pager triggers.
     * needsFetch makes the next loadBikes request fast-lane rows. initialLoad tells onPostExecute
     * that those rows came in on this load.
     */
    public boolean loading, needsFetch = true, pageChanging, fastLaneRemoved, initialLoad = false;
    public Intent intent;
    /**
     * Final because this exact list instance is handed to CommonPageAdapter in initViews and read
     * by VIFPagerAdapter. It must be changed in place with clear and addAll, never replaced.
     * fullBikes holds the fast-lane rows of the latest fetch, for analytics.
     */
    public final ArrayList<BikeObjBean> bikes = new ArrayList<>();
    public ArrayList fullBikes = new ArrayList();
    public FullUser currentUser;
    public Database localDatabase, userDatabase;
    public RelativeLayout loadingLayout;
    /**
     * className comes from the "classname" extra; when it is blank, onCreate finishes the screen.
     * itemListName defaults to "Listaussivu" unless the "item_list_name" extra is present, and is
     * used as the analytics list name. searchId and searchName carry saved-search identity into
     * the save-search intent.
     */
    public String className = "", searchId = "", searchName = "", tempAgentName = "", itemListName = "Listaussivu", searchUrl;
    public BeanSaveSearchList savedAgent;

    /**
     * Set in onCreate from 45 dp and used as the minimum height of the loading footer.
     */
    public float scrollThresholdPx;
    public boolean firstPageSelection = true;
    public TextView promoteText;
    /**
     * persistSortOrder is false for callers that hide the top panel, so a sort chosen there is not
     * stored by Utility.saveUserSortOption. searchMode is true only for the "Search" and
     * "ResultsForTags" callers, which are the ones that build the parade banner.
     */
    public boolean persistSortOrder = true, paused = false, searchMode;

    /**
     * The CarPager whose pagePos equals the pager's current item, as found by updateCarPagers;
     * onBackPressed removes its ad views.
     */
    public CarPager visibleCarPager;

    /**
     * GETs Url.searchUrl followed by the query string. A 200 response is parsed as a JSON array. A
     * 401 refreshes the access token and retries once, parsing the retry body without checking its
     * code; if that retry throws, the exception is printed and null is returned. Any other code
     * yields an empty array. loadBikes treats null as no rows.
     */
    public static JSONArray fetchBikesJson(String searchContext) throws JSONException {
        String encodedUrl = Url.searchUrl;
        JSONArray jsonArray = null;
        RestClient restClient = new RestClient(encodedUrl);
        String strRes = restClient.getResponse(encodedUrl + searchContext);

        if (restClient.responseCode == 200) {
            jsonArray = new JSONArray(strRes);
        } else if (restClient.responseCode == 401) {
            try {
                Utility.refreshAccessToken();
                restClient = new RestClient(encodedUrl);
                strRes = restClient.getResponse(encodedUrl + searchContext);
                jsonArray = new JSONArray(strRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            jsonArray = new JSONArray();
        }

        return jsonArray;
    }

    /**
     * Same request pattern as fetchBikesJson, but sent to Url.bikeFastlaneSearchUrl with
     * "&resultSize=2" appended so that two fast-lane rows are asked for. The 200,
     * 401-with-one-retry and empty-array cases are handled identically.
     */
    public static JSONArray fetchBikesSized(String searchContext) throws JSONException {
        String encodedUrl = Url.bikeFastlaneSearchUrl;
        JSONArray jsonArray = null;
        RestClient restClient = new RestClient(encodedUrl);
        String strRes = restClient.getResponse(encodedUrl + searchContext + "&resultSize=2");
        if (restClient.responseCode == 200) {
            jsonArray = new JSONArray(strRes);
        } else if (restClient.responseCode == 401) {
            try {
                Utility.refreshAccessToken();
                restClient = new RestClient(encodedUrl);
                strRes = restClient.getResponse(encodedUrl + searchContext + "&resultSize=2");
                jsonArray = new JSONArray(strRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, enabled in onCreate and initViews for some callers, closes this screen
        // instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Also set again in onResume, so the shared value names this screen whenever it comes to
        // the front.
        Utility.lastPageUrl = "SearchResult";
        intent = getIntent();
        // The "classname" extra decides most of what follows. If it is missing or blank, the else
        // branch finishes the activity before any layout is set.
        if (intent != null && intent.getExtras() != null && intent.getExtras().get("classname") != null) {
            className = (String) getIntent().getExtras().get("classname");
        }
        if (intent != null && intent.hasExtra("item_list_name")) {
            itemListName = intent.getStringExtra("item_list_name");
        }
        if (className != null && className.trim().length() != 0) {
            {
                try {
                    // The ad SDK is initialised with an empty completion callback, and the banner
                    // requested later in initViews does not wait for it. Any failure here is only
                    // printed.
                    XandrAd.init(6931, this, true, false, new InitListener() {
                        @Override
                        public void onInitFinished(boolean b) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setTheme runs before setContentView because a theme affects only views inflated
                // after it is set. These caller names also switch on carMode, which selects the
                // empty-result text.
                if (className.contains("CarAdView") || className.contains("CarPager") || className.contains("SearchAgentdetailsforedit") || className.contains("com.branotro.main.Savedsearch")) {
                    setTheme(R.style.MyActivityTheme);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    carMode = true;
                }
                if (className.contains("ResultsForTags")) {
                    setTheme(R.style.MyActivityTheme);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }

            setContentView(R.layout.search_result);

            resultPager = findViewById(R.id.vifviewpager);
            mLayout = findViewById(R.id.frammainLayout);
            emptyAdsLayout = findViewById(R.id.llemptyvisibleads);
            menuBadge = findViewById(R.id.tvmnubadge);
            menuBadge.setVisibility(View.GONE);

            // When signed out (empty refresh token), the favourite ids stored on the device
            // replace the contents of Utility.uniqueIdSet, so loadBikes and onResume take
            // favourite flags from local data.
            if (Utility.getRefreshToken().length() == 0) {
                try {
                    localDatabase = new Database(this);
                    localDatabase.openDatabase();
                    String[] uniqueIds = localDatabase.getFavoriteCarIds();
                    Utility.uniqueIdSet.clear();
                    for (int i = 0; i < uniqueIds.length; i++) {
                        Utility.uniqueIdSet.add(uniqueIds[i]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            userDatabase = new Database(this);
            userDatabase.openDatabase();
            String code = "";
            // When signed in, the user's row is read and its gender is copied into
            // Utility.pendingQuery, which applyAdTargeting maps to an ad gender. When signed out
            // the value stays "", and no gender is set.
            if (Utility.getRefreshToken().length() > 0) {
                currentUser = userDatabase.getUser(Utility.getUserId());
                // Account type "D", in any case, sets Utility.isDealer. Any other value,
                // including null, clears it.
                if (currentUser.userType != null && currentUser.userType.equalsIgnoreCase("D")) {
                    Utility.isDealer = true;
                } else {
                    Utility.isDealer = false;
                }
                code = currentUser.gender;
            }
            Utility.pendingQuery = code;

            sortLabels = getResources().getStringArray(R.array.searchsort_array);
            sortByList = new ArrayList<>(Arrays.asList(Utility.sortFields));
            sortOrderList = new ArrayList<>(Arrays.asList(Utility.sortOrders));

            // Reset before initViews creates and loads the banner, so the listener's later 22 or
            // 33 reflects this screen's own request.
            adState = 11;
            initViews();

            Utility.unusedFlagN = false;
            // Converts 45 dp to pixels for the current screen; at a density of 2.0 this is 90 px.
            // It becomes the footer's minimum height while a page loads.
            scrollThresholdPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
            String pageTypeName = className.contains("SearchAgentdetailsforedit") ? "Hakuvahti - Tulokset" : "Tulokset";
            MyApplication.logScreenView(pageTypeName);
            llhideListvew = findViewById(R.id.llhideListvew);

            // Created here but not attached; resultPager gets an adapter in onPostExecute when the
            // first reset page arrives.
            pagerAdapter = new VIFPagerAdapter(getSupportFragmentManager());

            resultPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // A zero offset means the pager has settled on position. ViewPager does not
                    // report its initial page through onPageSelected, so the first settle on page
                    // 0 calls it once by hand. firstPageSelection is still true at that moment, so
                    // updateCarPagers is told not to load the pager ad.
                    if (positionOffset == 0 && positionOffsetPixels == 0) {
                        if (firstPageSelection && position == 0) {
                            onPageSelected(0);
                            firstPageSelection = false;
                        }
                        if (pageChanging) {
                            pageChanging = false;
                        }
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    updateCarPagers(position, !firstPageSelection);
                    // Selecting the last loaded bike starts a non-reset task when pages remain and
                    // none is running. Example: 32 bikes, pageNumber 2, pageCount 3 → position 31
                    // triggers it, and doInBackground derives page 1 + floor(32/15) = 3.
                    if (position == bikes.size() - 1 && (pageNumber + 1) <= pageCount && !loading) {
                        if (InternetConnectionChangeReceiver.isConnected()) {
                            currentTask = new SearchResultAsync(false);
                            currentTask.execute();
                        } else {
                            Toast.makeText(SearchResult.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                    Utility.unusedFlagN = false;
                    pageChanging = true;
                    MyApplication.logScreenView("VIF");
                }
            });

        } else {
            finish();
        }
    }

    /**
     * Updates the car pagers for the selected position.
     */
    public final void updateCarPagers(int position, boolean callCarPagerUpdate) {
        // unselect the last car view.
        if (lastCarPager != null) {
            lastCarPager.removeAdViews();
        }

        // Walks every fragment the manager holds. The one whose pagePos equals the current item
        // becomes visibleCarPager and lastCarPager, and the one at position gets its start-up
        // work. currentCarPager is left pointing at the last CarPager visited.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragmentList) {
            if (fragment instanceof CarPager) {
                currentCarPager = (CarPager) fragment;

                if (currentCarPager.pagePos == resultPager.getCurrentItem()) {
                    visibleCarPager = currentCarPager;
                    lastCarPager = currentCarPager;
                }

                if (currentCarPager.pagePos == position) {
                    // A Thread can be started only once, so the NEW-state check stops repeat
                    // selections from starting it again. The item view is logged only when
                    // resultPager is not mLayout's first child, which is the same check
                    // onBackPressed uses to see that the pager is in front. The position is logged
                    // 1-based.
                    if (currentCarPager.loaderThread != null && currentCarPager.loaderThread.getState() == Thread.State.NEW) {
                        currentCarPager.loaderThread.start();
                        if (mLayout.getChildAt(0) != resultPager) {
                            String listName = "";
                            if (currentCarPager.bike.isFastlane) listName = "Ohituskaista";
                            else {
                                listName = itemListName;
                            }
                            ArrayList<BikeObjBean> items = new ArrayList<BikeObjBean>();
                            items.add(currentCarPager.bike);
                            MyApplication.logItemList(items, listName, position + 1, "view_item");
                        }
                    }
                    // Only a true callCarPagerUpdate loads the ad; the automatic first selection
                    // and the refresh in onPostExecute pass false.
                    if (callCarPagerUpdate)
                        currentCarPager.loadAdInPager(SearchResult.this, resultPager, position);

                    currentCarPager.scheduleRefresh();

                    // This requires currentCarPager.pagePos to be a valid index into bikes. The
                    // icon follows that bike's isFavorite flag.
                    if (bikes.size() > 0) {
                        BikeObjBean b = bikes.get(currentCarPager.pagePos);
                        if (b.isFavourite) {
                            currentCarPager.favouriteButton.setImageResource
                                    (R.drawable.fav_active);
                        } else {
                            currentCarPager.favouriteButton.setImageResource
                                    (R.drawable.fav_inactive);
                        }
                    }
                }
            }
        }
    }

    /**
     * One page load. With reset true it clears bikes, takes an extra unfiltered count and builds a
     * new pager adapter; with reset false it appends the next page. An AsyncTask runs only once,
     * so every caller creates a new instance and stores it in currentTask so that it can be
     * cancelled.
     */
    public class SearchResultAsync extends AsyncTask<String, Void, ArrayList<BikeObjBean>> {
        /**
         * Set only on reset tasks, from a count taken with excludeHidden removed; it stays 0 on
         * later pages.
         */
        public int totalCarsFound = 0;
        public final boolean reset;

        public SearchResultAsync(boolean reset) {
            this.reset = reset;
        }

        @Override
        public final void onPreExecute() {
            loading = true;
        }

        @Override
        public final ArrayList<BikeObjBean> doInBackground(String... params) {
            boolean firstPage = reset;
            String tmpLink = "";
            ArrayList<BikeObjBean> res;
            res = new ArrayList<BikeObjBean>();

            String searchContext = "";
            try {
                // When the query has a status other than "forsale" (any letter case), or the
                // caller removed the fast lane, needsFetch is cleared so that loadBikes skips the
                // fast-lane request.
                if ((searchParams.has("status")
                        && !(searchParams.getString("status").equalsIgnoreCase("forsale")))
                        || fastLaneRemoved) {
                    needsFetch = false;
                }
                // On a reset, counting without excludeHidden gives totalCarsFound. onPostExecute
                // compares it with the filtered totalResults to decide whether the eye toggles are
                // shown.
                if (firstPage) {
                    searchParams.remove("excludeHidden");
                    String countContext = Utility.buildQueryString(searchParams);
                    tmpLink = Url.searchCountUrl + countContext;
                    RestClient restClient = new RestClient(tmpLink);
                    restClient.execute();
                    if (restClient.responseCode == 200) {
                        JSONObject jObj = new JSONObject(restClient.response);
                        totalCarsFound = jObj.getInt("total");
                    }
                }
                Context context = MyApplication.appContext;
                // excludeHidden is sent, with the user id as its value, only for a signed-in user
                // whose id is not "0". Otherwise the key is removed and the flag forced false, so
                // later logic behaves as if nothing is hidden.
                if (Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0")) {
                    if (excludeHidden) {
                        searchParams.put("excludeHidden", Utility.getUserId());
                    } else {
                        searchParams.remove("excludeHidden");
                    }
                } else {
                    searchParams.remove("excludeHidden");
                    excludeHidden = false;
                }
                searchContext = Utility.buildQueryString(searchParams);
                // Counts the query exactly as it will be paged. With 15 rows per page, a
                // totalResults of 31 gives ceil(2.07) = 3 pages. A non-200 response leaves
                // totalResults and pageCount at their previous values.
                tmpLink = Url.searchCountUrl + searchContext;
                RestClient restClient = new RestClient(tmpLink);
                restClient.execute();
                if (restClient.responseCode == 200) {
                    JSONObject jObj = new JSONObject(restClient.response);
                    totalResults = jObj.getInt("total");
                    pageCount = (int) Math.ceil(totalResults / 15.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A reset always asks for page 1. Otherwise the page comes from the list size,
                // fast-lane rows included: 17 bikes (2 fast-lane plus 15) → 1 + floor(17/15) = 2.
                // pageNumber is overwritten with that value, replacing whatever the scroll
                // listener had incremented.
                int actPage = 1;
                if (!firstPage) {
                    actPage = 1 + (int) Math.floor(bikes.size() / 15.0);
                    pageNumber = actPage;
                }

                searchContext += "&rows=" + 15;
                searchContext += "&page=" + actPage;
                res = loadBikes(searchContext);
                // An empty list is turned into null, which onPostExecute handles as "no rows".
                if (res.size() > 0) {
                    return res;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public final void onPostExecute(ArrayList<BikeObjBean> result) {
            // Evaluated only on a reset with excludeHidden on. Equal counts mean the filter
            // removed nothing, so both eye toggles are hidden; different counts mean some results
            // are hidden, so the toggles are shown.
            emptyAdsLayout.setVisibility(View.GONE);
            if (reset && excludeHidden) {
                if (totalCarsFound == totalResults) {
                    hideEyeLayout.setVisibility(View.GONE);
                    hideEyeScrollLayout.setVisibility(View.GONE);
                } else {
                    hideEyeLayout.setVisibility(View.VISIBLE);
                    hideEyeScrollLayout.setVisibility(View.VISIBLE);
                }
            }

            if (reset) {
                // Cleared in place so the list instance shared with both adapters stays the same.
                bikes.clear();
            }

            final int shownTotal = totalResults;
            try {
                // Formats with US grouping, then turns commas into spaces: 12345 → "12,345" → "12
                // 345", followed by " kpl". This runs before the result is checked, so the count
                // updates even when no rows came back.
                String strNewTotal = NumberFormat.getNumberInstance(Locale.US).format(shownTotal).replace(",", " ");
                resultCount.setText
                        (strNewTotal + " kpl");
                resultCountList.setText
                        (strNewTotal + " kpl");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null && result.size() > 0) {
                bikes.addAll(result);
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
                sortButton.setTypeface(Utility.fontTypeface);
                sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                sortButtonList.setTypeface(Utility.fontTypeface);
                sortButtonList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                // Only this non-empty path removes the footer and clears loading.
                resultListView.removeFooterView(footerView);
                footerContent.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
                loading = false;

                if (listAdapter != null) {

                    listAdapter.notifyDataSetChanged();

                    if (reset) {
                        resultListView.setSelection(0);
                    }
                }

                try {
                    // A reset puts a fresh adapter on the pager, so its pages are built again from
                    // the new bikes list. When the current item is not 0, the visible pages are
                    // refreshed without loading the pager ad.
                    if (reset) {
                        pagerAdapter = new VIFPagerAdapter(getSupportFragmentManager());
                        resultPager.setAdapter(pagerAdapter);
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                    if (resultPager != null && resultPager.getCurrentItem() > 0) {
                        updateCarPagers(resultPager.getCurrentItem(), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // Both counts zero means the query itself matched nothing, so the empty-result
                // panel is built. The runnable first cancels currentTask, then sets up the
                // clickable text.
                if (totalResults == 0 && this.totalCarsFound == 0) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (currentTask != null) {
                                currentTask.cancel(true);
                            }
                            try {
                                loadingLayout.setVisibility(View.GONE);

                                emptyResultLayout = findViewById(R.id.llzerosearchresult);
                                emptyResultLayout.setVisibility(View.VISIBLE);
                                TextView tvEmptyDesc = findViewById(R.id.tvEmptyDesc);
                                String text = "";
                                if (carMode)
                                    text = getResources().getString(R.string.voitkok2);
                                else
                                    text = getResources().getString(R.string.voitkok);

                                if (className.contains("ResultsForTags")) {
                                    text = getResources().getString(R.string.empty_tag_result);
                                }

                                SpannableString ss = new SpannableString(text);
                                ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        finish();
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setUnderlineText(false);
                                        ds.setColor(getResources().getColor(R.color.colorControlActivated));
                                    }
                                };

                                ClickableSpan clickableSpan1 = new ClickableSpan() {

                                    @Override
                                    public void onClick(View widget) {
                                        saveSearchButton.performClick();
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setUnderlineText(false);
                                        ds.setColor(getResources().getColor(R.color.colorControlActivated));
                                    }
                                };

                                // Finds the clickable words in the resource text. The span over
                                // "hakuehtoja" closes the screen, and the span from "Tee" to the
                                // end of the text presses the save-search button. A word that is
                                // absent gives -1, and its span is skipped.
                                int startIndexofUrl = text.indexOf("hakuehtoja");
                                int startIndexofUrl1 = text.indexOf("Tee");

                                // 10 is the length of "hakuehtoja"
                                if (startIndexofUrl != -1) {
                                    ss.setSpan(clickableSpan, startIndexofUrl, startIndexofUrl + 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                                if (startIndexofUrl1 != -1) {
                                    ss.setSpan(clickableSpan1, startIndexofUrl1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                                tvEmptyDesc.setText(ss);
                                // ClickableSpan receives taps only with LinkMovementMethod set,
                                // and the transparent highlight keeps a tapped span from showing a
                                // coloured box.
                                tvEmptyDesc.setMovementMethod(LinkMovementMethod.getInstance());
                                tvEmptyDesc.setHighlightColor(Color.TRANSPARENT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    // Counts exist but no rows came back, so the footer is removed. emptyAdsLayout
                    // is shown when the filtered count is 0 but the unfiltered count is positive,
                    // meaning the filter hid every result. Since totalCarsFound is 0 on non-reset
                    // tasks, later pages never show it.
                    resultListView.removeFooterView(footerView);
                    footerContent.setVisibility(View.GONE);
                    footerProgress.setVisibility(View.GONE);
                    footerView.setVisibility(View.GONE);
                    if (totalResults == 0 && this.totalCarsFound > 0) {
                        emptyAdsLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            loadingLayout.setVisibility(View.GONE);
            if (result != null && !result.isEmpty()) {
                try {
                    // The 1-based analytics position of the first new row. Example: bikes holds 45
                    // after adding 15 → 31. On the load that fetched fast-lane rows, those rows
                    // are logged first under "Ohituskaista" and then filtered out of result: 17
                    // bikes and 17 results, 2 of them fast-lane → 1 + 2 = 3.
                    int strPosition = bikes.size() - result.size() + 1;
                    String listName;
                    if (initialLoad) {
                        initialLoad = false;
                        MyApplication.logItemList(fullBikes, "Ohituskaista", 1, "view_item_list");
                        ArrayList<BikeObjBean> listAfter = new ArrayList<BikeObjBean>();
                        if (fullBikes != null && !fullBikes.isEmpty()) {
                            strPosition += fullBikes.size();
                            for (BikeObjBean bk : result) {
                                if (!bk.isFastlane) {
                                    listAfter.add(bk);
                                }
                            }
                            result = listAfter;
                        }
                        listName = itemListName;
                    } else {
                        listName = itemListName;
                    }
                    MyApplication.logItemList(result, listName, strPosition, "view_item_list");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Both are set by updateCarPagers. lastCarPager is the page whose ad views are removed on the
     * next selection.
     */
    public CarPager currentCarPager;
    public CarPager lastCarPager;

    /**
     * Supplies one CarPager per loaded bike plus a trailing TabTwoFragment page while fewer bikes
     * than totalResults are loaded.
     */
    public class VIFPagerAdapter extends FragmentStatePagerAdapter {

        public VIFPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // return the total count of items in the list
        @Override
        public final int getCount() {
            // Examples: 15 bikes of 40 → 16 pages, the last being a placeholder; 40 of 40 → 40; 0
            // bikes → 1 placeholder page.
            return bikes != null ? (bikes.size() < totalResults ? bikes.size() + 1 : ((bikes
                    .size() == 0) ? 1 : bikes.size())) : 1;
        }

        @Override
        public final Fragment getItem(int position) {

            // Any position past the loaded bikes gets the placeholder fragment.
            if (position >= bikes.size()) {
                return TabTwoFragment.newInstance();
            } else {
                return CarPager.newInstance(bikes.get(position), position,
                        totalResults);
            }
        }

        @Override
        public final int getItemPosition(Object object) {
            // A CarPager reports its own pagePos, so it keeps its slot when notifyDataSetChanged
            // runs. Any other fragment throws ClassCastException, which becomes POSITION_NONE, so
            // the placeholder is destroyed and that slot can become a CarPager once its bike
            // loads.
            try {
                return ((CarPager) object).pagePos;
            } catch (Exception e) {
                return POSITION_NONE;
            }
        }

        @Override
        public final Parcelable saveState() {
            // Returning null means the adapter saves no fragment state, so pages are always
            // rebuilt from the bikes list.
            return null;
        }
    }

    @Override
    public final void onDestroy() {
        // The banner and the page tracker are released before super.onDestroy.
        Utility.lastDestroyedScreen = "SearchResult";
        if (bannerAd != null) {
            bannerAd.activityOnDestroy();
        }
        try {
            if (pageTracker != null)
                pageTracker.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Created by trackPage2 only for the "Search" caller when Welredor is allowed. It is null
     * otherwise, which is why every lifecycle method checks it.
     */
    public PageTracker pageTracker;

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An "action" extra starts ad posting. A user type other than "dealer" opens
        // Activity_first_adpost_view. A dealer with complete details and no pending mobile
        // verification loads the sketch "sketch-" plus the uuid. Otherwise the ad-post page opens
        // in the browser when connected, after Utility.adPostOpened is set.
        if (intent.getStringExtra("action") != null) {
            if (!Utility.getUserType().equalsIgnoreCase("dealer")) {
                Intent panelFirstad = new Intent(this,
                        Activity_first_adpost_view.class);
                startActivity(panelFirstad);
            } else {
                try {
                    if (!Utility.isMissingDetails() && !Utility.isMobileVerificationRequired()) {
                        SketchOperation sketchOperation = new SketchOperation(this);
                        sketchOperation.loadSketch("sketch-" + Utility.getUuid());
                    } else {
                        Utility.adPostOpened = true;
                        try {
                            if (InternetConnectionChangeReceiver.isConnected()) {
                                Utility.openUrlInBrowser(this, Url.adPostUrl);
                            } else {
                                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * The most recently started page task. Sorting and the empty-result panel cancel it.
     */
    public SearchResultAsync currentTask;

    @Override
    public final void onPause() {
        // Besides pausing the banner and the tracker, this dismisses any open Utility.dsaDialog.
        paused = true;

        if (bannerAd != null) bannerAd.activityOnPause();

        try {
            if (pageTracker != null) {
                pageTracker.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Utility.dsaDialog != null) {
            Utility.dsaDialog.dismiss();
        }
        super.onPause();

    }

    @Override
    public final void onResume() {
        Utility.lastPageUrl = "SearchResult";

        if (bannerAd != null) bannerAd.activityOnResume();
        super.onResume();
        // Favourite flags are read again from Utility.uniqueIdSet on return: over bikes when
        // signed out, over listAdapter.beans (walked backwards) when signed in. A handler message
        // then refreshes both adapters on the main thread.
        if (Utility.getRefreshToken().length() == 0) {
            try {
                for (int i = 0; i < bikes.size(); i++) {
                    BikeObjBean bike = bikes.get(i);
                    if (Utility.uniqueIdSet.contains(bike.id)) {
                        bike.isFavourite = true;
                    } else {
                        bike.isFavourite = false;
                    }
                }
                mHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = listAdapter.beans.size() - 1; i >= 0; i--) {
                BikeObjBean bike = (BikeObjBean) listAdapter.beans.get(i);
                if (Utility.uniqueIdSet.contains(bike.id)) {
                    bike.isFavourite = true;
                } else {
                    bike.isFavourite = false;
                }
            }
            mHandler.sendEmptyMessage(0);
        }
        try {
            if (pageTracker != null) {
                pageTracker.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public SimpleTooltip fastLaneTooltip;

    /**
     * Builds a separate banner for the list placement with nine sizes. Video demand, PSAs and auto
     * refresh are off, and it has 20 px side margins. Targeting is added after the try block, then
     * Welredor targeting when CMPconfig allows it.
     */
    public final BannerAdView createAdView() {
        ArrayList<AdSize> adSizes = null;
        BannerAdView adView = null;
        try {
            adSizes = new ArrayList<AdSize>();
            adSizes.add(new AdSize(300, 300));
            adSizes.add(new AdSize(300, 250));
            adSizes.add(new AdSize(300, 431));
            adSizes.add(new AdSize(320, 320));
            adSizes.add(new AdSize(320, 300));
            adSizes.add(new AdSize(320, 100));
            adSizes.add(new AdSize(320, 50));
            adSizes.add(new AdSize(300, 150));
            adSizes.add(new AdSize(620, 891));

            adView = new BannerAdView(SearchResult.this);
            adView.setResizeAdToFitContainer(true);
            adView.setPlacementID(getResources().getString(R.string.com_listpage_list_1_app_android));
            adView.setAllowVideoDemand(false);
            adView.setAdSizes(adSizes);
            adView.setShouldServePSAs(false);
            adView.setAutoRefreshInterval(0);

            final ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20, 0, 20, 0);
            adView.setLayoutParams(layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
        adView = applyAdTargeting(adView);
        if (CMPconfig.isWelredorAllowed())
            AdViewUtils.addWelredorTargeting(adView, MyApplication.instance.getWelredor());

        return adView;
    }

    public final BannerAdView applyAdTargeting(BannerAdView adView) {
        // Starts with keywords from xandrEnKeywords. Then come fixed content-category keywords,
        // where each "_RE" keyword is added only with purpose consent, extra category keywords
        // chosen from the bikeType and bodyType codes, and a gender taken from
        // Utility.pendingQuery.
        ArrayList<String> iabArrayList = new ArrayList<>();
        adView = CustomXandr.setXandrAdCustomKeyFromObj(xandrEnKeywords, adView);

        adView.addCustomKeywords("iabTier1_CT", AlmaGDPR.getIABNames("IAB2"));
        adView.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-15"));
        if (CMPconfig.isPurposeConsentGranted())
            adView.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-15"));
        try {
            // bikeType and bodyType hold JSON-array text, so stripping the brackets and splitting
            // on commas gives code strings, e.g. "[2,5]" → ["2","5"]. bodyType is read only when
            // bikeType is present and non-null.
            if (searchParams.has("bikeType") && JSONObject.NULL != searchParams.get("bikeType")) {
                String bikeTypes = searchParams.getString("bikeType");
                List<String> myList = new ArrayList<String>(Arrays.asList(bikeTypes.replace("[", "").replace("]", "").split(",")));
                if ((myList.contains("2") || myList.contains("36"))) {
                    iabArrayList.add("IAB2-15");
                    adView.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-15"));
                    if (CMPconfig.isPurposeConsentGranted())
                        adView.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-15"));
                }
                List<String> bodyTypes = new ArrayList<>();
                if (searchParams.has("bodyType") && !(JSONObject.NULL == searchParams.get("bodyType"))) {
                    bodyTypes = Arrays.asList(searchParams.getString("bodyType").replace("[", "").replace("]", "").split(","));
                }

                if (myList.contains("6") || myList.contains("16") || myList.contains("5") || myList.contains("30") || myList.contains("38") || bodyTypes.contains("22")
                        || bodyTypes.contains("56") || bodyTypes.contains("44")) {
                    iabArrayList.add("IAB2-16");
                    adView.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-16"));

                    if (CMPconfig.isPurposeConsentGranted())
                        adView.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-16"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // pendingQuery holds the signed-in user's gender, copied in onCreate. "male" and "female"
        // match in any case; any other value leaves the gender unset.
        if (Utility.pendingQuery != null && Utility.pendingQuery.length() > 0) {
            if ("male".equalsIgnoreCase(Utility.pendingQuery)) {
                adView.setGender(AdView.GENDER.MALE);
            } else if ("female".equalsIgnoreCase(Utility.pendingQuery)) {
                adView.setGender(AdView.GENDER.FEMALE);
            }
        }
        return adView;
    }

    public final void trackPage2(JSONObject keywords) {
        // Builds the page event from the keyword JSON through the CustomXandr helpers and keeps
        // the returned tracker in pageTracker, which onPause, onResume and onDestroy drive.
        EventProperties universalEventProperties = CustomXandr.setUniversalEventPropertiesFromObj(keywords, SearchResult.this);
        EventProperties automotiveEventProperties = CustomXandr.setAutomotiveEventPropertiesFromObj(keywords);

        pageTracker = MyApplication.instance.getWelredor().trackPage(
                new EventProperties.Builder()
                        .with("automotive", automotiveEventProperties)
                        .with("universal", universalEventProperties)
                        .with("isp_info", EventProperties.getISP_INFO())
                        .with("geo_info", EventProperties.getGEO_INFO())
                        .build()
                , "SearchResult", null, null);

    }

    public final void initAdListener() {
        // Must run after bannerAd exists, since it dereferences it. initViews calls it before
        // loadAd, so the callbacks are in place before the request.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(AdView adView) {
                // Marks a loaded ad and refreshes the list so its rows are built again after the
                // state change.
                adState = 22;
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
                try {
                    // Marks the failure, then detaches the banner and hides its container so that
                    // no empty slot stays on screen.
                    adState = 33;

                    if (bannerAd.getParent() != null) {
                        ((ViewGroup) bannerAd.getParent()).setVisibility(View.GONE);
                        ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdExpanded(AdView adView) {
            }

            @Override
            public void onAdCollapsed(AdView adView) {
            }

            @Override
            public void onAdClicked(AdView adView) {
            }

            @Override
            public void onLazyAdLoaded(AdView adView) {
            }

            @Override
            public void onAdLoaded(NativeAdResponse nativeAdResponse) {
                adState = 22;
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAdClicked(AdView adView, String s) {
            }

            @Override
            public void onAdImpression(AdView adView) {
            }
        });
    }

    public final void removeAdFromParent() {
        try {
            // Detaches the banner from its current container without hiding that container;
            // exceptions are printed.
            if (bannerAd.getParent() != null) {
                ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateMenuBadge() {
        // Shows Utility.unreadCount when it is positive and hides the badge otherwise; onCreate
        // starts it hidden.
        if (Utility.unreadCount > 0) {
            menuBadge.setVisibility(View.VISIBLE);
            menuBadge.setText("" + Utility.unreadCount);
        } else {
            menuBadge.setVisibility(View.GONE);
        }
    }

    public final ArrayList<BikeObjBean> loadBikes(String searchContext) {
        // Runs on the task's background thread and fills a new local list, which shadows the
        // field, so the shared bikes list is not touched. Fast-lane rows come first, then the page
        // rows. A failure in either stage is printed, and that stage adds only the rows parsed
        // before the failure.
        ArrayList<BikeObjBean> bikes = new ArrayList<BikeObjBean>();
        ArrayList<String> TAG = new ArrayList<String>();
        JSONArray jsonArray = null;
        BikeObjBean bike;
        Typeface mFont = Utility.fontTypeface;
        try {

            // needsFetch is cleared and initialLoad set before the request, so fast-lane rows are
            // requested once per reset even when the request fails.
            if (needsFetch) {
                needsFetch = false;
                initialLoad = true;

                // searchContext already ends with "&rows=15&page=N"; fetchBikesSized appends
                // "&resultSize=2".
                jsonArray = fetchBikesSized(searchContext);
                searchedBikeIds = new ArrayList<>();
                fullBikes = new ArrayList<>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        bike = new FullBikeObj().fromJson(json);
                        boolean isFavorite;
                        // While signed out, the favourite flag comes from the local favourites; otherwise it comes
                        // from the parsed row. Either way, the shared Utility.uniqueIdSet is
                        // updated to match each row.
                        if (Utility.getRefreshToken().length() == 0) {
                            isFavorite = Utility.uniqueIdSet.contains(bike.id);
                        } else {
                            isFavorite = bike.isFavourite;
                        }
                        if (isFavorite) {
                            Utility.uniqueIdSet.add(bike.id);
                        } else {
                            Utility.uniqueIdSet.remove(bike.id);
                        }
                        searchedBikeIds.add(bike.id);
                        // The isFastlane mark lets updateCarPagers and onPostExecute log these
                        // rows under their own list name and filter them out of later logging.
                        bike.isFastlane = true;
                        bike.isFavourite = isFavorite;
                        bikes.add(bike);
                        fullBikes.add(bike);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Page rows are fetched whatever happened in the fast-lane stage. On an exception or
            // null, only the fast-lane rows are returned.
            jsonArray = fetchBikesJson(searchContext);
        } catch (Exception e) {
            e.printStackTrace();
            jsonArray = null;
        }

        if (null != jsonArray) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject json = jsonArray.getJSONObject(i);
                    bike = new FullBikeObj().fromJson(json);
                    boolean isFavorite;
                    if (Utility.getRefreshToken().length() == 0) {
                        isFavorite = Utility.uniqueIdSet.contains(bike.id);
                    } else {
                        isFavorite = bike.isFavourite;
                    }
                    if (isFavorite) {
                        Utility.uniqueIdSet.add(bike.id);
                    } else {
                        Utility.uniqueIdSet.remove(bike.id);
                    }
                    bike.isFavourite = isFavorite;
                    bikes.add(bike);
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }

        return bikes;

    }

    /**
     * Shows the label that matches a field and order. For "closest" the label at the field's index
     * is used, and with location access the stored coordinates go into searchParams; otherwise a
     * toast or a permission dialog appears. For other fields the label at the field's first index
     * is used if its order matches, or else the next index, e.g. index 4 then 5. An unknown field
     * leaves the labels unchanged.
     */
    public final void updateSortLabel(String strShort, String strorder) {
        try {
            int strIndex = sortByList.indexOf(strShort);
            if (strShort.equalsIgnoreCase("closest")) {
                String label = sortLabels[strIndex];
                sortButton.setText(label + "");
                sortButtonList.setText(label + "");
                gpsTracker = new GPSTracker(this, this);
                if (gpsTracker.canGetLocation()) {
                    if (Utility.latitude != null) {
                        try {
                            searchParams.put("latitude", Utility.latitude);
                            searchParams.put("longitude", Utility.longitude);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.nearlocation_message), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Utility.showLocationPermissionDialog(this);
                }
            } else {
                if (strIndex < 0) {
                    return;
                }
                if (sortOrderList.get(strIndex).equalsIgnoreCase("" + strorder)) {
                    sortButton.setText(sortLabels[strIndex] + "");
                    sortButtonList.setText(sortLabels[strIndex] + "");
                } else {
                    try {
                        strIndex += 1;
                        if (sortOrderList.get(strIndex).equalsIgnoreCase("" + strorder)) {
                            sortButton.setText(sortLabels[strIndex] + "");
                            sortButtonList.setText(sortLabels[strIndex] + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initBackButton() {
        // The back case of onClick finishes the screen only for some caller names.
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
    }

    public final void initViews() {
        String contextName = className;
        // These callers hide the top search panel and use the action bar's up arrow instead, and
        // they do not persist the sort order. The last two names are matched exactly, the others
        // by substring.
        if (className.contains("CarAdView") || className.contains("Savedsearch") ||
                className.contains("SearchAgentdetailsforedit") || className.equalsIgnoreCase("CarPager") ||
                className.equalsIgnoreCase("ResultsForTags")) {

            findViewById(R.id.panelSrchTop).setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            persistSortOrder = false;
        } else {
            initBackButton();
            persistSortOrder = true;
        }
        String strRegNo = null;
        if (intent != null && intent.getExtras() != null) {
            Object obj = intent.getExtras().get("regNo");
            if (obj != null && obj.toString().length() > 0) {
                strRegNo = (String) intent.getExtras().get("regNo");
            }
        }

        // A first page number of 0 with one page lets the scroll listener's first bottom-reach
        // start the first reset load.
        if (contextName != null) {
            if (contextName.contains("Search") || contextName.contains("Savedsearch") || contextName.contains("SearchAgentdetailsforedit")) {
                pageCount = 1;
                pageNumber = 0;
            }
        }

        if (className != null && className.contains("Savedsearch")) {
            pageCount = 1;
            pageNumber = 0;
        }

        final Typeface mFont = Utility.fontTypeface;

        headerLayout = findViewById(R.id.headrLL);
        LinearLayout searchHeaderLayout = findViewById(R.id.searchHeaderLayout);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list header holds the count, the sort button, the eye toggle and the fast-lane
        // header. It is added as the ListView's header, so row 0 is the header.
        listHeaderView = inflater.inflate(R.layout.searchresult_list_header, null, false);

        resultCountList = listHeaderView.findViewById(R.id.searchlist_kpl);
        sortButtonList = listHeaderView.findViewById(R.id.btnsortsearchlist);
        // The label at index 2 is shown until updateSortLabel or a sort choice replaces it.
        sortButtonList.setText(sortLabels[2] + "");
        sortButtonList.setOnClickListener(this);
        sortButtonList.setTypeface(mFont);
        sortButtonList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        hideEyeLayout = listHeaderView.findViewById(R.id.llexcludehidden);
        // The tags hold the starting excludeHidden value and are not updated when it is toggled.
        hideEyeLayout.setTag(excludeHidden);
        headerEyeIcon = hideEyeLayout.findViewById(R.id.imgeye);
        fastLaneHeader = listHeaderView.findViewById(R.id.llFastlaneHeader);
        tipHintIcon = listHeaderView.findViewById(R.id.imgTipHint);
        promoteText = listHeaderView.findViewById(R.id.tvWanttopromote);
        TextView tvFastLaneTxt = listHeaderView.findViewById(R.id.tvFastLaneTxtLint);

        promoteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // A signed-in, connected user opens the promotion page under Url.webUrl
                    // through GetSSLToken. A signed-out user gets the welcome dialog.
                    if (Utility.getRefreshToken().length() > 0) {
                        if (InternetConnectionChangeReceiver.isConnected()) {

                            String url = Url.webUrl + "korostukset/ohituskaista?promotionFromApp=Y";
                            new GetSSLToken(SearchResult.this, url, Url.webUrl).execute();
                        } else {
                            Toast.makeText(SearchResult.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The welcome dialog opens only while Utility.isLoginDialogShowing is false.
                        if (!Utility.isLoginDialogShowing) {
                            WelcomeFragment.newInstance(0, "WEL").show(getSupportFragmentManager(), "dialog");
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        // Builds the tooltip once here so fastLaneTooltip is non-null before the tip icon's
        // handler reads it. Each reopen builds a new one.
        showFastLaneTooltip();
        tipHintIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fastLaneTooltip.isShowing()) {
                    fastLaneTooltip.dismiss();
                } else {
                    showFastLaneTooltip();
                    fastLaneTooltip.show();
                }

            }
        });

        hideEyeScrollLayout = findViewById(R.id.llexcludehiddenscrll);
        hideEyeScrollLayout.setTag(excludeHidden);
        scrollEyeIcon = findViewById(R.id.imgeyescroll);

        hideEyeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the filter, updates both eye icons, resets paging and the fast-lane fetch,
                // and starts a reset task. The scroll-header toggle below repeats the same steps,
                // so the two stay in step.
                excludeHidden = !excludeHidden;
                if (excludeHidden) {
                    headerEyeIcon.setImageResource(R.drawable.hdr_eye_hidden);
                    scrollEyeIcon.setImageResource(R.drawable.hdr_eye_hidden);
                } else {
                    headerEyeIcon.setImageResource(R.drawable.hdr_eye_visible);
                    scrollEyeIcon.setImageResource(R.drawable.hdr_eye_visible);
                }
                loadingLayout.setVisibility(View.VISIBLE);
                pageNumber = 1;
                pageCount = 1;
                needsFetch = true;
                currentTask = new SearchResultAsync(true);
                currentTask.execute();
            }
        });

        hideEyeScrollLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                excludeHidden = !excludeHidden;
                if (excludeHidden) {
                    headerEyeIcon.setImageResource(R.drawable.hdr_eye_hidden);
                    scrollEyeIcon.setImageResource(R.drawable.hdr_eye_hidden);
                } else {
                    headerEyeIcon.setImageResource(R.drawable.hdr_eye_visible);
                    scrollEyeIcon.setImageResource(R.drawable.hdr_eye_visible);
                }
                loadingLayout.setVisibility(View.VISIBLE);
                pageNumber = 1;
                pageCount = 1;
                needsFetch = true;
                currentTask = new SearchResultAsync(true);
                currentTask.execute();
            }
        });

        resultCount = findViewById(R.id.search_kpl);

        sortButton = findViewById(R.id.btnsortsearch);
        sortButton.setText(sortLabels[2] + "");
        sortButton.setOnClickListener(this);
        sortButton.setTypeface(mFont);
        sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        saveSearchButton = findViewById(R.id.btntallenna);
        saveSearchButton.setText(getString(R.string.tallennahaku));
        // For a saved search the button shows the saved search's name from the "Savedsearchname"
        // extra.
        if (className.contains("Savedsearch")) {
            saveSearchButton.setText((String) getIntent().getExtras().get("Savedsearchname"));
            saveSearchButton.setTypeface(mFont);
            saveSearchButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        saveSearchButton.setTypeface(mFont);
        saveSearchButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        saveSearchButton.setOnClickListener(this);

        loadingLayout = findViewById(R.id.myrelative_layout);

        xandrKeywords = new JSONObject();
        xandrEnKeywords = new JSONObject();
        // "search_url" holds the query as JSON object text. The keyword extras are prefixed with
        // "" so a missing extra becomes "null", which fails to parse and leaves the empty objects
        // in place. If the first parse fails, xandrKeywords also stays empty.
        if (className.equalsIgnoreCase("Search")) {
            searchUrl = (String) getIntent().getExtras().get("search_url");
            String xandrjson = getIntent().getStringExtra("xandrjsonval");
            String xandrjsonEn = getIntent().getStringExtra("xandrjsonEnval");
            try {
                xandrEnKeywords = new JSONObject("" + xandrjsonEn);
                xandrKeywords = new JSONObject("" + xandrjson);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (CMPconfig.isWelredorAllowed()) {
                try {
                    trackPage2(xandrKeywords);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // id and name are taken out of the query and kept in searchId and searchName,
                // which the save-search intent passes on.
                searchParams = new JSONObject(searchUrl);
                /**
                 * Remove the id and name fields from the search query.
                 */
                if (searchParams.has("id")) {
                    searchName = searchParams.getString("name");
                    searchId = searchParams.getString("id");
                    searchParams.remove("id");
                    searchParams.remove("name");
                    getSupportActionBar().setTitle(searchName);

                } else
                    searchName = searchId = "";
                /**
                 * Hide the footer for a search with a registration number.
                 */
                if (searchParams.has("registerNumber")) {
                    findViewById(R.id.searchResultFooter).setVisibility(View.GONE);
                }
                /**
                 * Hide the footer for a search with a list of ids.
                 */
                if (searchParams.has("identificationList")) {
                    findViewById(R.id.searchResultFooter).setVisibility(View.GONE);
                }

                // With no sortBy in the query, the stored option "order##field" is split on "##":
                // for example, "desc##price" gives sortOrder "desc" and sortBy "price".
                if (!searchParams.has("sortBy")) {
                    String sorty = Utility.getUserSortOption().toString();
                    String[] fffvl = sorty.split("##");
                    try {
                        searchParams.put("sortOrder", fffvl[0]);
                        searchParams.put("sortBy", fffvl[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateSortLabel(searchParams.getString("sortBy"), searchParams.getString("sortOrder"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                tempAgentName = (String) getIntent().getExtras().get("tempAgntName");
                if (tempAgentName == null) {
                    tempAgentName = "";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            if (intent.getExtras() != null) {
                // The "removeFastLane" extra hides the fast-lane header here; doInBackground reads
                // the same flag to skip the fast-lane fetch.
                fastLaneRemoved = intent.getExtras().getBoolean("removeFastLane", false);
                if (fastLaneRemoved)
                    fastLaneHeader.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For these callers the query from "search_url" replaces any searchParams built earlier.
        if (className.contains("CarAdView") || className.contains("CarPager") || className.contains("ResultsForTags")) {
            pageCount = 1;
            pageNumber = 0;
            searchUrl = (String) getIntent().getExtras().get("search_url");
            if (searchParams == null) {
                searchParams = new JSONObject();
            }
            try {
                searchParams = new JSONObject(searchUrl);
                String tagName = null;
                if (className.contains("ResultsForTags")) {
                    tagName = (String) getIntent().getExtras().get("hdrtagname");
                    getSupportActionBar().setTitle(tagName);
                    // The first tag id adjusts the query after adType and status are set to
                    // "forsale": 7 sorts by viewCount descending, 16 sets adType "purchase", 23
                    // sets adType to JSON null, and 32 sets "forrent". Ids 7, 16 and 32 also drop
                    // "tags".
                    JSONArray tagIds = searchParams.getJSONArray("tags");
                    int tagId = tagIds.getInt(0);
                    searchParams.put("adType", "forsale");
                    searchParams.put("status", "forsale");
                    if (tagId == 7) {
                        searchParams.put("sortBy", "viewCount");
                        searchParams.put("sortOrder", "desc");
                        searchParams.remove("tags");
                    } else if (tagId == 16) {
                        searchParams.put("adType", "purchase");
                        searchParams.remove("tags");
                    } else if (tagId == 23) {
                        searchParams.put("adType", JSONObject.NULL);
                    } else if (tagId == 32) {
                        searchParams.put("adType", "forrent");
                        searchParams.remove("tags");
                    }

                    // A viewCount sort shows the srt_date_desc label. A missing sortBy falls back
                    // to the stored option, as in the "Search" branch.
                    if (!searchParams.has("sortBy") || !("viewCount".equalsIgnoreCase(searchParams.getString("sortBy")))) {
                        if (!searchParams.has("sortBy")) {
                            String sorty = Utility.getUserSortOption().toString();
                            String[] fffvl = sorty.split("##");
                            try {
                                searchParams.put("sortOrder", fffvl[0]);
                                searchParams.put("sortBy", fffvl[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            updateSortLabel(searchParams.getString("sortBy"), searchParams.getString("sortOrder"));
                        }
                    } else {
                        sortButton.setText(getResources().getString(R.string.srt_date_desc));
                        sortButtonList.setText(getResources().getString(R.string.srt_date_desc));

                    }
                } else if (className.equalsIgnoreCase("CarPager")) {
                    sortButton.setText(getResources().getString(R.string.srt_price_asc));
                    sortButtonList.setText(getResources().getString(R.string.srt_price_asc));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (intent.getExtras().get("tempAgntName") != null)
                    tempAgentName = (String) getIntent().getExtras().get("tempAgntName");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {

                if (intent.getExtras().get("slrDlrNm") != null) {
                    findViewById(R.id.searchResultFooter).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (className.contains("ResultsForTags")) {
                findViewById(R.id.searchResultFooter).setVisibility(View.GONE);
            }
        } else if (className.equalsIgnoreCase("SearchAgentdetailsforedit")) {
            String tmpUrl = Utility.sortFields[0];
            String tmpUrlArr = Utility.sortOrders[0];
            // The query is rebuilt from the saved agent, and id and name stay inside searchParams
            // in this branch. The decoded query string is parsed first, so the saved sort and the
            // optional date field override any matching keys from it.
            savedAgent = (BeanSaveSearchList) getIntent().getExtras().get("fullSavedAgent");
            searchId = savedAgent.id;
            searchName = savedAgent.name;
            String tmpUrlT = savedAgent.sortBy;
            String tmpUrlTArr = savedAgent.sortOrder;
            findViewById(R.id.searchResultFooter).setVisibility(View.GONE);
            getSupportActionBar().setTitle(searchName);
            if (searchParams == null) {
                searchParams = new JSONObject();
            }
            try {
                searchParams.put("id", searchId);
                searchParams.put("name", searchName);
                parseQueryString(URLDecoder.decode(savedAgent.queryString, "UTF-8"));
                searchParams.put("sortBy", tmpUrlT);
                searchParams.put("sortOrder", tmpUrlTArr);
                if (savedAgent.dateField.length() > 0) {
                    searchParams.put(savedAgent.dateField, savedAgent.dateValue);
                }
                updateSortLabel(tmpUrlT, tmpUrlTArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only these callers get the parade banner, with seven sizes and auto refresh off. The
        // listener and targeting are attached before loadAd; failures are printed.
        if (className.equalsIgnoreCase("Search") || className.equalsIgnoreCase("ResultsForTags")) {
            searchMode = true;
            try {
                ArrayList<AdSize> adSizes = new ArrayList<AdSize>();
                adSizes.add(new AdSize(300, 300));
                adSizes.add(new AdSize(300, 250));
                adSizes.add(new AdSize(300, 431));
                adSizes.add(new AdSize(300, 600));
                adSizes.add(new AdSize(320, 250));
                adSizes.add(new AdSize(320, 320));
                adSizes.add(new AdSize(620, 891));
                bannerAd = new BannerAdView(this);
                bannerAd.setPlacementID(getResources().getString(R.string.com_listpage_parade_1_app_android));
                bannerAd.setResizeAdToFitContainer(true);
                bannerAd.setAllowVideoDemand(false);
                bannerAd.setAdSizes(adSizes);
                bannerAd.setShouldServePSAs(false);
                bannerAd.setAutoRefreshInterval(0);
                final ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(20, 0, 20, 0);
                bannerAd.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                initAdListener();
                BannerAdView adView = applyAdTargeting(bannerAd);
                if (CMPconfig.isWelredorAllowed())
                    AdViewUtils.addWelredorTargeting(adView, MyApplication.instance.getWelredor());
                adView.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else
            searchMode = false;

        resultListView = findViewById(R.id.searchresult_listView);
        // The header is added before setAdapter, as older platform versions require.
        resultListView.addHeaderView(listHeaderView);

        footerView = inflater.inflate(R.layout.listfooter, null, false);
        footerContent = footerView.findViewById(R.id.listfooter);
        footerProgress = footerView.findViewById(R.id.wait_progressbar);
        // The footer is added once here; the scroll listener adds it again after a loaded page has
        // removed it.
        if (resultListView.getFooterViewsCount() == 0) {
            resultListView.addFooterView(footerView);
        }
        footerView.setVisibility(View.GONE);

        // Wraps the shared bikes list; the handler message then refreshes both adapters.
        listAdapter = new CommonPageAdapter(this, R.layout.searchresult_row, bikes,
                this.getSupportFragmentManager());
        resultListView.setAdapter(listAdapter);
        mHandler.sendEmptyMessage(0);

        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set when a callback reported no visible rows with lastVisibleRow 1. The next
            // zero-visible callback then counts one row. Example: total 2 (header and footer),
            // first 0, visible 0 → 0 → 1, not 2, so nothing loads and topPending is set. The next
            // callback counts visible as 1 → 1 → 2 = total, and the first page loads.
            private boolean topPending = false;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleRow,
                                 int visibleCount, int totalCount) {
                if (topPending && visibleCount == 0) {
                    ++visibleCount;
                    topPending = false;
                }
                // One past the last visible index, bumped once more when that stays within
                // totalCount, so loading starts one row early. Example: first 10, visible 5, total
                // 16 → 15 → 16 = total → load.
                int lastVisibleRow = firstVisibleRow + visibleCount;
                if (lastVisibleRow + 1 <= totalCount) {
                    lastVisibleRow++;
                }

                if (lastVisibleRow == totalCount && !loading) {
                    if (InternetConnectionChangeReceiver.isConnected()) {
                        if (pageNumber < pageCount) {
                            ++pageNumber;

                            if (resultListView.getFooterViewsCount() == 0) {
                                resultListView.addFooterView(footerView);
                            }
                            footerContent.setMinimumHeight((int) scrollThresholdPx);
                            footerContent.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                            footerView.setVisibility(View.VISIBLE);

                            // Page 1 is a reset task run on the thread-pool executor. Later pages
                            // use execute(), which on current Android runs tasks one after another
                            // on a shared serial executor.
                            boolean firstPage = pageNumber == 1;
                            currentTask = new SearchResultAsync(firstPage);
                            if (firstPage) {
                                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                currentTask.execute();
                            }

                        }
                    } else {
                        Toast.makeText(SearchResult.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }

                }

                // The header's measured height is negated and cached once it is non-zero.
                // Scrolling down (first visible row growing) scrolls the header by that amount,
                // and scrolling up restores it. At row 0 the header is hidden.
                if (headerScrollY == 0) {
                    headerScrollY = headerLayout.getMeasuredHeight()
                            * -1;
                }
                final int prevScroll = lastFirstVisible;
                final int curScroll = resultListView
                        .getFirstVisiblePosition();
                if (curScroll > prevScroll) {
                    headerLayout.scrollTo(0, headerScrollY);
                } else if (curScroll < prevScroll) {
                    headerLayout.scrollTo(0, 0);
                }

                if (curScroll == 0) {
                    headerLayout.scrollTo(0, 0);
                    headerLayout.setVisibility(View.GONE);
                } else {
                    headerLayout.setVisibility(View.VISIBLE);
                }

                lastFirstVisible = curScroll;

                if (lastVisibleRow == 1 && visibleCount == 0) {
                    topPending = true;
                }
            }
        });


    }


    public final void parseQueryString(String str) {
        // Splits "a=1&b=2" into string values a → "1" and b → "2" in searchParams, which must
        // already exist. A pair without "=" throws and stops the remaining pairs; only the text
        // between the first and second "=" becomes the value.
        try {
            String[] strarry = str.split("&");
            for (String sr : strarry) {
                String[] res = sr.split("=");
                searchParams.put(res[0], res[1]);

            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so any
     * message refreshes both adapters there; the message code is ignored.
     */
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                listAdapter.notifyDataSetChanged();

                // Refresh the pager adapter as well.
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnsortsearch:
            case R.id.btnsortsearchlist: // The sort list can be opened from two locations
                // cancel(true) succeeds only for a task that has not finished. A successful cancel
                // clears loading, takes back the scroll listener's pageNumber increment, and hides
                // the footer.
                if (currentTask != null) {
                    if (currentTask.cancel(true)) {
                        loading = false;
                        pageNumber--;
                        resultListView.removeFooterView(footerView);
                        footerContent.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                        footerView.setVisibility(View.GONE);
                    }
                }
                sortDialog = new Dialog(this);
                sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sortDialog.setContentView(R.layout.searchresult_sortdialog);
                sortDialog.getWindow().setBackgroundDrawableResource(
                        R.drawable.dialog_full_holo_light);
                sortDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                cancelButton = sortDialog.findViewById(R.id.peruuta);
                cancelButton.setTypeface(Utility.fontTypeface);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sortDialog.dismiss();
                    }
                });

                TextView title_name = sortDialog.findViewById(R.id.title_name);
                title_name.setTypeface(Utility.fontTypeface);
                title_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                sortListView = sortDialog.findViewById(R.id.sortlistView);
                final MyListAdapter sortAdapter = new MyListAdapter(this,
                        sortLabels);
                sortListView.setAdapter(sortAdapter);

                sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        String selected =
                                (String)
                                        sortAdapter.getItem(position);
                        // The list position indexes Utility.sortFields and Utility.sortOrders
                        // directly, so both arrays must stay in the same order as sortLabels.
                        String selectedJSON = Utility.sortFields[position];
                        String label = sortAdapter.getItem(position).toString();
                        sortDialog.dismiss();

                        // "closest" needs location. Without coordinates or permission the dialog
                        // still closes, but the sort and the query stay unchanged.
                        if ("closest".equalsIgnoreCase(Utility.sortFields[position])) {
                            gpsTracker = new GPSTracker(SearchResult.this, SearchResult.this);
                            if (gpsTracker.canGetLocation()) {
                                if (Utility.latitude != null) {
                                    sortButton.setText(label);
                                    sortButton.setTypeface(Utility.fontTypeface);
                                    sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                    sortButtonList.setText(label);
                                    sortButtonList.setTypeface(Utility.fontTypeface);
                                    sortButtonList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                    try {
                                        searchParams.put("latitude", Utility.latitude);
                                        searchParams.put("longitude", Utility.longitude);
                                        searchParams.put("sortBy", Utility.sortFields[position]);
                                        searchParams.put("sortOrder", Utility.sortOrders[position]);
                                        // Stored as order##field, the format initViews splits when
                                        // a query has no sortBy.
                                        if (persistSortOrder) {
                                            Utility.saveUserSortOption(Utility.sortOrders[position] + "##" + Utility.sortFields[position]);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Each accepted sort resets paging, requests fast-lane rows
                                    // again and starts a reset task.
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    pageNumber = 1;
                                    pageCount = 1;
                                    needsFetch = true;
                                    currentTask = new SearchResultAsync(true);
                                    currentTask.execute();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.nearlocation_message), Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Utility.showLocationPermissionDialog(SearchResult.this);
                            }

                        } else {
                            sortButton.setText(label);
                            sortButton.setTypeface(Utility.fontTypeface);
                            sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            sortButtonList.setText(label);
                            sortButtonList.setTypeface(Utility.fontTypeface);
                            sortButtonList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            try {
                                searchParams.remove("latitude");
                                searchParams.remove("longitude");
                                searchParams.put("sortOrder", Utility.sortOrders[position]);
                                searchParams.put("sortBy", Utility.sortFields[position]);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (persistSortOrder) {
                                Utility.saveUserSortOption(Utility.sortOrders[position] + "##" + Utility.sortFields[position]);
                            }
                            loadingLayout.setVisibility(View.VISIBLE);
                            pageNumber = 1;
                            pageCount = 1;
                            needsFetch = true;
                            currentTask = new SearchResultAsync(true);
                            currentTask.execute();
                        }

                        // Logged for every tap, including a "closest" choice that was not applied.
                        MyApplication.logEvent("Haun järjestys",
                                label, "");
                    }

                });

                sortDialog.show();

                break;
            case R.id.btntallenna:
                // For these callers, a signed-in user opens ActSaveSearchAgent with the current
                // query text, the temporary agent name, the id and the name. A signed-out user
                // gets the welcome dialog when none is already showing.
                if (className.contains("Search") || className.contains("com.branotro.main.CarAdView") || className.contains("CarAdView") || className.contains("CarPager")) {
                    if (Utility.getRefreshToken().length() > 0) {
                        Intent selectedintent = new Intent(SearchResult.this,
                                ActSaveSearchAgent.class);
                        selectedintent.putExtra("editadvResponse", "" + searchParams);
                        selectedintent.putExtra("tempAgntName", "" + tempAgentName);
                        selectedintent.putExtra("idSearchAgent", searchId);
                        selectedintent.putExtra("findAgentName", searchName);
                        startActivity(selectedintent);
                    } else {
                        if (!Utility.isLoginDialogShowing) {
                            WelcomeFragment.newInstance(4, "SVS").show(getSupportFragmentManager(), "dialog");
                        }
                    }
                }
                break;
            case R.id.back:
                // Finishes only for these caller names; others ignore the back button.
                if (className.contains("Search") || className.contains("Savedsearch") || className.contains("CarAdView")) {
                    finish();
                }
                break;
            default:
                break;

        }
    }

    //TOOLTIP//
    public final void showFastLaneTooltip() {
        // Builds a new tooltip anchored on the tip icon and stores it in fastLaneTooltip without
        // showing it. Outside touches dismiss it, inside touches do not, and tapping its text
        // opens the terms page in the browser.
        Context context = this;
        SimpleTooltip.Builder builder = new SimpleTooltip.Builder(context);
        builder.anchorView(tipHintIcon);
        builder.dismissOnOutsideTouch(true);
        builder.dismissOnInsideTouch(false);
        int layoutId = R.layout.view_fastlane_tooltip;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(layoutId, null, false);
        builder.contentView(contentView);
        builder.showArrow(true);
        builder.backgroundColor(-1);
        builder.arrowColor(-16777216);

        SimpleTooltip tooltip = builder.build();
        fastLaneTooltip = tooltip;

        // Find TextView
        ((TextView) tooltip.findViewById(R.id.tvTooltip))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://www.terms.example/markkinapaikkaehdot/#listajarjestys-ja-lisanakyvyys";
                        Utility.openUrlInBrowser(SearchResult.this, url);
                    }
                });

    }

    public final boolean isSearchMode() {
        // True for callers that build the parade banner in initViews.
        return searchMode;
    }

    public final void onReload() {

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // When the first permission of this request is denied and the system no longer offers
            // a rationale, Utility.showPermissionDialog is shown. Otherwise a toast explains the
            // missing permission.
            case 707: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        Utility.showPermissionDialog(this, permissions);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

        }
    }

    @Override
    public final void onBackPressed() {
        // When the pager is in front (not mLayout's first child), it animates the pager away and
        // brings the list container forward when the animation ends. It also shows the action bar,
        // selects the list row for the pager's index and removes the visible page's ads. Otherwise
        // back behaves as usual.
        if (mLayout.getChildAt(0) != resultPager) {
            Animation animation = AnimationUtils.loadAnimation(SearchResult.this, R.anim.anim_actdown);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    llhideListvew.bringToFront();
                }
            });

            resultPager.startAnimation(animation);
            try {

                if (getSupportActionBar() != null)
                    getSupportActionBar().show();
                listAdapter.notifyDataSetChanged();
                resultListView.setSelection(resultPager.getCurrentItem());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (visibleCarPager != null) {
                visibleCarPager.removeAdViews();
            }
        } else {
            super.onBackPressed();
        }
    }

}
