/*
 * Shows a dialog with two wheels for choosing a lower and an upper bound for one search field,
 * then writes the chosen bounds back into the Search activity's parameter maps. The constructor
 * reads the field's settings from the tag of the given TextView, along with any bounds already
 * stored in searchParams. onCreate fills the parallel lists options (ids) and rawOptions (names),
 * and from them minLabels and maxLabels, from one of three sources: a generated year range, a JSON
 * asset, or a remote request that answers through onTaskComplete. Each source ends in
 * populateWheels. When the dialog closes without cancel, the dismiss listener converts the wheel
 * positions back into ids.
 */
package com.branotro.handler;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branotro.main.Search;
import com.branotro.util.AsyncHttpsRequestManage;
import com.branotro.util.CompleteTaskListner;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.wx.wheelview.widget.WheelView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the CompleteTaskListner for its own AsyncHttpsRequestManage, so remote option lists
 * arrive through onTaskComplete.
 */
public class WidthTypeAdv extends BranoTroDialog implements CompleteTaskListner{

	public Button okButton4;
	public Button cancelButton;

	/**
	 * Parsed from the tag string of tagView, and must hold title, apikeyname, keymax and keymin.
	 */
	public JSONObject config;
	public final TextView tagView;
	public LinearLayout layoutMain;

	public String title = "";
	public String url = "";
	/**
	 * Chooses the data source in onCreate: "mfgYear", a name containing "mileage", or anything
	 * else for the remote list.
	 */
	public String apiKeyName;
	public String maxKey = "";
	public String minKey = "";
	/**
	 * Hold option ids, not labels; they start from searchParams and are overwritten on dismiss.
	 */
	public String selectedMax = "";
	public String selectedMin = "";
	/**
	 * For non-year fields minLabels[i] names options[i], while maxLabels[j] names options[j+1];
	 * for mfgYear both lists index like options.
	 */
	public final ArrayList<String>minLabels = new ArrayList<String>();
	public final ArrayList<String>maxLabels = new ArrayList<String>();
	/**
	 * Kept the same length and order as options, so an index into one is valid for the other.
	 */
	public ArrayList<String> rawOptions = new ArrayList<String>();
	public ArrayList<String> options = new ArrayList<String>();
	/**
	 * Dismisses only when both wheels have stopped, so the dismiss listener reads settled
	 * positions.
	 */
	public final View.OnClickListener confirmClickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
          if (!minWheel.isScrolling() &&
              !maxWheel.isScrolling()) {
              ((Search)activity).widthTypeObj.dismiss();
          }
        }
    };

    /**
     * True only for text that Integer.parseInt accepts, e.g. "12" and "-1" pass, but "2.5", "" and
     * values beyond int range fail.
     */
    public static boolean isNumeric(String str) {
        if(str == null || str.isEmpty())
            return false;
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /** A whole number in int range gives an Integer, any other number a Double. */
    static Object numberValue(String str) {
        return isNumeric(str) ? (Object) Integer.valueOf(str) : (Object) Double.valueOf(str);
    }

	@Override
	public void onTaskComplete(JSONArray result) {
		try {
			options = new ArrayList<>();
			rawOptions = new ArrayList<>();
			// A null array concatenates to "null", so this catches a missing result; the dialog
			// closes and the activity refreshes its views.
			if((result+"").equalsIgnoreCase("null")){
				//handle the error
				((Search)activity).widthTypeObj.dismiss();
				((Search)activity).updateViews();
			}else{
				for(int i =0 ;i < result.length();i++){
					String id = result.getJSONObject(i).getString("id");
					String label = result.getJSONObject(i).getString("name");
					// Decimal commas become points so that Float.valueOf and Double.valueOf can
					// parse the ids later.
					options.add(id.replace(",", "."));
					rawOptions.add(label);
				}

				// Index 0 is the "no minimum" placeholder; its id "-1" marks an open bound.
				options.add(0, "-1");
				rawOptions.add(0, activity.getResources().getString(R.string.lblMinLimit));

				// Taken before the add, so the "no maximum" placeholder lands after all server
				// items.
				int last = options.size();
				options.add(last, "-1");
				rawOptions.add(last, activity.getResources().getString(R.string.lblMaxLimit));
				int lenGth = options.size();

				// E.g. items A,B,C give options [-1,A,B,C,-1], minLabels [Min,A,B,C] and maxLabels
				// [A,B,C,Max], so the max wheel never offers the min placeholder.
				for(int i =0; i < options.size();i++){
					if(i==0){
						minLabels.add(i, rawOptions.get(i));
					}
					else{
						// The last entry is the max placeholder and goes only to maxLabels.
						if(i==lenGth-1){
							maxLabels.add(i-1, rawOptions.get(i));
						}else if("engineSize".equalsIgnoreCase(apiKeyName)){
								// Engine sizes longer than three characters pass through
								// Utility.formatPrice before the unit is appended.
								if(rawOptions.get(i).length() > 3){
									minLabels.add(i,  Utility.formatPrice(rawOptions.get(i))+" cm³");
									maxLabels.add(i-1, Utility.formatPrice(rawOptions.get(i))+" cm³");
								}else{
									minLabels.add(i, rawOptions.get(i)+" cm³");
									maxLabels.add(i-1, rawOptions.get(i)+" cm³");
								}

							}else{

								minLabels.add(i, rawOptions.get(i));
								maxLabels.add(i-1, rawOptions.get(i));
							}

					}
				}
			}
			// Runs on both paths, including after the null-result dismissal.
			populateWheels();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the tag view, reads the field config and loads any bounds already present under
	 * keymin/keymax; a parse failure is only printed.
	 */
	public WidthTypeAdv(Search paramActivity, TextView tag)
	{
		super(paramActivity, R.layout.wheeldialog);
		this.activity = paramActivity;
		tagView = tag;

		try {
			config = new JSONObject(tag.getTag().toString());
			this.title = config.getString("title");
			this.apiKeyName = config.getString("apikeyname");
			this.maxKey  = config.getString("keymax");
			this.minKey = config.getString("keymin");

			// Previously chosen bounds let populateWheels preselect matching wheel items.
			if(paramActivity.searchParams.has(maxKey)){
				selectedMax = paramActivity.searchParams.getString(maxKey);
			}

			if(paramActivity.searchParams.has(minKey)){
				selectedMin = paramActivity.searchParams.getString(minKey);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        this.layoutMain = (LinearLayout)findViewById(R.id.LinearLayoutMain);

        // invisible placeholder button added to the main layout
        final com.rey.material.widget.Button button = new com.rey.material.widget.Button( activity );
        button.setLayoutParams(new ViewGroup.LayoutParams(300,300));
        button.setVisibility( View.GONE );
        // Kept GONE, so it occupies no space in the layout.
        layoutMain.addView( button );

        ((TextView)findViewById(R.id.wheel_name)).setText(this.title);
        this.okButton4 = ((Button)findViewById(R.id.iv_ok));
        this.okButton4.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        this.okButton4.setOnClickListener(confirmClickListener);
        this.cancelButton = ((Button)findViewById(R.id.iv_cancel));
        this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        this.cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramAnonymousView)
            {
            	// Set before dismiss so the dismiss listener skips writing any values.
            	cancelled = true;
            	((Search)activity).widthTypeObj.dismiss();
            }
        });


        ((Search)activity).overlayLeft   =  ((RelativeLayout) findViewById(R.id.myrelatiview));
        ((Search)activity).progressSpinner = ((ProgressView) findViewById(R.id.myprogbar));
        // Years need no lookup; they are generated locally and populated at once.
        if("mfgYear".equalsIgnoreCase(apiKeyName)){
        	try {
		    	// Counts down from the year after the current one to 1901, so a current year Y
		    	// gives Y+1, Y, …, 1901.
		    	for(int i=Calendar.getInstance().get(Calendar.YEAR)+1; i>=1901; i--) {
		    		options.add(i+"");
		    		rawOptions.add(Integer.toString(i));

		    	}
		    	// Both wheels share options' indexing here: index 0 is the open bound, with its
		    	// own placeholder on each wheel.
		    	options.add(0, "-1");
		    	rawOptions.add(0, activity.getResources().getString(R.string.eivalia));
		    	minLabels.add(0, activity.getResources().getString(R.string.lblMinLimit));
				maxLabels.add(0, activity.getResources().getString(R.string.lblMaxLimit));
				for(int i =1; i < options.size(); i++){
					minLabels.add(i, rawOptions.get(i));
					maxLabels.add(i, rawOptions.get(i));
				}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
	    	populateWheels();
        }else if(!apiKeyName.contains("mileage")){
        	url    = Url.optionsUrl+apiKeyName;
    	    // Passes this as the listener, so the parsed array is delivered to onTaskComplete.
    	    AsyncHttpsRequestManage mTask =  new AsyncHttpsRequestManage(activity, url, this, 1,false);
    	    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
        	JSONArray s = null;
            try {
            	if(apiKeyName.contains("mileage")){
            		// Mileage options come from a bundled asset named after the key, parsed as an
            		// array of {id,name}.
            		String fileName = apiKeyName+".json";
            		StringBuilder buf=new StringBuilder();
                	InputStream json=((Search)activity).getAssets().open(fileName);
                	BufferedReader in=
                	new BufferedReader(new InputStreamReader(json, "UTF-8"));
                	String str;

                	// Lines are joined without separators, which JSON parsing tolerates.
                	while ((str=in.readLine()) != null) {
                		buf.append(str);
                	}
                	String val = buf.toString();
                	s = new JSONArray(val);

                	in.close();

            	}

            } catch (Exception e) {
			   e.printStackTrace();
            }


		    // If reading or parsing failed, s stays null and the wheels are populated with
		    // whatever the lists already hold.
		    if(s!=null){
		          for(int i =0 ;i < s.length();i++){
			   						try {
			   							options.add(s.getJSONObject(i).getString("id"));
			   							rawOptions.add(s.getJSONObject(i).getString("name"));
			   						} catch (Exception e1) {
			   							e1.printStackTrace();
			   						}
			   	  }

		    	  options.add(0, "-1");
		    	  rawOptions.add(0, activity.getResources().getString(R.string.lblMinLimit));
		    	  int last = options.size();
		    	  options.add(last, "-1");
		    	  rawOptions.add(last, activity.getResources().getString(R.string.lblMaxLimit));
		    	  int lenGth = options.size();

		    	  	// Same layout as the server list but without unit suffixes; the last entry
		    	  	// (max placeholder) is kept out of minLabels.
		    	  	for(int i =0; i < options.size();i++){
		    	  		if(i==0){
		    	  			minLabels.add(i, rawOptions.get(i));
		    			}
		    			else{

		    				if(i!=lenGth-1){
		    					minLabels.add(i, rawOptions.get(i));
		    				}
		    				maxLabels.add(i-1, rawOptions.get(i));
		    			}
		    	  	}
		    }

		    populateWheels();
        }


        // Runs on every close, whether from OK, cancel or the null-result path, and then recounts
        // search results unless cancelled.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // OK dismisses the dialog, and this listener writes the wheel state back. Cancel
                // sets cancelled first, so nothing is written.
                if(!cancelled){
                    String idx      = apiKeyName;
                    String minKeya  = minKey;
                    String maxKeya  = maxKey;
                    float minSelVal;
                    float maxSelVal;

                    if(minLabels != null){

                    	// The min wheel position indexes options directly.
                    	minSelVal =  Float.valueOf(options.get(((WheelView) findViewById(R.id.p1)).getCurrentPosition()));
	                    try {
	                    	if("mfgYear".equalsIgnoreCase(idx)){
	                    		maxSelVal = Float.valueOf(options.get(((WheelView) findViewById(R.id.p2)).getCurrentPosition()));
	        				}else{
	                    		// Non-year max wheels are shifted by one: position 3 in
	                    		// [A,B,C,Max] maps to options[4], which is "-1".
	                    		maxSelVal = Float.valueOf(options.get(((WheelView) findViewById(R.id.p2)).getCurrentPosition()+1));
	        				}

							((Search)activity). searchParams.remove(maxKeya);
							((Search)activity). searchParams.remove(minKeya);


							try {
								((Search)activity). defaultValues.put(maxKeya, "");
								((Search)activity). defaultValues.put(minKeya, "");

								((Search)activity).configJson.remove(minKeya);
								((Search)activity).configJson.remove(maxKeya);
								((Search)activity). defaultParams.remove(minKeya);
								((Search)activity). defaultParams.remove(maxKeya);
							}
							catch(Exception e){
	                    		e.printStackTrace();
	                    	}
	                    	// If either bound is set, the tag is shown; if both are "-1", the else
	                    	// branch hides it.
	                    	if(minSelVal >=0 || maxSelVal >=0){
	                    		tagView.setVisibility(View.VISIBLE);
	                    		// Positions are found again by label text, so the first label
	                    		// equal to the selection wins.
	                    		int minIndex = minLabels.indexOf(minWheel.getSelectionItem().toString());
	                    		int maxIndex = maxLabels.indexOf(maxWheel.getSelectionItem().toString());

	                    		try {
	                    			if("mfgYear".equalsIgnoreCase(idx)){
	                    				selectedMax  = options.get(maxIndex);
	        		                    selectedMin  = options.get(minIndex);
	                    			}else{
	                    				// Same one-step offset as above when turning a max-wheel
	                    				// index into an id.
	                    				selectedMax  = options.get(maxIndex+1);
	        		                    selectedMin  = options.get(minIndex);
	                    			}

	                    			// Removes the placeholder text, so an open bound shows as
	                    			// empty, e.g. "A - " when only the minimum is set.
	                    			String minText = minLabels.get(minIndex).replaceAll(activity.getResources().getString(R.string.lblMinLimit), "");
	                    			String maxText = maxLabels.get(maxIndex).replaceAll(activity.getResources().getString(R.string.lblMaxLimit), "");
	                    			if(minText.trim().length()==0 && maxText.trim().length()==0){
	                    				tagView.setText("");
	                    			}else{
	                    				tagView.setText(minText + " - " + maxText);
	                    			}

		                    		// Stored as Integer or Double in searchParams and as a string
		                    		// in configJson and defaultParams.
		                    		if(!selectedMax.equalsIgnoreCase("-1")){
		                   			    if(selectedMax.trim().length() > 0){
		                   			    	((Search)activity).searchParams.put(maxKey, numberValue(selectedMax));
		                   			    	((Search)activity).configJson.put(maxKey, selectedMax+"");
		                   			    	((Search)activity). defaultParams.put(maxKey, selectedMax+"");
		                   			    }
		                    		}
	                    		} catch (Exception e) {
									e.printStackTrace();
								}
		                    		
                    			
	                    		try {
		                    		if(!selectedMin.equalsIgnoreCase("-1")){
		                   			    if(selectedMin.trim().length() > 0){
		                   			    	((Search)activity).searchParams.put(minKey, numberValue(selectedMin));
		                   			    	((Search)activity).configJson.put(minKey, selectedMin+"");
		                   			    	((Search)activity). defaultParams.put(minKey, selectedMin+"");
		                   			    }
		                    		}

		                    		// enginePower keeps the bare range text under the min key;
		                    		// other fields store "title:range" under the max key.
		                    		if("enginePower".equalsIgnoreCase(idx)){
		                    			((Search)activity). defaultValues.put(minKey, tagView.getText().toString());
			                    		
		                    		}else{
		                    			((Search)activity). defaultValues.put(maxKey,(config.getString("title")+":"+tagView.getText().toString()));
			                    		
		                    		}
		                    	} catch (Exception e) {
									e.printStackTrace();
								}
	                    	}else{
	                    		// nothing selected: hide the field
	                    		tagView.setVisibility(View.GONE);
		                    	((Search)activity). defaultValues.put(maxKey, "");
	                    	}
						}
						catch(Exception e){
	                		
	                    	e.printStackTrace();
	                    }

                    }
                    ((Search)activity).countSearchResults();
                }
            }
        });




    }

    /**
     * Loads the label lists into the wheels, restores the stored bounds as selections, attaches
     * the cross-wheel listeners and finally hides the loading overlay that onCreate handed to the
     * activity.
     */
    public void populateWheels(){

        if(minLabels != null){
        	minWheel.setWheelData(minLabels);
        	maxWheel.setWheelData(maxLabels);
        // For the min wheel, an options index equals the wheel position, so a known id is selected
        // directly.
        if(selectedMin.length() > 0 && options.contains(selectedMin)){
            int sel = options.indexOf(selectedMin);
            minWheel.setSelection(sel);
        }else if(selectedMin.length() > 0 && isNumeric(selectedMin) && isNumeric(rawOptions.get(options.size()-1))){
        	int maxVal = Integer.parseInt(rawOptions.get(options.size()-1));
        	if(Integer.parseInt(selectedMin) > maxVal){
        		minWheel.setSelection(minWheel.getWheelCount()-1);
        	}else{
        		minWheel.setSelection(0);
        	}
        }
        else{
        	minWheel.setSelection(0);
        }

        // Each wheel's listener passes the moved wheel and the opposite wheel's labels to the
        // limiting helper; the year wheels use the placeholder variant.
        if("mfgYear".equalsIgnoreCase(apiKeyName)){
        	minWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener(){
                @Override
                public void onItemSelected(){
					limitOtherWheelWithPlaceholder(minWheel, maxLabels, false);
				}
				
        	});
    	}else{
        	minWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener(){
                @Override
                public void onItemSelected(){
					limitOtherWheel(minWheel, maxLabels);
				}
				
        	});
        }


        if(maxLabels != null){
            try {
                if("mfgYear".equalsIgnoreCase(apiKeyName)){
                    if(selectedMax.length() > 0){
                        // Year lists share options' indexing, so the id's index is used as the
                        // wheel position without an offset.
                        int sel = options.indexOf(selectedMax);
                        if(sel < maxWheel.getWheelCount()){
                            maxWheel.setSelection(sel);
                        }else{
                            maxWheel.setSelection(0);
                        }
                    }else{
                        maxWheel.setSelection(0);
                    }
                    maxWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                        @Override
                        public void onItemSelected() {
                            limitOtherWheelWithPlaceholder(maxWheel, minLabels, false);
                        }

                    });

                }else{
                    if(selectedMax.length() > 0 && options.contains(selectedMax)){
                        int sel = options.indexOf(selectedMax);
                        // Undoes the one-step offset, e.g. B at options index 2 is max-wheel
                        // position 1.
                        maxWheel.setSelection(sel-1);
                    }else if(isNumeric(selectedMax) && isNumeric(rawOptions.get(options.size()-1))){
                        int maxVal = Integer.parseInt(rawOptions.get(options.size()-1));
                        if(Integer.parseInt(selectedMax) > maxVal){
                            maxWheel.setSelection(maxWheel.getWheelCount()-1);
                        }else{
                            maxWheel.setSelection(maxWheel.getWheelCount()-1);
                        }
                    }
                    else{
                        // Defaults to the max placeholder, leaving the upper bound open.
                        maxWheel.setSelection(maxWheel.getWheelCount()-1);
                    }
                    maxWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                        @Override
                        public void onItemSelected() {
                            limitOtherWheel(maxWheel, minLabels);
                        }

                    });
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        ((Search)activity).progressSpinner.setVisibility(View.GONE);
        ((Search)activity).overlayLeft.setVisibility(View.GONE);
      }

    }



}
