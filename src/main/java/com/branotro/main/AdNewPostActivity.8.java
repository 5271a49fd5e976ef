package com.branotro.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import com.netti.widgets.ExpandableHeightGridView;
import com.branotro.handler.Database;
import com.branotro.models.BeanItemChoice;
import com.branotro.models.FullUser;
import com.branotro.util.RestClient;
import com.branotro.util.SingleChoiceRadioAdapter;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import obdanex.listener.OnPicturePickListener;

// Ad posting screen: choice dialogs for ad fields, the final posting of an ad,
// and the tasks that remove or fetch a saved sketch.
public class AdNewPostActivity extends BaseCompatActivity implements View.OnClickListener,OnPicturePickListener,View.OnTouchListener
{
	public Dialog currentDialog;
	public FullUser user;
	public Database database;
	
    public String status 		= "";	    
	public String adId;
	public long adId2;
	public String adType 	= "";	
    public boolean dirty = false;
    	
	public JSONObject adData2, savedData;
	public JSONArray accessoriesArray;
    public ArrayList accessoriesList;

	/**
	 * Being static, this one list is shared by every instance and outlives the activity.
	 */
	public static final ArrayList pickedImages = new ArrayList<>();
	public GridViewAdapter gridAdapter;
	public boolean formLoaded;
	public boolean imagesLoaded;
	public LinearLayout loadingLayout;
	public Button continueButton;
	public ProgressView progressView;
	/**
	 * Server messages keyed by field name. When it is non-empty, updateFieldStates is run instead
	 * of a toast.
	 */
	public HashMap fieldValues;
	public String selectedTag;
	public LayoutInflater inflater;
	public SingleMakeChoiceListAdapter makeAdapter;
	public Button backButton;
	public Button nextButton;
	public LinearLayout basicSection;
	public LinearLayout techSection;
	public LinearLayout locationSection;
	public LinearLayout priceSection;
	public LinearLayout descriptionSection;
	public LinearLayout contactSection;
	public LinearLayout imageSection;
	public ScrollView scrollView;
	public ExpandableHeightGridView photoGrid;
	public Thread workerThread;
	public int imageCount = 0;
	public final ArrayList imageList = new ArrayList<>();
	
	/**
	 * Deletes this device's sketch, whose id is "sketch-" followed by Utility.getUuid(). The
	 * result is not read by the caller.
	 */
	public class RemoveSketch extends AsyncTask<String, Void, JSONObject>
	{
		@Override public void onPreExecute() {
			super.onPreExecute();
		};

		public JSONObject response = null;
		@Override
		public JSONObject doInBackground(String... params)
		{
			try {
				String fullUrl = Url.adPathUrl + "sketch-" + Utility.getUuid();

				RestClient restClient = new RestClient(fullUrl);

				response = restClient.delete(fullUrl);

                // Retries once after a 401, whether or not the token refresh succeeded.
                if (restClient.responseCode == 401)
                {
                    try {
                        Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    response = restClient.delete(fullUrl);
                }

			} catch (Exception e) {
				e.printStackTrace();
				// On failure an empty object is returned instead of null.
				response = new JSONObject();
			}
			return response;
		}
		

		@Override
		public void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
		}
	}
	
	/**
	 * Posts the finished ad. The payload is filtered on a copy, sent with status "forsale", and
	 * the result is either a success dialog or field and toast errors.
	 */
	public class FinalPostSketch extends AsyncTask<String, Void, JSONObject>
	{
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		};

		public JSONObject response;
		public JSONObject adPayload;
		public String errorMessage = "";
		public int statusCode = 0;
		
		public String newAdId = "";
		public String newAdUrl = "";

		  public FinalPostSketch(JSONObject adPayload)
		    {
		        try {
					// Parsing the string form gives a separate object, so the puts in
					// doInBackground never touch the caller's JSON. If parsing fails, adPayload
					// stays null; the first put then throws and the user sees the timeout message.
					this.adPayload = filterAdJson(new JSONObject(""+adPayload), false);
				} catch (JSONException e) {					
					e.printStackTrace();
				}
		    }
		  
		@Override
		public JSONObject doInBackground(String... params)
		{
			try
			{
				String fullUrl = Url.adUrl;
				JSONObject jsonObjectToSend = adPayload;

				// These are set after filtering, so filterAdJson cannot drop them.
				jsonObjectToSend.put("status", "forsale");
				jsonObjectToSend.put("adType", adType);

				RestClient restClient = new RestClient(fullUrl);
				
				try
	        	{
	        		// fuelType 4 never sends engineSize. If getInt throws on a non-numeric value,
	        		// the post still goes ahead with engineSize kept.
	        		if (jsonObjectToSend.has("fuelType") && jsonObjectToSend.getInt("fuelType") == 4) jsonObjectToSend.remove("engineSize");
	        	}
	        	catch (Exception e) {
					e.printStackTrace();
				}

				response = restClient.postJson(fullUrl, jsonObjectToSend);
				statusCode = restClient.responseCode;

                // On 401 the token is refreshed once and the post is retried through postAdData.
                // If the refresh fails, the 401 body text becomes errorMessage.
                if (statusCode == 401)
                {
                	boolean isTokenOk = false;
                	
                    try {
                        isTokenOk = Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isTokenOk)
                    {	
                    	response = postAdData(AdNewPostActivity.this, jsonObjectToSend);
                    }
                    else
                    {
                    	errorMessage = "" + response;
                    }
                }

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure here is reported as a connection timeout, and response keeps
				// whatever it held before.
				errorMessage = AdNewPostActivity.this.getString(R.string.contimeout);
			}
			return response;
		}
		

		@Override
		public void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			loadingLayout.setVisibility(View.GONE);
			
			try
			{
				if (statusCode == 200)
				{
					// The sketch is deleted as soon as the post is accepted, even when the reply
					// lacks "id" or "adUrl". In that case newAdId stays empty, so neither branch
					// at the end runs.
					new RemoveSketch().execute();
					
					if (result.has("adUrl") && result.has("id"))
					{
						newAdId = result.getString("id");
						newAdUrl = result.getString("adUrl");

                        errorMessage = "";
					}
				}
				else
				{							
					// "error" may be a plain string or an object of per-field messages. An
					// object's values are joined one per line and trimmed, e.g.
					// {"price":"a","year":"b"} gives "a\nb".
					if (result.has("error"))
                    {
                        String str = "";

                        if (result.get("error") instanceof String)
                        {
                            str = result.getString("error");
                        }
                        else if (result.get("error") instanceof JSONObject)
                        {
                            JSONObject errorObject = result.getJSONObject("error");

                            for (Iterator<String> iter = errorObject.keys(); iter.hasNext();)
                            {
                                String key = iter.next();

                                try
                                {
                                    String value = "" + errorObject.get(key) + "\n";

                                    str += value;
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }

                        Toast.makeText(AdNewPostActivity.this, "" + str.trim(), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Without an "error" key, every top-level key is treated as a field
                        // message. They are stored in fieldValues, and updateFieldStates reads
                        // them from there.
                        for (Iterator<String> iter = result.keys(); iter.hasNext();)
                        {
                            String key = iter.next();
                            String value = result.getString(key);

                            try
                            {
                                fieldValues.put(key, value);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        if (fieldValues.size() > 0) updateFieldStates();
                    }
				}
			}
			catch (Exception e)
			{
				// A null result throws in the checks above and lands here, so only the
				// errorMessage step below still runs.
				e.printStackTrace();
			}

  			// A non-empty errorMessage takes precedence over success. The toast appears only when
  			// no field messages exist, because field states show them instead.
  			if (errorMessage.trim().length() > 0)
            {
                loadingLayout.setVisibility(View.GONE);

                if (fieldValues.size() > 0)
                {
                    updateFieldStates();
                }
                else
                {
                    Toast.makeText(AdNewPostActivity.this, "" + errorMessage, Toast.LENGTH_LONG).show();
                }

                try {
                    // Re-enabled so the user can correct the ad and post again.
                    continueButton.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (newAdId.length() > 0)
            {
                Utility.isDebugMode = true;

                loadingLayout.setVisibility(View.VISIBLE);

                // These copies fix the values from this post for the click handlers below.
                final String postedAdId = newAdId;
                final String postedAdUrl = newAdUrl;

                Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_adpostsuccss, null);

                String description = AdNewPostActivity.this.getString(R.string.adpostdlgdesc);
                SpannableString ss = new SpannableString(description);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(AdNewPostActivity.this, Main.class);
                        intent.putExtra("adId", postedAdId);
                        startActivity(intent);
                    }
                };

                // the link covers the 11 characters before the "»" sign and the sign itself
                int index = description.indexOf("\u00bb");
                // description must contain "»" at index 11 or later, or setSpan throws. For
                // example, "»" at index 20 links characters 9 to 20.
                ss.setSpan(clickableSpan, index - 11, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView tvdesc = (TextView)dialogView.findViewById(R.id.tvdlgpostscssdesc);
                tvdesc.setText(ss);

                tvdesc.setMovementMethod(LinkMovementMethod.getInstance());
                // With a transparent highlight, tapping the link leaves no colored background.
                tvdesc.setHighlightColor(Color.TRANSPARENT);

                ImageView imgfbshare = (ImageView)dialogView.findViewById(R.id.imgfbsharepost);
                imgfbshare.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AdNewPostActivity.this, Main.class);
                        intent.putExtra("shareurl", postedAdUrl);
                        intent.putExtra("type", "facebook");
                        startActivity(intent);
                    }
                });
                ImageView imgtwtrshare = (ImageView)dialogView.findViewById(R.id.imgtwtrsharepost);
                imgtwtrshare.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AdNewPostActivity.this, Main.class);
                        intent.putExtra("shareurl", postedAdUrl);
                        intent.putExtra("type", "twitter");
                        startActivity(intent);
                    }
                });

                builder.c = dialogView;
                builder.f = getResources().getString(R.string.promodialogcancel);

                currentDialog = builder.build(AdNewPostActivity.this);

                currentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                // Every dismissal closes the activity, including the button handler below.
                currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

                currentDialog.k(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentDialog.dismiss();
                    }
                });

                // A dialog is not shown on an activity that is already finishing, since its window
                // would no longer be valid.
                if (currentDialog != null && !AdNewPostActivity.this.isFinishing()) currentDialog.show();

                MyApplication.trackEvent("J\u00e4t\u00e4 ilmoitus", "Ilmoitus j\u00e4tetty", "");
            }
		}
	}
	
	/**
	 * Shows a blocking loading dialog while the ad at adId is fetched. If a 200 reply has no
	 * "images", the sketch is deleted.
	 */
	public class getsketchfromBackpress extends AsyncTask<String, Void, JSONObject>
	{		
		public final android.app.Dialog loadingDialog = new android.app.Dialog(AdNewPostActivity.this, com.rey.material.R.style.Material_App);
		
		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			loadingDialog.setContentView(R.layout.transloading);
			
			android.view.Window window = loadingDialog.getWindow();		    
		    window.setBackgroundDrawableResource(android.R.color.transparent);		    
		    // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
		    // dismisses it.
		    loadingDialog.setCancelable(false);
			loadingDialog.show();			
		}
		
		public RestClient restClient;
		public JSONObject response;

		@Override
		public JSONObject doInBackground(String... params)
		{					
			try
			{				
				String strURL = Url.adUrl + "/" + adId;
				restClient = new RestClient(strURL);
				restClient.fetchUrl();
				// The body is parsed before the status is checked. A non-JSON body throws and
				// leaves an empty result.
				response = new JSONObject(restClient.responseBody);
				
                // refresh token
                if (restClient.responseCode == 401)
                {
                    try {
                        Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After a 401 a new client is used for one refetch. The 200 check below reads
                    // that second client's code.
                    restClient = new RestClient(strURL);

                    restClient.fetchUrl();
                    response = new JSONObject(restClient.responseBody);
                }

			} catch (Exception e) {
				e.printStackTrace();
				getResources().getString(R.string.somethingwrong);
				response = new JSONObject();
			}
			return response;
		}

		@Override
		public void onPostExecute(JSONObject result)
		{			
			super.onPostExecute(result);
			loadingDialog.dismiss();
			if (result == null) result = new JSONObject();
			
	        if (restClient.responseCode == 200)
	        {
	        	try
				{
	        		// A sketch without images is removed on the server.
	        		if (!result.has("images")) new RemoveSketch().execute();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
	        }
	        else
	        {
	        	result.toString();
	        }
		}
	}
	
	/**
	 * Radio-button choice dialog for one ad field. fieldConfig supplies "sketchTag" and
	 * "entity_key", and anchorLayout is the form row that shows the chosen label.
	 */
	public class SingleChoiRbtnDialog extends Dialog {
        public final JSONObject fieldConfig;
        /**
         * True means the value comes from a choice's subtitle. False means it comes from its
         * count.
         */
        public final boolean useStringValue;
        public final RelativeLayout anchorLayout;

        public ArrayList<BeanItemChoice> choices;
        public SingleChoiceRadioAdapter adapter;
        public int originalIndex;

        public SingleChoiRbtnDialog(Activity activity, JSONObject fieldConfig, ArrayList<BeanItemChoice> choices, boolean useStringValue, RelativeLayout anchorLayout) {
        	super(activity);

            this.fieldConfig = fieldConfig;
            this.choices = choices;
            this.useStringValue = useStringValue;
            this.anchorLayout = anchorLayout;
            
            // With -1, any selected position counts as a change.
            originalIndex = -1;
	    }

        final AdNewPostActivity getOuterActivity() {
            return AdNewPostActivity.this;
        }

        /**
         * Applies the dialog's choice. All work runs on the UI thread in onPreExecute and
         * onPostExecute, and doInBackground does nothing.
         */
        public class manipulactionTask extends AsyncTask<String, Void, String> {

        	public JSONObject payload;
	    	
	    	@Override
	    	public String doInBackground(String... param)
	    	{
	    	   return null;
	    	}
	    	
	    	 @Override
		 	    public void onPreExecute() {
		 		 	 super.onPreExecute();
		 		 	 
		 		 	// The form is marked changed even when the selection turns out to be
		 		 	// unchanged.
		 		 	getOuterActivity().dirty = true;
		 		 	
		 		 	TextView entityLabel = (TextView) anchorLayout.findViewById(R.id.tvncsbttl);
		 		 	payload = new JSONObject();
		 		 	
		 		 	// A choice is applied only when the adapter has items and the selection
		 		 	// differs from originalIndex. onPostExecute checks the same condition before
		 		 	// saving.
		 		 	if (adapter != null && adapter.choiceList.size() > 0 && adapter.selectedPosition != originalIndex)
		 		 	{
		 		 		entityLabel.setVisibility(View.VISIBLE);
		 		 		
		 		 	if (useStringValue)
		                {
		                    String selectedValue = choices.get(adapter.selectedPosition).subtitle;
		                    String selectedText = choices.get(adapter.selectedPosition).label;

		                    // A subtitle of "-1" clears the field. The payload sends JSON null,
		                    // and both the tag and its "_name" entry are removed locally.
		                    if (selectedValue.equalsIgnoreCase("-1"))
		                    {
		                        try {
									payload.put(fieldConfig.getString("sketchTag"), JSONObject.NULL);
									 getOuterActivity().adData2.remove(fieldConfig.getString("sketchTag"));
				                     getOuterActivity().adData2.remove(fieldConfig.getString("sketchTag") + "_name");
				                     
									entityLabel.setText("");
								} catch (Exception e) {
									e.printStackTrace();
								}
		                    }
		                    else
		                    {
		                        try {
		                        	 getOuterActivity().adData2.put(fieldConfig.getString("sketchTag") + "_name", selectedText);
		                        	 entityLabel.setText(selectedText);
		    						if(fieldConfig.getString("sketchTag").equalsIgnoreCase("roadWorthy")){
		    							// roadWorthy is stored as a boolean. parseBoolean yields
		    							// true only for "true" in any case, and anything else
		    							// gives false.
		    							payload.put(fieldConfig.getString("sketchTag"), Boolean.parseBoolean(selectedValue));                        	 
		                        	 getOuterActivity().adData2.put(fieldConfig.getString("sketchTag"), Boolean.parseBoolean(selectedValue));
		                        	}else{
		                        		payload.put(fieldConfig.getString("sketchTag"), selectedValue);                        	 
			                        	 getOuterActivity().adData2.put(fieldConfig.getString("sketchTag"), selectedValue);
		                        	}
		    						
		    	                    // A white background and removal from fieldValues clear the
		    	                    // field's error state.
		    	                    anchorLayout.setBackgroundColor(getOuterActivity().getResources().getColor(R.color.white));
		    	                    getOuterActivity().fieldValues.remove(fieldConfig.getString("sketchTag"));
								} catch (Exception e) {
									e.printStackTrace();
								}
		                    }
		                }
		                else
		                {
		                    int selectedValue = choices.get(adapter.selectedPosition).count;
		                    String selectedagent = choices.get(adapter.selectedPosition).label;

		                    // Only a count above zero is a real choice, while zero or less clears
		                    // the field.
		                    if (selectedValue > 0)
		                    {
		                       try {
		                    	   getOuterActivity().adData2.put(fieldConfig.getString("sketchTag"), selectedValue);
		                        	 getOuterActivity().adData2.put(fieldConfig.getString("sketchTag") + "_name", selectedagent);
		                        	 entityLabel.setText(selectedagent);
									payload.put(fieldConfig.getString("sketchTag"), selectedValue);
									  getOuterActivity().fieldValues.remove(fieldConfig.getString("sketchTag"));
								} catch (Exception e) {
									e.printStackTrace();
								}
		                       anchorLayout.setBackgroundColor(getOuterActivity().getResources().getColor(R.color.white));
		                    }
		                    else
		                    {
		                        try {
									payload.put(fieldConfig.getString("sketchTag"), JSONObject.NULL);
									 getOuterActivity().adData2.remove(fieldConfig.getString("sketchTag"));
				                     getOuterActivity().adData2.remove(fieldConfig.getString("sketchTag") + "_name");
				                     // For purchase ads a cleared region shows the wholefinland
				                     // text instead of an empty label.
				                     if(getOuterActivity().adType.equalsIgnoreCase("purchase") && fieldConfig.getString("entity_key").equalsIgnoreCase("region")){
				                    	 entityLabel.setText(getOuterActivity().getResources().getString(R.string.wholefinland));					
				                     }else
									entityLabel.setText("");
								} catch (Exception e) {									
									e.printStackTrace();
								}
		                    }
		                }
		 		 	}
		 		 	else
		 		 	{
		 		 		// When the selection is unchanged, a bodyType reset to the "Valitse" entry
		 		 		// removes bodyType locally only. No payload entry is made, and nothing is
		 		 		// saved.
		 		 		if (adapter == null) return;		
		 		 		try {
			 		 		if(fieldConfig.getString("entity_key").equalsIgnoreCase("bodyType")){
			 		 			if(((BeanItemChoice) adapter.choiceList.get(adapter.selectedPosition)).label.equalsIgnoreCase("Valitse")){
			 		 				 getOuterActivity().adData2.remove(fieldConfig.getString("sketchTag"));
			 						entityLabel.setText("");
			 		 			}
			 		 		}
		 		 		} catch (Exception e) {
							e.printStackTrace();
						}
		 		 	}
		 	 }	   
	    	 
	    	 @Override
	    	  public void onPostExecute(String result) {
	    		  super.onPostExecute(result);
	    		 
	    		SingleChoiceRadioAdapter adapterSave = adapter;

	 		 	JSONObject fieldConfigs = fieldConfig;
	 		 	AdNewPostActivity activityWeak = getOuterActivity();
	 		 	
	 		 	if (adapterSave != null && adapterSave.choiceList.size() > 0 && adapterSave.selectedPosition != originalIndex)
	 		 	{
		 			try
		 			{
		 				manipulactionTask task = this;
		 				String sketchTag = fieldConfigs.getString("sketchTag");
		 				
		 				// A new bikeType clears make, model, bodyType, modelType and their "_name"
		 				// entries. It also empties accessories in the payload, adData2 and
		 				// savedData.
		 				if (sketchTag.equalsIgnoreCase("bikeType"))
		                 {
		                     try
		                     {
		                         task.payload.put("make", JSONObject.NULL);
		                         task.payload.put("model", JSONObject.NULL);
		                         task.payload.put("bodyType", JSONObject.NULL);
		                         task.payload.put("modelType", JSONObject.NULL);
		                         task.payload.put("accessories", JSONObject.NULL);
		                         
		                         activityWeak.adData2.remove("make");
		                         activityWeak.adData2.remove("model");
		                         activityWeak.adData2.remove("bodyType");
		                         activityWeak.adData2.remove("modelType");
		                         
		                         activityWeak.adData2.remove("make_name");
		                         activityWeak.adData2.remove("model_name");
		                         activityWeak.adData2.remove("bodyType_name");
		                         activityWeak.adData2.remove("modelType_name");

		                         activityWeak.accessoriesList = new ArrayList<>();

		                         activityWeak.accessoriesArray = new JSONArray();
		                         activityWeak.adData2.put("accessories", activityWeak.accessoriesList);
		                         activityWeak.savedData.put("accessories", activityWeak.accessoriesList);
		                 
		                         // engineSize over 50 with bikeType 5 forces roadWorthy to false
		                         // and shows the no-permit dialog. The roadWorthy and engineSize
		                         // branches below apply the same rule.
		                         if (activityWeak.adData2.has("engineSize") && activityWeak.adData2.getInt("engineSize") > 50 && activityWeak.adData2.has("bikeType") && activityWeak.adData2.getInt("bikeType") == 5 && activityWeak.adData2.has("roadWorthy") && activityWeak.adData2.getBoolean("roadWorthy"))
		                         {        
		                             activityWeak.adData2.put("roadWorthy", false);

		                             task.payload.put("roadWorthy", false);

		                             showNoRoadPermitDialog(activityWeak);
		                         }

		                         activityWeak.loadAccessories();

		                         activityWeak.populateFields();

		                         activityWeak.updateTechSection();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("model"))
		                 {
		                     try
		                     {
		                    	 // Changing model clears modelType.
		                    	 task.payload.put("modelType", JSONObject.NULL);
		                      activityWeak.adData2.remove("modelType");
		                      activityWeak.adData2.remove("modelType_name");
		                      activityWeak.populateFields();

		                      activityWeak.updateTechSection();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("year"))
		                 {
		                     try
		                     {
		                      // Changing year also clears modelType, but only populateFields is
		                      // rerun.
		                      task.payload.put("modelType", JSONObject.NULL);

		                      activityWeak.adData2.remove("modelType");
		                      activityWeak.adData2.remove("modelType_name");

		                      activityWeak.populateFields();                          
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("bodyType"))
		                 {
		                     try
		                     {
		                    	 // With engineSize over 50 and bikeType 5, bodyType 45 becomes 46
		                    	 // and roadWorthy becomes false.
		                    	 if (activityWeak.adData2.has("engineSize") && activityWeak.adData2.getInt("engineSize") > 50 && activityWeak.adData2.has("bikeType") && activityWeak.adData2.getInt("bikeType") == 5 && activityWeak.adData2.has("bodyType") && activityWeak.adData2.getInt("bodyType") == 45)
		                         {
		                    		 activityWeak.adData2.put("bodyType", 46);
		                             task.payload.put("bodyType", 46);
		                             activityWeak.adData2.put("roadWorthy", false);

		                             task.payload.put("roadWorthy", false);

		                             showNoRoadPermitDialog(activityWeak);
		                         }
		                     	activityWeak.populateFields();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("fuelType"))
		                 {
		                     try
		                     {
		                    	 if (activityWeak.adData2.optString("adType").equalsIgnoreCase("purchase")) activityWeak.populateFields();
		                         else activityWeak.updateTechSection();
		                         
		                         // For sketches, fuelType 4 sends a null engineSize, matching the
		                         // removal done when the ad is posted.
		                         if (activityWeak.adId.startsWith("sketch-") && activityWeak.adData2.optInt("fuelType") == 4) task.payload.put("engineSize", JSONObject.NULL);
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (fieldConfigs.getString("entity_key").equalsIgnoreCase("modelType"))
		                 {
		                     try
		                     {
		                         activityWeak.updateTechSection();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("roadWorthy"))
		                 {
		                     try
		                     {
		                         if (activityWeak.adData2.has("engineSize") && activityWeak.adData2.getInt("engineSize") > 50 && activityWeak.adData2.has("bikeType") && activityWeak.adData2.getInt("bikeType") == 5 && activityWeak.adData2.has("roadWorthy") && activityWeak.adData2.getBoolean("roadWorthy"))
		                         {        
		                             activityWeak.adData2.put("roadWorthy", false);

		                             task.payload.put("roadWorthy", false);

		                             showNoRoadPermitDialog(activityWeak);
		                         }
		                         activityWeak.populateFields();
		                         activityWeak.updateTechSection();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("country"))
		                 {
		                     try
		                     {
		                         // Country 73 prefills region and town from the user profile
		                         // unless the user's region id is "15" or "0". A non-numeric id
		                         // throws partway through, which may leave region set without town
		                         // and skips updateLocationSection.
		                         if (choices.get(adapterSave.selectedPosition).count == 73 && !activityWeak.user.regionId.equalsIgnoreCase("15") && !activityWeak.user.regionId.equalsIgnoreCase("0"))
		                         {
		                             activityWeak.adData2.put("region", Integer.parseInt(activityWeak.user.regionId));
		                             activityWeak.adData2.put("town", Integer.parseInt(activityWeak.user.townId));

		                             activityWeak.adData2.put("region_name", activityWeak.user.regionName);
		                             activityWeak.adData2.put("town_name", activityWeak.user.townName);

		                             task.payload.put("region", Integer.parseInt(activityWeak.user.regionId));
		                             task.payload.put("town", Integer.parseInt(activityWeak.user.townId));
		                         }
		                         else
		                         {                              
		                             task.payload.put("region", JSONObject.NULL);
		                             task.payload.put("town", JSONObject.NULL);

		                             activityWeak.adData2.remove("region");
		                             activityWeak.adData2.remove("region_name");
		                             activityWeak.adData2.remove("town");
		                             activityWeak.adData2.remove("town_name"); 
		                         }

		                         activityWeak.updateLocationSection();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 } 
		                 else if (sketchTag.equalsIgnoreCase("region"))
		                 {
		                     try
		                     {
		                    	 // A new region clears town.
		                    	 task.payload.put("town", JSONObject.NULL);

		                      activityWeak.adData2.remove("town");
		                      activityWeak.adData2.remove("town_name");
		                      
		                      activityWeak.updateLocationSection();
		                      
		                      // For forsale ads this return skips saveAd, so the town reset is
		                      // applied locally but not saved.
		                      if (activityWeak.adType.equalsIgnoreCase("forsale")) return;                      
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 else if ((sketchTag.equalsIgnoreCase("town")))
		                 {
		     	            try
		     	            {
		     	            	// Town is sent together with the current region.
		     	            	if (activityWeak.adData2.has("region")) 
		     	            	task.payload.put("region", activityWeak.adData2.getInt("region"));
		     	            } catch (Exception e)
		     	            {
		     	                e.printStackTrace();
		     	            }
		                 }
		                 else if (sketchTag.equalsIgnoreCase("engineSize"))
		                 {
		                     try
		                     {
		                         // The bodyType 45 case is checked first. Because it also forces
		                         // roadWorthy false, the else branch cannot fire as well, and the
		                         // dialog shows once.
		                         if (activityWeak.adData2.has("engineSize") && activityWeak.adData2.getInt("engineSize") > 50 && activityWeak.adData2.has("bikeType") && activityWeak.adData2.getInt("bikeType") == 5 && activityWeak.adData2.has("bodyType") && activityWeak.adData2.getInt("bodyType") == 45)
		                         {
		                    		 activityWeak.adData2.put("bodyType", 46);
		                             task.payload.put("bodyType", 46);
		                             activityWeak.adData2.put("roadWorthy", false);

		                             task.payload.put("roadWorthy", false);

		                             showNoRoadPermitDialog(activityWeak);
		                         }
		                         else if (activityWeak.adData2.has("engineSize") && activityWeak.adData2.getInt("engineSize") > 50 && activityWeak.adData2.has("bikeType") && activityWeak.adData2.getInt("bikeType") == 5 && activityWeak.adData2.has("roadWorthy") && activityWeak.adData2.getBoolean("roadWorthy"))
		                         {        
		                             activityWeak.adData2.put("roadWorthy", false);

		                             task.payload.put("roadWorthy", false);

		                             showNoRoadPermitDialog(activityWeak);
		                         }

		                         activityWeak.populateFields();

		                         activityWeak.updateTechSection();
		                     }
		                     catch (Exception e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		 			}
		 			catch (Exception e)
		 			{
		 				e.printStackTrace();
		 			}

		 			// Saves the payload for every applied choice, including those whose branch
		 			// above threw.
		 			getOuterActivity().saveAd(payload);
	 		 	}
	      }
        }
    }
}
