/*
 * Lets the user pick a from/to range on two wheels, either years counting down from next calendar
 * year to 1901 or entries fetched from the entity endpoint for entityKey, and writes the choice
 * into the hosting AdNewPostActivity. The constructor reads the row's JSON tag and any stored
 * From/To values. onCreate then either fills the lists at once or starts an HTTPS request whose
 * onTaskComplete fills them, and both paths end in setupWheels, which binds the lists, restores
 * the stored selection and hides the progress views. The values list holds the stored strings and
 * firstItems/secondItems hold the labels each wheel shows, so wheel positions are turned back into
 * values by index. When the dialog is dismissed without cancel, the dismiss listener stores the
 * range in adData2, updates the row's summary and passes the pair to saveAd.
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

import com.branotro.main.AdNewPostActivity;
import com.branotro.util.AsyncHttpsRequestManage;
import com.branotro.util.CompleteTaskListner;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class YearModelAdPostDlg extends BranoTroDialog implements CompleteTaskListner
{
    /**
     * Row view in the opening activity. Its tag carries the JSON config read in the constructor,
     * it contains summaryView, and its background is reset to white on commit.
     */
    public final RelativeLayout   container;
    public Button           okButton5;
    public Button             cancelButton;
    public TextView         titleView;
    public RelativeLayout 	progressLayout;
    public ProgressView     progressView;
    public String           title               = "";
    public String 		    sketchTag;
    public LinearLayout 	mainLayout;
	public String	        entityKey;
	public final ArrayList<String> 	firstItems	    = new ArrayList<String>();
    public final ArrayList<String> 	secondItems	    = new ArrayList<String>();
	/**
	 * Parallel to labels: values.get(i) is the stored string for labels.get(i). "0" stands for the
	 * placeholder at index 0, and for fetched lists also at the last index.
	 */
	public final ArrayList<String>   values     = new ArrayList<String>();
	public final ArrayList<String>   labels     = new ArrayList<String>();
	/**
	 * Empty strings mean no stored bound. The constructor fills them from adData2 and setupWheels
	 * uses them to restore the selection.
	 */
	public String 			toValue 		    = "";
	public String 			fromValue		    = "";
	public com.rey.material.widget.TextView summaryView;
    public final View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Dismissing only when both wheels are at rest keeps the dismiss listener from reading a
          // position mid-scroll, so a tap during scrolling does nothing. OK leaves cancelled
          // untouched, so the dismiss listener commits.
          if(!minWheel.isScrolling() && !maxWheel.isScrolling())
          {
            ((AdNewPostActivity)activity).yearModelDialog.dismiss();
          }

        }
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout   = ((LinearLayout)findViewById(R.id.LinearLayoutMain));




        // Hidden placeholder button appended to the main layout
        Button button = new Button(activity);
        int height = 300;
        int width = 300;
        button.setLayoutParams(new ViewGroup.LayoutParams(width,height));
        button.setVisibility(View.GONE);
        mainLayout.addView(button);
		titleView    = (TextView)findViewById(R.id.wheel_name);
	    titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		okButton5    = (Button)findViewById(R.id.iv_ok);
		okButton5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		okButton5.setOnClickListener(okClickListener);
		cancelButton = (Button)findViewById(R.id.iv_cancel);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel leaves the stored values as they were
                cancelled = true;
                ((AdNewPostActivity)activity).yearModelDialog.dismiss();
            }
        });

		progressLayout = (RelativeLayout)findViewById(R.id.myrelatiview);
        progressView = (ProgressView)findViewById(R.id.myprogbar);
	    // An entityKey containing "year" in any case builds the list locally with no network call.
	    // Other keys get their lists later in onTaskComplete.
	    if(entityKey.toLowerCase().contains("year"))
		{
			try
			{
				// The list starts one year past the current calendar year and counts down to 1901
				// inclusive, so the newest years come first.
				int thisYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

				for(int i = thisYear; i >= 1901; i--)
				{
		 			values.add(""+i);
		 			labels.add(Integer.toString(i));
				}

				// Add empty value
				values.add(0, "0");
				labels.add(0, activity.getResources().getString(R.string.lblValitse));
				// In the year case both wheels show the identical list with the placeholder first,
				// so a position on either wheel is also an index into values.
				for (int i=0;i<values.size();i++){
					firstItems.add(i,labels.get(i));
					secondItems.add(i, labels.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		 	setupWheels();
		}
		else {
			String url = Url.entityUrl+entityKey;
			// The request reports back through onTaskComplete on this object. Until then the
			// progress views stay shown, since only setupWheels hides them.
			AsyncHttpsRequestManage requestManager = new AsyncHttpsRequestManage(activity,url,this,1,false);
			requestManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
        setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The values are committed only while cancelled is false. Cancel sets it, so
				// only dismissing through OK commits.
				if(!cancelled)
                {
                    final String    key         = entityKey;
                    final String    sketchTag   = YearModelAdPostDlg.this.sketchTag;
					// An empty list means no items were loaded, as on the error path of
					// onTaskComplete. In that case nothing is written or saved.
					if(!firstItems.isEmpty())
					{
						// The first wheel's position maps straight to values in both layouts,
						// because firstItems starts at values[0].
						float minItem = Float.valueOf(values.get(((WheelView)findViewById(R.id.p1)).getCurrentPosition()));
						float maxItem = 0.0F;
						JSONObject pp = new JSONObject();
						try {
							// For fetched lists the second wheel lacks the leading placeholder, so
							// its position j stands for values[j+1]. For example, with three
							// results, position 3 is the trailing placeholder values[4] = "0".
							if(key.toLowerCase().contains("year"))
								maxItem = Float.valueOf(values.get(((WheelView)findViewById(R.id.p2)).getCurrentPosition()));
							else
								maxItem = Float.valueOf(values.get(((WheelView)findViewById(R.id.p2)).getCurrentPosition() + 1));
                            // Both wheels on a placeholder clears the range: both keys become JSON
                            // null and the summary row is hidden.
                            if(minItem == 0 && maxItem == 0){
                                // if all values are none, clear the data
                                try {
                                    ((AdNewPostActivity)activity).adData2.put(sketchTag+"To", JSONObject.NULL);
                                    ((AdNewPostActivity)activity).adData2.put(sketchTag+"From", JSONObject.NULL);
                                    toValue = "";
                                    fromValue = "";
                                    summaryView.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                try {
                                    summaryView.setVisibility(View.VISIBLE);
                                    // Positions are found again by looking up the selected label
                                    // text in each item list, and indexOf returns the first
                                    // matching label.
                                    int minPos = firstItems.indexOf(String.valueOf(minWheel.getSelectionItem().toString()));
                                    int maxPos = secondItems.indexOf(String.valueOf(maxWheel.getSelectionItem().toString()));
                                    try {
                                        if (key.toLowerCase().contains("year")) {
                                            toValue=values.get(maxPos);
                                            fromValue=values.get(minPos);
                                        } else {
                                            toValue=values.get(maxPos + 1);
                                            fromValue=values.get(minPos);
                                        }
                                        // The summary is "from - to", built from the labels with
                                        // the R.string.valitse text removed. If both sides are
                                        // then blank, the summary is empty.
                                        String fromVal = firstItems.get(minPos).replaceAll(activity.getResources().getString(R.string.valitse), "");
                                        String toVal = secondItems.get(maxPos).replaceAll(activity.getResources().getString(R.string.valitse), "");

                                        if(fromVal.trim().length()==0 && toVal.trim().length()==0) {
                                            summaryView.setText("");
                                        } else
                                            summaryView.setText(fromVal+" - "+toVal);
                                        // "0" is the placeholder value, so it is stored as JSON
                                        // null instead of a number. A value that is not a number
                                        // throws and is caught below, after any
                                        // earlier put has already been made.
                                        if (!toValue.equalsIgnoreCase("0") && toValue.trim().length()>0)
                                            ((AdNewPostActivity)activity).adData2.put(sketchTag+"To", WidthTypeAdv.numberValue(toValue));
                                        else
                                            ((AdNewPostActivity)activity).adData2.put(sketchTag+"To", JSONObject.NULL);

                                        if (!fromValue.equalsIgnoreCase("0") && fromValue.trim().length()>0)
                                            ((AdNewPostActivity)activity).adData2.put(sketchTag+"From", WidthTypeAdv.numberValue(fromValue));
                                        else
                                            ((AdNewPostActivity)activity).adData2.put(sketchTag+"From", JSONObject.NULL);

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
						} catch (Exception e) {
							e.printStackTrace();
						}
						((AdNewPostActivity)activity).dirty=true;
						// pp starts with both keys as JSON null and then copies whatever adData2
						// now holds, so saveAd receives both keys.
						try {
							pp.put(sketchTag+"From", JSONObject.NULL);
							pp.put(sketchTag+"To", JSONObject.NULL);

							if (((AdNewPostActivity)activity).adData2.has(sketchTag+"From"))
								pp.put(sketchTag+"From", ((AdNewPostActivity)activity).adData2.get(sketchTag+"From"));
							if (((AdNewPostActivity)activity).adData2.has(sketchTag+"To"))
								pp.put(sketchTag+"To", ((AdNewPostActivity)activity).adData2.get(sketchTag+"To"));

						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// When fieldValues exists, the row background is set to white and this
						// field's To/From entries are removed. The bare sketchTag entry is removed
						// as well when the tag is yearModel.
						if(((AdNewPostActivity)activity).fieldValues != null)
						{
							int nuevoColor = activity.getResources().getColor(R.color.white);
						 	container.setBackgroundColor(nuevoColor);
							((AdNewPostActivity)activity).fieldValues.remove(sketchTag+"To");
							((AdNewPostActivity)activity).fieldValues.remove(sketchTag+"From");
							if("yearModel".equalsIgnoreCase(sketchTag))
								((AdNewPostActivity)activity).fieldValues.remove(sketchTag);
						}
						((AdNewPostActivity)activity).saveAd(pp);
					}
				}
			}
		});
	}

	/**
	 * Runs from onCreate for years, and from onTaskComplete on each path that does not throw. It
	 * installs listeners that pass the changed wheel and the opposite wheel's item list to a
	 * limiting helper.
	 */
	public void setupWheels() {
		if(firstItems != null)
		{
			minWheel.setWheelData(firstItems);
			maxWheel.setWheelData(secondItems);
			if(fromValue.length()>0)
			{
				// values.indexOf gives the first wheel position directly. A stored "0" matches
				// index 0, the leading placeholder.
				int p1 = values.indexOf(fromValue);
				minWheel.setSelection(p1);
			} else {
				minWheel.setSelection(0);
			}
			// Year wheels use limitOtherWheelWithPlaceholder and fetched lists use
			// limitOtherWheel.
			if(entityKey.toLowerCase().contains("year")) {
				minWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
					@Override
					public void onItemSelected() {
						limitOtherWheelWithPlaceholder(minWheel, secondItems, true);
					}
				});
			} else {
				minWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
					@Override
					public void onItemSelected() {
						limitOtherWheel(minWheel, secondItems);
					}
				});
			}

			if(secondItems != null)
			{
				try {

					if(entityKey.toLowerCase().contains("year")) {

						if(toValue.length()>0)
						{
							int p2 = values.indexOf(toValue);
							maxWheel.setSelection(p2);
						} else {
							maxWheel.setSelection(0);
						}

						maxWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
							@Override
							public void onItemSelected() {
								limitOtherWheelWithPlaceholder(maxWheel, firstItems, true);
							}
						});
					} else {
						// The second fetched wheel is offset by one, hence p2 - 1. With values
						// ["0","10","20","30","0"], a stored To of "20" is values index 2 and
						// wheel position 1. With no stored value the wheel starts on its last
						// item, the trailing placeholder.
						if(toValue.length()>0)
						{
							int p2 = values.indexOf(toValue);
							maxWheel.setSelection(p2 -1);
						} else {
							maxWheel.setSelection(maxWheel.getWheelCount()- 1);
						}

						maxWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
							@Override
							public void onItemSelected() {
								limitOtherWheel(maxWheel, firstItems);
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        progressView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
    }



	@Override
	public void onTaskComplete(JSONArray volleyResult) {
		try {
			// The result is read through Utility.getJsonWithToken for the same URL rather than
			// from the volleyResult argument.
			JSONObject lisaInfo = Utility.getJsonWithToken(Url.entityUrl+entityKey);
			// Concatenating with "" turns a null result into the string "null", so this branch
			// catches it without a separate null check. The dialog is dismissed and the UI
			// refreshed, and setupWheels still runs on the empty lists to hide the progress views.
			if((""+lisaInfo).equalsIgnoreCase("null")) {
				((AdNewPostActivity)activity).yearModelDialog.dismiss();
				((AdNewPostActivity)activity).refreshUi();
				setupWheels();
				return;
			}
        	// An error response leaves the lists empty. setupWheels then only hides the progress,
        	// and the dismiss listener later saves nothing because firstItems is empty.
        	if(lisaInfo.has("error")) {
        		setupWheels();
        		return;
        	}

        	String 				label 		= "";
        	String 				value 		= "";
        	// Each element of result supplies id as the value and name as the label.
        	JSONArray listInfo		= lisaInfo.getJSONArray("result");

            for(int i = 0; i < listInfo.length(); i++)
            {
                value = listInfo.getJSONObject(i).getString("id");
                label = listInfo.getJSONObject(i).getString("name");
                // the mileage wheel leaves out the entry with value "0"
                if (entityKey.equalsIgnoreCase("mileage") && value.equalsIgnoreCase("0")) {
                    continue;
                }
                // Commas become dots so that Float.valueOf in the dismiss listener can parse
                // decimal ids.
                values.add(value.replace(",", "."));
                labels.add(label);
            }
            // The placeholder is added at both ends: index 0 serves the first wheel and the last
            // index serves the second.
            values.add(0, "0");
            labels.add(0, activity.getResources().getString(R.string.lblValitse));
            // Add empty value
            int pos = values.size();
            values.add(pos, "0");
            labels.add(pos, activity.getResources().getString(R.string.lblValitse));

			// the first wheel starts with the placeholder, the second wheel ends with it
			for (int i=0;i<values.size();i++){
				// Example: values ["0","10","20","30","0"] with labels [P,a,b,c,P] give firstItems
				// [P,a,b,c] and secondItems [a,b,c,P].
				if(i==0)
					firstItems.add(i, labels.get(i));
				else if(i==values.size()-1)
					secondItems.add(i-1, labels.get(i));
				else{
					secondItems.add(i-1, labels.get(i));
					firstItems.add(i, labels.get(i));
				}
			}
         setupWheels();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads sketchTag, title (name_fi) and entity_key from the container's JSON tag, then preloads
	 * From/To from adData2. A stored JSON null reads back as the string "null" and counts as no
	 * value. Any exception is only logged, which leaves the fields at their defaults.
	 */
	public YearModelAdPostDlg(AdNewPostActivity activity, RelativeLayout container) {
		super(activity, R.layout.wheeldialog);
		this.activity = activity;
		this.container = container;

		try
		{
			summaryView = ((com.rey.material.widget.TextView)container.findViewById(R.id.tvncsbttl));
			JSONObject tag = new JSONObject(container.getTag().toString());
			sketchTag = tag.getString("sketchTag");
			title     = tag.getString("name_fi");
			entityKey = tag.getString("entity_key");
			if (activity.adData2.has(sketchTag+"To") && !activity.adData2.getString(sketchTag+"To").equalsIgnoreCase("null"))
				toValue = activity.adData2.getString(sketchTag+"To");
			if (activity.adData2.has(sketchTag+"From") && !activity.adData2.getString(sketchTag+"From").equalsIgnoreCase("null"))
				fromValue = activity.adData2.getString(sketchTag+"From");
		}catch(Exception ex){ex.printStackTrace();}
	}
}
