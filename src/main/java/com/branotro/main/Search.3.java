package com.branotro.main;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.branotro.handler.Database;
import com.branotro.models.BeanMakeModel;
import com.branotro.models.BeanSaveSearchList;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.GetSSLToken;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.LocalDataStoredUtil;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends BaseFragmentActivity implements View.OnClickListener {

	public boolean adsEnabledFlag;

	public JSONObject configJson;
	public JSONObject defaultParams, searchParams = new JSONObject();

	public boolean backPressedOnce;
	public ArrayList comboCategoryData;
	public Dialog consentDialog;
	public TextView clearText, roadWorthyValue,captionView,labelFive,dayPriceSub,labelTwentyTwo,errorText,countryValue,infoLabel,fuelType,fuelTypeValue,coolingType,bodyTypeSub,
		bodyType,gearType,adTypeLabel,makeModelLabel,itemBrandText,itemCategoryText,detailLabel,emptyText,ageValue;
		
	public JSONObject defaultValues = new JSONObject();
	
	public Switch switchView,coSeaterSwitch;
	public LinearLayout footerLeft;
	public HashMap comboDomTownMap;
	public Switch.OnCheckedChangeListener checkedListenerOne;
	public RelativeLayout overlayRight,modelLayout,modelTypeLayout;
	public TextView trackWidthValue,accessoriesLabel,locationLabel,detailView;

	public final ActivityResultLauncher cameraLauncher;

	public JSONObject accessoryData;

	public String lastModel, lastMake, pendingQuery;

	public Switch.OnCheckedChangeListener checkedChangeListener;

	public Database database;

	/**
	 * Each makeId must be an integer string; parseInt throws NumberFormatException, which is not
	 * caught here and reaches the caller.
	 */
	public static JSONArray makeIdArray(ArrayList c){
		JSONArray b = new JSONArray();
		for (int i=0;i<c.size();i++){
			b.put(Integer.parseInt(((BeanMakeModel)c.get(i)).makeId));
		}
		return b;
	}
	
	/**
	 * getModelIds() must be JSON array text. A bad entry ends that make's loop, but ids already
	 * added stay and later makes are still read.
	 */
	public static JSONArray modelIdArray(ArrayList m){
		JSONArray b = new JSONArray();
		for (int i=0;i<m.size();i++){
			try{
				JSONArray ar = (JSONArray) new JSONArray(((BeanMakeModel)m.get(i)).getModelIds());
				for (int k=0;k<ar.length();k++){
					b.put(Integer.parseInt(ar.getString(k)));
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return b;
	}
	
	/**
	 * A null or empty modelName gives "Make:" plus the all-models label. The list's "[A:x, B:y]"
	 * becomes "A:x, B:y", and any brackets inside names are removed too.
	 */
	public static String joinMakeLabels(Activity a, ArrayList c){

		ArrayList b = new ArrayList();
		
		String allModels = a.getResources().getString(R.string.kaikkimallit);
		
		for (int i=0;i<c.size();i++){
			if((((BeanMakeModel)c.get(i)).modelName!=null) && ((BeanMakeModel)c.get(i)).modelName.isEmpty())
				b.add(((BeanMakeModel)c.get(i)).makeName+":"+allModels);
			else if((((BeanMakeModel)c.get(i)).modelName!=null) && !((BeanMakeModel)c.get(i)).modelName.isEmpty())
				b.add(((BeanMakeModel)c.get(i)).makeName+":"+((BeanMakeModel)c.get(i)).modelName);
			else
				b.add(((BeanMakeModel)c.get(i)).makeName+":"+allModels);
				
		}

		return b.toString().replaceAll("\\[","").toString().replaceAll("\\]","");
	}
	
	/**
	 * Never returns null: a non-200/401 response, a failed refresh or any exception leaves an
	 * empty JSONObject.
	 */
	public static JSONObject fetchSearchResults(Search topframe, JSONObject obj) throws JSONException{
		JSONObject output = new JSONObject();
		Context ctx = MyApplication.appContext;
		// The user id is added as excludeHidden only for a logged-in user, meaning a refresh token
		// is present and the id is not "0".
		if (Utility.getRefreshToken().length()>0 && !Utility.getUserId().equalsIgnoreCase("0"))
			obj.put("excludeHidden",(Utility.getUserId()));
		
		// When region is set, excludeCountry is dropped so only region filters the query.
		if(obj.has("region"))
			obj.remove("excludeCountry");
		String params = Utility.buildQueryString(obj);
		RestClient rc = new RestClient(Url.SEARCH_ADS);
		try {
			rc.url=rc.url+params;
			rc.fetchUrl();
			String resp = "{}";
			if (rc.responseCode == 401){
				// Retry once with a refreshed token
				boolean refreshed;
				try {
					refreshed = Utility.refreshAccessToken();
				} catch (Exception e) {
					e.printStackTrace();
					refreshed = false;
				}
				if (refreshed)
				{
					// A new client is built from the base URL because rc.url already has params
					// appended, and reusing it would append them twice.
					rc = new RestClient(Url.SEARCH_ADS);
					rc.url=rc.url+params;
					rc.fetchUrl();
					// After a refresh the retried body is used whatever its response code.
					resp = rc.responseBody;
				}
			}
			else if (rc.responseCode == 200)
				resp = rc.responseBody;

			output = new JSONObject(resp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		output.toString();
		return output;

	}

	/**
	 * With a refresh token, GetSSLToken is given the link when online, and offline only a toast is
	 * shown. Without a token the link opens directly in the browser.
	 */
	public static void requestAccessToken(Search d, String msg) {
		try{
			if (Utility.getRefreshToken().length()>0){
				if (InternetConnectionChangeReceiver.isConnected()){
					GetSSLToken task = new GetSSLToken(d, msg,Url.SSL_TOKEN);
					task.execute();
				}else{
					Toast.makeText(d, d.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			}else{
				Utility.openUrlInBrowser(d,msg);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void showUpdateDialog(Search s, String title, String msg, String force, String link) {
		// The old dialog's dismiss listener is removed first so dismissing it does not follow its
		// link.
		if (s.consentDialog != null){
			s.consentDialog.setOnDismissListener(null);
			s.consentDialog.dismiss();
		}
		s.adsEnabledFlag = true;
		final String mLink = link;

		final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
		builder.i = 1;
		builder.j = msg + "";
		builder.d = title + "";
		builder.e = MyApplication.appContext.getResources().getString(R.string.lblupdate);
		// Only force "High" (any case) leaves out the second button and keeps adsEnabledFlag true.
		// A null force becomes "null" and is not High.
		if(!"High".equalsIgnoreCase(force+"")){
			builder.f = MyApplication.appContext.getResources().getString(R.string.lblnothanks);
			s.adsEnabledFlag = false;
		}
		s.consentDialog = builder.build(s);
		s.consentDialog.n(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses with the dismiss listener attached, so the link is followed.
				s.consentDialog.dismiss();
			}
		});
		s.consentDialog.k(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Detaches the listener first, so closing this way does not follow the link.
				s.consentDialog.setOnDismissListener(null);
				s.consentDialog.dismiss();
			}
		});
		
		s.consentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Links of five characters or fewer are ignored.
				if(mLink!=null && mLink.length()>5){
					requestAccessToken(s, mLink);
				}
			}
		});	

		s.consentDialog.show();
	}
	
	public static void applyPriceRange(final Search search, final String priceFromKey, final String priceToKey, final EditText minPriceInput, final EditText maxPriceInput, final Dialog priceRangeDialog, final com.rey.material.widget.TextView priceRangeWarning) {
	    // Remove price range values from search params and config
	    search.searchParams.remove(priceFromKey);
	    search.searchParams.remove(priceToKey);
	    try {
	        search.defaultValues.put(priceToKey, "");
	        search.configJson.remove(priceFromKey);
	        search.configJson.remove(priceToKey);
	        search.defaultParams.remove(priceFromKey);
	        search.defaultParams.remove(priceToKey);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    // Get input values
	    search.lastMake = minPriceInput.getText().toString();
	    search.lastModel = maxPriceInput.getText().toString();
	    // Default to 0 if empty
	    if (TextUtils.isEmpty(search.lastMake)) search.lastMake = "0";
	    if (TextUtils.isEmpty(search.lastModel)) search.lastModel = "0";
	    // Validate price range
	    double to = Double.parseDouble(search.lastModel);
	    double from = Double.parseDouble(search.lastMake);
	    // A maximum of 0 means no upper limit. From 5000 to 0 is accepted, from 5000 to 3000 warns
	    // and keeps the dialog open.
	    if (!(to >= from) && !(0.0 >= to)) {
	        // Invalid range, show warning
	        priceRangeWarning.setVisibility(View.VISIBLE);
	    } else {
	        // Valid range, close dialog
	        priceRangeDialog.dismiss();
	    }
	}

	/**
	 * Keys not listed are returned unchanged.
	 */
	public static String formatFilterValue(String key, String value) {
		switch (key) {
		case "priceTo":
			value = Utility.formatPrice(value) + " €";
			break;
		case "priceFrom":
			value = Utility.formatPrice(value) + " €";
			break;
		case "dayPriceFrom":
			value = Utility.formatPrice(value) + " €";
			break;
		case "dayPriceTo":
			value = Utility.formatPrice(value) + " €";
			break;
		case "weekPriceTo":
			value = Utility.formatPrice(value) + " €";
			break;
		case "weekPriceFrom":
			value = Utility.formatPrice(value) + " €";
			break;
		case "engineSizeFrom":
			value = Utility.formatPrice(value) + " cm³";
			break;
		case "engineSizeTo":
			value = Utility.formatPrice(value) + " cm³";
			break;
		case "kilometersTo":
			value = Utility.formatPrice(value) + " km";
			break;
		case "kilometersFrom":
			value = Utility.formatPrice(value) + " km";
			break;
		case "hoursTo":
			value = Utility.formatPrice(value) + " h";
			break;
		case "hoursFrom":
			value = Utility.formatPrice(value) + " h";
			break;
		case "trackWidthTo":
			value = Utility.formatPrice(value) + " cm";
			break;
		}
		return value;
		
	}
	
	/**
	 * True only for at most 10 params, no region or excludeCountry, no accessories, adType
	 * forsale, accessoriesCondition AND, and the flags at the values resetToAllAds writes.
	 * Otherwise clearText is made visible.
	 */
	public final boolean isSimpleForSaleSearch() {
	    boolean basicsearch = false;

	    clearText.setVisibility(TextView.INVISIBLE);
	    // A missing accessoriesCondition or null accessoryData throws into the catch, returning
	    // false with clearText still hidden.
	    try {
	        // Check main search params for simple sale search
	        if (searchParams.length() <= 10) {
	            if (!searchParams.has("region") && !searchParams.has("excludeCountry")) {
	                if (!(accessoryData.length() > 0))
	                    if (searchParams.optString("adType", "").equalsIgnoreCase("forsale"))
	                        if (searchParams.getString("accessoriesCondition").equalsIgnoreCase("AND")) {
	                            basicsearch = true;
	                        } else {
	                            clearText.setVisibility(TextView.VISIBLE);
	                        }
	                    else {
	                        clearText.setVisibility(TextView.VISIBLE);
	                    }
	                else {
	                    clearText.setVisibility(TextView.VISIBLE);
	                }
	            } else {
	                clearText.setVisibility(TextView.VISIBLE);
	            }
	        } else {
	            clearText.setVisibility(TextView.VISIBLE);
	        }
	        // Check additional flags for advanced search
	        if (searchParams.optBoolean("coSeater", false)) {
	            clearText.setVisibility(TextView.VISIBLE);
	            basicsearch = false;
	        }
	        if (!searchParams.optBoolean("isPriced", false)) {
	            clearText.setVisibility(TextView.VISIBLE);
	            basicsearch = false;
	        }
	        if (!searchParams.optBoolean("vatDeduct", false)) {
	            clearText.setVisibility(TextView.VISIBLE);
	            basicsearch = false;
	        }
	        if (!searchParams.optBoolean("taxFree", true)) {
	            clearText.setVisibility(TextView.VISIBLE);
	            basicsearch = false;
	        }
	        if (searchParams.optBoolean("undrivenVehicle", false)) {
	            clearText.setVisibility(TextView.VISIBLE);
	            basicsearch = false;
	        }
	        if (!searchParams.optBoolean("includeMakeModel", false)) {
	            clearText.setVisibility(TextView.VISIBLE);
	            basicsearch = false;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return basicsearch;
	}

	public final void resetToAllAds(String adtype) throws JSONException {
		// Any other ad type leaves everything unchanged.
		if (adtype.equalsIgnoreCase("All")) {
			comboCategoryData = new ArrayList<>();
			roadWorthyValue.setText(getResources().getString(R.string.kaikki));
			// Listeners are detached around setCheckedImmediately so their handlers do not run,
			// then restored.
			coSeaterSwitch.setOnCheckedChangeListener(null);
			switchView.setOnCheckedChangeListener(null);
			// Turn off the switches without firing their listeners
			switchView.setCheckedImmediately(false);
			coSeaterSwitch.setCheckedImmediately(false);
			coSeaterSwitch.setOnCheckedChangeListener(checkedListenerOne);
			switchView.setOnCheckedChangeListener(checkedChangeListener);
			// Set default search params for all ads
			searchParams.put("adType", "forsale");
			searchParams.put("includeMakeModel", true);
			searchParams.put("isPriced", true);
			searchParams.put("vatDeduct", true);
			searchParams.put("taxFree", true);
			searchParams.put("accessoriesCondition", "and");
			JSONArray _jtemp = new JSONArray();_jtemp.put("1");_jtemp.put("2");
			// Reset UI fields
			modelLayout.setVisibility(View.GONE);
			modelTypeLayout.setVisibility(View.GONE);
			labelFive.setText(""); 
			trackWidthValue.setText(getResources().getString(R.string.lblValitse));
			modelLayout.setVisibility(View.GONE);
			makeModelLabel.setText(getResources().getString(R.string.merkkiandmalli));
			modelLayout.setVisibility(View.GONE);
			Utility.searchReset = true;
			comboDomTownMap = new HashMap<>();
			dayPriceSub.setText("");
			labelTwentyTwo.setText("");
			footerLeft.setVisibility(View.GONE);
			overlayRight.setVisibility(View.VISIBLE);
			JSONArray _j = new JSONArray();
			_j.put(73);
			searchParams.put("country", _j);
			defaultValues.put("country", getResources().getString(R.string.def_country));  
			countryValue.setText(getResources().getString(R.string.def_country));
			countryValue.setVisibility(View.VISIBLE);
			findViewById(R.id.rlKunta).setVisibility(View.GONE);
			locationLabel.setText(getResources().getString(R.string.label_sijanti));
			String selSort = Utility.getUserSortOption();
			String sortText = LocalDataStoredUtil.getSortLabel(this, selSort);
			errorText.setText((String) sortText);
			// Sort option is stored as "order##field"
			String sort[] = selSort.split("##");
			try {
				searchParams.put("sortOrder", sort[0]);
				// sort[1] needs the "##" separator in the stored option.
				searchParams.put("sortBy", sort[1]);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} 
		}
	}

	public final void showWithAnimation(final int resourceID) {
		// Made visible before the 100 ms Landing animation so the effect is seen, and again when
		// it ends.
		findViewById(resourceID).setVisibility(View.VISIBLE);
		YoYo.with(Techniques.Landing).withListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				findViewById(resourceID).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		}).duration(100L).delay(0).playOn(findViewById(resourceID));
	}

	public final String buildSearchSummary(JSONObject search) {
		try {
			String model = search.optString("model", "");
			// Strip the make prefix when make/model is not included
			String modelText = !searchParams.optBoolean("includeMakeModel", true) ? model.substring(model.indexOf("-") + 1, model.length()) : model;
			String priceTo = search.optString("priceTo", "");
			// "x:5000" becomes "5000". Text with no ":" is kept whole.
			String priceText = !priceTo.trim().isEmpty() ? priceTo.substring(priceTo.indexOf(":") + 1, priceTo.length()) : priceTo;
			String yearTo = search.optString("yearTo", "");
			String yearText = !yearTo.trim().isEmpty() ? yearTo.substring(yearTo.indexOf(":") + 1, yearTo.length()) : yearTo;
			return modelText + " " + priceText + " " + yearText + " " + search.optString("fuelType", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public final void handleNotificationIntent() {
		if (getIntent().getBooleanExtra("isFromNotification", false)) {
			String screen = "";
			String notifId = "";
			BeanSaveSearchList agent = new BeanSaveSearchList();

			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				try {
					if (bundle.containsKey("navigate"))
						screen = bundle.getString("navigate");

					// Without a navigate extra the screen stays empty and the else branch runs.
					if(screen.equalsIgnoreCase("favorite")) {
						if (bundle.containsKey("adId")) {
							notifId = bundle.getString("adId");
						}
					}else if(screen.equalsIgnoreCase("searchagent")) {
						if (bundle.containsKey("id"))
							notifId = bundle.getString("id");
						String agentName = "";
						if (bundle.containsKey("agentName"))
							agentName = bundle.getString("agentName");
						agent.sortOrder = "DESC";
						agent.sortBy = "lastModified";
						agent.name = agentName;
						agent.id = notifId;
						if (bundle.containsKey("dateField")) {
							agent.dateField = bundle.getString("dateField");
							agent.dateValue = bundle.getString("dateValue");
						}
					}else if(screen.equalsIgnoreCase("question")) {
						// adId is read without containsKey and may be null.
						notifId = bundle.getString("adId");
					}else if(screen.equalsIgnoreCase("inboxweb")) {
						if (bundle.containsKey("id")) {
							notifId = bundle.getString("id");
						}
					}

				}catch (Exception e) {
					e.printStackTrace();
				}

				Intent notif = null;
				if(screen.equalsIgnoreCase("favorite")) {
					notif = new Intent(this, FavMainActivity.class);
					notif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					notif.putExtra("fullAdId", notifId);
					notif.putExtra("isFromNotify", true);
					notif.putExtra("goToScreen",screen);
				}else if(screen.equalsIgnoreCase("searchagent")){
					notif = new Intent(this, Savedsearch.class);
					notif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					notif.putExtra("isFromNotify", true);
					notif.putExtra("goToScreen",screen);
					notif.putExtra("notifAgent",agent);
				}else if(screen.equalsIgnoreCase("question")) {
					notif = new Intent(this, OwnAdActivity.class);
					notif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					notif.putExtra("fullAdId", notifId);
					notif.putExtra("isFromNotify", true);
					notif.putExtra("goToScreen",screen);
					// The broadcast goes out before OwnAdActivity starts.
					Intent refreshInbox = new Intent();
					refreshInbox.setAction("com.garvolix.branotro.question");
					refreshInbox.putExtra("adID",notifId);
					sendBroadcast(refreshInbox);
				}else if(screen.equalsIgnoreCase("inboxweb")) {
					notif = new Intent(Intent.ACTION_VIEW);
					notif.setData(Uri.parse(Url.INBOX_WEB+notifId));
				}else {
					// A plain notification relaunches Search in a cleared task, unless it came
					// from the splash screen.
					if(!getIntent().getBooleanExtra("FromSplashScreen", false)) {
					notif = new Intent(this, Search.class);
					notif.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);}
				}
				if(notif != null)
					startActivity(notif);
			}
		}
	}

	
	public final void openSingleAd(String id){
		// The add counter is reset before every single-ad view.
		Utility.resetAddCounter();
		Intent i = new Intent(this, CarAdviewSingle.class);
		i.putExtra("fullAdId", id);
		i.putExtra("classname", "");
		i.putExtra("imagesFrom", "Search");
		startActivity(i);	
	}
	
}
