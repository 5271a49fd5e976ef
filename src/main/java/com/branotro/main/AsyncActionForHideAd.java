/*
 * Sends a hidden-ad request for one bike in the background and reports server errors as a toast.
 * doInBackground calls requestHideAd, and on an expired or invalid token error it refreshes the
 * access token once and repeats the request. onPreExecute shows a cancelable loading dialog;
 * onPostExecute dismisses it, returns quietly on success or when the body has no status, and
 * otherwise shows an error message.
 */
package com.branotro.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import com.branotro.models.BikeObjBean;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a hidden-ad request off the UI thread: 756 deletes the hidden entry for bike.id, and 644
 * calls fetchUrl on the same URL. Any other code sends nothing, and the empty result is ignored.
 */
public class AsyncActionForHideAd extends AsyncTask<String, Integer, JSONObject> {
	
	public String requestUrl = "";
	public final BikeObjBean bike;
	public final Activity activity;
	public Dialog progressDialog;
	public final int requestCode;
		

	
	public AsyncActionForHideAd(Activity activity, int actionCode,
			BikeObjBean bike) {
		super(); 
		this.activity = activity;
		this.requestCode = actionCode;
		this.bike = bike;

	}
	/**
	 * Returns an empty JSONObject for unknown codes or when the request throws before assigning;
	 * exceptions are only printed.
	 */
	public final JSONObject requestHideAd() {
		JSONObject object = new JSONObject();
		
		RestClient restClient;
				
		try {
		
			if(requestCode == 756) {					
				requestUrl = Url.hiddenAdUrl + "/"+bike.id;				
				
				restClient = new RestClient(requestUrl);	
				
				try {
				
					object = restClient.delete(requestUrl);
					object.toString();
				
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			
			}
			else if(requestCode == 644) {
		 	
				requestUrl = Url.hiddenAdUrl + "/"+bike.id;		
										
				restClient = new RestClient(requestUrl);	
				try {	
					// fetchUrl leaves the body in responseBody instead of returning it; a null or
					// non-JSON body throws in the parse below and keeps the empty object.
					restClient.fetchUrl();
					String responseString = restClient.responseBody;
					object = new JSONObject(responseString);	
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
			// The retry runs only when refreshAccessToken returns true, so a failed refresh hands
			// the token error to onPostExecute.
			object = requestHideAd();
			if(object.has("error") && (object.getString("error").equalsIgnoreCase("expired_token") || object.getString("error").equalsIgnoreCase("invalid_token"))) { 					
				boolean response = false;
			    try {					
					response = Utility.refreshAccessToken();
				} catch (Exception e) {
					e.printStackTrace();
				}								
				if(response) {
					object = requestHideAd();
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
			 if (progressDialog != null) {
				 progressDialog.dismiss();
				}
		 } catch(Exception e) {
			 e.printStackTrace();
		 }
			
		 try {	
			 // The success value is compared as text, so both a boolean true and the string "true"
			 // count.
			 if(	object != null && object.has("success") && 
					(object.getString("success").equalsIgnoreCase("true"))) {
				 return;
			 } else if(object == null || !object.has("status") ) {
				 return;
			 }
			 else if(object.has("status") && object.getString("status").equalsIgnoreCase("ERROR"))    {
				 
				 String toastMessage = "";
				if(object.has("result") && object.getJSONObject("result").has("error_messages")) {
					 JSONObject errObject = object.getJSONObject("result").getJSONObject("error_messages");
					 Iterator<String> keys = errObject.keys();
					 // only the first readable error message is shown
					 while(keys.hasNext()) {
						 String key = keys.next();
						 try {
						 toastMessage += errObject.get(key);
						 } catch(Exception e) {
							 e.printStackTrace();
							 continue;
						 }
						 // A blank first value is still the one the loop stops at, so no toast
						 // appears even if later keys hold text.
						 if(toastMessage.trim().length()>0) {
							 Toast.makeText(activity,toastMessage, Toast.LENGTH_LONG).show();
						 }
						 return;
					 }
				}		
			 }
			 else if(object != null && object.has("status") && object.getString("status").equalsIgnoreCase("422")) {
				 String toastMessage = "";
				 try {
					 toastMessage += object.get("error");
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
