/*
 * Shows a screen where the user switches accessories on or off and picks a search mode of AND, OR
 * or NOT, then returns those choices to the caller. onCreate restores earlier choices from the
 * launching intent. A background thread then fetches the accessory list, sorts it and wraps each
 * entry in an AcsrsFullObj. Back on the UI thread it inflates one switch row per accessory. Each
 * switch change adds or removes that accessory's id in accessoryData. onBackPressed writes
 * accessoryData and searchOption into the intent and sets it as the result, while onStart and
 * onStop keep the shared started-activity count in Utility.
 */
package com.branotro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.branotro.models.AcsrsFullObj;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.RelativeLayout;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAccesssories extends AppCompatActivity implements View.OnClickListener
{
	public RelativeLayout	loadingView;
	public LinearLayout						childLayout;
	public LayoutInflater inflater;
	public ScrollView								scrollView;
	/**
	 * Maps each selected accessory id to its shown description. Only the keys decide whether a row
	 * starts checked, and the map is sent back as a string on exit.
	 */
	public JSONObject accessoryData = new JSONObject();
	/**
	 * Filled by the background thread before the UI runnable that reads it is posted, so the rows
	 * are built from a complete list.
	 */
	public final ArrayList									accessories			= new ArrayList();

    public com.rey.material.widget.RadioButton andButton;
    public com.rey.material.widget.RadioButton orButton;
    public com.rey.material.widget.RadioButton notButton;

    /**
     * Holds the tag of the checked search-mode button. It stays null when the intent carried no
     * "allAccessdata", and then no mode button starts checked.
     */
    public String searchOption;
    /**
     * Ensures the view scrolls to the first preselected row only, not to every checked one.
     */
    public boolean	scrolled			= false;

    /**
     * Fetches the text from Url.optionsUrl plus "accessories" and parses it as a JSON array. Any
     * exception returns null, including a null reply, because "" + null gives "null", which is not
     * an array.
     */
    public static JSONArray fetchAccessories(ActivityAccesssories activity)
    {
        JSONArray accessories;
        try
        {
            final String acc_url = Url.optionsUrl + "accessories";
            RestClient client = new RestClient(acc_url);
            accessories = new JSONArray("" + client.getJsonArrayString(acc_url));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            accessories = null;
        }

        return accessories;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyActivityTheme);
		setContentView(R.layout.activityaccesssories);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.varusteet));
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		childLayout = (LinearLayout) findViewById(R.id.llAdvchildDlrAcrs);
		loadingView = (RelativeLayout) findViewById(R.id.myrelatiview);
		scrollView = (ScrollView) findViewById(R.id.scr_accessories);
		
		// Earlier selections and the search option are read only when the caller passed
		// "allAccessdata". A parse failure keeps the empty map.
		if(this.getIntent().getStringExtra("allAccessdata") != null)
		{
			try
			{
				accessoryData = new JSONObject(this.getIntent().getStringExtra("allAccessdata"));
                searchOption = this.getIntent().getStringExtra("searchopt");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			if(accessoryData == null)
				accessoryData = new JSONObject();
		}

        andButton = (com.rey.material.widget.RadioButton) findViewById(R.id.rb_accSearchOptAND);
        orButton = (com.rey.material.widget.RadioButton) findViewById(R.id.rb_accSearchOptOR);
        notButton = (com.rey.material.widget.RadioButton)findViewById(R.id.rb_accSearchOptNOT);

        // The literal comes first so a null searchOption just leaves every button unchecked.
        andButton.setChecked("AND".equalsIgnoreCase(searchOption));
        orButton.setChecked("OR".equalsIgnoreCase(searchOption));
        notButton.setChecked("NOT".equalsIgnoreCase(searchOption));

        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only a check is handled. The setChecked(false) calls below re-enter this
                // listener with false and do nothing, which keeps the three buttons mutually
                // exclusive. The mode value comes from each button's tag in the layout.
                if(isChecked)
                {
                    searchOption = buttonView.getTag().toString();
                    andButton.setChecked(andButton == buttonView);
                    orButton.setChecked(orButton == buttonView);
                    notButton.setChecked(notButton == buttonView);
                }
            }
        };

        andButton.setOnCheckedChangeListener(checkedListener);
        orButton.setOnCheckedChangeListener(checkedListener);
        notButton.setOnCheckedChangeListener(checkedListener);

		// The network call stays off the main thread, and every view change is routed through
		// runOnUiThread.
		new Thread(null, new Runnable()
		{
			private final ActivityAccesssories						activity	= ActivityAccesssories.this;
			private JSONArray				response;
			private final boolean			success		= true;
			// An empty message means success. It is set only when the outer try catches, and the
			// result runnable uses it to choose between a toast and building rows.
			private String					errorMessage	= "";
			
			public void run()
			{
				try
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							loadingView.setVisibility(View.VISIBLE);
						}
					});
					
					response = fetchAccessories(activity);
					
					// A null or empty reply leaves the list empty, so no rows and no toast appear.
					if((response != null) && (response.length() > 0))
					{
						activity.accessories.clear();
						JSONArray jArr = response;
						//Loop the Array
                        final String sortKey = Utility.languageCode;
                        ArrayList<JSONObject> jsonValues = new ArrayList<JSONObject>();
                        for (int i = 0; i < jArr.length(); i++)
                        {
                            // Entries that are not JSON objects are skipped rather than ending the
                            // load.
                            try
                            {
                                jsonValues.add(jArr.getJSONObject(i));
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // sort case-insensitively by the text of the current language
                        Collections.sort(jsonValues, new Comparator()
                        {
                            @Override
                            public int compare(final Object o1, final Object o2)
                            {
                                // Returns 0 when either entry lacks the sort key, so such entries
                                // count as equal to all others. For example, "Bar" and "auto"
                                // become "bar" and "auto", the result is positive, and "auto"
                                // sorts first.
                                int returnValue = 0;
                                String key1,key2;
                                JSONObject o1Obj;
                                JSONObject o2Obj;
                                try
                                {
                                    o1Obj = (JSONObject) o1;
                                    o2Obj = (JSONObject) o2;
                                    key1 = o1Obj.getString(sortKey);
                                    key2 = o2Obj.getString(sortKey);
                                    returnValue = key1.toLowerCase().compareTo(key2.toLowerCase());
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();

                                }
                                return returnValue;
                            };

                        });

						for(int i = 0;i < jsonValues.size();i++)
						{
							JSONObject jsobj = (JSONObject) jsonValues.get(i);
							AcsrsFullObj jsObj = new AcsrsFullObj();
							try
							{
								// The id becomes the switch tag and the accessoryData key, and the
								// "fi" text becomes the label. The sort used the sortKey field, so
								// the label text can differ from the sort text. If a field is
								// missing, the partly filled object is still added.
								jsObj.label = jsobj.getString("id");
								String fieldtyp = jsobj.optString("fieldtype", "checkbox");
								jsObj.description = jsobj.getString("fi");
								jsObj.data = jsobj;
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}

							activity.accessories.add(jsObj);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					errorMessage = getString(R.string.contimeout);
				}
				
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						loadingView.setVisibility(View.GONE);
						
						// On failure only the toast shows, and the list and radio group stay
						// hidden.
						if(errorMessage.trim().length() > 0)
						{
							Toast.makeText(activity, "" + errorMessage, Toast.LENGTH_LONG).show();
						}
						else
						{
							final ArrayList arraylist = activity.accessories;
							LinearLayout linear = null;
							
							if(arraylist.size() > 0)
							{
								// The search-mode group is revealed only when there is at least
								// one accessory.
								activity.findViewById(R.id.llAccRadgrp).setVisibility(View.VISIBLE);
								
								for(int i = 0;i < arraylist.size();i++)
								{
									linear = (LinearLayout) inflater.inflate(R.layout.ll_accradpost, null);
									final Switch swtAccAdPost = (Switch) linear.findViewById(R.id.swtAccAdPost);
									final TextView sw = (TextView) linear.findViewById(R.id.txtswAccAdPost);
									// Tapping the label finds the switch in the same row through
									// the parent and toggles it. That fires the switch listener,
									// which updates accessoryData.
									sw.setOnClickListener(new View.OnClickListener()
									{
										
										@Override
										public void onClick(View v)
										{
											LinearLayout lnrlayout = (LinearLayout) v.getParent();
											Switch switch1 = (Switch) lnrlayout.findViewById(R.id.swtAccAdPost);
											switch1.toggle();
										}
									});
									// set the label
									sw.setText(((AcsrsFullObj) arraylist.get(i)).description);
									// The label's tag holds the description, which is the value
									// stored in accessoryData when the switch turns on.
									sw.setTag("" + ((AcsrsFullObj) arraylist.get(i)).description);
									String id = ((AcsrsFullObj) arraylist.get(i)).label;
									
									try
									{
										swtAccAdPost.setTag(id);
										// The checked state is set before the change listener is
										// attached below, so restoring a row does not write to
										// accessoryData again.
										if(accessoryData.has(id))
										{
											swtAccAdPost.setChecked(true);
											sw.setTextColor(getResources().getColor(R.color.colorControlActivated));
											if(!scrolled)
											{
												scrolled = true;
												final View toScroll = linear;
												// Posting delays the scroll until after layout, so
												// getTop gives the row's real position. The target
												// is the first checked row in sorted order.
												new Handler().post(new Runnable()
												{

													@Override
													public void run()
													{
														scrollView.scrollTo(0, toScroll.getTop());
													}
												});
											}
										}
										else
										{
											swtAccAdPost.setChecked(false);
											sw.setTextColor(getResources().getColor(R.color.textcolor));
										}
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									
									swtAccAdPost.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
									{
										@Override
										public void onCheckedChanged(Switch swch, boolean isChecked)
										{
											
											if(isChecked)
											{
												try
												{
													// Stores id to description. Unchecking removes the
													// id, so the map holds only switched-on accessories.
													accessoryData.put("" + swch.getTag(), sw.getTag().toString());
												}
												catch(JSONException e)
												{
													e.printStackTrace();
												}
												sw.setTextColor(getResources().getColor(R.color.colorControlActivated));
											}
											else
											{
												sw.setTextColor(getResources().getColor(R.color.textcolor));
												try
												{
													accessoryData.remove("" + swch.getTag());
												}
												catch(Exception e)
												{
													e.printStackTrace();
												}
											}
										}
										
									});
									// Each row keeps the raw JSON of its accessory as its tag.
									linear.setTag(((AcsrsFullObj) arraylist.get(i)).data);
									childLayout.addView(linear);
								}
							}
						}
					}
				});
				
			}
		}).start();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.srchdonemenu, menu);
		return super.onCreateOptionsMenu(menu);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case android.R.id.home:
		// Both the up arrow and the done item go through onBackPressed, so the selections are
		// returned either way.
		case R.id.action_addpost:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
        // This counter is shared by the app's activities. When onStop brings it to zero, the app
        // is flagged as in the background, and the next onStart clears that flag.
        Utility.startedActivityCount++;
        if(Utility.isAppInBackground)
        {
            Utility.isAppInBackground = false;
        }

		if(Utility.fontTypeface != null)
		{
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();

        Utility.startedActivityCount--;
        if(Utility.startedActivityCount == 0)
        {
            if(!Utility.isAppInBackground)
            {
                Utility.isAppInBackground = true;
            }
        }
        if(Utility.fontTypeface != null)
		{
		}
	}
	
	@Override
	public void onClick(View v)
	{
	}
	
	@Override
	public void onBackPressed()
	{
        try
        {
            // Focus is cleared before leaving the screen, and any failure is only logged so the
            // result is still returned.
            View currentFocusedView = getCurrentFocus();
            if (currentFocusedView != null)
                currentFocusedView.clearFocus();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // The launching intent is reused as the result with the same extra keys it was read from.
        // The caller can pass it straight back to restore these choices next time.
        Intent intent = getIntent();
		intent.putExtra("allAccessdata", accessoryData.toString());
        intent.putExtra("searchopt", searchOption);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}
}
