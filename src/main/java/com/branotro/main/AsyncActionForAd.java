/*
 * Runs one favorites request off the UI thread and handles its JSON result back on the UI thread.
 * requestCode picks the call: 768 deletes one favorite by adId, 625 adds one, and any other code
 * deletes a whole favorites list chosen by adInfo.title. doInBackground runs requestAd, and if the
 * server reports an expired or invalid token it refreshes the token and runs requestAd once more.
 * onPreExecute shows a loading dialog, and onPostExecute dismisses it before logging the event,
 * clearing favorites pagers or showing the server error. For a list delete with title "ads" or
 * "sold", forSaleFragment and soldFragment must hold FavoritePager instances before the task
 * finishes.
 */
package com.branotro.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.branotro.models.BikeObjBean;
import com.branotro.models.MarkAdInfo;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncActionForAd extends AsyncTask<String, Integer, JSONObject> {
	
	public String requestUrl;
	public MarkAdInfo adInfo;
	public Activity activity;
	public Dialog progressDialog;
	public int requestCode = 0;
	public Fragment forSaleFragment,soldFragment;
	
	/**
	 * requestUrl starts empty and requestAd fills it; actionCode is stored as requestCode.
	 */
	public AsyncActionForAd(Activity activity, int actionCode,
			MarkAdInfo adInfo) {
		this.requestUrl = "";
		this.activity = activity;
		this.requestCode = actionCode;
		this.adInfo = adInfo;

	}

	/**
	 * Leaves activity and adInfo null, so both must be assigned before execute: onPreExecute
	 * builds the dialog on activity and requestAd reads adInfo.
	 */
	public AsyncActionForAd() {
	}

	/**
	 * Returns the parsed server response, or the empty JSONObject when the call throws before a
	 * result is assigned; every exception is printed and not rethrown.
	 */
	public final JSONObject requestAd() {
		
		JSONObject object = new JSONObject();
				
		RestClient restClient;
				
		try {
			HashMap<String, String> headerValuePairs = new HashMap<String,String>();
			
			// Removes one favorite, passing the id as a query parameter: adId 42 gives
			// myFavoriteBareUrl plus "?ad_id=42".
			if(requestCode == 768) {
				requestUrl = Url.myFavoriteBareUrl+"?ad_id="+adInfo.adId;
			
				restClient = new RestClient(requestUrl);
				
				
				try {
				
					object = restClient.delete(requestUrl);
					object.toString();
				
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			
			
			} else if(requestCode == 625) {
		 	
				requestUrl = Url.myFavoriteUrl;
				restClient = new RestClient(requestUrl);	
				
				// The id is sent both as a form field and appended to the URL, so adId 42 is put
				// to myFavoriteUrl followed directly by "42".
				headerValuePairs.put("ad_id", "" + adInfo.adId);						
				try {
					object = restClient.putForm(requestUrl+adInfo.adId, headerValuePairs);
					
					//ping the server on success
					if(restClient.responseCode==HttpURLConnection.HTTP_OK) {
						Context context = MyApplication.appContext;
						String app_id = "favorite-android";
						Utility.pingServer(context,app_id,"");
					}
				} catch (Exception e) {
			
					e.printStackTrace();
				}
			
			} else {
				// requestUrl2 stays empty unless both lists are cleared, and that empty value is
				// what skips the second delete below.
				String requestUrl2 = "";
				
				// Title "ads" clears both the for-sale and sold lists; any other title clears only
				// the sold list.
				if("ads".equalsIgnoreCase(adInfo.title)) {
					requestUrl = Url.myFavoriteListUrl + "?status=forsale";
					requestUrl2 = Url.myFavoriteListUrl + "?status=sold";
				} else {
					requestUrl = Url.myFavoriteListUrl + "?status=sold";
				}
				restClient = new RestClient(requestUrl);
				try {
					object = restClient.delete(requestUrl);					
					object.toString();
					
					if(requestUrl2.length()>0) {
						// The second result replaces the first, so onPostExecute sees only the
						// sold-list response.
						object = restClient.delete(requestUrl2);
					}
				} catch (Exception e) {
			
					e.printStackTrace();
				}	
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}

		
		return object;
	}
	
	@Override 
	public final JSONObject doInBackground(String... params) {
		
		JSONObject object = new JSONObject(); 
		try {
			object = requestAd();
			// A token error gets exactly one refresh; if the refresh returns false or throws, the
			// first error response is passed on and shown as a toast.
			if(object.has("error") && (object.getString("error").equalsIgnoreCase("expired_token") || object.getString("error").equalsIgnoreCase("invalid_token"))) { 					
				boolean response = false;
			    try {					
					response = Utility.refreshAccessToken();
				} catch (Exception e) {
					e.printStackTrace();
				}								
				if(response) {
					object = requestAd();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return object;

	}

	@Override
	public final void onPreExecute() { 
		super.onPreExecute();  
		// The dialog is cancelable, so the user can close it while the request is still running.
		progressDialog = new Dialog(activity,com.rey.material.R.style.Material_App);
		progressDialog.setContentView(R.layout.transloading);			
		Window window = progressDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		progressDialog.setCancelable(true); 
		progressDialog.show();

	}

	@Override
	public final void onPostExecute(JSONObject object) {
			
		 super.onPostExecute(object);
		 try {
			 // Dismissing first closes the dialog on every outcome, including the early return
			 // below.
			 if (progressDialog != null) {
				 progressDialog.dismiss();
				}
		 } catch(Exception e) {
			 e.printStackTrace();
		 }
			
		 try {	
			 if(	object != null && object.has("success") && 
					(object.getString("success").equalsIgnoreCase("true"))) {
				 if (requestCode == 768) {
						String action = "Poista suosikeista";
						MyApplication.trackEvent("Suosikit",action,"");			 
				 } else if (requestCode == 625) {
						String action = "Lisää suosikkeihin";
						MyApplication.trackEvent("Suosikit",action,"");
				 } else {
					// Only titles "ads" and "sold" touch the pagers, and uniqueIdSet is emptied
					// only when both lists are cleared.
					if(adInfo.title.equalsIgnoreCase("ads")) {					
						Utility.uniqueIdSet.clear();
						((FavoritePager) forSaleFragment).clearResults();
						((FavoritePager) soldFragment).clearResults();
						
						String action = "Poista suosikeista - All";
						MyApplication.trackEvent("Suosikit",action,"");
					} else if(adInfo.title.equalsIgnoreCase("sold")) {
						//update sold fragment
						((FavoritePager) soldFragment).clearResults();
						String action = "Poista suosikeista - Sold";
						MyApplication.trackEvent("Suosikit",action,"");
					}
				 }
			 } else if(object == null || !object.has("error") ) {
				 return;
			 }
			 else if(object.has("error")) {
				 String toastMessage = "";
				 try {
					 toastMessage += object.get("error");
					 // The status is compared as text, so a numeric 422 and the string "422" both
					 // match; the ad then leaves uniqueIdSet and, on SearchResult, its row at
					 // adInfo.rank is unmarked. A missing status throws inside this try, which
					 // skips that update but keeps the toast text already built.
					 if("422".equalsIgnoreCase(""+object.get("status"))) {
					 	Utility.uniqueIdSet.remove(""+adInfo.adId);
					 	if(activity instanceof SearchResult) {
					 		((BikeObjBean)((SearchResult)activity).listAdapter.getItem(adInfo.rank))
					 			.isFavourite = false;
					 		((SearchResult)activity).listAdapter.notifyDataSetChanged();
					 		((SearchResult)activity).updateCarPagers(adInfo.rank,false);
					 	} 
					 } 
				 } catch(Exception e) {
					 e.printStackTrace();
				 }
				 if(toastMessage.trim().length()>0) {
					 Toast.makeText(activity,toastMessage, Toast.LENGTH_LONG).show();
				 }
			 }			 
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
	}
}
