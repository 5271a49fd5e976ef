/*
 * Shows the user's favourites in two tabs, one FavoritePager for favStatus "forsale" and one for
 * "sold". Each tab also has a full-screen detail pager (activePager, soldPager) that pages through
 * the same tab's items as CarPager fragments. Selecting a tab in the outer pager stores its
 * fragment in activeFragment or soldFragment, and the detail adapters read item lists and counts
 * straight from those fields, so a field must be set before its detail adapter is attached. The
 * code treats hideListLayout at child index 2 of rootLayout as the list being on top. Back
 * pressing and selectPage switch between list and detail, and an options menu opens a dialog for
 * bulk deletion and, for non-dealers, a setting sent to the user REST endpoint.
 */
package com.branotro.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appnexus.opensdk.InitListener;
import com.appnexus.opensdk.XandrAd;
import com.google.android.material.tabs.TabLayout;
import com.netti.widgets.CustomViewPager;
import com.branotro.handler.Database;
import com.branotro.models.BikeObjBean;
import com.branotro.models.FullUser;
import com.branotro.models.MarkAdInfo;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class FavMainActivity extends BaseFragmentActivity {
	public SectionsPagerAdapter sectionsAdapter;
	public CustomViewPager pager;
	/**
	 * Set when a tab is selected, or found by favStatus in findFavoritePagers; the detail adapters
	 * and listeners dereference them, so several paths call findFavoritePagers first when they are
	 * null.
	 */
	public FavoritePager activeFragment, soldFragment;
	public CustomViewPager activePager, soldPager;
	public int currentTab = 0;

	public LinearLayout hideListLayout;
	public Database databaseHandler;
	public FullUser currUserObj = null;
	/**
	 * Detail pagers get their adapters on the first selection of their tab; later selections only
	 * call notifyDataSetChanged, so page counts follow the tab's current items.
	 */
	public boolean activeAdapterSet = false, soldAdapterSet = false;
	public VIFsalePagerAdapter activeAdapter;
	public VIFsoldPagerAdapter soldAdapter;
	/**
	 * The CarPager last seen at a detail pager's current item; its ad views are removed before
	 * another page is prepared and when going back to the list.
	 */
	public CarPager currentCarPager;
	public FrameLayout rootLayout;
	/**
	 * ViewPager does not report onPageSelected for the page shown after setAdapter, so the outer
	 * listener uses this flag to synthesize one selection of tab 0 from its first settled scroll
	 * callback.
	 */
	public boolean firstPageLoad = true;
	public int sortPosition;
	Map<Integer, Integer> tabPositions = new HashMap<Integer, Integer>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.lastPageUrl = "Favourites";
		setContentView(R.layout.layout_favmain);
		Utility.unusedFlagN = false;
		getSupportActionBar().setElevation(0);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		rootLayout = (FrameLayout) findViewById(R.id.frammainLayout);
		activePager = (CustomViewPager) findViewById(R.id.vifsaleviewpager);
		// A limit of 1 keeps one page on each side of the current one instantiated, so the
		// neighbouring CarPager already exists when the user swipes to it.
		activePager.setOffscreenPageLimit(1);
		Utility.favouritesChanged = false;
		soldPager = (CustomViewPager) findViewById(R.id.vifsoldviewpager);
		soldPager.setOffscreenPageLimit(1);
		// A failure while initialising the ad SDK is only printed, and the screen still opens.
		try {
			// Xandr member id placeholder
			XandrAd.init(0, FavMainActivity.this, true, false, new InitListener() {
				@Override
				public void onInitFinished(boolean success) {
				}
			});			
		} catch (Exception e){
			e.printStackTrace();
		}	
		currentTab = 0;
		hideListLayout = (LinearLayout) findViewById(R.id.llhideListvew);
		databaseHandler = new Database(FavMainActivity.this);
		databaseHandler.openDatabase();
		String userType="", userGender="";
		// A non-empty refresh token counts as signed in; only then is the local user row read, so
		// a signed-out user leaves userType and userGender empty and isDealer keeps its earlier
		// value.
		if(Utility.getRefreshToken().length() > 0){
			currUserObj = databaseHandler.getUser(Utility.getUserId());
			userType = currUserObj.userType;
			// User type "D" sets isDealer. That flag hides the show-to-dealer switch and lets
			// the options menu skip the user fetch.
			if(userType != null && userType.equalsIgnoreCase("D")){
				Utility.isDealer = true;
			} else {
				Utility.isDealer = false;
			}
			userGender = currUserObj.gender;
		}

		// For a signed-out user this stores the empty string.
		Utility.pendingQuery = userGender;

		sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		pager = (CustomViewPager) findViewById(R.id.container);
		pager.enabled = true;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pager.enabled = true;
				// getItem returns the adapter's cached tab fragment, which instantiateItem keeps
				// up to date, so this yields the live fragment rather than a new one.
				FavoritePager fragment = (FavoritePager) sectionsAdapter.getItem(position);

				if (fragment.favStatus.equalsIgnoreCase("forsale")) {
					MyApplication.trackScreenView(getResources().getString(R.string.favmain_ttl) + " - " + getResources().getString(R.string.activefav_tabttl));
				} else {
					MyApplication.trackScreenView(getResources().getString(R.string.favmain_ttl) + " - " + getResources().getString(R.string.expfav_tabttl));
				}

				// Position 1 is the sold tab and 0 the for-sale tab, as in
				// SectionsPagerAdapter.getItem. The fragment is stored before setAdapter because
				// ViewPager.setAdapter calls getCount at once, and getCount reads that field.
				if (position == 1) {
					soldFragment = fragment;
					if (!soldAdapterSet) {
						soldPager.setAdapter(soldAdapter);
						soldAdapterSet = true;
					} else {
						if (soldAdapter != null) {
							soldAdapter.notifyDataSetChanged();
						}
					}
				} else if (position == 0) {
					activeFragment = fragment;
					if (!activeAdapterSet) {
						activePager.setAdapter(activeAdapter);
						activeAdapterSet = true;
					} else {
						if (activeAdapter != null) {
							activeAdapter.notifyDataSetChanged();
						}
					}
				}

				// A list flagged refreshPending, which onBackPressed sets when favourites changed,
				// is re-sorted from its stored sort preference as soon as its tab is selected.
				if (fragment.refreshPending) {
					fragment.loadSortPreference();
					fragment.applySortOption(fragment.selectedSort, fragment.selectedSort.sortOrder);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Only the first fully settled callback, with offset 0 and 0 pixels, counts; after
				// that real selections come through onPageSelected.
				if (firstPageLoad && positionOffset == 0 && positionOffsetPixels == 0) {
					onPageSelected(0);
					firstPageLoad = false;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		pager.setAdapter(sectionsAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(pager);

		// An ad id in the launch extras opens that single ad on top of this screen; onNewIntent
		// does the same for intents delivered to a running instance.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			String bundleUrlStr = extras.getString("fullAdId");
			if(bundleUrlStr!=null){				
				Intent carPagerIntent = new Intent();
				carPagerIntent.setClass(FavMainActivity.this, CarAdviewSingle.class);
				carPagerIntent.putExtra("fullAdId", bundleUrlStr);
				startActivity(carPagerIntent);
			}
		}

		// Both detail adapters use the activity's support FragmentManager, which also holds the
		// tab fragments, so selectPage can reach CarPager pages through a tab fragment's
		// getParentFragmentManager.
		activeAdapter = new VIFsalePagerAdapter(getSupportFragmentManager());
		soldAdapter = new VIFsoldPagerAdapter(getSupportFragmentManager());
		activePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// init is the inverse of initFlag. The synthetic first selection made from
				// onPageScrolled passes false, so no ad is loaded for it, and every later
				// selection passes true.
				selectPage(position, !activeFragment.initFlag);
				// Reaching the last loaded item fetches the next page while one remains. For
				// example, 20 items, position 19, pageNumber 1 and pageCount 3 give 1 + 1 <= 3, so
				// loadNextPage runs; with pageNumber 3 it does not.
				if (position == activeFragment.items.size() - 1 && activeFragment.pageNumber + 1 <= activeFragment.pageCount) {
					activeFragment.loadNextPage();
				}
				// pendingFlag is raised on every selection and cleared on the next fully settled
				// onPageScrolled.
				activeFragment.pendingFlag = true;
				MyApplication.trackScreenView("VIF");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// A scroll with no for-sale tab fragment stored closes the activity.
				if(activeFragment==null){
					finish();
				} else {
					if (positionOffset == 0 && positionOffsetPixels == 0) {
						// The first settled callback at position 0 while initFlag is set stands in
						// for the onPageSelected that ViewPager skips for its initial page;
						// clearing initFlag makes this happen once.
						if (activeFragment.initFlag && position == 0) {
							onPageSelected(0);
							activeFragment.initFlag = false;
						}
						if (activeFragment.pendingFlag) {
							activeFragment.pendingFlag = false;
						}
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		soldPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Uses the same paging rule as the for-sale pager, applied to soldFragment; this
				// listener also clears Utility.unusedFlagN on each selection.
				selectPage(position, !soldFragment.initFlag);
				if (position == soldFragment.items.size() - 1 && soldFragment.pageNumber + 1 <= soldFragment.pageCount) {
					soldFragment.loadNextPage();
				}
				Utility.unusedFlagN = false;
				soldFragment.pendingFlag = true;
				MyApplication.trackScreenView("VIF");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Handles the initial page and pendingFlag the same way as the for-sale listener.
				if (positionOffset == 0 && positionOffsetPixels == 0) {
					if (soldFragment.initFlag && position == 0) {
						onPageSelected(0);
						soldFragment.initFlag = false;
					}
					if (soldFragment.pendingFlag) {
						soldFragment.pendingFlag = false;
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Opening the favourites clears the launcher icon badge count through ShortcutBadger.
		ShortcutBadger.removeCount(FavMainActivity.this);
		MyApplication.trackScreenView(getResources().getString(R.string.favmain_ttl) + " - " + getResources().getString(R.string.activefav_tabttl));
	}

	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if(extras != null){
			String bundleUrlStr = extras.getString("fullAdId");
			if(bundleUrlStr!=null){		
				Intent carPagerIntent = new Intent();
				carPagerIntent.setClass(FavMainActivity.this, CarAdviewSingle.class);
				carPagerIntent.putExtra("fullAdId", bundleUrlStr);
				startActivity(carPagerIntent);
			}
		}
	}

	@Override
	public void onResume(){
		Utility.lastPageUrl = "Favourites";
		super.onResume();
	}

	
	@Override
	public void onDestroy(){
		Utility.lastSearchText = "Favourites";
		super.onDestroy();
		Utility.unusedFlagN = false;
	}
	
	
	/**
	 * Prepares the detail page at pagerPosition in the current tab's pager. It removes ad views
	 * from the previous CarPager, records the CarPager at the pager's current item, starts the
	 * target page's loader thread once, loads an ad when init is true and schedules a refresh.
	 * Nothing happens while the detail pager is at item 0 and hideListLayout is at child index 2.
	 */
	public void selectPage(int pagerPosition, boolean init) {
		if (pager.getCurrentItem() == 0) {
			if (activePager.getCurrentItem() > 0 || (activePager.getCurrentItem() == 0 && rootLayout.getChildAt(2) != hideListLayout)) {
				if(activeFragment==null){
					findFavoritePagers();
				}
				if(activeFragment==null){
					findFavoritePagers();
					hideListLayout.bringToFront();
					setActionBarHidden(false);
				} else {
					if (currentCarPager != null) {
						currentCarPager.removeAdViews();
					}
					try {
						// The scan also passes tab fragments and other pages held by the same
						// FragmentManager; the instanceof test skips them.
						List<Fragment> childFragments = activeFragment.getParentFragmentManager().getFragments();
						for (Fragment currentFragment : childFragments) {
							if (currentFragment instanceof CarPager) {
								CarPager currentCarPager = (CarPager) currentFragment;
								// The page at the pager's current item becomes currentCarPager,
								// whose ad views the next call removes.
								if (currentCarPager.pagePos == activePager.getCurrentItem()) {
									FavMainActivity.this.currentCarPager = (CarPager)currentFragment;
								}
								if (currentCarPager.pagePos == pagerPosition) {
									// A Thread can be started only once. The NEW state check makes
									// later selections of the same page skip start() instead of
									// throwing IllegalThreadStateException, and the view_item
									// event is logged only together with that first start.
									if (currentCarPager.loaderThread.getState() == Thread.State.NEW) {
										currentCarPager.loaderThread.start();
										if (rootLayout.getChildAt(2) != hideListLayout) {
											ArrayList<BikeObjBean> tempList = new ArrayList<>();
											tempList.add(currentCarPager.bike);
											MyApplication.logItemListEvent(tempList,"Suosikkilistaus", pagerPosition + 1, "view_item");
										}
									}
									// init is cleared after the first matching page, so each call
									// loads at most one ad even if several fragments share a
									// pagePos.
									if (init) {
										currentCarPager.loadAdInPager(FavMainActivity.this, activePager, pagerPosition);
										init = false;
									}
									currentCarPager.scheduleRefresh();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception while scanning or preparing pages closes the activity.
						finish();
					}
				}
			}
		} else {
			// The sold tab follows the same steps with soldPager and soldFragment; here the
			// view_item event is logged when hideListLayout is at child index 2.
			if (soldPager.getCurrentItem() > 0 || (soldPager.getCurrentItem() == 0 && rootLayout.getChildAt(2) != hideListLayout)) {
				if (soldFragment == null) {
					findFavoritePagers();
				}
				// A sold tab fragment that is no longer added to its host closes the activity.
				if(!soldFragment.isAdded()){
					finish();
				}
				if (soldFragment != null && soldFragment.getParentFragmentManager() != null) {
					if (currentCarPager != null) {
						currentCarPager.removeAdViews();
					}
					List<Fragment> childFragments = soldFragment.getParentFragmentManager().getFragments();
					for (Fragment currentFragment : childFragments) {
						if (currentFragment instanceof CarPager) {
							CarPager currentCarPager = (CarPager) currentFragment;
							if (currentCarPager.pagePos == soldPager.getCurrentItem()) {
								FavMainActivity.this.currentCarPager = currentCarPager;
							}
							if (currentCarPager.pagePos == pagerPosition) {
								if (currentCarPager.loaderThread.getState() == Thread.State.NEW) {
									currentCarPager.loaderThread.start();
									if (rootLayout.getChildAt(2) == hideListLayout) {
										ArrayList<BikeObjBean> tempList = new ArrayList<>();
										tempList.add(currentCarPager.bike);
										MyApplication.logItemListEvent(tempList,"Suosikkilistaus", pagerPosition + 1, "view_item");
									}
								}
								if (init) {
									currentCarPager.loadAdInPager(FavMainActivity.this, soldPager, pagerPosition);
									init = false;
								}
								currentCarPager.scheduleRefresh();
							}
						}
					}
				} else {
					// When no sold tab fragment is available, the list is brought back to the
					// front and the action bar is shown.
					findFavoritePagers();
					hideListLayout.bringToFront();
					setActionBarHidden(false);
				}
			}
		}
	}


	/**
	 * Assigns tab fragments by favStatus: "forsale", in any case, goes to activeFragment and every
	 * other status goes to soldFragment. If several match, the last one in the FragmentManager's
	 * list wins, and a field with no match keeps its old value.
	 */
	public void findFavoritePagers() {
		for (Fragment tempFragment : this.getSupportFragmentManager().getFragments()) {
			if (tempFragment instanceof FavoritePager) {
				FavoritePager tempPager = (FavoritePager) tempFragment;
				if ("forsale".equalsIgnoreCase(tempPager.favStatus)) {
					activeFragment = tempPager;
				} else {
					soldFragment = tempPager;
				}
			}
		}
	}

	public void setActionBarHidden(boolean bSet){
		if(bSet) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// A detail pager is in front whenever hideListLayout is not child 2; only then does back
		// return to the list instead of leaving the activity.
		if(rootLayout.getChildAt(2) != hideListLayout){
			Utility.unusedFlagN = false;
			hideListLayout.bringToFront();
			Animation animation = AnimationUtils.loadAnimation(FavMainActivity.this, R.anim.anim_actdown);
			animation.setDuration(300);
			// When favouritesChanged is set, the flag is cleared and both lists are re-sorted and marked
			// refreshPending. No scroll sync happens in this case.
			if (Utility.favouritesChanged){
				if (Utility.favouritesChanged) {
					Utility.favouritesChanged = false;
					try{
						if(activeFragment != null){
							activeFragment.refreshPending = true;
							activeFragment.loadSortPreference();
							activeFragment.applySortOption(activeFragment.selectedSort, activeFragment.selectedSort.sortOrder);
						}
						if(soldFragment != null){
							soldFragment.refreshPending = true;
							soldFragment.loadSortPreference();
							soldFragment.applySortOption(soldFragment.selectedSort, soldFragment.selectedSort.sortOrder);
						}
					} catch (Exception e){
						e.printStackTrace();
					}

				}
			} else {
				// The detail pager is animated down and the list is scrolled to the detail pager's
				// current item, so leaving the detail at item 7 selects row 7. The post lets
				// setSelection run after the list's pending layout.
				if(pager.getCurrentItem() == 0){
					activePager.startAnimation(animation);
					final int currentItem = activePager.getCurrentItem();
					if(activeFragment==null){
						findFavoritePagers();
					}
					try {
						activeFragment.listView.post(new Runnable() {
							public void run() {
								activeFragment.listView.setSelection(currentItem);
							}
						});
					} catch (Exception e){
						e.printStackTrace();
					}
					try {
						activeFragment.updateKplText();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A tab whose adapter holds no beans shows its empty state when the user comes
					// back to it.
					if (activeFragment.adapter != null && activeFragment.adapter.beans.size() == 0) {
						activeFragment.showEmptyState();
					}
				} else {
					soldPager.startAnimation(animation);
					final int currentItem = soldPager.getCurrentItem();
					if (soldFragment == null) {
						findFavoritePagers();
					}
					try {
						soldFragment.listView.post(new Runnable() {
							public void run() {
								soldFragment.listView.setSelection(currentItem);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						soldFragment.updateKplText();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (soldFragment.adapter != null && soldFragment.adapter.beans.size() == 0) {
						soldFragment.showEmptyState();
					}
				}
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						hideListLayout.bringToFront();
					}
				});
			}
			// Both paths show the action bar again and strip ad views from the last CarPager.
			setActionBarHidden(false);
			if(currentCarPager!=null){
				currentCarPager.removeAdViews();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Builds the two fixed tabs on first request and caches them in activeTab and soldTab, so
	 * every getItem call, including the one in the page-change listener, returns the same
	 * instance.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public FavoritePager activeTab, soldTab;

		public SectionsPagerAdapter (FragmentManager fm) {
			super(fm);
		}
		@Override
		public FavoritePager getItem(int position) {
			switch (position) {
				case 0:
					if (activeTab == null) {
						String fragmentTitle = getResources().getString(R.string.activefav_tabttl);
						FavoritePager fragment = new FavoritePager();
						Bundle args = new Bundle();
						args.putString("favtypecode", "forsale");
						args.putString("favtabtitle", fragmentTitle);
						fragment.setArguments(args);
						activeTab = fragment;
					}
					return activeTab;
				case 1:
					if (soldTab == null) {
						String fragmentTitle = getResources().getString(R.string.expfav_tabttl);
						FavoritePager fragment = new FavoritePager();
						Bundle args = new Bundle();
						args.putString("favtypecode", "sold");
						args.putString("favtabtitle", fragmentTitle);
						fragment.setArguments(args);
						soldTab = fragment;
					}
					return soldTab;
			}
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After the activity is recreated, FragmentPagerAdapter reattaches the fragment
			// restored by the FragmentManager without calling getItem, so the cache is overwritten
			// with that instance to keep getItem in line with the visible tabs.
			FavoritePager fragment = (FavoritePager) super.instantiateItem(container, position);
			if (position == 0) {
				activeTab = fragment;
			} else if (position == 1) {
				soldTab = fragment;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getResources().getString(R.string.activefav_tabttl);
				case 1:
					return getResources().getString(R.string.expfav_tabttl);
			}
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged on this adapter detach and re-add
			// both tabs.
			return POSITION_NONE;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 707 is handled, and only the first permission's result is checked. A
		// denial with no rationale to show, which after a denial means the system will no longer
		// ask, opens Utility.showPermissionDialog; any other denial shows a toast.
		switch (requestCode) {
			case 707:
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					if (!shouldShowRequestPermissionRationale(permissions[0])) {
						Utility.showPermissionDialog(FavMainActivity.this, permissions);
					} else {
						Toast.makeText(FavMainActivity.this, getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.favoptmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			this.finish();
			return true;
		}
		// This menu action needs a network connection. Dealers get the dialog at once with the
		// switch section hidden; others first fetch their current setting through GetUserInfoTask.
		if(id == R.id.action_favoptions){
			if(InternetConnectionChangeReceiver.isNetworkConnected()){
				if(Utility.isDealer){
					showAskFavDialog(FavMainActivity.this,  false);
				} else {
					GetUserInfoTask getUserInfoTask = new GetUserInfoTask(FavMainActivity.this);
					getUserInfoTask.execute();
				}
			} else {
				Toast.makeText(FavMainActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the signed-in user's full record off the main thread behind a transparent loading
	 * dialog, then opens the options dialog with the user's current showFavoriteListToDealer
	 * value.
	 */
	public class GetUserInfoTask extends AsyncTask<Void, Void, FullUser> {
		public final Activity activity;
		public android.app.Dialog progressDialog; 

		public GetUserInfoTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
			progressDialog.setContentView(R.layout.transloading);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Being cancelable lets back dismiss the spinner, but the request keeps running and
			// onPostExecute still opens the dialog.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}


		@Override
		protected FullUser doInBackground(Void... urls) {
			JSONObject responseJSON = new JSONObject();
			FullUser fullUser = null;
			try {
				// Errors from fetchUrl are swallowed so responseCode is still checked. A 404
				// triggers one retry with the same URL, and only a 200 response is parsed.
				RestClient userClient = new RestClient(Url.restUserUrl + "?includePeople=true&includePermissions=true&sites=Branotro,Garvolix&uuid=" + Utility.getUuid());
				try {
					userClient.fetchUrl();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (userClient.responseCode == 404) {
					userClient = new RestClient(Url.restUserUrl + "?includePeople=true&includePermissions=true&sites=Branotro,Garvolix&uuid=" + Utility.getUuid());
					try {
						userClient.fetchUrl();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (userClient.responseCode == 200) {
					responseJSON = new JSONObject(userClient.responseBody);
					// A successful parse also stores the user's email; any exception leaves
					// fullUser null.
					fullUser = new FullUser(responseJSON);
					Utility.saveEmail(fullUser.email);
				}
			} catch (Exception err) {
				err.printStackTrace();
			}

			return fullUser;
		}

		@Override
		protected void onPostExecute(FullUser fullUser) {
			super.onPostExecute(fullUser);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				// The options dialog opens only for a parsed user with a non-empty userId; a
				// failed fetch just dismisses the spinner.
				if(fullUser != null && fullUser.userId.length() > 0){
					showAskFavDialog(FavMainActivity.this, fullUser.showFavoriteListToDealer);
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}


	public static final int defaultFlag = 0;

	/**
	 * Options dialog: delete all favourites, delete sold ones, and, unless isDealer is set, a
	 * switch for showing the favourites list to dealers.
	 */
	public void showAskFavDialog(final Activity activity, Boolean showFavToDealer){
		Dialog.Builder builder = null;
		builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);

		final LayoutInflater li = activity.getLayoutInflater();
		final View askFavActionDialogView = li.inflate(R.layout.dialog_askfav, null);
		final Dialog dialog = builder.build(activity);
		dialog.contentView(askFavActionDialogView);

		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		Button closeButton = (Button) askFavActionDialogView.findViewById(R.id.btnCloseFavDlg);
		closeButton.setText(activity.getResources().getString(R.string.cancel));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The hide and unhide buttons in the dialog layout are kept hidden on this screen.
		Button hideFavButton = (Button) askFavActionDialogView.findViewById(R.id.btnHideAd);
		hideFavButton.setVisibility(View.GONE);

		Button unHideFavButton = (Button) askFavActionDialogView.findViewById(R.id.btnMakRmvFav);
		unHideFavButton.setVisibility(View.GONE);

		Button deleteFavButton = (Button) askFavActionDialogView.findViewById(R.id.btnFavDelAll);
		deleteFavButton.setVisibility(View.VISIBLE);
		deleteFavButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both delete actions check connectivity first. Offline, this dialog stays open
				// and a toast is shown; online, control passes to the confirmation dialog with
				// type "ads" or "sold".
				boolean isNetworkAvailable =  InternetConnectionChangeReceiver.isNetworkConnected();
				if(isNetworkAvailable){
					showDeleteDialog(FavMainActivity.this, "ads");
					dialog.dismiss();
				} else {
					Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}

			}
		});

		Button deleteExpButton = (Button) askFavActionDialogView.findViewById(R.id.btnFavDelExp);
		deleteExpButton.setVisibility(View.VISIBLE);
		deleteExpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isNetworkAvailable =  InternetConnectionChangeReceiver.isNetworkConnected();
				if(isNetworkAvailable){
					showDeleteDialog(FavMainActivity.this, "sold");
					dialog.dismiss();
				} else {
					Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}

			}
		});

		TextView allowDealOfferLabelTV = (TextView) askFavActionDialogView.findViewById(R.id.tvallowofferlbl);
		allowDealOfferLabelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the label toggles the switch found in the label's parent layout.
				LinearLayout tempLayout = (LinearLayout) v.getParent();
				Switch favSwitch = (Switch) tempLayout.findViewById(R.id.sw_allowoffer);
				favSwitch.toggle();
			}
		});

		final Switch favSwitch = (Switch) askFavActionDialogView.findViewById(R.id.sw_allowoffer);
		final LinearLayout showToDealerSecLayout = (LinearLayout) askFavActionDialogView.findViewById(R.id.llshowtodlrsec);

		if (Utility.isDealer) {
			showToDealerSecLayout.setVisibility(View.GONE);
		} else {
			// The initial state is set before the listener is attached, so opening the dialog
			// sends no update.
			favSwitch.setChecked(showFavToDealer);
			favSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(Switch sw, boolean checked) {
					boolean isNetworkAvailable =  InternetConnectionChangeReceiver.isNetworkConnected();
					if(isNetworkAvailable){
						// The new value is sent as a JSON PUT on a background thread, as the field
						// showFavoriteListToDealer nested under a site key. A failure is only
						// printed, and the switch is not reverted.
						final Boolean allowTracking = checked;
						Runnable updateFavSetting = new Runnable(){
							public void run() {
								try {
									String setFlag = "showFavoriteListToDealer";
									JSONObject jsonReq = new JSONObject();
									JSONObject favCust = new JSONObject();
									favCust.put(setFlag, allowTracking);
									jsonReq.put("Branotro", favCust);
									String restListUrl = Url.restUserPathUrl + Utility.getUuid();
									RestClient nearbyCarsClient = new RestClient(restListUrl);
									nearbyCarsClient.putJson(restListUrl, jsonReq);
								}catch (Exception err){
									err.printStackTrace();
								}
							}
						};
						Thread thread = new Thread(null, updateFavSetting);
						thread.start();
						// The dialog closes itself 2000 ms after a toggle unless the activity is
						// finishing by then. The Handler uses the looper of the thread that runs
						// this listener.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								if(dialog !=null && !activity.isFinishing()) {
									dialog.dismiss();
								}
							}
						}, 2000);
					} else {
						Toast.makeText(FavMainActivity.this, FavMainActivity.this.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		// The dialog is not shown once the activity is finishing.
		if(!activity.isFinishing()){
			dialog.show();
		}
	}

	/**
	 * Confirmation dialog for bulk deletion: type "ads" or "sold" picks the question, and any
	 * other type shows an empty message but still runs the action on OK.
	 */
	public static void showDeleteDialog(final FavMainActivity activity, final String type) {

		SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);

		String message = "";
		if(type.equalsIgnoreCase("ads")){
			message = activity.getString(R.string.fav_quedelall);
		} else if(type.equalsIgnoreCase("sold")){
			message = activity.getString(R.string.fav_quedelexp);
		}
		builder.message(message);
		builder.title(activity.getResources().getString(R.string.branotro));
		builder.positiveAction(activity.getResources().getString(R.string.ok));
		builder.negativeAction(activity.getResources().getString(R.string.cancel));

		final Dialog dialog = builder.build(activity);
		dialog.negativeActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type reaches AsyncActionForAd in MarkAdInfo.title, with request code 0 and
				// an empty URL. If the sold tab was never stored it is taken from the adapter's
				// cache; activeFragment is passed as it is.
				MarkAdInfo markInfo = new MarkAdInfo();
				markInfo.title = type;
				if(activity.soldFragment == null){
					activity.soldFragment = activity.sectionsAdapter.getItem(1);
				}
				AsyncActionForAd asyncTask = new AsyncActionForAd();
				asyncTask.requestCode = 0;
				asyncTask.requestUrl = "";
				asyncTask.activity = activity;
				asyncTask.adInfo = markInfo;
				asyncTask.forSaleFragment = activity.activeFragment;
				asyncTask.soldFragment = activity.soldFragment;
				asyncTask.execute();
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Detail adapter for the for-sale tab: one CarPager per loaded item, plus one placeholder page
	 * while items holds fewer than totalCount, read live from activeFragment.
	 */
	public class VIFsalePagerAdapter extends FragmentStatePagerAdapter {
		public VIFsalePagerAdapter(FragmentManager femgr) {
			super(femgr, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public int getCount() {
			// No fragment or null items gives 1 page; 20 items with totalCount 45 give 21, the
			// last a placeholder; 0 items with totalCount 0 give 1; 45 of 45 give 45.
			if (activeFragment == null || activeFragment.items == null) {
				return 1;
			}
			if (activeFragment.items.size() < activeFragment.totalCount) {
				return activeFragment.items.size() + 1;
			} else if (activeFragment.items.size() == 0){
				return 1;
			}else {
				return activeFragment.items.size();
			}
		}

		@Override
		public Fragment getItem(int num) {
			if (activeFragment == null || activeFragment.items == null) {
				return TabTwoFragment.newInstance();
			}
			// Positions past the loaded items, including the extra page counted in getCount, get a
			// TabTwoFragment.
			if (num >= activeFragment.items.size() ) {
				return TabTwoFragment.newInstance();
			} else {
				return CarPager.newInstance((BikeObjBean) activeFragment.items.get(num), num, activeFragment.totalCount);
			}
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// -2 is PagerAdapter.POSITION_NONE, so on notifyDataSetChanged any page that is not a
			// CarPager is rebuilt, while a CarPager keeps its pagePos.
			int currPos = -2;
			try {
				currPos = ((CarPager)object).pagePos;
				currPos = ((CarPager) object).pagePos;
			} catch (Exception e) {
			}
			return currPos;
		}
	}

	/**
	 * Works like the for-sale adapter but reads soldFragment's items and totalCount.
	 */
	public class VIFsoldPagerAdapter extends FragmentStatePagerAdapter {
		public VIFsoldPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public int getCount() {
			if (soldFragment == null || soldFragment.items == null) {
				return 1;
			}
			if (soldFragment.items.size() < soldFragment.totalCount) {
				return soldFragment.items.size() + 1;
			} else if (soldFragment.items.size() == 0){
				return 1;
			}else {
				return soldFragment.items.size();
			}
		}

		@Override
		public Fragment getItem(int num) {
			if (soldFragment == null || soldFragment.items == null) {
				return TabTwoFragment.newInstance();
			}
			if (num >= soldFragment.items.size() ) {
				return TabTwoFragment.newInstance();
			} else {
				return CarPager.newInstance((BikeObjBean) soldFragment.items.get(num), num, soldFragment.totalCount);
			}
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			int currPos = -2;
			try {
				currPos = ((CarPager)object).pagePos;
				currPos = ((CarPager) object).pagePos;
			} catch (Exception e) {
			}
			return currPos;

		}
	}
}
