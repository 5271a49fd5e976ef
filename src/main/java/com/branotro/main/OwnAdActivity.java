/*
 * Shows the signed-in user's own ads in status tabs, with a second pager for single ads layered
 * over the tab lists in the same frame. onCreate reads the user from Database and sets
 * Utility.isDealer, which picks the tab count. SectionsPagerAdapter builds one TabOneFragment per
 * ad status. The ad pager's listener calls showCarPage for the selected CarPager and asks the
 * current tab fragment for its next result page. Back press closes the single-ad layer and either
 * syncs the list selection or reloads the tabs, depending on the shared Utility.ownAdsChanged
 * flag. GetMessagesForShowActiveAds replaces the resource defaults of the activation dialog texts
 * with server messages.
 */
package com.branotro.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appnexus.opensdk.InitListener;
import com.appnexus.opensdk.XandrAd;
import com.google.android.material.tabs.TabLayout;
import com.netti.widgets.CustomViewPager;
import com.branotro.handler.Database;
import com.branotro.models.BikeObjBean;
import com.branotro.models.FullUser;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnAdActivity extends BaseFragmentActivity {

    /**
     * Returns POSITION_NONE from getItemPosition, so each notifyDataSetChanged rebuilds the tab
     * pages.
     */
    public SectionsPagerAdapter pagerAdapter;
    /**
     * viewPager holds the status tabs; adViewPager shows single ads, and its current item indexes
     * into currentTabFragment.ads.
     */
    public CustomViewPager viewPager, adViewPager;
    public FrameLayout mainLayout;
    /**
     * Set by showCarPage to the last CarPager in the fragment list; its ad views are removed
     * before another page is shown and on back press.
     */
    public CarPager carPager;
    /**
     * The TabOneFragment whose tabPosition equals the tab pager's current item; it can be null
     * until fragments are attached, so several callers look it up again before use.
     */
    public TabOneFragment currentTabFragment;
    /**
     * currentPage mirrors the selected tab; selectedPosition is the ad index that back press
     * scrolls the list to.
     */
    public int currentPage, adPosition, selectedPosition, tabPosition;
    public int sortOption, dealerSortOption;
    public Database database;
    public LinearLayout hideListLayout;
    public FullUser user;
    /**
     * Used by startAddPost to load a saved sketch for dealers with complete details.
     */
    public SketchOperation sketchOperation;


    /**
     * Filled from string resources in onCreate and overwritten by GetMessagesForShowActiveAds;
     * removalPrice stays empty unless the server sends it.
     */
    public String activationDescription = "", activationButton = "", removalPrice = "";

    @Override
    public void onBackPressed() {

        // The ad pager sits above the lists when it is not the bottom child of mainLayout, so back
        // closes the single-ad view instead of leaving the activity.
        if (mainLayout.getChildAt(0) != adViewPager) {

            // The list layout is brought to the front only when the 300 ms slide ends, so the ad
            // pager stays visible while it slides down.
            Animation a = AnimationUtils.loadAnimation(this, R.anim.anim_actdown);
            a.setDuration(300);
            a.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    hideListLayout.bringToFront();
                }
            });
            adViewPager.startAnimation(a);

            // With no ad changed, the list is kept and only synced to the ad last viewed;
            // otherwise the tabs are reloaded.
            if (!Utility.ownAdsChanged) {
                // Same match as findCurrentTabFragment, but it stops at the first fragment for the
                // current tab.
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                for (Fragment f : fragmentList) {
                    if (f instanceof TabOneFragment) {
                        if (((TabOneFragment) f).tabPosition == viewPager.getCurrentItem()) {
                            currentTabFragment = (TabOneFragment) f;
                            break;
                        }
                    }
                }

                // Clamps the pager index to the list, e.g. 5 ads and pager item 7 gives
                // selectedPosition 4.
                selectedPosition = adViewPager.getCurrentItem();
                if (selectedPosition >= currentTabFragment.ads.size())
                    selectedPosition = currentTabFragment.ads.size() - 1;

                currentTabFragment.ads.get(selectedPosition).viewed = true;
                // post queues the scroll behind the notifyDataSetChanged below, so the selection
                // applies to the refreshed list.
                currentTabFragment.adsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        currentTabFragment.adsListView.setSelection(selectedPosition);
                    }
                });
                currentTabFragment.adsAdapter.notifyDataSetChanged();
                currentTabFragment.updateCount(currentTabFragment.totalAds);

            } else {

                // Moving to a neighbour and back fires onPageSelected, whose notifyDataSetChanged
                // rebuilds the pages. lastPosition counts the pager's child views, not tabs: with
                // 3 children, item 0 goes to 1 then back to 0, and item 2 goes to 1 then back to
                // 2.
                if (viewPager != null) {
                    // Switch away and back to force the tab pages to reload
                    int prevPosition = viewPager.getCurrentItem();
                    int lastPosition = viewPager.getChildCount() - 1;
                    int currentPosition = prevPosition < lastPosition ? prevPosition + 1 : prevPosition - 1;
                    viewPager.setCurrentItem(currentPosition);
                    viewPager.setCurrentItem(prevPosition);
                }
            }

            // Cleared so the next back press or onResume does not reload again.
            Utility.ownAdsChanged = false;
            getSupportActionBar().show();
            if (carPager != null)
                carPager.removeAdViews();


        } else super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume sets the same value again when the activity returns.
        Utility.lastPageUrl = "OwnAdActivity";
        setContentView(R.layout.ownad_main);
        getSupportActionBar().setElevation(0);

        // Resource defaults come first so the dialog texts exist even if the message fetch fails
        // or has not finished.
        sketchOperation = new SketchOperation(this);
        activationDescription = getResources().getString(R.string.dlgactvtdesc);
        activationButton = getResources().getString(R.string.dlgactvtbtn);

        // Runs the fetch off the UI thread; the texts are assigned in onPostExecute on the UI
        // thread.
        new GetMessagesForShowActiveAds().execute();

        // Screen width and density are stored statically in Utility for other screens to use.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Utility.screenWidth = metrics.widthPixels;
            Utility.densityScale = metrics.density;
            Typeface listTypeface = Utility.fontTypeface;
            Typeface titleTypeface = Utility.fontTypeface;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Typeface typeface = Utility.fontTypeface;

        // SDK init errors are caught so they cannot stop activity creation; the finish callback
        // does nothing.
        try {

            // Xandr member id (placeholder)
            XandrAd.init(0, this, true, false, new InitListener() {
                @Override
                public void onInitFinished(boolean b) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        adPosition = tabPosition = 1;

        // Keeps one page on each side of the current ad alive.
        adViewPager = (CustomViewPager) findViewById(R.id.vifviewpager);
        adViewPager.setOffscreenPageLimit(1);

        // The database is opened before getUser below reads from it.
        database = new Database(this);
        database.openDatabase();

        hideListLayout = (LinearLayout) findViewById(R.id.llhideListvew);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        String status = "";
        // Only runs with a non-empty refresh token; otherwise user stays null and the dealer flag
        // keeps its previous value.
        if (Utility.getRefreshToken().length() > 0) {
            user = database.getUser(Utility.getUserId());
            // A case-insensitive "D" marks a dealer, which makes getCount return 4 tabs instead of
            // 3.
            if (user.userType != null && user.userType.equalsIgnoreCase("D"))
                Utility.isDealer = true;
            else
                Utility.isDealer = false;
            status = user.gender;
        }
        // Holds user.gender for a logged-in user and an empty string otherwise.
        Utility.pendingQuery = status;


        // Set up the ViewPager with the sections adapter.
        viewPager = (CustomViewPager) findViewById(R.id.container);
        viewPager.enabled = true;
        mainLayout = (FrameLayout) findViewById(R.id.frammainLayout);
        // On each tab change this records the page, looks up its fragment, rebuilds the pages
        // through POSITION_NONE and logs the screen name.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                String action = "";
                currentPage = arg0;
                findCurrentTabFragment();
                if (pagerAdapter != null)
                    pagerAdapter.notifyDataSetChanged();
                viewPager.enabled = true;


                // The log label depends on user type, e.g. page 1 logs ownad_expired for an "S"
                // user and ownad_hold for anyone else.
                if (user != null && "S".equalsIgnoreCase(user.userType)) {
                    if (arg0 == 0)
                        action = getResources().getString(R.string.ownad_forsale);
                    else if (arg0 == 1)
                        action = getResources().getString(R.string.ownad_expired);
                    else if (arg0 == 2)
                        action = getResources().getString(R.string.ownad_recentsold);
                } else {
                    if (arg0 == 0)
                        action = getResources().getString(R.string.ownad_forsale);
                    else if (arg0 == 1)
                        action = getResources().getString(R.string.ownad_hold);
                    else if (arg0 == 2)
                        action = getResources().getString(R.string.ownaddealer_expired);
                    else if (arg0 == 3)
                        action = getResources().getString(R.string.ownaddealer_sold);

                }
                MyApplication.logScreen(getResources().getString(R.string.user_ownadpost) + " - " + action);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        viewPager.setAdapter(pagerAdapter);


        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from getPageTitle of the adapter.
        tabLayout.setupWithViewPager(viewPager);

        // Fragments may not be attached yet, so later code checks again for null.
        findCurrentTabFragment();


        // An ad id in the launch extras opens that ad in CarAdviewSingle on top of this screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String fullAdId = bundle.getString("fullAdId");
            if (fullAdId != null) {
                Intent intent = new Intent();
                intent.setClass(this, CarAdviewSingle.class);
                intent.putExtra("fullAdId", fullAdId);
                startActivity(intent);
                if (currentTabFragment == null)
                    findCurrentTabFragment();
            }
        }


        // Shows the selected single ad and loads the next result page when the last loaded ad is
        // reached.
        adViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                // The ad is loaded only when the fragment cannot load more results.
                showCarPage(arg0, !currentTabFragment.canLoadMore);
                // Example: with 20 ads, selecting index 19 while currentPage is 1 and pageCount is
                // 3 fetches page 2, since 2 <= 3.
                if (arg0 == currentTabFragment.ads.size() - 1 && currentTabFragment.currentPage + 1 <= currentTabFragment.pageCount) {
                    currentTabFragment.resultTask = currentTabFragment.new OwnAdsResultAsync(false);
                    currentTabFragment.resultTask.execute();
                } else {
                    int x = currentTabFragment.currentPage;
                }

                Utility.vifFlag = false;
                currentTabFragment.dataReady = true;
                MyApplication.logScreen("VIF");
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Zero offset and zero pixels mean the pager rests exactly on page arg0. ViewPager
                // does not call onPageSelected for the first page, so page 0 is handled here once
                // and canLoadMore is cleared.
                if (arg1 == 0 && arg2 == 0) {
                    if (currentTabFragment == null)
                        findCurrentTabFragment();
                    if (currentTabFragment.canLoadMore && arg0 == 0) {
                        onPageSelected(0);
                        currentTabFragment.canLoadMore = false;
                    }
                    // Resets the dataReady flag set by onPageSelected once the pager is at rest.
                    if (currentTabFragment.dataReady) {
                        currentTabFragment.dataReady = false;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Clears the launcher icon badge count.
        ShortcutBadger.removeCount(this);

        // Logs the first tab by hand, because the tab listener does not fire for the initial page.
        MyApplication.logScreen(getResources().getString(R.string.user_ownadpost) + " - " + getResources().getString(R.string.ownad_forsale));

    }

    @Override
    public void onDestroy() {
        // Records this screen as the last one destroyed in the shared Utility state.
        Utility.lastDestroyedScreen = "OwnAdActivity";
        super.onDestroy();
    }

    /**
     * Handles an ad id delivered to the running instance the same way onCreate handles launch
     * extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String fullAdId = bundle.getString("fullAdId");
            if (fullAdId != null) {
                Intent viewIntent = new Intent();
                viewIntent.setClass(this, CarAdviewSingle.class);
                viewIntent.putExtra("fullAdId", fullAdId);
                startActivity(viewIntent);
                if (currentTabFragment == null)
                    findCurrentTabFragment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Utility.lastPageUrl = "OwnAdActivity";
        // Another screen sets ownAdsChanged; the tabs are reloaded with the same
        // neighbour-and-back switch as on back press.
        if (Utility.ownAdsChanged) {
            if (viewPager != null) {
                // Switch away and back to force the tab pages to reload
                int prevPosition = viewPager.getCurrentItem();
                int lastPosition = viewPager.getChildCount() - 1;
                int currentPosition = prevPosition < lastPosition ? prevPosition + 1 : prevPosition - 1;
                viewPager.setCurrentItem(currentPosition);
                viewPager.setCurrentItem(prevPosition);
            }
        }

        Utility.ownAdsChanged = false;

    }

    /**
     * Offline users get a toast; dealers with missing verification or details go to the browser;
     * other dealers load their sketch; non-dealers open the first ad post screen.
     */
    public void startAddPost() {
        if (InternetConnectionChangeReceiver.isNetworkConnected()) {

            if (Utility.getUserType().equalsIgnoreCase("dealer")) {
                if (Utility.isMobileVerificationRequired() || Utility.isMissingDetails()) {
                    // Set before the browser opens so other code can tell the ad post page was
                    // opened.
                    Utility.adPostOpened = true;
                    {
                        try {
                            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                                Utility.openUrlInBrowser(this, Url.adPostUrl);
                            } else {
                                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Builds the key from the user's uuid, e.g. uuid "abc" loads "sketch-abc".
                    sketchOperation.loadSketch("sketch-" + user.uuid);
                }
            } else {
                startActivity(new Intent(this, Activity_first_adpost_view.class));
            }
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.addpostmenu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.action_addpost) {
            startAddPost();
        }

        // The superclass still gets every item, including the add post action.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every CarPager fragment is visited, and each one with the matching pagePos is started and
     * refreshed.
     */
    public void showCarPage(int pagePos, boolean adNeedsLoading) {
        // Removes the previous page's ad views before another page is shown.
        if (carPager != null)
            carPager.removeAdViews();

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment f : fragmentList) {
            if (f instanceof CarPager) {

                carPager = (CarPager) f;

                if (carPager.pagePos == pagePos) {
                    // The loader thread starts only while still NEW, so revisiting a page neither
                    // restarts it nor logs the view again; the logged position is 1-based, e.g.
                    // pagePos 0 logs 1.
                    if (carPager.loaderThread.getState() == Thread.State.NEW) {
                        carPager.loaderThread.start();

                        ArrayList<BikeObjBean> list = new ArrayList<>();
                        list.add(carPager.bike);
                        MyApplication.logItemList(list, "Omat ilmoitukset", pagePos + 1, "view_item");
                    }

                    if (adNeedsLoading) {
                        carPager.loadAdInPager(this, adViewPager, pagePos);
                        // Cleared so a second fragment with the same pagePos does not load the ad
                        // again.
                        adNeedsLoading = false;
                    }
                    // Runs on every visit, unlike the one-time loader start.
                    carPager.scheduleRefresh();
                }
            }
        }
    }


    /**
     * Keeps the last match without breaking; with no match the field keeps its previous value.
     */
    public void findCurrentTabFragment() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment f : fragmentList) {
            if (f instanceof TabOneFragment) {
                if (((TabOneFragment) f).tabPosition == viewPager.getCurrentItem()) {
                    currentTabFragment = (TabOneFragment) f;
                }
            }
        }

    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * String concatenation turns a null userType into "null", and a null user throws and is
         * caught, leaving "". Both fall to the dealer layout. An "S" user gets four positions and
         * others five, and any other position returns TabTwoFragment.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.


            String type = "";
            try {
                type += user.userType;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ("S".equalsIgnoreCase(type)) {
                switch (position) {
                    case 0:
                        return TabOneFragment.newInstance("forsale", "", user, position);
                    case 1:
                        return TabOneFragment.newInstance("expired,removed", getResources().getString(R.string.ownad_expired), user, position);
                    case 2:
                        return TabOneFragment.newInstance("sold", getResources().getString(R.string.ownad_recentsold), user, position);
                    case 3:
                        return TabTwoFragment.newInstance();
                }
            } else {
                switch (position) {
                    case 0:
                        return TabOneFragment.newInstance("forsale", "", user, position);
                    case 1:
                        return TabOneFragment.newInstance("onhold", getResources().getString(R.string.ownad_hold), user, position);
                    case 2:
                        return TabOneFragment.newInstance("expired,removed", getResources().getString(R.string.ownaddealer_expired), user, position);
                    case 3:
                        return TabOneFragment.newInstance("sold", getResources().getString(R.string.ownaddealer_sold), user, position);
                    case 4:
                        return TabTwoFragment.newInstance();
                }
            }


            return TabTwoFragment.newInstance();
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which the tab
         * reload relies on.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The count follows Utility.isDealer from onCreate, not the user type read in getItem.
         */
        @Override
        public int getCount() {

            if (Utility.isDealer)
                return 4;
            else
                return 3;
        }

        /**
         * Titles follow the same user type test as getItem; positions without a case get a null
         * title.
         */
        @Override
        public CharSequence getPageTitle(int position) {



            String type = "";
            try {
                type += user.userType;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("S".equalsIgnoreCase(type)) {
                switch (position) {
                    case 0:
                        return getResources().getString(R.string.ownad_forsale);
                    case 1:
                        return getResources().getString(R.string.ownad_expired);
                    case 2:
                        return getResources().getString(R.string.ownad_recentsold);


                }
            } else {
                switch (position) {
                    case 0:
                        return getResources().getString(R.string.ownad_forsale);
                    case 1:
                        return getResources().getString(R.string.ownad_hold);
                    case 2:
                        return getResources().getString(R.string.ownaddealer_expired);
                    case 3:
                        return getResources().getString(R.string.ownaddealer_sold);

                }
            }
            return null;
        }
    }

    /**
     * Fetches server text messages and stores three of them in the activity's dialog fields.
     */
    public class GetMessagesForShowActiveAds extends AsyncTask<String, Void, JSONArray> {


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONArray doInBackground(String... arg0) {
            // An empty array is the fallback, so any failure leaves onPostExecute with nothing to
            // apply.
            JSONArray jsonArray = new JSONArray();
            try {
                String path = Url.restInternalUrl + "messages";
                RestClient client = new RestClient(path);

                String response = client.getJsonArrayString(path);
                int statusCode = client.responseCode;
                if (statusCode == 200) {
                    jsonArray = new JSONArray(response);
                } else if (statusCode == 401) {
                    try {
                        Utility.refreshAccessToken();
                        client = new RestClient(path);
                        response = client.getJsonArrayString(path);
                        jsonArray = new JSONArray(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    jsonArray = new JSONArray();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonArray;
        }

        @Override
        public void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            // Null or empty results keep the current values.
            if (result != null && result.length() > 0) {
                int iLoop = 0;
                try {
                    for (iLoop = 0; iLoop < result.length(); iLoop++) {
                        JSONObject jObj = result.getJSONObject(iLoop);

                        // Keys match case-insensitively, and the value is taken from the "fi"
                        // field.
                        if (jObj.getString("key").equalsIgnoreCase("nm_ad_activation_description")) {
                            activationDescription = jObj.getString("fi");
                            // The regex matches a literal backslash followed by n, so escaped "\n"
                            // text in the message becomes a real line break.
                            activationDescription = activationDescription.replaceAll("\\\\n", "\n");

                        } else if (jObj.getString("key").equalsIgnoreCase("nm_ad_activation_button")) {
                            activationButton = jObj.getString("fi");
                        } else if (jObj.getString("key").equalsIgnoreCase("nm_remove_ad_from_sale_notification_price")) {
                            removalPrice = jObj.getString("fi");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    activationDescription = getResources().getString(R.string.dlgactvtdesc);
                    activationButton = getResources().getString(R.string.dlgactvtbtn);
                    removalPrice = "";

                }
            }

        }
    }
}
