/*
 * Shows one tab of the user's favourite listings, filtered by status, as a paged list with
 * swipe-to-unfavourite and a sort dialog. onCreateView builds the sort options, restores the saved
 * sort, fills queryParams and favQuery, and installs a scroll listener that asks for the next page
 * when the last row comes into view. reload and loadNextPage start GetFavResultAsync. It reads the
 * total count to set pageCount, then fetches 15 rows per page through fetchPage and
 * parseFavourites, skipping ids already in favouriteIds, and appends them to items, which backs
 * the adapter. A swipe calls unfavourite, whose task removes the row locally, sends the delete and
 * rebuilds the host's pager. The host activity is cast to FavMainActivity throughout.
 */
package com.branotro.main;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netti.widgets.swipelistvew.SwipeActionAdapter;
import com.netti.widgets.swipelistvew.SwipeDirection;
import com.branotro.models.BeanSortoption;
import com.branotro.models.BikeObjBean;
import com.branotro.models.FullBikeObj;
import com.branotro.util.CommonPageAdapter;
import com.branotro.util.GPSTracker;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.RestClient;
import com.branotro.util.SortoptionAdapter;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userauthentication.WelcomeFragment;

public class FavoritePager extends Fragment implements View.OnClickListener, SwipeActionAdapter.SwipeActionListener  {
	
	/**
	 * Set in onAttach only when the context is a FragmentActivity; onCreateView and the sort code
	 * cast it to FavMainActivity, so the fragment is expected to live inside that activity.
	 */
	public FragmentActivity hostActivity;
	
	/**
	 * Raw list of BeanSortoption filled in onCreateView; each entry's sortOrder equals its index,
	 * so a click position in the sort dialog selects the entry directly.
	 */
	public ArrayList sortOptions;
	public Button sortButton, sortListButton;
	/**
	 * Picked by loadSortPreference; its icon text labels both sort buttons, and its label and
	 * value become sortBy and sortOrder in queryParams.
	 */
	public BeanSortoption selectedSort;
	
	public ListView sortListView;
	public Dialog sortDialog;
	public Button cancelButton;
	
	/**
	 * kplCountView sits in the fixed header and kplHeaderView in the list's header row;
	 * updateKplText writes the same text to both.
	 */
	public TextView kplCountView;
	public TextView kplHeaderView;
	
	/**
	 * Built over items, so adding to or removing from items followed by notifyDataSetChanged is
	 * how the list changes.
	 */
	public CommonPageAdapter adapter;
	/**
	 * Latest load task; reload(true) cancels it before starting another, which interrupts its
	 * parse loop.
	 */
	public GetFavResultAsync favResultTask;
	
	/**
	 * Rows on screen: cleared on a successful refresh, appended by GetFavResultAsync, and shrunk
	 * at the swiped index by Unfavouriteview.
	 */
	public final ArrayList<BikeObjBean> items = new ArrayList<BikeObjBean>();
	/**
	 * True from GetFavResultAsync.onPreExecute until its onPostExecute; the scroll listener starts
	 * no new page while it is set.
	 */
	public boolean loading;
	public View footerView;
	public LinearLayout footerContent;
	public ProgressBar footerProgress; 

	public LinearLayout headerLayout;
	public View headerView;
	public View internetView;
	public RelativeLayout emptyLayout;
	
	public ImageView emptyImage;
	
	public ListView listView;
	public JSONObject currentItemJson=null;
	public RelativeLayout loadingLayout;
	
	public boolean pendingFlag;	
	/**
	 * Total from the count endpoint, lowered by one per unfavourite and by the handler's message
	 * count; updateKplText displays it.
	 */
	public int totalCount;
	/**
	 * pageCount is the total divided by 15, rounded up; pageNumber is the 1-based page sent in the
	 * page parameter.
	 */
	public int pageCount;
	public int pageNumber;
	/**
	 * Set on both tabs when a sort is chosen; the load that finishes while it is set rebuilds its
	 * tab's pager adapter.
	 */
	public boolean refreshPending = false;
	/**
	 * Every key here becomes a URL parameter in fetchPage: status, sortBy, optional sortOrder,
	 * latitude and longitude, and isMyFavorite.
	 */
	public JSONObject queryParams;
	/**
	 * lastFirstVisible is the previous first visible position, used to tell scroll direction;
	 * headerOffset is minus the floating header's height, and 0 means not yet measured.
	 */
	public int lastFirstVisible;
	public int headerOffset=0;
	
	
	/**
	 * Status part of the query, appended to the count URL in GetFavResultAsync.
	 */
	public String favQuery = "";
	public String favStatus = "";
	/**
	 * The 45 dp footer height in pixels, e.g. 90 px at density 2.0.
	 */
	public float footerMinHeight;
	/**
	 * Ids already loaded, used to skip duplicates when a page is fetched again; parseFavourites
	 * and reload touch it under its own lock.
	 */
	public final ArrayList<String> favouriteIds = new ArrayList<String>();
	public boolean initFlag = true;
	/**
	 * Lets the closest-sort location handling in onCreateView run only once per fragment instance.
	 */
	public boolean firstLoad=true;
	
	
	@Override
	 public void onAttach(Context activity) {
	    super.onAttach(activity);
	    
	    	// Any other context type leaves hostActivity null, and onCreateView needs it.
	    	if (activity instanceof FragmentActivity) 
	    			hostActivity = (FragmentActivity)  activity;
	  }
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		       
		  	// The first scroll check sees pageNumber 0 against pageCount 1, raises it to 1, and so
		  	// makes the first load a refresh.
		  	if (getArguments() != null) {
		  		favStatus = getArguments().getString("favtypecode");
		  		String tabTitle = getArguments().getString("favtabtitle");
		  		pageNumber = 0;
		  	}	        
		}

		@Override
		public void onResume() {
			super.onResume();
			// Clears the flag onCreateView sets, so it is true only between view creation and
			// resume.
			Utility.isFavouritePagerCreating = false;
		}
		
	    @Override
	    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) { 
	       
	    	final View view = inflater.inflate(R.layout.favourite, container, false);
	    	
	    	super.onCreateView(inflater, container, savedInstanceState);
	    	
	    	final Typeface typeface = Utility.fontTypeface;
	        
	    	// Thirteen options with sortOrder 0 to 12; label is the sortBy key, value the
	    	// sortOrder direction, and icon the text shown. Option 0 has an empty label and value,
	    	// which leads to no sort keys being sent.
	    	sortOptions = new ArrayList();
	    	BeanSortoption beanSort = new BeanSortoption();
	    	beanSort.sortOrder=0;
	    	beanSort.icon="Viimeksi suosikkilistatut";
			beanSort.label = "";
			beanSort.value = "";
			sortOptions.add(beanSort);
			
			 beanSort = new BeanSortoption();
			 beanSort.sortOrder=1;
			 beanSort.icon="Uusin ilmoitus ensin";
			 beanSort.label = "dateCreated";
			 beanSort.value = "desc";
			sortOptions.add(beanSort);
			
			beanSort = new BeanSortoption();
			beanSort.sortOrder=2;
			beanSort.icon="Vanhin ilmoitus ensin";
			beanSort.label = "dateCreated";
			beanSort.value = "asc";
			sortOptions.add(beanSort);
			
			beanSort = new BeanSortoption();
			beanSort.sortOrder=3;
			beanSort.icon="Viimeksi muokattu ensin";
			beanSort.label = "lastModified";
			beanSort.value = "desc";
			sortOptions.add(beanSort);
			
			beanSort = new BeanSortoption();
			beanSort.sortOrder=4;
			beanSort.icon="Hinta: halvin ensin";
			beanSort.label = "price";
			beanSort.value = "asc";
			sortOptions.add(beanSort);
			
			beanSort = new BeanSortoption();
			beanSort.sortOrder=5;
			beanSort.icon="Hinta: kallein ensin";
			beanSort.label = "price";
			beanSort.value = "desc";
			sortOptions.add(beanSort);			
			
			
			// Empty value and label "closest": this option also needs a device location before it
			// can be applied.
			beanSort = new BeanSortoption();
			beanSort.sortOrder=6;
			beanSort.icon="Lähellä sijaintiani";
			beanSort.label = "closest";
			beanSort.value = "";
			sortOptions.add(beanSort);
			
			beanSort = new BeanSortoption();
			beanSort.sortOrder=7;
			beanSort.icon="Vuosimalli: uusin ensin";
			beanSort.label = "year";
			beanSort.value = "desc";
			sortOptions.add(beanSort);
			
			
			beanSort = new BeanSortoption();
			beanSort.sortOrder=8;
			beanSort.icon="Vuosimalli: vanhin ensin";
			beanSort.label = "year";
			beanSort.value = "asc";
			sortOptions.add(beanSort);
			
			
			beanSort = new BeanSortoption();
			beanSort.sortOrder=9;
			beanSort.icon="Mittarilukema: pienin ensin";
			beanSort.label = "mileage";
			beanSort.value = "asc";
			sortOptions.add(beanSort);
			
			
			beanSort = new BeanSortoption();
			beanSort.sortOrder=10;
			beanSort.icon="Mittarilukema: suurin ensin";
			beanSort.label = "mileage";
			beanSort.value = "desc";
			sortOptions.add(beanSort);			
			
			
			beanSort = new BeanSortoption();
			beanSort.sortOrder=11;
			beanSort.icon="Merkki ja malli: A-Ö";
			beanSort.label = "makemodel";
			beanSort.value = "asc";
			sortOptions.add(beanSort);
			
			beanSort = new BeanSortoption();
			beanSort.sortOrder=12;
			beanSort.icon="Merkki ja malli: Ö-A";
			beanSort.label = "makemodel";
			beanSort.value = "desc";
			sortOptions.add(beanSort);			
	    	
	    	Resources res = hostActivity.getResources();	    	 
	    	footerMinHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, hostActivity.getResources().getDisplayMetrics());
	    	
		    // Starting at 1 lets the first scroll check (pageNumber 0 < 1) pass before any count
		    // is known.
		    pageCount=1;
	    	
	    	int sortPosition = ((FavMainActivity)hostActivity).sortPosition;
	    	
	    	Utility.isFavouritePagerCreating = true;
	    	
	    	headerLayout = (LinearLayout)view.findViewById(R.id.favHeadrLL);
	    	LinearLayout searchHeaderLayout = (LinearLayout)view.findViewById(R.id.searchHeaderLayout);
	    	
	    	// Added below as a list header, so list positions are shifted by one: adapter row i
	    	// sits at list position i+1, which is why swipe code subtracts one and hasActions
	    	// rejects 0.
	    	headerView = inflater.inflate(R.layout.searchresult_list_header, null, false);
	    	kplHeaderView = (TextView) headerView.findViewById(R.id.searchlist_kpl);
	    	sortListButton = (Button) headerView.findViewById(R.id.btnsortsearchlist);
	    	LinearLayout llFastlaneHeader = (LinearLayout) headerView.findViewById(R.id.llFastlaneHeader);
	    	llFastlaneHeader.setVisibility(View.GONE);
	    	
	    	emptyLayout = (RelativeLayout) view.findViewById(R.id.nofavourite);
	    	
	    	emptyImage = (ImageView) view.findViewById(R.id.ivEmptyfav);
	    	emptyImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					
				}
			});
	    	
	    	// The sold tab uses its own empty-state image.
	    	if ( favStatus.equalsIgnoreCase("sold")){
	    		emptyImage.setImageResource(R.drawable.favourit_null2);
			} 
	    	
	    	// Must follow the filling of sortOptions, since it picks entries from that list and
	    	// selectedSort is used right after.
	    	loadSortPreference();
	    	
	    	View loginInfo = view.findViewById(R.id.llloginaskinfo);
	    	loginInfo.setVisibility(View.GONE);
			
    		sortListButton.setText(selectedSort.icon);
    		sortListButton.setOnClickListener(this);
    		sortListButton.setTypeface(Utility.fontTypeface);
			sortListButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			
			kplCountView = (TextView) view.findViewById(R.id.search_kpl);
			
			sortButton = (Button)view.findViewById(R.id.btnsortsearch);
			sortButton.setText(selectedSort.icon);
			sortButton.setOnClickListener(this);
			sortButton.setTypeface(typeface);
			sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			
			loadingLayout = (RelativeLayout)view.findViewById(R.id.myrelative_layout);
			internetView = view.findViewById(R.id.internet);	
				
			listView = (ListView) view.findViewById(R.id.favourite_listView);
			listView.addHeaderView(headerView);
			
			// sortOrder is added only for a non-empty value, while sortBy is always added; option
			// 0 thus sends an empty sortBy and no sortOrder.
			queryParams = new JSONObject();
			if(!selectedSort.value.equalsIgnoreCase("")){
				try {
					queryParams.put("sortOrder", selectedSort.value);
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
			try {
				queryParams.put("sortBy", selectedSort.label);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// First seeds coordinates from the FavLat/FavLng preferences that applySortOption
			// saves. If the GPS tracker reports an available provider and Utility.latitude is set,
			// these are replaced by the current position and a refresh starts. With no provider,
			// the permission dialog shows; with no latitude, a toast.
			if("closest".equalsIgnoreCase(selectedSort.label) && firstLoad){
				firstLoad=false;
				try {
					queryParams.put("latitude", (Object)PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getString("FavLat", ""));
					queryParams.put("longitude", (Object)PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getString("FavLng", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				((FavMainActivity)hostActivity).gpsTracker = new GPSTracker(hostActivity, (FavMainActivity) hostActivity);
				if(((FavMainActivity)hostActivity).gpsTracker.updateProviderStatus()){
					if(Utility.latitude!=null){  /// to check if user has dismissed the location dialog without entering latitude and longitude
						try {
							queryParams.put("latitude", (Object)Utility.latitude);
							queryParams.put("longitude", (Object)Utility.longitude);
						} catch (Exception e) { 
							e.printStackTrace();
						}
						reload(true);
						((FavMainActivity)hostActivity).sortPosition = selectedSort.sortOrder;
					}
					else
						Toast.makeText(hostActivity, getString(R.string.nearlocation_message), Toast.LENGTH_LONG).show();
				}else
					Utility.showLocationPermissionDialog(hostActivity);
				

			}
			
			// Expired, sold and removed tabs share one combined status. For favStatus "sold",
			// queryParams gets status "expired,sold,removed" and favQuery becomes
			// "?status=expired,removed,sold&isMyFavorite=true".
			String queryStatement = "";
			String baseStatement = "";
			try{
				if(favStatus.equalsIgnoreCase("expired") || favStatus.equalsIgnoreCase("sold") || favStatus.equalsIgnoreCase("removed")){
					queryParams.put("status", "expired,sold,removed");
					baseStatement = "";
					baseStatement = "?status=expired,removed,sold&isMyFavorite=true";
				}else{ 
					queryParams.put("status", favStatus);
					baseStatement = "";
					baseStatement = "?status="+favStatus+"&isMyFavorite=true";
				} 
				favQuery = queryStatement+baseStatement;
			}catch(Exception e){				
				e.printStackTrace();
			}
			
			adapter = new CommonPageAdapter(getActivity(), R.layout.favourite_row, items, getActivity().getSupportFragmentManager());
			// The footer is inflated here but attached only when a page load starts in the scroll
			// listener.
			footerContent = (LinearLayout)(footerView = inflater.inflate(R.layout.listfooter, null, false)).findViewById(R.id.listfooter);
			footerProgress = (ProgressBar)footerView.findViewById(R.id.wait_progressbar);
			footerView.setVisibility(View.GONE);
			listView.setAdapter(adapter);
			
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {		
				int lastVisibleItem;
				private boolean scrolledToTop=false;
					
				@Override
				public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) { 
				
				}
				
			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
				
				// When the list reports zero visible items right after reaching the top (flag set
				// at the end of onScroll), one item is counted so the end-of-list test below still
				// works.
				if (this.scrolledToTop && visibleItemCount==0){
						this.scrolledToTop=false;
						visibleItemCount++;
					}
				// lastVisibleItem is bumped by one while it stays within the total, so a load
				// starts when the last row or the one before it is visible. Example: first 10,
				// visible 5, total 16 gives 15, then 16, which equals the total and triggers a
				// load. totalItemCount includes the header and any footer.
				lastVisibleItem = firstVisibleItem+visibleItemCount;
				
	 					if (lastVisibleItem+1<=totalItemCount) lastVisibleItem++;
	                    if ((lastVisibleItem == totalItemCount) && (!loading) && (pageNumber < pageCount)) {
	                    	
	                    	if (InternetConnectionChangeReceiver.isNetworkConnected())
	                    	{ 
		                    	// Raised before reload, so page 1 runs as a refresh and later
		                    	// pages as appends; an append recomputes pageNumber from items in
		                    	// doInBackground.
		                    	++pageNumber;
		                    	
		                    	// The footer is added only if absent; showEmptyState and
		                    	// onPostExecute remove it again.
		                    	if( listView.getFooterViewsCount()==0 ){
		                    		listView.addFooterView(footerView);}
			            		footerContent.setMinimumHeight((int) footerMinHeight);
			            		footerContent.setVisibility(View.VISIBLE);
			            		footerProgress.setVisibility(View.VISIBLE);
			            		footerView.setVisibility(View.VISIBLE);
		                    	reload(pageNumber==1 ? true:false);
	                    	}else{
	                    		Toast.makeText(getActivity(),getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
	                    	}	                    	
	                    }
				
				// Stays 0 while the header measures 0 high, so the height is read again on the
				// next scroll.
				if(headerOffset == 0)
	            	headerOffset = headerLayout.getMeasuredHeight()*-1;  
	            	int currentFirstVisible = listView.getFirstVisiblePosition();
				
					//If scrolling down
					if (currentFirstVisible > lastFirstVisible) {
							headerLayout.scrollTo(0, headerOffset);
					}
					
					//If scrolling up
		            else if (currentFirstVisible < lastFirstVisible) {
		            	headerLayout.scrollTo(0, 0);
		            }
					
					// At the top the list's own header row is visible, so the floating copy is
					// reset and hidden.
					if(currentFirstVisible == 0){					
						headerLayout.scrollTo(0, 0);
						headerLayout.setVisibility(View.GONE);
					}else{
						headerLayout.setVisibility(View.VISIBLE);
					}
					
					lastFirstVisible = currentFirstVisible;
					if (lastVisibleItem==1 && visibleItemCount==0) this.scrolledToTop=true;
	                    
			}
			});
			return view;
	    }
	    
	    /**
	     * msg.what is a count to subtract from totalCount before the list refreshes, e.g. total 20
	     * and what 2 shows 18; an empty adapter then shows the empty state.
	     */
	    Handler handler = new Handler() {
			@Override
		    public void handleMessage(Message msg) {
				try {		
				int errcount=msg.what;
				if(errcount>0){
					
					totalCount=totalCount-errcount;
					updateKplText();
				}
				loadingLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				
				if(adapter.beans.size()==0){
					showEmptyState();
				}
					
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
	    };

	    public void loadSortPreference() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
			String sortOrder = prefs.getString("FavSortOrder", "").trim();	
			
			// An empty preference selects option 0.
			if(sortOrder.length()>0)
			{
				selectedSort = new BeanSortoption();
				
				// saved as "sortOrder##sortBy"
				String sortprefsArray[]=PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getString("FavSortOrder", "").toString().split("##");
				String sortValue = "";
				String sortLabel = "";
				// Example "##": split yields no elements, index 0 throws, and the catch picks
				// option 0; the loop below matches option 0 as well, since both strings stay
				// empty.
				try{
				sortValue = sortprefsArray[0];
				sortLabel = sortprefsArray[1];
				}catch(Exception e){
					e.printStackTrace();
					selectedSort = (BeanSortoption) sortOptions.get(0);
				}

				// Each value and label pair is unique among the options, so at most one entry
				// matches.
				for(int i=0;i<sortOptions.size();i++){
					BeanSortoption  beanSort1 = (BeanSortoption) sortOptions.get(i);
				    if(beanSort1.value.equalsIgnoreCase(sortValue) && beanSort1.label.equalsIgnoreCase(sortLabel))
				    	selectedSort = beanSort1;
				}
			}
			else{			
				selectedSort = (BeanSortoption) sortOptions.get(0);
			}
	    }
	    
	    /**
	     * Used by the handler, clearResults and a refresh that returns no rows.
	     */
	    public void showEmptyState() {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.removeFooterView(footerView);
			footerContent.setVisibility(View.GONE);
			footerProgress.setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			
		}

	@Override
	public boolean shouldDismiss(SwipeDirection dir) {     
	    // Far swipes either way and the neutral direction all count as dismissing.
	    return dir == SwipeDirection.DIRECTION_FAR_LEFT || dir == SwipeDirection.DIRECTION_FAR_RIGHT
	            || dir == SwipeDirection.DIRECTION_NEUTRAL;
	}

	@Override
	public boolean hasActions(int position, SwipeDirection direction) {
		// Position 0 is the list header row added in onCreateView, so it never gets swipe actions.
		if(position==0) return false;
		
	    if (direction.isLeft()) {
	        return true;
	    }

	    if (direction.isRight()) {
	        return true;
	    }

	    return false;
	}

	@Override
	public void onSwipe(int[] reverseSortedPositions, SwipeDirection[] directions) {
		// Positions are list positions; subtracting one for the header gives the index into the
		// adapter's beans and items.
		for (int i = 0; i < reverseSortedPositions.length; i++) {
									
			final SwipeDirection dirr = directions[i];
						
			final int position = reverseSortedPositions[i];
			
			if (InternetConnectionChangeReceiver.isNetworkConnected()){
				
				// cases are SwipeDirection ordinals
				switch (dirr.ordinal()) {				
	            case 1:
	            	final BikeObjBean deleteBean = (BikeObjBean) adapter.beans.get(position-1);
	            	
	            	unfavourite(position-1, deleteBean.id);
	            	
		                break;
		            case 3:
		            	
		            	if(position>0){
		            		final BikeObjBean viewBean = (BikeObjBean) adapter.beans.get(position-1);
		            		unfavourite(position-1, viewBean.id);
		            	}
		                break;    
		                
	        }
			}else{
				Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

			}
        }
		
	}

	 public void clearResults(){
		 // For the sold tab each loaded id leaves Utility.uniqueIdSet as well; clearing
		 // favouriteIds lets the next load add the same rows again.
		 if(favStatus.equalsIgnoreCase("sold")){
			for(int e=0;e<items.size();e++){
				String deletedBeanID = items.get(e).id;
				Utility.uniqueIdSet.remove((items.get(e)).id);
			}
		}
		items.clear();
		favouriteIds.clear();
		
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		
		showEmptyState();
	}
	 
		/**
		 * Builds the query from every key of searchParams: the first key gets "?", the rest "&",
		 * and each value is appended in its string form. searchParams always has status and sortBy
		 * here, so rows=15 and the page follow an existing "?". Example: sortBy price and
		 * sortOrder asc on page 2 give "?sortBy=price&sortOrder=asc&...&rows=15&page=2", with key
		 * order set by the JSONObject.
		 */
		public JSONArray fetchPage(JSONObject searchParams) throws JSONException{

		    String searchParam = "";	
		    JSONArray responseArray = null;
			Iterator<String> keyIter = searchParams.keys();
			  while(keyIter.hasNext()){
				  String keyname = keyIter.next();
				  try {
					String value = (String) (""+searchParams.get(keyname));

					if(searchParam.length() == 0)
						 searchParam = searchParam+"?";
					 else 
					 	searchParam = searchParam+"&"; 
					 
					searchParam = searchParam+keyname+"="+value;
				} catch (Exception e) {
					e.printStackTrace();
				} 
			  }
			  
			  searchParam = searchParam+"&"+"rows="+15;
			  searchParam = searchParam+"&"+"page="+pageNumber;
		    String searchUrl = Url.searchUrl;
		    RestClient client = new RestClient(searchUrl);
		    String responseBody = client.getResponse(searchUrl+searchParam);
		    
		    int responseCode = client.responseCode;
		    // 200 parses the body. 401 refreshes the token and retries once, parsing the retry
		    // body whatever its status, with any failure giving null. Any other code gives an
		    // empty array.
		    if(responseCode == 200){
			    responseArray = new JSONArray(responseBody);
		    }
		    else if(responseCode==401){			
				try {						
					Utility.refreshAccessToken();
					String retryBody = new RestClient(searchUrl).getResponse(searchUrl+searchParam);
				    responseArray = new JSONArray(retryBody);
				} catch (Exception e) {
					e.printStackTrace();
					responseArray = null;
				}
			}
		    else{ 
		    	responseArray = new JSONArray();
		    
		    }
			return responseArray;			
		}
		
		/**
		 * A null array, from a thrown fetch or a failed retry, yields an empty list.
		 */
		public ArrayList parseFavourites(JSONObject searchParams){
			JSONArray responseArray = null;
			
			ArrayList<BikeObjBean> favouriteResults = new ArrayList<BikeObjBean>();
			try {
				responseArray = fetchPage(searchParams);
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		    if (responseArray != null) {            		    				
	    		try {	    			
	    			
	    			 for (int i=0; i< responseArray.length(); i++) {
			    		 	// Kept in a field, so after the loop it holds the last object read.
			    		 	currentItemJson = responseArray.getJSONObject(i);
			    		 	
			    		 	// Shares the lock with reload's clear. The loop stops when the thread
			    		 	// is interrupted, which reload's cancel(true) causes; ids already held
			    		 	// are skipped; each new bean is marked favourite and recorded in both
			    		 	// id sets.
			    		 	synchronized (favouriteIds) {
			    		 	if(Thread.currentThread().isInterrupted()){
			    		 		break;
			    		 	}
			    		 	if(favouriteIds.contains(currentItemJson.optString("id"))){
			    		 		continue;
			    		 	}
			    		 	BikeObjBean bike = new FullBikeObj().fromJson(currentItemJson);
			    		 	bike.isFavourite = true;
			    		 	favouriteIds.add((bike).id);
			    		 	Utility.uniqueIdSet.add((bike).id);
        					favouriteResults.add(bike);
			    		 	}
	    			 }	    			
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        		String errMsg = e.getMessage();
	        	}
	    	}
		    
	    	return favouriteResults;
		}
		
	/**
	 * refresh true replaces items with the result; false appends to them.
	 */
	public class GetFavResultAsync extends AsyncTask<String, Void, List> {
		public final boolean refresh;
		
		public GetFavResultAsync(boolean refresh) {
			this.refresh=refresh;
		}

		@Override
		public void onPreExecute() {
			loading = true;
		}
		@Override
		public List doInBackground(String... params) {
			List<BikeObjBean> resDto = new ArrayList<BikeObjBean>();
			// 200 with a total sets totalCount and pageCount, e.g. 31 gives 31/15 = 2.07, rounded
			// up to 3. Any failure keeps the previous values.
			try{
		    	String listUrl = Url.searchCountUrl+favQuery; 
		        RestClient client = new RestClient(listUrl);
		        client.fetchUrl(); 
			int resposeCode = client.responseCode;
			String jsonString = client.responseBody;
			if(resposeCode==200){
				
				JSONObject totalResult = new JSONObject(jsonString);
				int total = totalResult.getInt("total");

				totalCount = total;
				double pagesCount = (double) total/ (double) 15;
				pageCount = (int)Math.ceil(pagesCount);
			}}catch(Exception e){				
				e.printStackTrace();
			}
				try {
					// For an append, the page follows from rows already held: 30 items give page
					// 3, while 29 after one unfavourite give page 2, whose repeated rows
					// favouriteIds then skips.
					if(!refresh)	
						pageNumber=(int)Math.floor((double)items.size()/15)+1;
			    	
					queryParams.put("isMyFavorite", true);
					ArrayList<BikeObjBean> favouriteResults = parseFavourites(queryParams);
					// With no new rows the result is null, so onPostExecute takes its else branch.
					if(favouriteResults.size()>0){
						return favouriteResults;
					}
			    				
				} catch (Exception e) {
					e.printStackTrace();
				}				
				
			return null;
		}

		
		
		@Override
		public void onPostExecute(final List bean) {
			if ((bean != null) && (bean.size()>0)){				
				
				if (refresh){ 
					items.clear();
				}
				items.addAll(bean);
					
				if(items!=null && items.size()>0){
					emptyLayout.setVisibility(View.GONE);
				}
				// Once detached from the activity, all of the UI and host updates below are
				// skipped.
				if(getActivity() != null){
					
				updateKplText();		
				final Typeface typeface = Utility.fontTypeface;
				sortButton.setTypeface(typeface);
				sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				sortListButton.setTypeface(typeface);
				sortListButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				
				listView.removeFooterView(footerView);
				footerContent.setVisibility(View.GONE);
				footerProgress.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
				// Cleared here so the scroll listener can ask for the next page.
				loading = false;
				
				if (adapter!=null) {
					((BaseAdapter)adapter).notifyDataSetChanged();
					//position listview at first element
					if(refresh) listView.post(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(0);
						}						
					});					
				}
				
				// A sort choice flags both tabs. The finishing load rebuilds its tab's pager
				// adapter and clears the flag on the host's fragment reference for that tab.
				if(refreshPending){
					if(favStatus.equalsIgnoreCase("sold")){
						((FavMainActivity)getActivity()).soldFragment.refreshPending=false;
						((FavMainActivity)getActivity()).soldAdapter = ((FavMainActivity)getActivity()).new VIFsoldPagerAdapter(((FavMainActivity)getActivity()).getSupportFragmentManager());
			    		((FavMainActivity)getActivity()).soldPager.setAdapter(((FavMainActivity)getActivity()).soldAdapter);
					}else{
						((FavMainActivity)getActivity()).activeFragment.refreshPending=false;
						((FavMainActivity)getActivity()).activeAdapter = ((FavMainActivity)getActivity()).new VIFsalePagerAdapter(((FavMainActivity)getActivity()).getSupportFragmentManager());
			    		((FavMainActivity)getActivity()).activePager.setAdapter(((FavMainActivity)getActivity()).activeAdapter);
					}
				}
				
				
				
				// The tab's pager adapter is notified and its current item selected again through
				// the host.
				if(favStatus.equalsIgnoreCase("sold")){
					if(((FavMainActivity)getActivity()).soldAdapter!=null){
						((FavMainActivity)getActivity()).soldAdapter.notifyDataSetChanged();
						if(((FavMainActivity)getActivity()).soldPager!=null)
					((FavMainActivity)getActivity()).selectPage(((FavMainActivity)getActivity()).soldPager.getCurrentItem(), false);
					}
				}else{
					if(((FavMainActivity)getActivity()).activeAdapter!=null){
					((FavMainActivity)getActivity()).activeAdapter.notifyDataSetChanged();
					if(((FavMainActivity)getActivity()).activePager!=null)
					((FavMainActivity)getActivity()).selectPage(((FavMainActivity)getActivity()).activePager.getCurrentItem(), false);
					}
				}
				
				loadingLayout.setVisibility(View.GONE);
				
				try {
					if (!bean.isEmpty()) 
					{
						// The start index is the 1-based position of the first new row: 15 rows
						// added to empty items give 1, and 15 more give 16.
						MyApplication.logItemList(bean, "Suosikkilistaus", items.size()-bean.size()+1, "view_item_list");
					}
			    } catch (Exception e){
					e.printStackTrace();
			    }
				
				}} else {
					// With no rows, loading and the footer are reset; only a refresh shows the
					// empty state, so an empty later page keeps the rows already shown.
					loading = false;
					listView.removeFooterView(footerView);
					footerContent.setVisibility(View.GONE);
					footerProgress.setVisibility(View.GONE);
					footerView.setVisibility(View.GONE);
					if (refresh){
						showEmptyState();
					}
				}
			
		}
	}
	
	/**
	 * Removes the row on the UI thread before the request, sends the delete in the background,
	 * then rebuilds the host pager. position is an index into items, already corrected for the
	 * header.
	 */
	public class Unfavouriteview extends AsyncTask<String, Integer, Void> {
		public Dialog progressDialog ;
		public final int position;
		public final String adId;
		public Unfavouriteview(String adId, int position){
			this.adId = adId;
			this.position = position;
		}
		@Override
		public void onPreExecute() {	
			// Not cancelable, so the screen is blocked until onPostExecute dismisses it.
			progressDialog = new Dialog(hostActivity,com.rey.material.R.style.Material_App);
			progressDialog.setContentView(R.layout.transloading);			   
			Window window = progressDialog.getWindow();
			if (window != null) { 
				window.setBackgroundDrawableResource(android.R.color.transparent);				 
			} 
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			// The id stops counting as loaded in both sets. The count and list change before the
			// request and are not restored if the delete fails, since doInBackground only prints
			// errors.
			Utility.uniqueIdSet.remove(adId);
			favouriteIds.remove(adId);
			items.remove(position);
			
			totalCount = totalCount-1;
			adapter.notifyDataSetChanged();
			
			if(favStatus.equalsIgnoreCase("sold")){
			((FavMainActivity)getActivity()).soldAdapter.notifyDataSetChanged();
			}else{
			((FavMainActivity)getActivity()).activeAdapter.notifyDataSetChanged();
			}
			
			
	    }
		
		@Override
		public Void doInBackground(String... params) {

			// The ad id goes in the query string of a DELETE to the favourites URL.
			String baseStatement = "?ad_id="+adId;
			
			String URL = Url.myFavoriteBareUrl+baseStatement;
			RestClient client = new RestClient(URL);

			try {
	    	 
				client.delete(URL); 
				MyApplication.trackEvent("Suosikit","Poista suosikeista","");
				
			} catch (Exception e) {
				e.printStackTrace();
			} 	

			return null;

		}
		@Override
		public void onPostExecute(final Void result) {
			// whichone is the pager index to show after the rebuild. Removing index 4 of 5 leaves
			// 4 items, and 4 >= 4 gives 3. With no items left, the next page loads if one remains
			// (page 1 of 2), or else the back action runs unless rootLayout's third child is
			// hideListLayout; whichone becomes -1.
			int whichone=position; 
			updateKplText();
			if(favStatus.equalsIgnoreCase("sold")){
				((FavMainActivity)getActivity()).soldFragment.refreshPending=false;
				((FavMainActivity)getActivity()).soldAdapter = ((FavMainActivity)getActivity()).new VIFsoldPagerAdapter(((FavMainActivity)getActivity()).getSupportFragmentManager());
	    		((FavMainActivity)getActivity()).soldPager.setAdapter(((FavMainActivity)getActivity()).soldAdapter);
	    		
	    		if(items.size()<=0){
	    			if(pageNumber+1 <= pageCount)
	    				loadNextPage();
	    			else if(((FavMainActivity)getActivity()).rootLayout.getChildAt(2) != ((FavMainActivity)getActivity()).hideListLayout){
	    				hostActivity.onBackPressed();
	    			}
	    			whichone=-1;

		    	}else{
		    		if(whichone>=items.size()){
		    			whichone=whichone-1;
		    		}
		    		((FavMainActivity)getActivity()).soldPager.setCurrentItem(whichone);
		    	}
			}
			else {
				((FavMainActivity)getActivity()).activeFragment.refreshPending=false;
				((FavMainActivity)getActivity()).activeAdapter = ((FavMainActivity)getActivity()).new VIFsalePagerAdapter(((FavMainActivity)getActivity()).getSupportFragmentManager());
	    		((FavMainActivity)getActivity()).activePager.setAdapter(((FavMainActivity)getActivity()).activeAdapter);
	    		
			    	if(items.size()<=0){
			    		if(pageNumber+1 <= pageCount)
		    				loadNextPage();
		    			else if(((FavMainActivity)getActivity()).rootLayout.getChildAt(2) != ((FavMainActivity)getActivity()).hideListLayout){
		    				hostActivity.onBackPressed();
		    			}
			    		whichone=-1;
			    	}
					else{
				    	if(whichone>=items.size()){
				    		whichone=whichone-1;
				    	}
				    	((FavMainActivity)getActivity()).activePager.setCurrentItem(whichone);
			    	}		    	
			}
			
			// -1 skips selection. Otherwise selectPage runs 50 ms later on the main thread, after
			// the adapter and current item set above are applied.
			if(whichone>=0){
		    	final int wone=whichone;
		        new Handler().postDelayed(new Runnable() {
		            @Override          
		            public void run() {
		            	((FavMainActivity)getActivity()).selectPage(wone, false);
		            }
		        }, 50);
		        
	        }
			if (progressDialog!=null){
				progressDialog.dismiss();
			}
			
			// Chosen from the adapter's bean count after the removal.
			if(adapter.beans.size()==0)
				emptyLayout.setVisibility(View.VISIBLE);
			else emptyLayout.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * pos must already be the items index, not the list position.
	 */
	public void unfavourite(int pos, String id) {	
		int position = pos;
		String adID = id;
		 
		new Unfavouriteview(adID, position).execute();
		
	}

	public void reload(boolean refresh){
		// A refresh cancels the running task, shows the loading overlay, restarts at page 1 of 1
		// until the count returns, and clears favouriteIds under lock so every row can load again.
		// items stays as is until onPostExecute clears it on success.
		if(refresh){
			if (favResultTask != null)	favResultTask.cancel(true);
			loadingLayout.setVisibility(View.VISIBLE);
			pageNumber=1;
			pageCount=1; 
			synchronized (favouriteIds) {
				favouriteIds.clear();
			}
		}
		
			favResultTask=new GetFavResultAsync(refresh);
			favResultTask.execute();
	}	
	
	/**
	 * Appends; the page number is derived from items.size() in doInBackground.
	 */
	public void loadNextPage() {
		favResultTask=new GetFavResultAsync(false);
		favResultTask.execute();
	}
	
	public void updateKplText() {
		// e.g. "1 236 kpl"
		if((""+totalCount).length()==4){
			kplCountView.setText((""+totalCount).substring(0, 1)+" "+(""+totalCount).substring(1, (""+totalCount).length()) + " kpl");
			kplHeaderView.setText((""+totalCount).substring(0, 1)+" "+(""+totalCount).substring(1, (""+totalCount).length())+" kpl");
		}else if((""+totalCount).length()<4){
			kplCountView.setText(totalCount+" kpl");
			kplHeaderView.setText(totalCount+" kpl");
		}else{
			kplCountView.setText((""+totalCount).substring(0, 2)+" "+(""+totalCount).substring(2, (""+totalCount).length()) + " kpl");
			kplHeaderView.setText((""+totalCount).substring(0, 2)+" "+(""+totalCount).substring(2, (""+totalCount).length())+" kpl");
		}
		
	}
	
	public void applySortOption(BeanSortoption selectedOption, int position){
		
		 try{	
		    	// For any sort other than closest, all sort keys are dropped first, so switching away
		    	// from the closest sort leaves no coordinates behind. The closest sort overwrites
		    	// them only once a location is known.
		    	if(!"closest".equalsIgnoreCase(selectedOption.label)){
		    	queryParams.remove("latitude");
		    	queryParams.remove("longitude");
		    	queryParams.remove("sortOrder");
		    	queryParams.remove("sortBy");
		    	}
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
		    	
		    	// Closest needs an available provider and Utility.latitude. Only then are FavLat,
		    	// FavLng and the sort saved, coordinates and sort keys put into queryParams, and a
		    	// refresh started. Otherwise queryParams keeps the previous sort.
		    	if("closest".equalsIgnoreCase(selectedOption.label)){
					((FavMainActivity)hostActivity).gpsTracker = new GPSTracker(hostActivity, (FavMainActivity) hostActivity);
					if(((FavMainActivity)hostActivity).gpsTracker.updateProviderStatus()){
						if(Utility.latitude!=null){  /// to check if user has dismissed the location dialog without entering latitude and longitude
							String lat = ""+Utility.latitude;
							SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		             		SharedPreferences.Editor editor = sharedPreferences.edit();
		             		editor.putString("FavLat", lat);
		             		editor.commit();
		                		
		                	String lng = ""+Utility.longitude;
		                	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		             		editor = sharedPreferences.edit();
		             		editor.putString("FavLng", lng);
		             		editor.commit();
		             		    
		             		//saving sort order
		             		String sortOrder = selectedOption.value+"##"+selectedOption.label;
		             		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		             		editor = sharedPreferences.edit();
		             		editor.putString("FavSortOrder", sortOrder);
		             		editor.commit(); 
							
							try {
								queryParams.put("latitude", (Object)Utility.latitude);
								queryParams.put("longitude", (Object)Utility.longitude);
								queryParams.put("sortOrder", selectedOption.value);
								queryParams.put("sortBy", selectedOption.label);
								
								}
								catch(Exception e){  
									e.printStackTrace();
								}	
							sortButton.setText(selectedOption.icon);
							sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							
							sortListButton.setText(selectedOption.icon);
							sortListButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							reload(true);
							((FavMainActivity)hostActivity).sortPosition = position;
								  	
						}
						else
							Toast.makeText(hostActivity, getString(R.string.nearlocation_message), Toast.LENGTH_LONG).show();
					}else
						Utility.showLocationPermissionDialog(hostActivity);
				}else{
			    	
			    	// An empty label (option 0) removes both sort keys, so the server's order
			    	// applies; otherwise sortBy is set, and sortOrder too when the value is
			    	// non-empty.
			    	int keywordlen = selectedOption.label.trim().length();
			    	try{
				    	if(keywordlen==0){
				    		queryParams.remove("sortOrder");
				    		queryParams.remove("sortBy");
				    		}	
				    	else
				    		queryParams.put("sortBy", selectedOption.label);
			    	}catch(Exception e){
			    		e.printStackTrace();
			    	}
			    	
			    	if(!selectedOption.value.equalsIgnoreCase("")){
		    		  try{
					    	queryParams.put("sortOrder", selectedOption.value);					    	
		    		  }catch(Exception e){  
		    			  e.printStackTrace();
		    		  }
			    	}
			    	
			    	//saving sort order
            		try{

            		    // Stored as value##label, e.g. "asc##price" for option 4, which
            		    // loadSortPreference splits back.
            		    String sortOrder = selectedOption.value+"##"+selectedOption.label;
            		    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
            		    SharedPreferences.Editor editor = sharedPreferences.edit();
            		    editor.putString("FavSortOrder", sortOrder);
            		    editor.commit();
            		
            			sortButton.setText(selectedOption.icon);
						sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					
						sortListButton.setText(selectedOption.icon);
						sortListButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						reload(true);
						((FavMainActivity)hostActivity).sortPosition = position;
            		}catch(Exception e){
            			e.printStackTrace();
            		}
            		
				}
	}
		
	AdapterView.OnItemClickListener sortClicker = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View clickedView,
				final int position, final long id) {
			
			if (InternetConnectionChangeReceiver.isNetworkConnected()){
						
				// The dialog list has no header, so position indexes sortOptions directly.
				final BeanSortoption selectedOption = (BeanSortoption) sortOptions.get(position);
				sortDialog.dismiss();					
				MyApplication.trackEvent("Haun järjestys",selectedOption.icon,"");
				
				// Both tabs are flagged before the sort applies; if the host has no sold fragment
				// yet, it is taken from the sections adapter's item 1. Without a network a toast
				// shows and the dialog stays open.
				if (((FavMainActivity)hostActivity).soldFragment == null){
					 ((FavMainActivity)hostActivity).soldFragment = ((FavMainActivity)hostActivity).sectionsAdapter.getItem(1); 	
				 }
    			((FavMainActivity)hostActivity).soldFragment.refreshPending = true;
       		 	((FavMainActivity)hostActivity).activeFragment.refreshPending = true;
       		 	applySortOption(selectedOption, position);
			}else{
		         
		          Toast.makeText(getActivity(),getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		   }	
					
		}
	};
	
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.favouritheadertext2) {
			if(!Utility.isLoggedIn)
			{
				FragmentManager fm = hostActivity.getSupportFragmentManager();
				WelcomeFragment alertDialog =  WelcomeFragment.newInstance(3, "");
				alertDialog.show(fm, "dialog");
			}
		} else if (viewId == R.id.btnsortsearchlist || viewId == R.id.btnsortsearch) {
			
			// A new dialog is built on each click, full width with wrapped height, listing
			// sortOptions.
			sortDialog = new Dialog(hostActivity); 

			sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			sortDialog.setContentView(R.layout.searchresult_sortdialog); 
			
			Window window = sortDialog.getWindow(); 
			window.setBackgroundDrawableResource(R.drawable.dialog_full_holo_light);
			
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
			                 ViewGroup.LayoutParams.WRAP_CONTENT);
			//Find Views
			 cancelButton = (Button) sortDialog.findViewById(R.id.peruuta);
			 final Typeface typeface2 = Utility.fontTypeface;
			 cancelButton.setTypeface(typeface2); 
			 cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			 cancelButton.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
			        sortDialog.dismiss();
			     }
			 });

			 TextView title =(TextView) sortDialog.findViewById(R.id.title_name);
			 title.setTypeface(typeface2); 
			 title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

			 sortListView = (ListView) sortDialog.findViewById(R.id.sortlistView);

			 // This local variable shadows the adapter field; the favourites list adapter is
			 // untouched.
			 final SortoptionAdapter adapter = new SortoptionAdapter();
			 adapter.items = sortOptions;
			   adapter.inflater = LayoutInflater.from(hostActivity);
			   sortListView.setAdapter(adapter);

			   // Click event for single list row
			   sortListView.setOnItemClickListener(sortClicker);
				sortDialog.show();
		}
	}
	
}
