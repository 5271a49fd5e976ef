/*
 * Shows the user's saved searches in a swipeable list and lets the user switch each one on or off,
 * delete it, edit it or open its results. loadSavedSearches starts a SavedAsync pass that reads a
 * local cache file, and when that pass finishes it chains a network pass that refills the list and
 * rewrites the cache. Both passes refill the shared savedSearches list in place, and the inner
 * adapter displays that list. Row actions start their own AsyncTasks: ChangeSearchAgentStatus and
 * RemoveSearch change the search on the server and patch the cache to match, and
 * SearchAgentdetailsforedit fetches one search before opening the editor or the results screen.
 * activeAgentNumber counts the active searches, feeds updateCountLabels and is saved through
 * Utility each time it changes.
 */
package com.branotro.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netti.widgets.swipelistvew.SwipeActionAdapter;
import com.netti.widgets.swipelistvew.SwipeDirection;
import com.branotro.models.BeanSaveSearchList;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.RestClient;
import com.branotro.util.SavedSrchCache;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Switch;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

import userauthentication.WelcomeFragment;

public class Savedsearch extends BaseFragmentActivity implements OnClickListener, SwipeActionAdapter.SwipeActionListener {

	public ListView listView;
	/**
	 * The adapter is built around this same list object, so tasks clear and refill it in place
	 * instead of assigning a new list.
	 */
	public ArrayList savedSearches = new ArrayList();
	public RelativeLayout mainLayout;
	public View footerView;
	public Dialog sortDialog;
	public SwipeActionAdapter swipeAdapter;
	public Button cancelButton;
	/**
	 * Negative height of the list header, used by MyOnScrollListener to shift the pinned
	 * headerLayout. Zero means it has not been measured yet.
	 */
	public int headerOffset=0;
	/**
	 * First visible list position seen on the previous scroll callback. It starts at -1, so the
	 * first callback always counts as a scroll toward later rows.
	 */
	public int lastFirstVisible= -1;
	public Button lastUsedFirstButton;
	public Button newFirstButton;
	public Button oldFirstButton;
	/**
	 * Static, and reassigned by each onCreate, so it refers to the views of the most recently
	 * created instance.
	 */
	public static TextView searchCountText;
	public static RelativeLayout noSavedSearchLayout;
	public View internetView;
	public Savesearchdapter adapter;
	public LinearLayout headerLayout;
	public LinearLayout progressLayout;
	public View listHeaderView;
	/**
	 * Number of searches whose isActive is true. SavedAsync sets it from a full load, and toggles
	 * and deletes move it up or down by one. Each change is saved with Utility.saveActiveAgentNum.
	 */
	public int activeAgentNumber=0;
	public TextView headerInfoText;
	public LinearLayout signInLayout;
	/**
	 * Stays true unless the launching intent carries a message. It picks which loading layout the
	 * first loadSavedSearches call shows.
	 */
	public boolean isFirstLoad;
	/**
	 * JSON of the single search most recently fetched by SearchAgentdetailsforedit. It is written
	 * on the background thread and read in that task's onPostExecute.
	 */
	public JSONObject lastResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.lastPageUrl = "Savedsearch";
		setContentView(R.layout.savedsearch);
		Objects.requireNonNull(getSupportActionBar()).setElevation(0);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

		getResources();
		headerLayout = (LinearLayout) findViewById(R.id.headrLL);
		// The footer is inflated once and kept. SavedAsync removes it and adds it again after each
		// load, so it never appears twice.
		footerView = getLayoutInflater().inflate(R.layout.view_sell_your_vehical_savedsearch, null);
		// The list header scrolls with the rows and holds its own count text and progress row.
		// headerLayout is the pinned copy that the scroll listener moves.
		listHeaderView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.savedsearchlistheader, null, false);
		headerInfoText = (TextView) listHeaderView.findViewById(R.id.svdSearchlistinfo);
		progressLayout = listHeaderView.findViewById(R.id.llHdrProgress);
		savedSearches = new ArrayList();

		// This looks up the same id as the list header's text, but in the activity layout, so it
		// is a different view that updateCountLabels fills with the same text.
		searchCountText = (TextView) findViewById(R.id.svdSearchlistinfo);

		Utility.defaultPrefs.getInt(this.getString(R.string.lastusedfirst), 0);

		internetView = findViewById(R.id.internet);

		mainLayout = (RelativeLayout) findViewById(R.id.myrelative_layout);
		mainLayout.setVisibility(View.VISIBLE);
		noSavedSearchLayout = (RelativeLayout) findViewById(R.id.nosavedsearch);

		signInLayout = (LinearLayout) findViewById(R.id.agentlistheadersignview);

		listView = (ListView) findViewById(R.id.savedsearch_listView);
		// The header is added before setAdapter, which older Android versions require. It occupies
		// list position 0, so swipe positions are one higher than indexes into savedSearches.
		listView.addHeaderView(listHeaderView);

		// The list view sees the swipe wrapper, while data changes are signalled through the inner
		// adapter's notifyDataSetChanged.
		adapter = new Savesearchdapter(this, savedSearches);
		swipeAdapter = new SwipeActionAdapter(adapter);
		// A swipe past 25% of the row width counts as far and one past 10% counts as normal. Only
		// far swipes dismiss the row, as decided by shouldDismiss.
		swipeAdapter.setFarSwipeFraction(0.25f);//25%
		swipeAdapter.setNormalSwipeFraction(0.1f);//10%
		swipeAdapter.setSwipeActionListener(this);//SwipeActionListener listener

		swipeAdapter.setListView(listView);
		swipeAdapter.addBackground(R.layout.row_bg_left_far, SwipeDirection.DIRECTION_FAR_LEFT);//swipe to left
		swipeAdapter.addBackground(R.layout.row_bg_left, SwipeDirection.DIRECTION_NORMAL_LEFT);//swipe to left
		swipeAdapter.addBackground(R.layout.row_bg_right_far, SwipeDirection.DIRECTION_FAR_RIGHT);//swipe to right
		swipeAdapter.addBackground(R.layout.row_bg_right, SwipeDirection.DIRECTION_NORMAL_RIGHT);//swipe to right
		listView.setAdapter(swipeAdapter);
		listView.setOnScrollListener(new MyOnScrollListener());
		Utility.unusedFlagC2 = false;
		isFirstLoad = true;

		// A message extra is shown in a dialog and clears isFirstLoad, so the first load shows the
		// header progress row instead of mainLayout.
		Bundle b = getIntent().getExtras();
		if (b != null) {

			try {
				String message = b.getString("savSearchMsg");

				if (message != null) {

					String resString = "" + message;
					showMessageDialog(resString);
					isFirstLoad = false;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// A search passed from a notification is fetched at once and opened in the results
			// screen. Because showResults is true, its date filter is copied onto the fetched
			// copy.
			BeanSaveSearchList notSavedSearch = (BeanSaveSearchList) b.getSerializable("notifAgent");
			if (notSavedSearch != null) {

				SearchAgentdetailsforedit sad = new SearchAgentdetailsforedit(notSavedSearch, "SearchResult",true);
				sad.execute();
			}

		}

		MyApplication.logScreenView("Hakuvahti");

		// Trace: a plain launch calls loadSavedSearches(true, true, false), which shows mainLayout
		// and starts from the cache. A launch with a message calls it with (false, true, true),
		// which starts from the cache and shows header progress.
		loadSavedSearches(isFirstLoad,true,!isFirstLoad);
		// Clears the badge count on the launcher icon.
		ShortcutBadger.removeCount(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Runs when an existing instance receives a new intent. The extras are handled as in
		// onCreate, except that isFirstLoad is left unchanged.
		super.onNewIntent(intent);

		Bundle b = intent.getExtras();
		if (b != null) {
			try {
				String message = b.getString("savSearchMsg");

				if (message != null) {
					String resString = "" + message;
					showMessageDialog(resString);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			BeanSaveSearchList notSavedSearch = (BeanSaveSearchList) b
					.getSerializable("notifAgent");
			if (notSavedSearch != null) {

				SearchAgentdetailsforedit sad = new SearchAgentdetailsforedit(
						notSavedSearch, "SearchResult",true);
				sad.execute();
			}

		}
		// onResume follows onNewIntent and sees this flag still set, so it also starts a
		// network-only load unless a finished SavedAsync has already cleared the flag.
		Utility.unusedFlagU = true;
		loadSavedSearches(false,true,true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Utility.lastPageUrl = "Savedsearch";
		Utility.unusedCountV= 2;

		// Another screen or onNewIntent sets this flag to ask for a network-only reload with
		// header progress. Clearing it first means one resume starts at most one reload.
		if (Utility.unusedFlagU) {

			Utility.unusedFlagU = false;
			loadSavedSearches(false,false,true);
			return;
		}
	}

	/**
	 * b1 shows mainLayout and hides the header progress. b2 becomes SavedAsync.fromCache, which
	 * reads the cache before going to the network. b3 shows the header progress and becomes
	 * SavedAsync.showProgress.
	 */
	public void loadSavedSearches(boolean b1,boolean b2,boolean b3) {

		noSavedSearchLayout.setVisibility(View.GONE);
		if(b1) {
			mainLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
		}
		if(b3)
		progressLayout.setVisibility(View.VISIBLE);

		if (InternetConnectionChangeReceiver.isNetworkConnected()) {
			// The user counts as signed in when a refresh token exists and the user id is not "0".
			// This same test appears in SavedAsync and showEmptyState.
			if (Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0")) {

				SavedAsync web = new SavedAsync(b2,b3);
				web.execute();
				internetView.setVisibility(View.GONE);
				signInLayout.setVisibility(View.GONE);

			} else {

				signInLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.agentlistheadertext2).setOnClickListener(this);
				// Signed out, the task skips all work in the background. Its onPostExecute then
				// empties the list and, when there is no refresh token, shows the sign-in row and
				// the empty state.
				SavedAsync web = new SavedAsync(false,false);
				web.execute();
			}
		} else {

			// When offline, nothing is loaded and the list keeps its current contents. The only
			// feedback is the toast.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					try {
						Toast.makeText(
								Savedsearch.this.getApplicationContext(),
								Savedsearch.this.getString(R.string.no_internet),
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * Shows a titled dialog with a single OK button, which only dismisses it.
	 */
	public void showMessageDialog(String msg) {

		SimpleDialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight);

		builder.message(msg);
		builder.title(getString(R.string.branotro) + "\t\t\t\t");
		builder.positiveAction(getString(R.string.ok));

		final com.rey.material.app.Dialog dialog = builder.build(this);

		dialog.positiveActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				dialog.dismiss();

				if (false) {
					Savedsearch.this.finish();
				}
			}
		});

		// Avoids opening a window for an activity that is already finishing.
		if (!isFinishing())
			dialog.show();
	}

	/**
	 * Loads the saved searches in one of two passes. A cache pass (fromCache true) reads the cache
	 * file and, on finishing, starts a network pass. A network pass fetches from the server and
	 * rewrites the cache. An empty error together with empty results means nothing was found, but
	 * nothing failed either.
	 */
	public class SavedAsync extends AsyncTask<String, String, String> {

		public ArrayList results;
		public String error = "";
		public int activeNumb = 0;
		public int response_Code = 0;
		public final boolean fromCache;
		public boolean showProgress;

		public SavedAsync(boolean b1, boolean b2) {
			fromCache=b1;
			showProgress=b2;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Resources res = getResources();
			String[] times = res.getStringArray(R.array.arr_times);

			results = new ArrayList();

		}

		@Override
		protected String doInBackground(String... arg0) {

			// When signed out, the whole body is skipped, so results stay empty and error stays
			// "".
			if (Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0")) {
				try {
					JSONArray response = new JSONArray();
					if (fromCache) {

						// If the cache file is missing or empty, response_Code stays 0. Parsing is
						// then skipped, and onPostExecute receives no results and no error.
						File cacheFile = SavedSrchCache.getCacheFile(Savedsearch.this);

						if (cacheFile.exists() && cacheFile.length() > 0) {

							JSONArray responseArray = SavedSrchCache.readCache(cacheFile);
							response = responseArray;
							response_Code = 200;
						}
					}
					else {
						try {
							RestClient client = new RestClient(Url.savedSearchesUrl);
							String respo = client.getJsonArrayString(Url.savedSearchesUrl);
							response_Code = client.responseCode;

							// On 401 the access token is refreshed once and the request is
							// repeated, and the repeat's status code replaces the first one. Any
							// status other than 200 or 401 leaves an empty array, and the parsing
							// step below is skipped.
							if (response_Code == 200) {

								response = new JSONArray(respo);
							}
							else if (response_Code == 401) {

								try {
									Utility.refreshAccessToken();
									RestClient client2 = new RestClient(Url.savedSearchesUrl);
									String respo2 = client2.getJsonArrayString(Url.savedSearchesUrl);
									response_Code = client2.responseCode;
									response = new JSONArray(respo2);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							else {
								response = new JSONArray();
							}
						} catch (Exception e) {
							// A network or parse failure sets the generic error and returns before
							// the cache is touched, so the old cache file stays as it was.
							e.printStackTrace();
							error = getResources().getString(R.string.somethingwrong);
							return null;
						}
					}

					// Example: an array of three searches with two active gives three beans in
					// results and activeNumb 2. An empty array sets a fixed non-empty error, so
					// onPostExecute shows the empty state.
					if (response_Code == 200) {

						if (response.length() > 0) {

							for (int i = 0; i < response.length(); i++) {

								JSONObject jobj = response.getJSONObject(i);
								BeanSaveSearchList savedSearchList = new BeanSaveSearchList(jobj);
								if (savedSearchList.isActive)
									activeNumb = activeNumb + 1;
								results.add(savedSearchList);
								error = "";
							}
						} else {

							error = "Ei yhtään hakuvahti";
						}

						if (!fromCache) {
							// The raw response array is stored as JSON text, so the next opening
							// can show it before the server answers.
							SavedSrchCache.writeCache(Savedsearch.this,""+response);
						} else {
							// Cached data was found, so the chained network pass that follows is
							// announced with the header progress row.
							showProgress = true;
						}
					}

				} catch (Exception e) {

					try {
						e.printStackTrace();
						error = "empty";
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// Any exception while parsing sets the generic error, but results may still
					// hold the beans parsed before the failure.
					error = getResources().getString(
							R.string.somethingwrong);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// Results are applied when any were parsed or when there is no error. Example: a 500
			// from the server leaves no results and an empty error, so the list is cleared without
			// showing the empty state. An empty array from the server sets an error and goes to
			// showEmptyState.
			if (results.size() > 0 || !(error.trim().length() > 0)) {
				savedSearches.clear();
				savedSearches.addAll(results);
				adapter.notifyDataSetChanged();
				mainLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				noSavedSearchLayout.setVisibility(View.GONE);

				// Clearing the flag here stops onResume from starting one more reload for the same
				// request.
				Utility.saveActiveAgentNum(activeNumb);
				Utility.unusedFlagU = false;
				activeAgentNumber = activeNumb;

				int lenght = savedSearches.size();

			}
			else {
				showEmptyState();
			}

			updateCountLabels();

			// The network pass starts only after the cache pass has put its rows on screen, so
			// cached rows never replace newer server rows. If the cache was empty, mainLayout is
			// shown again until the network pass finishes.
			if(fromCache) {

				if (savedSearches != null && savedSearches.size() == 0)
					mainLayout.setVisibility(View.VISIBLE);
				if (showProgress)
					progressLayout.setVisibility(View.VISIBLE);

				SavedAsync web = new SavedAsync(false,showProgress);
				web.execute();
			}
			else {

				// After a network pass with no refresh token, the sign-in row and the empty-state
				// layout are both shown.
				if (Utility.getRefreshToken().length() <=0) {

					signInLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.agentlistheadertext2).setOnClickListener(Savedsearch.this);
					noSavedSearchLayout.setVisibility(View.VISIBLE);
				}
			}

			// Only users whose type is not "dealer" get the footer. The footer button logs a click
			// event and opens the ad posting screen.
			if (!Utility.getUserType().equalsIgnoreCase("dealer")){

				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}

				listView.addFooterView(footerView);

				footerView.findViewById(R.id.llShareYourVehicalbtn).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0) {

						Bundle bundle = new Bundle();
						bundle.putString( "content_name", "sell_your_vehicle");
						bundle.putString( "content_type", "saved_searches_page");

						MyApplication.logEvent( bundle, "button_clicks" );

						startActivity(new Intent(Savedsearch.this, Activity_first_adpost_view.class));
					}
				});
			}
			else
			{
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
			}
		}

	}

	/**
	 * Fills in one row's counts. It builds a count URL from the search's query string, requests
	 * the count of new ads and the total ad count, and writes both onto the bean.
	 */
	public class SearchCount extends AsyncTask<String, String, List> {

		public String url="";
		public final BeanSaveSearchList searchAgent;

		public SearchCount(BeanSaveSearchList agent) {

			url = Url.searchCountUrl + "?" + agent.queryString;
			searchAgent = agent;
		}


		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List doInBackground(String... params) {

			try {
				JSONObject result = Utility.getJsonWithToken(url + "&type=new");

				// Concatenating a null reference with "" gives "null", so this catches a request
				// that returned no object.
				if (("" + result).equalsIgnoreCase("null")) {
					searchAgent.hasAlert=false;
					return null;
				}

				if (InternetConnectionChangeReceiver.isNetworkConnected()) {

					try {
						if (result.has("error")) {
							searchAgent.hasAlert=false;
							return null;
						}

						result.toString();

						// totalNew is read with a String cast. Any other type lands in the inner
						// catch and leaves the row unchanged.
						String searchresults = (String) result.get("totalNew");
						String totalAds = "0";
						// totalAds stays "0" when the key is missing or holds JSON null.
						if (result.has("totalAds") && result.get("totalAds") != JSONObject.NULL)
							totalAds = result.getString("totalAds");

						if (searchAgent != null) {
							searchAgent.searchResultsLastSevenDays = searchresults;
							searchAgent.setSearchResults(totalAds);
						}

					} catch (Exception e) {
						e.printStackTrace();
						e.getMessage();
					}
				}
				else
					searchAgent.hasAlert=false;
			} catch (Exception e) {

				try {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}


			}
			return null;
		}

		@Override
		protected void onPostExecute(List result) {
			// Redrawing does not start the count again, because getView cleared hasAlert before
			// launching this task.
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Fetches one saved search by id while a loading dialog is shown, and an empty msg means the
	 * fetch succeeded. With origin "Editsearch" it opens the search editor with the raw JSON. Any
	 * other origin builds a bean and opens the results screen, or shows a no-results dialog.
	 */
	public class SearchAgentdetailsforedit extends AsyncTask<String, String, String> {
		public final Dialog loadingDialog;

		public final String searchId;

		public final BeanSaveSearchList agent;

		public String msg = "";

		public final boolean showResults;

		public final String origin;

		public SearchAgentdetailsforedit(BeanSaveSearchList agent, String origin,boolean showResults) {

			loadingDialog = new Dialog(Savedsearch.this, com.rey.material.R.style.Material_App);
			this.searchId = agent.id;
			this.origin = origin;
			this.showResults = showResults;
			this.agent = agent;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingDialog.setContentView(R.layout.transloading);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				String url = Url.savedSearchItemUrl + searchId;
				RestClient client = new RestClient(url);
				client.fetchUrl();
				String res = client.responseBody;

				// The body is parsed before the status is checked, so a body that is not JSON
				// falls straight into the generic error message.
				lastResponse = new JSONObject(res);
				if (client.responseCode == 200) {

				}
				else if (client.responseCode == 401) {
					boolean success;
					try {
						success = Utility.refreshAccessToken();
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
					}

					if (success) {
						// After a successful refresh the search is fetched again with the new
						// token. If the refresh fails, the 401 body itself becomes the message.
						lastResponse = Utility.getJsonWithToken(url);
					}
					else {

						msg = "" + lastResponse;
					}
				}
				else if (client.responseCode == 404 || client.responseCode == 403) {
					msg = lastResponse.getString("error");
				}
				else if (lastResponse.getJSONObject("result")
						.get("error_messages") instanceof JSONObject) {

					if (lastResponse.getJSONObject("result")
							.getJSONObject("error_messages")
							.has("error_description")) {
						msg = lastResponse
								.getJSONObject("result")
								.getJSONObject("error_messages")
								.getString("error_description");
					} else {

						msg = lastResponse.getJSONObject("result")
								.getJSONObject("error_messages").toString();

						JSONObject jsonobject = lastResponse.getJSONObject("result").getJSONObject("error_messages");
						Iterator<String> errordetail = jsonobject.keys();
						while (errordetail.hasNext()) {
							String place = errordetail.next();
							try {
								msg = "" + jsonobject.get(place);
								break;
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
					}
				} else {
					msg = lastResponse
							.getJSONObject("result")
							.getString("error_messages");
				}
			} catch (Exception e) {

				try {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				msg = getResources().getString(R.string.somethingwrong);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Nothing is shown once the activity is finishing.
			if (Savedsearch.this.isFinishing()) {
				return;
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (msg.trim().length() > 0) {
				Toast.makeText(Savedsearch.this, "" + msg, Toast.LENGTH_LONG)
						.show();
			} else {
				if (origin.equalsIgnoreCase("Editsearch")) {
					Intent intent = new Intent(Savedsearch.this, Search.class);

					try {
						intent.putExtra("editadvResponse", "" + lastResponse);
					} catch (Exception e) {
						e.printStackTrace();
					}

					startActivity(intent);

				} else {

					BeanSaveSearchList agent = new BeanSaveSearchList(lastResponse);

					// A result count of "0", or the text "null", means there are no matches, so a
					// dialog is shown instead of the results screen.
					if (agent.searchResults.equalsIgnoreCase("0")|| agent.searchResults.equalsIgnoreCase("null")) {

						showMessageDialog(getString(R.string.noresults));
					}
					else{

						Intent intent = new Intent();
						intent.setClass(Savedsearch.this, SearchResult.class);

						// The results screen opened from a fetched search is always sorted by last
						// modification, newest first.
						agent.sortBy = "lastModified";
						agent.sortOrder = "desc";

						if (showResults) {
							agent.dateField = this.agent.dateField;
							agent.dateValue = this.agent.dateValue;
						}

						intent.putExtra("item_list_name", "Tallennettu haku");
						intent.putExtra("fullSavedAgent", agent);
						intent.putExtra("classname", "SearchAgentdetailsforedit");

						startActivity(intent);
					}
				}
			}
		}
	}


	/**
	 * Sends the new active state of one search to the server. On success it replaces that search's
	 * entry in the cache with the server's reply. The row's bean is changed only in onPostExecute,
	 * and only when no error was collected.
	 */
	public class ChangeSearchAgentStatus extends
			AsyncTask<String, String, String> {

		public final int position;
		public final String searchId;

		public final boolean active;

		public JSONObject response = new JSONObject();

		public String successMessage = "";
		public String errorMessage = "";
		public final Dialog loadingDialog;

		public ChangeSearchAgentStatus(String searchId, int position, boolean active) {
			loadingDialog = new Dialog(Savedsearch.this, com.rey.material.R.style.Material_App);
			this.searchId = searchId;
			this.position = position;
			this.active = active;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingDialog.setContentView(R.layout.transloading);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			loadingDialog.setCancelable(true);
			loadingDialog.show();

		}

		@Override
		protected String doInBackground(String... arg0) {

			String content = null;
			try {

				JSONObject agent = new JSONObject();
				// The request body has the shape {"agentInfo":{"isActive":true}} for the new
				// state.
				agent.put("isActive", active);

				JSONObject data = new JSONObject();
				data.put("agentInfo", agent);

				RestClient client = new RestClient(Url.savedSearchItemUrl);

				response = client.putJson(Url.savedSearchItemUrl + searchId,
						data);
				int respCode = client.responseCode;

				if (respCode == 401) {
					boolean success;
					try {
						success = Utility.refreshAccessToken();
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
					}

					if (success) {
						client = new RestClient(Url.savedSearchItemUrl);

						response = client.putJson(Url.savedSearchItemUrl
								+ searchId, data);
					} else {

						errorMessage = "" + response;
					}
				}

				// The status is read after a possible retry, so it belongs to whichever client
				// made the last request.
				int code = client.responseCode;

				if (code == 422) {

					try {

						// A 422 reply is read key by key with no break, so the value of the last
						// key becomes the message.
						Iterator<String> keys = response.keys();
						while (keys.hasNext()) {
							String place = keys.next();
							errorMessage = "" + response.get(place);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (code == 200) {

					if (active) {
						successMessage = getString(R.string.agttoactsuc);
					} else {
						successMessage = getString(R.string.agttodctsuc);
					}

					try {

						File cacheFile = SavedSrchCache.getCacheFile(Savedsearch.this);

						if (cacheFile.exists() && cacheFile.length() > 0) {

							JSONArray cacheResponseArray = SavedSrchCache.readCache(cacheFile);
							JSONArray newCacheArray = new JSONArray();

							for (int index = 0; index < cacheResponseArray.length(); index++) {

								JSONObject jobj = cacheResponseArray
										.getJSONObject(index);

								if (searchId.equalsIgnoreCase(jobj
										.getString("id"))) {

									// The entry with the same id is replaced by the whole PUT
									// reply. All other entries are copied unchanged, in their
									// original order.
									jobj = response;
								}

								newCacheArray.put(jobj);

							}

							SavedSrchCache.writeCache(Savedsearch.this,""+newCacheArray);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					// A reply without a result key falls back to the generic message. Otherwise
					// error_messages is read the same way as in SearchAgentdetailsforedit.
					if (response.has("result")) {
						if (response.getJSONObject("result")
								.get("error_messages") instanceof JSONObject) {
							if (response.getJSONObject("result")
									.getJSONObject("error_messages")
									.has("error_description")) {
								errorMessage = response
										.getJSONObject("result")
										.getJSONObject("error_messages")
										.getString("error_description");
							} else {

								errorMessage = response
										.getJSONObject("result")
										.getJSONObject("error_messages")
										.toString();

								JSONObject jsonobject = response
										.getJSONObject("result")
										.getJSONObject("error_messages");
								Iterator<String> errordetail = jsonobject
										.keys();
								while (errordetail.hasNext()) {
									String place = errordetail.next();
									try {
										errorMessage = ""
												+ jsonobject.get(place);
										break;
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}

							}
						} else {
							errorMessage = response
									.getJSONObject("result")
									.getString("error_messages");
						}
					} else {
						errorMessage = MyApplication.appContext.getResources().getString(R.string.somethingwrong);
					}
				}
			} catch (Exception e) {

				try {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				errorMessage = MyApplication.appContext.getResources().getString(R.string.somethingwrong);
			}

			return content;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			loadingDialog.dismiss();

			// On error the adapter is redrawn from the unchanged bean, so the switch flips back to
			// its previous state.
			if (errorMessage.trim().length() > 0) {

				showMessageDialog(errorMessage);
				adapter.notifyDataSetChanged();
			} else {

				// On success the bean's flag is inverted instead of being set from the reply.
				// Example: three active searches and one turned off leave activeAgentNumber at 2.
				if (adapter.searches.size() > position)
					adapter.searches.get(position).isActive = !adapter.searches.get(position).isActive;
				adapter.notifyDataSetChanged();

				if (adapter.searches.get(position).isActive) {

					activeAgentNumber = activeAgentNumber + 1;
				} else {

					activeAgentNumber = activeAgentNumber - 1;
				}

				Utility.saveActiveAgentNum(activeAgentNumber);

				final int lenght = adapter.searches.size();

				updateCountLabels();

				if (successMessage != null && successMessage.length() > 0) {
					showMessageDialog(successMessage);
				}

			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Slides the pinned headerLayout out of view while the user scrolls toward later rows, and
	 * back while scrolling toward earlier ones. It hides the pinned copy completely while the list
	 * header row is at the top.
	 */
	public class MyOnScrollListener implements OnScrollListener
	{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// The offset is measured again while it is 0 or smaller than 90 pixels. Example: a
			// 120-pixel header gives -120, which is kept, while a 60-pixel header gives -60 and is
			// measured again on each callback.
			if(headerOffset == 0 || headerOffset > -90)
			{
				headerOffset = listHeaderView.getMeasuredHeight();
				headerOffset = headerOffset * -1;
			}

			int currentFirstVisible = listView.getFirstVisiblePosition();
			if(currentFirstVisible > lastFirstVisible)
			{
				headerLayout.scrollTo(0, headerOffset);
			}
			else if(currentFirstVisible < lastFirstVisible)
			{
				headerLayout.scrollTo(0, 0);
			}
			headerLayout.setVisibility(currentFirstVisible == 0 ? View.GONE : View.VISIBLE);
			lastFirstVisible = currentFirstVisible;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{}

	}


	/**
	 * Position 0 is the list header. The wrapped adapter does not override getViewTypeCount, so
	 * BaseAdapter's value of 1 makes the second test also match position 0.
	 */
	@Override
	public boolean hasActions(int position, SwipeDirection direction) {
		if (position == 0 || position == swipeAdapter.getWrappedAdapter().getViewTypeCount() -1) {
			return false;
		}
		return (direction.isLeft() || direction.isRight());
	}

	/**
	 * Returns true for a far swipe left, a far swipe right and the neutral direction. A normal
	 * swipe lets the row snap back.
	 */
	@Override
	public boolean shouldDismiss(SwipeDirection direction) {
		boolean b = false;
		if (direction == SwipeDirection.DIRECTION_FAR_LEFT)
			b = (direction == SwipeDirection.DIRECTION_FAR_LEFT) ? true : false;
		else if (direction == SwipeDirection.DIRECTION_FAR_RIGHT)
			b = (direction == SwipeDirection.DIRECTION_FAR_RIGHT) ? true : false;
		else if (direction == SwipeDirection.DIRECTION_NEUTRAL)
			b = (direction == SwipeDirection.DIRECTION_NEUTRAL) ? true : false;
		return b;
	}


	// A far swipe in either direction takes the row out and asks whether to delete the search.
	@Override
	public void onSwipe(int[] ids, SwipeDirection[] directions)
	{
		// ids are list positions that include the header row, so id - 1 is the index into
		// searches. Example: the first search sits at position 1 and index 0.
		for (int i = 0; i < ids.length; i++) {
			SwipeDirection direction = directions[i];
			int id = ids[i];

			BeanSaveSearchList search=null;

			switch (direction)
			{
				case DIRECTION_FAR_LEFT:
					if (!InternetConnectionChangeReceiver.isNetworkConnected()) {

						String msg = getResources()
								.getString(R.string.no_internet);
						Toast.makeText(
								getApplicationContext(),
								msg,
								Toast.LENGTH_SHORT).show();
					} else {
						// Since hasActions rules out position 0, this test keeps id - 1 inside the
						// list.
						if(id<=adapter.searches.size()) {
							search = ((BeanSaveSearchList) adapter.searches.get(id - 1));
							// The row disappears before the dialog opens. showDeleteDialog puts it
							// back at the same index unless the deletion is confirmed.
							adapter.searches.remove(id - 1);
							adapter.notifyDataSetChanged();

							adapter.showDeleteDialog(id - 1, search, search.name);
						}
					}
					break;

				case DIRECTION_FAR_RIGHT:

					if (!InternetConnectionChangeReceiver.isNetworkConnected()) {

						String msg = getResources()
								.getString(R.string.no_internet);
						Toast.makeText(
								getApplicationContext(),
								msg,
								Toast.LENGTH_SHORT).show();
					} else
					{

						if(id<=adapter.searches.size()) {
							search = ((BeanSaveSearchList) adapter.searches.get(id - 1));
							adapter.searches.remove(id - 1);
							adapter.notifyDataSetChanged();

							adapter.showDeleteDialog(id - 1, search, search.name);
						}
					}
					break;
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds each BeanSaveSearchList in the shared list to a row with its name, counts, ad type, an
	 * active switch and edit, view and delete buttons.
	 */
	public class Savesearchdapter extends BaseAdapter {

		public ArrayList<BeanSaveSearchList> searches;
		public Context context;
		/**
		 * Set to true by the dialog's OK handler and read by its dismiss listener to decide
		 * whether the removed row goes back into the list.
		 */
		public boolean deleteConfirmation=false;
		public LayoutInflater inflater;

		public Savesearchdapter(Context context,ArrayList<BeanSaveSearchList> searches) {
			this.context = context;
			this.searches = searches;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return searches.size();
		}

		@Override
		public Object getItem(int arg0) {
			return searches.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Viewholder viewholder;
			
			// Rows are recycled. The holder keeps looked-up child views on the row's tag, and each
			// button's tag holds the position from the latest bind.
			if (convertView == null) {
				viewholder = new Viewholder();
				convertView = inflater.inflate(R.layout.svdsrchnw_row, null);

				LinearLayout extPart = (LinearLayout) convertView.findViewById(R.id.llextpart);
				viewholder.agentName = (TextView) convertView
						.findViewById(R.id.tvAgentName);

				viewholder.totalAdsText = (TextView) convertView
						.findViewById(R.id.tvtotalAds);
				viewholder.lastUpdatedText = (TextView) convertView
						.findViewById(R.id.tvlastSvnDyAds);
				viewholder.notificationSwitch = (Switch) convertView
						.findViewById(R.id.SwichNotificationStatus);
				viewholder.deleteButton = (ImageView) convertView
						.findViewById(R.id.btn_delsvs);
				viewholder.editButton = (TextView) convertView
						.findViewById(R.id.btn_edtsvs);
				viewholder.adTypeText = (TextView) convertView
						.findViewById(R.id.adtypenametxt);
				viewholder.viewButton = (TextView) convertView
						.findViewById(R.id.btn_vwsvs);
				ImageView arrowImage = (ImageView) convertView.findViewById(R.id.imgSvAExp);

				convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));

				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}

			viewholder.agentName.setText(((BeanSaveSearchList) searches
					.get(position)).name);

			String total_ads = "0";
			// Counts of "0" and the text "null" both display as "0".
			if (!((BeanSaveSearchList) searches.get(position)).searchResults
					.equalsIgnoreCase("0") && !((BeanSaveSearchList) searches.get(position)).searchResults
					.equalsIgnoreCase("null")) {
				total_ads = ((BeanSaveSearchList) searches.get(position))
						.searchResults;
			}

			viewholder.totalAdsText
					.setText(total_ads);

			viewholder.deleteButton.setTag(position);
			viewholder.editButton.setTag(position);
			viewholder.viewButton.setTag(position);

			final String adType = ((BeanSaveSearchList) searches.get(position)).adType;
			// The per-row count is fetched once for each bean, and clearing hasAlert first keeps
			// later binds from starting it again. The thread pool executor lets several rows fetch
			// in parallel instead of waiting in AsyncTask's default serial queue.
			if(((BeanSaveSearchList) searches.get(position)).hasAlert) {

				((BeanSaveSearchList) searches.get(position)).hasAlert = false;

				Savedsearch.this.new SearchCount((BeanSaveSearchList) searches
						.get(position)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
			if (adType.equalsIgnoreCase("forrent")) {

				viewholder.adTypeText.setVisibility(View.VISIBLE);
				viewholder.adTypeText.setText(" "+context.getString(R.string.adtype_rent)+" ");

			}
			else if(adType.equalsIgnoreCase("purchase")) {

				viewholder.adTypeText.setVisibility(View.VISIBLE);
				viewholder.adTypeText.setText(" "+ context.getString(R.string.adtype_purchase)+" ");
			}
			else {

				viewholder.adTypeText.setVisibility(View.GONE);
				viewholder.adTypeText.setText("");
			}

			viewholder.lastUpdatedText.setVisibility(View.VISIBLE);
			viewholder.editButton.setText(context.getResources().getString(R.string.lbl_edit));
			

			viewholder.lastUpdatedText.setText(String.format(getString(R.string.lastsevendyupdt), ((BeanSaveSearchList) searches.get(position)).searchResultsLastSevenDays));

			viewholder.notificationSwitch.setTag(position);
			// The listener is detached before the state is set, so binding a recycled row does not
			// fire the previous row's listener and send a status change.
			viewholder.notificationSwitch.setOnCheckedChangeListener(null);
			viewholder.notificationSwitch.setCheckedImmediately((((BeanSaveSearchList) searches.get(position))
					.isActive));
			viewholder.notificationSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(Switch view, boolean checked) {
					if (!InternetConnectionChangeReceiver.isNetworkConnected()) {

						String msg = getResources()
								.getString(R.string.no_internet);

						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();

						// When offline, the switch is set back without its listener, so no request
						// is sent and no second toast appears.
						view
								.setOnCheckedChangeListener(null);
						view.setCheckedImmediately(((!checked)));
						view
								.setOnCheckedChangeListener(this);

					} else {
						// The position comes from the tag, which holds the bind-time position of
						// the row this switch currently shows.
						int swichPosition = (Integer) view.getTag();

						String searchId = "" + ((BeanSaveSearchList) searches.get(swichPosition)).id;

						Savedsearch.this.new ChangeSearchAgentStatus(searchId, swichPosition,
								checked).execute();
					}
				}
			});

			viewholder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!InternetConnectionChangeReceiver.isNetworkConnected()) {

						String msg = getResources()
								.getString(R.string.no_internet);
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					} else {

						final int position = (Integer) v.getTag();

						PopupMenu popup = new PopupMenu(context, v);

						popup.getMenu().add("Poista");

						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {

								// The delete request starts before the row is removed. Its
								// onPreExecute runs inside execute(), so it still sees this row in
								// the list.
								Savedsearch.this.new RemoveSearch(
										((BeanSaveSearchList) searches
												.get(position)).id).execute();

								if (((BeanSaveSearchList) searches
										.get(position)).isActive) {
									activeAgentNumber = activeAgentNumber - 1;
									Utility.saveActiveAgentNum(activeAgentNumber);
								}

								// The row is removed at once, without waiting for the server.
								// RemoveSearch only rewrites the cache on success and does not put
								// the row back on failure.
								searches.remove(position);

								adapter.notifyDataSetChanged();

								int pagerCount = searches.size();
								if (pagerCount == 0) {
									showEmptyState();
								}

								updateCountLabels();

								popup.dismiss();
								return true;
							}
						});

						popup.show();
					}

				}
			});

			viewholder.editButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!InternetConnectionChangeReceiver.isNetworkConnected()) {

						String msg = getResources()
								.getString(R.string.no_internet);
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					} else {

						final int pos = (Integer) v.getTag();

						// Fetches the full search, which then opens the editor with the server's
						// JSON.
						Savedsearch.this.new SearchAgentdetailsforedit(
								((BeanSaveSearchList) searches
										.get(pos)), "Editsearch",false).execute();
					}
				}
			});

			viewholder.viewButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!InternetConnectionChangeReceiver.isNetworkConnected()) {

						String msg = getResources()
								.getString(R.string.no_internet);
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					} else {
						final int pos1 = (Integer) v.getTag();
						
						if (((BeanSaveSearchList) searches.get(pos1)).searchResults
								.equalsIgnoreCase("0") || ((BeanSaveSearchList) searches.get(pos1)).searchResults
								.equalsIgnoreCase("null")) {

							String noResultmsg = getString(R.string.noresults);
							showMessageDialog(noResultmsg);
						} else {
							
							// The row's own bean is passed as it is, with no refetch and no forced
							// sort order, unlike the path through SearchAgentdetailsforedit.
							Intent intent = new Intent();

							intent.setClass(Savedsearch.this, SearchResult.class);

							intent.putExtra("item_list_name", "Tallennettu haku");
							intent.putExtra("classname", "SearchAgentdetailsforedit");

							intent.putExtra("fullSavedAgent", ((BeanSaveSearchList) searches.get(pos1)));
							startActivity(intent);
						}

					}
				}
			});
			// A tap anywhere on the row acts like the view button, which it reaches through the
			// holder on the row's tag.
			convertView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) {
					Viewholder vh = (Viewholder) v.getTag();
					vh.viewButton.performClick();
				}
			});
			return convertView;


		}

		public class Viewholder {

			public TextView agentName;
			public TextView totalAdsText;
			public TextView adTypeText;
			public TextView lastUpdatedText;
			public Switch notificationSwitch;
			public ImageView deleteButton;
			public TextView editButton;
			public TextView viewButton;

		}


		/**
		 * The layout's own buttons are hidden, and the dialog's positive and negative actions
		 * forward to them through performClick. The confirm and cancel logic therefore lives in
		 * those buttons' listeners. The caller has already removed the row from searches.
		 */
		public void showDeleteDialog(int strPostion, final BeanSaveSearchList search, final String agentname) {

			deleteConfirmation=false;
			com.rey.material.app.Dialog.Builder builder = Utility.getDialogBuilder();

			builder.contentView(R.layout.delete_alert_dialog);

			final com.rey.material.app.Dialog dialog = builder.build(Savedsearch.this);

			com.rey.material.widget.TextView nameText = (com.rey.material.widget.TextView) dialog.findViewById(R.id.title_name);
			nameText.setText(String.format(getString(R.string.removeagentmsg),agentname));

			final com.rey.material.widget.Button okButton = (com.rey.material.widget.Button) dialog.findViewById(R.id.iv_ok);
			okButton.setVisibility(View.GONE);
			final com.rey.material.widget.Button cancelButton = (com.rey.material.widget.Button) dialog.findViewById(R.id.iv_cancel);
			cancelButton.setVisibility(View.GONE);

			dialog.positiveAction(getString(R.string.ok));
			dialog.positiveActionClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					okButton.performClick();
				}
			});

			dialog.negativeAction(getString(R.string.cancel));
			dialog.negativeActionClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelButton.performClick();
				}
			});

			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v2) {

					if (search != null) {
						// This is set before dialog.dismiss(), so the dismiss listener sees the
						// deletion as confirmed and does not put the row back.
						deleteConfirmation=true;
						Savedsearch.this.new RemoveSearch(
								search.id).execute();

						if (search.isActive) {
							activeAgentNumber = activeAgentNumber - 1;
							Utility.saveActiveAgentNum(activeAgentNumber);
						}

						updateCountLabels();

						int pagerCount = searches.size();
						if (pagerCount == 0) {
							showEmptyState();
						}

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

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Any dismissal without confirmation, whether by cancel, back or a tap
					// outside, reinserts the bean at its old index.
					if (!deleteConfirmation) {
						if (search != null) {

							adapter.searches.add(strPostion, search);
							adapter.notifyDataSetChanged();
						}
					}
				}

			});

			TextView deletemsgtext = (TextView) dialog.findViewById(R.id.title_name);
			deletemsgtext.setText(String.format(getString(R.string.removeagentmsg),agentname));

			dialog.title(getResources().getString(R.string.branotro));

			dialog.show();
		}
	}


	/**
	 * Deletes one search on the server, retrying once after a token refresh on 401. On a reply
	 * whose success is "true", it drops that id from the cache file.
	 */
	public class RemoveSearch extends AsyncTask<String, String, String> {

		public final String searchId;
		public final Dialog loadingDialog;

		public String errorMessage = "";
		public JSONObject response = new JSONObject();
		public RestClient client;

		public RemoveSearch(String searchId) {
			loadingDialog = new Dialog(Savedsearch.this, com.rey.material.R.style.Material_App);
			this.searchId = searchId;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingDialog.setContentView(R.layout.transloading);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			loadingDialog.setCancelable(true);
			loadingDialog.show();

			mainLayout.setVisibility(View.GONE);
			// When called from a swipe, the row is already gone, so an emptied list shows the
			// empty state here.
			if (savedSearches.size() == 0)
				showEmptyState();
		}

		@Override
		protected String doInBackground(String... arg0) {

			try {

				client = new RestClient(Url.savedSearchItemUrl + searchId);

				response = client.delete(Url.savedSearchItemUrl + searchId);
				int code = client.responseCode;

				if (code == 401) {
					boolean success;
					try {
						success = Utility.refreshAccessToken();
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
					}

					if (success) {
						client = new RestClient(Url.savedSearchItemUrl
								+ searchId);

						response = client
								.delete(Url.savedSearchItemUrl + searchId);
					} else {

						errorMessage = "" + response;
					}
				}

				// Any reply other than success "true" is read for result.error_messages. If that
				// key is missing, the outer catch leaves errorMessage empty.
				if (response.has("success")
						&& response.getString("success").equalsIgnoreCase(
						"true")) {

					try {

						File cacheFile = SavedSrchCache.getCacheFile(Savedsearch.this);

						if (cacheFile.exists() && cacheFile.length() > 0) {

							JSONArray cacheResponseArray = SavedSrchCache.readCache(cacheFile);
							JSONArray newCacheJsonArray = new JSONArray();

							for (int index = 0; index < cacheResponseArray.length(); index++) {

								JSONObject jobj = cacheResponseArray.getJSONObject(index);

								// Every cache entry except the one with the deleted id is kept, in
								// order.
								if (!searchId.equalsIgnoreCase(jobj.getString("id")))
									newCacheJsonArray.put(jobj);

							}

							SavedSrchCache.writeCache(Savedsearch.this,""+newCacheJsonArray);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					if (response.getJSONObject("result").get(
							"error_messages") instanceof JSONObject) {

						if (response.getJSONObject("result")
								.getJSONObject("error_messages")
								.has("error_description")) {
							errorMessage = response.getJSONObject("result")
									.getJSONObject("error_messages")
									.getString("error_description");
						} else {

							errorMessage = response.getJSONObject("result")
									.getJSONObject("error_messages")
									.toString();

							JSONObject jsonobject = response.getJSONObject(
									"result").getJSONObject("error_messages");
							Iterator<String> errordetail = jsonobject.keys();
							while (errordetail.hasNext()) {
								String place = errordetail.next();
								try {
									errorMessage = ""
											+ jsonobject.get(place);
									break;
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						}
					} else {
						errorMessage = response.getJSONObject("result")
								.getString("error_messages");
					}

				}
			} catch (Exception e) {

				try {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			loadingDialog.dismiss();

			if (errorMessage.trim().length() > 0) {
				// Only a 410 reply produces visible feedback, through Utility.showErrorMessage.
				if (client.responseCode == 410) {
					Utility.showErrorMessage(response,
							Savedsearch.this);
				}
			} else {
				if (adapter.searches.size() == 1) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Shows the empty-state layout and hides the loading views. The sign-in row is shown only to a
	 * user who is not signed in, and its text then opens the login dialog.
	 */
	public void showEmptyState() {

		noSavedSearchLayout.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);

		if(Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0"))
			signInLayout.setVisibility(View.GONE);
		else {
			signInLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.agentlistheadertext2).setOnClickListener(this);
		}
	}

	/**
	 * Builds one label of the form "N searches, M active" and writes it to both count views, which
	 * are hidden when the list is empty. Example: three searches with one active give "3 Hakua, 1
	 * Aktiivinen Hakuvahti".
	 */
	public void updateCountLabels() {
		String searchcount, msgString;
		if (activeAgentNumber == 0) {
			msgString = ", " + activeAgentNumber + " Aktiivista Hakuvahtia";
		} else if (activeAgentNumber == 1) {
			msgString = ", " + activeAgentNumber + " Aktiivinen Hakuvahti";
		} else {
			msgString = ", " + activeAgentNumber + " Aktiivista Hakuvahtia";

		}

		int searchCount = 0;

		if (savedSearches != null) {

			// The loop counts every entry, so searchCount ends equal to savedSearches.size().
			for (int ads = 0; ads < savedSearches.size(); ads++) {
				BeanSaveSearchList savedSearch = (BeanSaveSearchList) savedSearches
						.get(ads);

				searchCount++;

			}
		}
		headerInfoText.setVisibility(searchCount == 0 ? View.GONE : View.VISIBLE);
		searchCountText
				.setVisibility(searchCount == 0 ? View.GONE : View.VISIBLE);
		if (searchCount > 1) {
			searchcount = searchCount + " Hakua" + msgString;
		} else {
			searchcount = searchCount + " Haku" + msgString;
		}

		searchCountText.setText(searchcount);
		headerInfoText.setText(searchcount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnsortsearchlist:
			case R.id.btnsortsearch:

				// Builds the sort dialog, which fills the screen width and is centred. Its option
				// buttons send their clicks back to this method.
				sortDialog = new Dialog(Savedsearch.this);
				sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				sortDialog.setContentView(R.layout.savedsearch_sortdialog);
				sortDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_full_holo_light);
				sortDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				sortDialog.getWindow().setGravity(Gravity.CENTER);

				cancelButton = (Button) sortDialog
						.findViewById(R.id.peruuta);
				cancelButton.setTypeface(Utility.fontTypeface);
				cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sortDialog.dismiss();
					}
				});
				TextView title_name = (TextView) sortDialog.findViewById(R.id.title_name);
				title_name.setTypeface(Utility.fontTypeface);
				title_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);


				lastUsedFirstButton = (Button) sortDialog
						.findViewById(R.id.lastusedfirst);
				lastUsedFirstButton.setTypeface(Utility.fontTypeface);
				lastUsedFirstButton.setOnClickListener(this);
				lastUsedFirstButton.setFocusable(true);
				lastUsedFirstButton.setClickable(true);
				lastUsedFirstButton.requestFocus();
				lastUsedFirstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

				newFirstButton = (Button) sortDialog
						.findViewById(R.id.nwfirst);
				newFirstButton.setTypeface(Utility.fontTypeface);
				newFirstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				newFirstButton.setOnClickListener(this);
				newFirstButton.requestFocus();

				oldFirstButton = (Button) sortDialog
						.findViewById(R.id.oldfirst);
				oldFirstButton.setTypeface(Utility.fontTypeface);
				oldFirstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				oldFirstButton.setOnClickListener(this);
				oldFirstButton.requestFocus();

				sortDialog.show();

				break;
			case R.id.agentlistheadertext2:
				// The welcome dialog opens only if a login dialog is not already showing.
				if (!Utility.isLoginDialogShowing) {
					WelcomeFragment m = WelcomeFragment.newInstance(4,"");
					m.show(Savedsearch.this.getSupportFragmentManager(), "dialog");
				}
				break;
			default:
				break;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Records this screen in the shared utility state as it is destroyed.
		Utility.lastSearchText = "Savedsearch";
	}


}
