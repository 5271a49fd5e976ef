/*
 * Shows the user's own ads for one status tab as a paged list and mirrors them into the activity's
 * view pager of detail pages. onCreateView builds the list, its header and footer, and the sort
 * state taken from the activity. When the list nears its end, the scroll listener starts an
 * OwnAdsResultAsync, which fetches the total count and one page of 10 rows off the UI thread.
 * onPostExecute then appends to the shared ads list, which both OwnAdsAdapter and
 * VIFOwnAdsPagerAdapter read. The sort dialog, the task, removeAd and toggleAdSelection all change
 * ads, loading, currentPage and pageCount, so each must keep them consistent.
 */
package com.branotro.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.branotro.models.BikeObjBean;
import com.branotro.models.FullBikeObj;
import com.branotro.models.FullUser;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.MyListAdapter;
import com.branotro.util.OwnAdsAdapter;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Button;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabOneFragment extends Fragment implements OnClickListener {
	
	OwnAdsResultAsync resultTask;
	JSONObject queryParams;
	
	Button postButton;
	android.widget.Button headerSortButton, sortButton, cancelButton;
	
	/**
	 * Shared backing list: the list adapter is built on it and the pager adapter reads it, so
	 * every change to it is followed by notifyDataSetChanged on the adapters.
	 */
	public ArrayList<BikeObjBean> ads = new ArrayList<BikeObjBean>();
		
	View headerView, footerView;
	ListView adsListView;
	ProgressBar footerProgressBar;
	OwnAdsAdapter adsAdapter;
	LinearLayout footerLayout, headerLayout;
	RelativeLayout listLayout, noDataLayout;
	TextView countText, headerCountText;
	String totalCountText;
	
	float footerHeight;
	/**
	 * Total count reported by the server; it can exceed ads.size() while more pages remain, which
	 * the pager uses to add a trailing page.
	 */
	public int totalAds;
	/**
	 * pageCount comes from the count request and currentPage is the last page asked for; a load
	 * starts only while currentPage < pageCount.
	 */
	int pageCount, currentPage;
	private int lastFirstVisiblePosition, headerScrollOffset;
	/**
	 * loading blocks overlapping fetches; pagerNeedsInit makes the next successful result install
	 * a fresh pager adapter on the activity's view pager.
	 */
	private boolean loading = false, pagerNeedsInit = true;
	boolean canLoadMore = true, dataReady;
	ListView sortListView;
	String sortQuery, status = "", tabTitle = "";
	int tabPosition = -1;
	
	String[] opts;
	
	FullUser user;	
	/**
	 * The arguments are read back in onCreate; the position is stored as a boxed Integer and read
	 * with getInt.
	 */
	public static TabOneFragment newInstance(String status, String title, FullUser user, int position) {
		TabOneFragment f = new TabOneFragment();
		Bundle args = new Bundle();
		args.putString("statuscode", status);
		args.putString("tabtitle", title);
		args.putSerializable("userFullInfo", user);
		args.putSerializable("tabposition", position);
		f.setArguments(args);
		return f;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	status = getArguments().getString("statuscode");
        	tabTitle = getArguments().getString("tabtitle");
        	user = (FullUser) getArguments().getSerializable("userFullInfo");
        	tabPosition = getArguments().getInt("tabposition");
        	
        }
        
	}
	
	VIFOwnAdsPagerAdapter pagerAdapter;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	View v = inflater.inflate(R.layout.ownadlist, container, false);
    	super.onCreateView(inflater, container, savedInstanceState);

		// Dealers on the for-sale tab get their own option list; the same index chosenOption then
		// picks the label in opts and the field and order in Utility.sortFieldsAlt and
		// sortOrdersAlt, so these arrays must stay in the same order.
		if ("forsale".equalsIgnoreCase(status) && "d".equalsIgnoreCase(user.userType)) {
			opts = getResources().getStringArray(R.array.ownads_array_dealer);
		}else {
			opts = getResources().getStringArray(R.array.ownads_array);
		}

    	Utility.getClientId();
    	
    	// Converts 45 dp to pixels; the footer gets this as its minimum height while a page loads.
    	footerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()); //dp
    	pagerAdapter = new VIFOwnAdsPagerAdapter(getActivity().getSupportFragmentManager());
    	// Starting at page 0 of 1 lets the first scroll callback pass the currentPage < pageCount
    	// check and request page 1 as a header (reload) load.
    	pageCount = 1;
    	currentPage = 0;
    	
    	
    	int chosenOption;
		if ("forsale".equalsIgnoreCase(status) && "d".equalsIgnoreCase(user.userType)) {
			chosenOption = ((OwnAdActivity) getActivity()).dealerSortOption;
		}else {
			chosenOption = ((OwnAdActivity) getActivity()).sortOption;
		}
		
		headerLayout = (LinearLayout) v.findViewById(R.id.headrLL);
		
		headerView = inflater.inflate(R.layout.searchresult_list_header, null, false);
		headerCountText = (TextView)headerView.findViewById(R.id.searchlist_kpl);
		headerSortButton = (android.widget.Button)headerView.findViewById(R.id.btnsortsearchlist);
		LinearLayout llFastlaneHeader = (LinearLayout)headerView.findViewById(R.id.llFastlaneHeader);
		llFastlaneHeader.setVisibility(View.GONE);
		
		noDataLayout = (RelativeLayout)v.findViewById(R.id.rlNoDataFound);
		
		postButton = (Button) v.findViewById(R.id.btnOwnadsAdpost);
		if ("forsale".equalsIgnoreCase(status))
			postButton.setVisibility(View.VISIBLE);
		else
			postButton.setVisibility(View.GONE);
		
		postButton.setOnClickListener(this);
		headerSortButton.setText(opts[chosenOption]);
		headerSortButton.setOnClickListener(this);
		headerSortButton.setTypeface(Utility.fontTypeface);
		headerSortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);	
		
		countText = (TextView) v.findViewById(R.id.search_kpl);
		countText.setTypeface(Utility.fontTypeface);
		countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);	
		
		headerCountText.setTypeface(Utility.fontTypeface);
		headerCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		
		sortButton = (android.widget.Button) v.findViewById(R.id.btnsortsearch);
		sortButton.setText(opts[chosenOption]);
		sortButton.setOnClickListener(this);
		sortButton.setTypeface(Utility.fontTypeface);
		sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);		
		
		listLayout = (RelativeLayout)v.findViewById(R.id.myrelative_layout);
		
		sortQuery = "&sortBy=" + Utility.sortFieldsAlt[chosenOption] + "&sortOrder=" + Utility.sortOrdersAlt[chosenOption];
		
		// Holds the request parameters; requestAds turns each key into a query parameter, and
		// rows, page and uuid are added before every fetch.
		queryParams = new JSONObject();	
		try {
			queryParams.put("status", status);
			queryParams.put("sortBy", Utility.sortFieldsAlt[chosenOption]);
			queryParams.put("sortOrder", Utility.sortOrdersAlt[chosenOption]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		headerLayout = (LinearLayout)v.findViewById(R.id.headrLL);
    
		adsListView = (ListView)v.findViewById(R.id.lvOwnAds);
		adsListView.setOnItemClickListener(null);
		adsListView.addHeaderView(headerView);
		adsAdapter = new OwnAdsAdapter(getActivity(), ads, this);
		adsAdapter.adType = user.userType;			
		
		// Defaults to an empty object; permissionsJson replaces it only when it is non-null, not
		// the text "null" and not empty, and a parse error keeps the empty object.
		adsAdapter.pendingJson = new JSONObject();
		try {
			if (user.permissionsJson != null && !user.permissionsJson.equalsIgnoreCase("null")) {
				if (user.permissionsJson.length() > 0) 
					adsAdapter.pendingJson = new JSONObject(user.permissionsJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		adsAdapter.listingType = status;
		adsAdapter.adStatus = tabTitle;
		adsAdapter.searchText = user.activationCode; 	
		
		footerView = inflater.inflate(R.layout.listfooter, null, false);
		 
		// Find footer views
		footerLayout = (LinearLayout) footerView.findViewById(R.id.listfooter); 
		footerProgressBar = (ProgressBar) footerView .findViewById(R.id.wait_progressbar);        
	        
		// The footer stays in the list but hidden; it is shown as the progress indicator while a
		// page loads.
		adsListView.addFooterView(footerView); 
		footerView.setVisibility(View.GONE);
		adsListView.setAdapter(adsAdapter);
		adsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean scrollArmed = false;		
			@Override
		  	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only the tab matching the activity's current pager page loads data or moves the
				// floating header, so hidden tabs do not fetch.
				if (tabPosition == ((OwnAdActivity) getActivity()).currentPage) {				
					// After a callback that saw no visible items, the next one with none counts
					// one, so the end-of-list test below can still match.
					if (scrollArmed && visibleItemCount == 0) {
						scrollArmed = false;
						visibleItemCount++;
					}
					int effectiveVisibleItemCount = visibleItemCount + firstVisibleItem;
				   	// Treats the list as at its end one row early, e.g. first 5, visible 4 and
				   	// total 10 gives 9, bumped to 10, which equals the total and starts a load.
				   	if (effectiveVisibleItemCount + 1 <= totalItemCount) {
				   		effectiveVisibleItemCount++;
				   	}
					if (effectiveVisibleItemCount == totalItemCount) {
		   				if (!loading && currentPage < pageCount) {
		   					boolean headerLoad = false;
		   					if (InternetConnectionChangeReceiver.isNetworkConnected()) {
		   						currentPage++;
		   						// The footer is added for each load unless already present, and
		   						// removed in onPostExecute once results arrive.
		   						if (adsListView.getFooterViewsCount() == 0) adsListView.addFooterView(footerView);
		   						footerLayout.setMinimumHeight((int)footerHeight);
		   						footerLayout.setVisibility(View.VISIBLE);
		   						footerProgressBar.setVisibility(View.VISIBLE);
		   						footerView.setVisibility(View.VISIBLE);
		   						// Only page 1 is a reload; it makes onPostExecute clear ads before
		   						// adding the new rows.
		   						if (currentPage == 1) headerLoad = true;
		   						resultTask = new OwnAdsResultAsync(headerLoad);
		   						resultTask.execute();
		   					} else
		   						Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		   				}
		   			}
		    		
					// The offset is the header's negative measured height, read lazily because the
					// height is 0 until layout has run; a 0 result is retried on the next call.
					if (headerScrollOffset == 0)
						headerScrollOffset = headerLayout.getMeasuredHeight() * -1;
						
					int firstVisiblePosition = adsListView.getFirstVisiblePosition(); 
					// Scrolling down slides the floating header up out of view; scrolling up
					// brings it back.
					if (firstVisiblePosition > lastFirstVisiblePosition) {
						headerLayout.scrollTo(0, headerScrollOffset);
					}else if (firstVisiblePosition < lastFirstVisiblePosition) {
						headerLayout.scrollTo(0, 0);
					}
					// At the top the list's own header row is visible, so the floating copy is
					// hidden.
					if (firstVisiblePosition == 0) {
						headerLayout.scrollTo(0, 0);
						headerLayout.setVisibility(View.GONE);
					}else
						headerLayout.setVisibility(View.VISIBLE);
						
					lastFirstVisiblePosition = firstVisiblePosition;
					
					// Arms the one-item correction used at the top of the next callback.
					if (effectiveVisibleItemCount == 1 && visibleItemCount == 0)
						scrollArmed = true;
				}
			}
			@Override
		   	public void onScrollStateChanged(AbsListView view, int scrollState) {}
		});
		
		return v;
	}
		
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btnsortsearch || viewId == R.id.btnsortsearchlist) {
			// cancel returns true only if the task had not finished, so only then is the page
			// advance rolled back and the footer removed.
			if (resultTask != null && resultTask.cancel(true)) {
				loading = false;
				currentPage--;
				adsListView.removeFooterView(footerView);
			}
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.searchresult_sortdialog);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_full_holo_light);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);			
				
			cancelButton = (android.widget.Button) dialog.findViewById(R.id.peruuta);
			cancelButton.setTypeface(Utility.fontTypeface);
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			cancelButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}	
			});
			
			TextView disListHeader = (TextView)dialog.findViewById(R.id.title_name);
			disListHeader.setTypeface(Utility.fontTypeface);
			disListHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);			
				
			sortListView = (ListView)dialog.findViewById(R.id.sortlistView);	
			// The position picked in this list indexes both opts and the Utility sort arrays.
			final MyListAdapter adapter = new MyListAdapter(getActivity(), opts);
			sortListView.setAdapter(adapter);
			sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
					if (InternetConnectionChangeReceiver.isNetworkConnected()) {
						String selectedSort = (String) adapter.getItem(position);
						String headerText = adapter.getItem(position).toString();
						dialog.dismiss();
						sortQuery = "";
	
						pagerNeedsInit = true;
	
						// Both keys are cleared first so a choice with an empty sort order sends
						// no sortOrder at all.
						queryParams.remove("sortOrder");
						queryParams.remove("sortBy");
	
						sortQuery = "&sortBy=" + Utility.sortFieldsAlt[position];
						
						try {
							queryParams.put("sortBy", Utility.sortFieldsAlt[position] );
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (!Utility.sortOrdersAlt[position].equalsIgnoreCase("")) {
							sortQuery += "&sortOrder=" +  Utility.sortOrdersAlt[position];
							try {
								queryParams.put("sortOrder", Utility.sortOrdersAlt[position] );
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						sortButton.setText(headerText);					
						sortButton.setTypeface(Utility.fontTypeface);
						sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						headerSortButton.setText(headerText);
						headerSortButton.setTypeface(Utility.fontTypeface);
						headerSortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						
						listLayout.setVisibility(View.VISIBLE);							
						// Restarts paging at page 1; the reload task clears ads when it finishes.
						// The thread-pool executor lets it run beside other AsyncTasks instead of
						// waiting on the serial one.
						currentPage = 1;
						pageCount = 1;
						resultTask = new OwnAdsResultAsync(true);
						resultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
						// Stores the choice on the activity, where onCreateView reads it back for
						// newly created tab fragments.
						if ("forsale".equalsIgnoreCase(status) && "d".equalsIgnoreCase(user.userType))
							((OwnAdActivity) getActivity()).dealerSortOption = position;
						else
							((OwnAdActivity) getActivity()).sortOption = position;					
	
						MyApplication.logEvent("Haun j\u00e4rjestys", selectedSort, "");
					} else
						Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			});
			dialog.show();
		} else if (viewId == R.id.btnOwnadsAdpost)
			((OwnAdActivity) getActivity()).startAddPost();
	}

	/**
	 * Loads one page: first the total count, which sets totalAds and pageCount, then the page
	 * itself through requestAds; reloadPager decides whether onPostExecute replaces or appends to
	 * ads.
	 */
	public class OwnAdsResultAsync extends AsyncTask<String, String, List<BikeObjBean>> {

		private final ArrayList<BikeObjBean> adsArray = new ArrayList<BikeObjBean>();
		private final boolean reloadPager;			
		JSONArray adsAr;
		
		public OwnAdsResultAsync(boolean refreshHeader) {
			reloadPager = refreshHeader;
		}
		
		@Override 
		protected void onPreExecute() { loading = true; }

		@Override
		protected List<BikeObjBean> doInBackground(String... params) {
			try {			
				// If this request fails or does not return 200, totalAds and pageCount keep their
				// earlier values.
				String countUrl = Url.searchCountUrl + "?uuid=" + Utility.getUuid() + "&status=" + status;
				RestClient rc;			
								
				try {
				    rc = new RestClient(countUrl);
					rc.fetchUrl();
					if (rc.responseCode == 200) {
						JSONObject countObj = new JSONObject(rc.responseBody);
						totalAds = countObj.getInt("total");
						totalCountText = String.valueOf(totalAds);
						if (totalAds > 0) {
							// Pages of 10 rounded up, e.g. 23 ads give 3 pages; a total of 0 gives
							// 0 pages, which stops further loads.
							pageCount = (int)Math.ceil(totalAds / 10.0);
						} else
							pageCount = 0;
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			
				try {
					if (!reloadPager) {
						// Appends never go back below the page onScroll advanced to, since
						// skipped rows can leave fewer than 10 ads per page. A sort reload keeps
						// currentPage at 1.
						currentPage = Math.max(currentPage, (int)Math.floor((ads.size() / 10.0)) + 1);
					}	
					queryParams.put("rows", 10);
					queryParams.put("page", currentPage + "");
					queryParams.put("uuid", Utility.getUuid());
					adsAr = requestAds(queryParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
										
				// Entries whose adType is Advertise are skipped, so a page can yield fewer than 10
				// ads; parsing stops once the task in resultTask is cancelled.
				if (adsAr != null) {
						adsArray.clear();							
						int size = adsAr.length(); 
						for (int i = 0; i < size; i++) {	
							JSONObject advObj = adsAr.getJSONObject(i);
							String adType = advObj.optString("adType");
							if (!adType.equalsIgnoreCase("Advertise")) {							
								if (resultTask.isCancelled()) break;
								FullBikeObj obj = new FullBikeObj();
								BikeObjBean bike = obj.fromJson(advObj);
								adsArray.add(bike);
							}
						}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// An empty page becomes null, which onPostExecute treats the same as a failed request.
			return (adsArray == null || adsArray.size() <= 0) ? null : adsArray;
		}
		@Override
		protected void onPostExecute(final List<BikeObjBean> result) {
			// A reload clears the list even before checking the result, so a reload that returns
			// nothing leaves the list empty and shows the no-data layout.
			if (reloadPager) {
				ads.clear();
				adsAdapter.notifyDataSetChanged();
				if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
			}
			
			if (result != null && result.size() > 0) {
				if (adsArray != null) {							
					ads.addAll(adsArray);
					// The logged start position is 1-based, e.g. 10 ads already listed plus 10 new
					// gives 11.
					MyApplication.logViewItemList(adsArray, "Omat ilmoitukset", ads.size() - adsArray.size() + 1, "view_item_list");					
					adsArray.clear();
				}
				// A single ad is preselected.
				if (ads.size() == 1)
					ads.get(0).selected = true;
				
				if (!ads.isEmpty()) {
					adsAdapter.notifyDataSetChanged();
					if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();					
				}
				
				if (ads != null && ads.size() > 0) {
					if (getActivity() != null) {
						// onPostExecute already runs on the UI thread, so this runnable executes
						// at once; the activity check guards a detached fragment.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								updateCount(totalAds);
								sortButton.setTypeface(Utility.fontTypeface);
								sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								headerSortButton.setTypeface(Utility.fontTypeface);
								headerSortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								
								adsListView.removeFooterView(footerView);
								footerLayout.setVisibility(View.GONE);
								footerProgressBar.setVisibility(View.GONE);
								footerView.setVisibility(View.GONE);
								loading = false;
								
								if (pagerNeedsInit) {
									// After a sort or first load a new adapter is installed so the
									// pager rebuilds all pages from the new ads.
									pagerAdapter = new VIFOwnAdsPagerAdapter(getActivity().getSupportFragmentManager());
									((OwnAdActivity) getActivity()).adViewPager.setAdapter(pagerAdapter);							
									pagerNeedsInit = false;											
								}
								
								// Update pager adapter							
								if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();		
								
								if (pagerAdapter != null) {
									((OwnAdActivity) getActivity()).showCarPage(((OwnAdActivity) getActivity()).adViewPager.getCurrentItem(), false);
								}

								// Hides the layout that a sort makes visible while it runs.
								listLayout.setVisibility(View.GONE);
							}
						});
					}
				}
			} else {
				// A later page that fails or yields no ads keeps the listed ones in view and lets
				// the next page load.
				loading = false;
				if (ads.isEmpty()) noDataLayout.setVisibility(View.VISIBLE);
				adsListView.removeFooterView(footerView);
				footerLayout.setVisibility(View.GONE);
				footerProgressBar.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
				listLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Turns each loaded ad into a detail page for the activity's view pager, with one extra
	 * trailing page while more ads remain on the server.
	 */
	public class VIFOwnAdsPagerAdapter extends FragmentStatePagerAdapter {
		 public VIFOwnAdsPagerAdapter(FragmentManager fm) {
		      super(fm);
		 }
		 @Override
		 public Parcelable saveState() { return null; }
		 @Override
		 public int getCount() {
			 if (ads != null) {
			 	// For example, 10 of 23 ads loaded gives 11 pages, the last one being the
			 	// TabTwoFragment placeholder.
			 	return (ads.size() < totalAds) ? ads.size() + 1 : ads.size();
			 }else
		 		return 0;
		 }
		 @Override
		 public int getItemPosition(final Object object) {
			// A CarPager keeps its stored position; any other page fails the cast and returns
			// POSITION_NONE, so notifyDataSetChanged rebuilds it.
			try {
				CarPager fragment = (CarPager)object;
		    	return fragment.pagePos;
			} catch (Exception e) {
				return PagerAdapter.POSITION_NONE;
			}
		 }
			 
		 @Override
		 public Fragment getItem(final int position) {
			 if (position < ads.size()) {
				CarPager pagerFragment = CarPager.newInstance(ads.get(position), position, totalAds);
			    return pagerFragment;        
			 } else {
				 return TabTwoFragment.newInstance();
			 }
	     }
	}
	
	/**
	 * A total of 0 returns early and leaves the shown count unchanged.
	 */
	public final void updateCount(final int totalAds) {
		if (totalAds == 0)  return;
		try {			
				NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
				// US grouping then commas swapped for spaces, e.g. 12345 becomes "12 345 kpl".
				String formattedAmountStr = nf.format(totalAds).replace(",", " ");
				countText.setText(formattedAmountStr + " kpl");
				headerCountText.setText(formattedAmountStr + " kpl");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Flips the selected flag of the ad at position on the UI thread; an out-of-range position is
	 * caught and logged.
	 */
	public final void toggleAdSelection(final Activity activity, final int position) {
		try {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (ads != null) {
							boolean checked = ads.get(position).selected;
							ads.get(position).selected = !checked;
							adsAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
	}
	
	/**
	 * Removes the ad, lowers both totalAds and the stored count text by one, and refreshes the
	 * list. With ads still present, a new pager adapter is installed so the detail pages are
	 * rebuilt for the shifted positions.
	 */
	public final void removeAd(final Activity activity, final int position) {
		try {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						ads.remove(position);
						totalAds--;
						adsAdapter.notifyDataSetChanged();
						
						// totalCountText is set only after a successful count request; a parse
						// failure here skips the rest of this runnable.
						int totalInt = Integer.parseInt(totalCountText);
						totalInt--;
						totalCountText = totalInt + "";
						updateCount(totalInt);
						
						if (adsAdapter.ads.size() == 0) {
							noDataLayout.setVisibility(View.VISIBLE);
							if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
						} else {
							pagerAdapter = new VIFOwnAdsPagerAdapter(getActivity().getSupportFragmentManager());
							((OwnAdActivity) getActivity()).adViewPager.setAdapter(pagerAdapter);						
							if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();	
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling means onPostExecute will not run, so the task cannot touch the views being
		// destroyed.
		if (resultTask != null) resultTask.cancel(true);
	}
	
	/**
	 * Builds a GET query from every key in paramsObj, the first prefixed with "?" and the rest
	 * with "&", e.g. status and rows give "?status=forsale&rows=10", in the order keys() returns
	 * them.
	 */
	public JSONArray requestAds(JSONObject paramsObj) throws JSONException {
		Iterator<?> keys = paramsObj.keys();
		String url = Url.searchUrl;
		String paramsString = "";
		JSONArray results = null;
		
		RestClient rc;
			
		while (keys.hasNext()) {
		    String key = (String)keys.next();
		    try {		    	 
	    		String value = paramsObj.get(key) + "";
	    		if (paramsString.length() == 0) paramsString += "?"; else paramsString += "&";
	    		paramsString += key + "=" + value;
		    } catch (Exception e) {
			    e.printStackTrace();
			}
		}
		
		rc = new RestClient(url);
		String response = rc.getJsonArrayString(url + paramsString);
				
		// A 200 response is parsed as the result array, and invalid JSON there is thrown to the
		// caller.
		if (rc.responseCode == 200) {
			results = new JSONArray(response);
		} else if (rc.responseCode == 401) {
			try {
				Utility.refreshAccessToken();
				rc = new RestClient(url);
				response = rc.getJsonArrayString(url + paramsString);
				results = new JSONArray(response);							
			} catch (Exception e) {
				e.printStackTrace();
			}						
		}else
			results = new JSONArray();
		
		return results;
	}
}
