/*
 * A single-choice filter dialog for the Search activity. The constructor reads a JSON tag on the
 * anchor TextView to get the title, the parameter key and an optional options API name, then works
 * out the current selection from the activity's searchParams. onCreate either starts an async
 * options request, whose result arrives in onTaskComplete and fills the list, or shows the
 * passed-in choices directly. When the dialog is dismissed without the negative button, the chosen
 * item is written back into the activity's searchParams, defaultValues, configJson and
 * defaultParams, and the anchor text is updated. The code casts the activity to Search throughout.
 */
package com.branotro.handler;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branotro.main.Search;
import com.branotro.models.BeanItemChoice;
import com.branotro.util.AsyncHttpsRequestManage;
import com.branotro.util.CompleteTaskListner;
import com.branotro.util.SingleChoiceRadioAdapter;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CompleteTaskListner so that AsyncHttpsRequestManage can deliver the fetched options
 * array to onTaskComplete.
 */
public class SingleChoiceListDialog extends Dialog implements CompleteTaskListner{

	public final Activity activity;
	public final TextView anchorView;
	public ListView listView;
	public RelativeLayout relativeLayout;
	/**
	 * selectedValue is a string compared against a choice's count for enabled items or its
	 * subtitle for disabled ones; "-1" means no selection.
	 */
	public String title = "",jObjectKey = "", selectedValue = "",apiKeyName = "";
	/**
	 * Fixed at 1 and passed as the request type of the async options request.
	 */
	public final int requestType;
	/**
	 * Set only by the negative button; the dismiss listener checks it so that a cancel leaves the
	 * search state unchanged.
	 */
	public boolean cancelled;
	public SingleChoiceRadioAdapter adapter;
	public ArrayList<BeanItemChoice> choices;

	/**
	 * choices is a raw ArrayList that is used as-is only when the tag has no API name; otherwise
	 * onTaskComplete replaces it.
	 */
	public SingleChoiceListDialog(Activity activity, int theme, TextView anchorView,ArrayList choices){
		super(activity,theme);
		this.requestType = 1;
		this.activity = activity;
		this.choices = choices;
		this.anchorView = anchorView;

		try {
			// The tag must be JSON text containing "title"; if "title" is missing, getString
			// throws, the catch at 133 runs, and the title stays empty.
			JSONObject obj = new JSONObject(anchorView.getTag().toString());
			title = obj.getString("title");
			// The key read from the tag is "jObjectkey", with a lowercase k.
			jObjectKey = obj.optString("jObjectkey");
			apiKeyName= obj.optString("apikeyname","");

			if("qsortopt".equalsIgnoreCase(jObjectKey)) {
				// The sort option is encoded as "order##by", and the dismiss listener splits it
				// back on "##".
				selectedValue = ((Search)activity).searchParams.getString("sortOrder") + "##"+((Search)activity).searchParams.getString("sortBy");
			}
			else if("postedBy".equalsIgnoreCase(jObjectKey) && ((Search)activity).searchParams.has("isVerified") && ((Search)activity).searchParams.getString("isVerified").equalsIgnoreCase("true")) {
				selectedValue  = "isVerified";
			}
			else if(jObjectKey.equalsIgnoreCase("trackwidthTo")) {
				// The stored lower bound is mapped to a bucket index that the dismiss switch
				// reverses. For example, trackWidthFrom 51 gives "3", and trackWidthTo alone (from
				// is "") gives "1".
				if(((Search)activity).searchParams.has("trackWidthTo") || ((Search)activity).searchParams.has("trackWidthFrom")){
					String trackwidthFrom =  ((Search)activity).searchParams.optString("trackWidthFrom","");
					selectedValue = "1";
					if("42".equalsIgnoreCase(trackwidthFrom))
					{
						selectedValue = "2";
					}

					else if("51".equalsIgnoreCase(trackwidthFrom))
					{
						selectedValue = "3";
					}

					else if("60".equalsIgnoreCase(trackwidthFrom))
					{
						selectedValue = "4";
					}
				}
				else
				{
					selectedValue = "-1";
				}
			}
			else if(((Search)activity).searchParams.has(jObjectKey)){

				// For tag lists the parameter is an array, and only its first element is
				// preselected.
				if(apiKeyName.equalsIgnoreCase("tag") ) {
					selectedValue = ((Search)activity).searchParams.getJSONArray(jObjectKey).get(0)+"";
				}
				else if(jObjectKey.equalsIgnoreCase("powerClass")) {

					// powerClass may be an array, and the largest value is selected. For example,
					// [1,3,2] gives "3", and an empty array leaves "-1".
					Object power = ((Search)activity).searchParams.get("powerClass");
					int intPower = -1;
					if(power instanceof JSONArray){
						JSONArray powerArray = ((Search)activity).searchParams.getJSONArray("powerClass");
						for(int i=0;i<powerArray.length();i++){
							if(intPower<powerArray.getInt(i)) {
								intPower = powerArray.getInt(i);
							}
						}
						selectedValue = intPower+"";
					}

					else {
						selectedValue = ((Search)activity).searchParams.getString(jObjectKey);
					}

				}
				else {
					selectedValue = ((Search)activity).searchParams.getString(jObjectKey);
				}
			}
			else{
				// "-1" matches the count of the placeholder entry that onTaskComplete adds at the
				// top.
				selectedValue = "-1";
			}
			// This runs after the chain above, so seller or dealer overrides it. Both present
			// gives "-1"; otherwise the one present wins, and seller is checked last.
			if(jObjectKey.equalsIgnoreCase("postedBy")) {
				if(((Search)activity).searchParams.has("seller") && ((Search)activity).searchParams.has("dealer")) {
					selectedValue = "-1";
				}
				else {
					if(((Search)activity).searchParams.has("dealer")) {
						selectedValue = "dealer";
					}
					if(((Search)activity).searchParams.has("seller")) {
						selectedValue = "seller";
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		contentView(R.layout.detailshow);
		layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.listView = (ListView) this.findViewById(R.id.listView);
		this.findViewById(R.id.iv_ok).setVisibility(View.GONE);
		this.findViewById(R.id.iv_cancel).setVisibility(View.GONE);

		((TextView)this.findViewById(R.id.title_name)).setText(title);

		relativeLayout = (RelativeLayout) findViewById(R.id.myrelatiview);
		// These locals are captured by the anonymous listeners below in place of the fields.
		String jObjectKey = this.jObjectKey;
		String apiKeyName = this.apiKeyName;
		final Activity activity = this.activity;
		// With an API name, the list is filled later in onTaskComplete, which is also the place
		// where relativeLayout is hidden.
		if(apiKeyName!=null && apiKeyName.trim().length()>0){
			AsyncHttpsRequestManage manageAsync = new AsyncHttpsRequestManage(activity, Url.optionsUrl+apiKeyName, this, requestType,false);
			manageAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{	
			relativeLayout.setVisibility(View.GONE);

			int j = 0;
			// A "sold" status preselects index 1, so choices needs at least two items here.
			if(jObjectKey.equalsIgnoreCase("adType") && ((Search)activity).searchParams.has("status") && ((Search)activity).searchParams.optString("status").contains("sold")) {
				j=1;
				selectedValue = "sold";
				choices.get(1).selected = true;
			}

			else {
				for(int i=0;i<choices.size();i++){
					// The first choice matching selectedValue (by count if enabled, by subtitle if
					// not) is marked selected; with no match, j stays 0.
					if( (choices.get(i).enabled && selectedValue.equalsIgnoreCase(""+choices.get(i).count)) || (!choices.get(i).enabled && selectedValue.equalsIgnoreCase(choices.get(i).subtitle))){
						choices.get(i).selected = true;
						j = i;
						break;
					}
				}
			}

			adapter = new SingleChoiceRadioAdapter(activity, choices);
			listView.setAdapter(adapter);
			listView.setItemsCanFocus(true);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			try {
				final int selection = j;
				// Posted so that setSelection runs after the ListView has taken the adapter.
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(selection);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Does nothing; the dismiss listener reads the chosen row from adapter.selectedPosition
		// instead.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			}
		});

		cancelled = false;
		// The "tags" key gets no OK button, only cancel.
		if (!jObjectKey.equalsIgnoreCase("tags"))
		{
			positiveAction(activity.getString(R.string.ok));

			positiveActionClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
		}

        negativeAction(activity.getString(R.string.cancel));

		negativeActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelled = true;
				dismiss();
			}
		});
		// Selections are applied only here, on any dismissal not made through the negative button.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// adapter is still null while async options are loading, so an early dismissal
				// applies nothing.
				if(!cancelled && adapter != null) {
					String key = "";
					int intSelection = -1;

					anchorView.setVisibility(View.VISIBLE);
					// An enabled item supplies a numeric id in intSelection. A disabled item
					// supplies its subtitle in selectedValue and leaves intSelection at -1.
					if (choices.get(adapter.selectedPosition).enabled) {
						intSelection = choices.get(adapter.selectedPosition).count;
						key = jObjectKey;
					} else {
						key = jObjectKey;
						selectedValue = choices.get(adapter.selectedPosition).subtitle;
					}
					// Tags open results directly with {"tags":[id]} and skip countSearchResults.
					if (jObjectKey.equalsIgnoreCase("tags")) {
						JSONObject obj = new JSONObject();
						JSONArray array = new JSONArray();
						array.put(intSelection);
						try {
							obj.put(key, array);
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
						((Search) activity).openSearchResults(choices.get(adapter.selectedPosition).label, obj);

					} else {
						try {

							if (jObjectKey.equalsIgnoreCase("trackwidthTo"))
							{
								// Reverses the constructor's bucket mapping: 1 sets to 41; 2 sets
								// 42 to 50; 3 sets 51 to 60; 4 sets from 60. Any other value
								// clears both bounds.
								switch (intSelection) {
									case 1: {
										((Search) activity).searchParams.put("trackWidthTo", 41);
										((Search) activity).searchParams.remove("trackWidthFrom");
										((Search) activity).defaultValues.put(key, choices.get(adapter.selectedPosition).label);
										break;
									}
									case 2:{
										((Search) activity).searchParams.put("trackWidthFrom", 42);
										((Search) activity).searchParams.put("trackWidthTo", 50);
										((Search) activity).defaultValues.put(key, choices.get(adapter.selectedPosition).label);
										break;
									}

									case 3:{
										((Search) activity).searchParams.put("trackWidthFrom", 51);
										((Search) activity).searchParams.put("trackWidthTo", 60);
										((Search) activity).defaultValues.put(key, choices.get(adapter.selectedPosition).label);
										break;
									}
									case 4:{
										((Search) activity).searchParams.put("trackWidthFrom", 60);
										((Search) activity).searchParams.remove("trackWidthTo");
										((Search) activity).defaultValues.put(key, choices.get(adapter.selectedPosition).label);
										break;
									}
									default:
										((Search) activity).searchParams.remove("trackWidthFrom");
										((Search) activity).searchParams.remove("trackWidthTo");
										((Search) activity).defaultValues.put(key,"");
								}
							}

							else if (jObjectKey.equalsIgnoreCase("isRegistered")) {
								// Position 0 removes the filter; any other position stores
								// selectedValue parsed as a boolean.
								if (adapter.selectedPosition == 0) {
									((Search) activity).searchParams.remove(key);
								}
								else {
									((Search) activity).searchParams.put(key,Boolean.parseBoolean(selectedValue));
								}
								((Search) activity).defaultValues.put(key, choices.get(adapter.selectedPosition).label);
							}

							else if ((choices.get(adapter.selectedPosition).enabled && intSelection < 0) || (!choices.get(adapter.selectedPosition).enabled && (selectedValue.equalsIgnoreCase("-1")|| TextUtils.isEmpty(selectedValue) ))) {
								((Search) activity).searchParams.remove(key);
								((Search) activity).defaultValues.put(key,"");
							}
							else{
								if(key.equalsIgnoreCase("qsortopt")) {
									// A value without "##" makes sorts[1] throw. The catch at 413
									// then leaves sortOrder set and skips the label updates, while
									// countSearchResults still runs.
									String sorts [] =  selectedValue.toString().split("##");
									((Search) activity).searchParams.put("sortOrder", sorts[0]);
									((Search) activity).searchParams.put("sortBy", sorts[1]);
									Utility.saveUserSortOption(selectedValue+"");
								}
								// "postedBy" is handled after the label has been set
								else if (!key.equalsIgnoreCase("postedBy")) {
									if ((choices.get(adapter.selectedPosition).enabled)) {
										if (jObjectKey.equalsIgnoreCase("powerClass")) {
											JSONArray arrayPower = new JSONArray();
											// Starts at 1 to skip the placeholder and stores every
											// id up to the chosen one. For example, ids 1 to 4
											// with 3 chosen give [1,2,3].
											for(int i=1;i<choices.size();i++){	
												if(choices.get(i).count <= intSelection)
												{
													arrayPower.put(choices.get(i).count);
												}
											}
											((Search) activity).searchParams.put(key, arrayPower);
										}
										else
											((Search) activity).searchParams.put(jObjectKey, intSelection);
									} else {
										// roadWorthy is stored as a boolean; other disabled-item
										// values are stored as strings.
										if (key.equalsIgnoreCase("roadWorthy"))
											((Search) activity).searchParams.put(key, (selectedValue.equalsIgnoreCase("true") ? true : false));
										else
											((Search) activity).searchParams.put(key, selectedValue);
									}

									if(key.equalsIgnoreCase("adType")) {
										// "sold" is expressed through a status array of sold,
										// expired and removed rather than through adType; any
										// other adType drops status.
										if(selectedValue.equalsIgnoreCase("sold")){
											JSONArray array = new JSONArray();
											array.put("sold");
											array.put("expired");
											array.put("removed");
											((Search) activity).searchParams.put("status", array);
											((Search) activity).searchParams.remove("adType");
										}
										else {
											((Search) activity).searchParams.remove("status");
										}
									// Still inside the adType branch. "forrent" shows the footer
									// and clears the price range; any other type clears the day
									// and week price ranges and shows the right overlay.
									if(selectedValue.equalsIgnoreCase("forrent")) {
										((Search)activity).footerLeft.setVisibility(View.VISIBLE);
										((Search) activity).searchParams.remove("priceTo");
										((Search) activity).searchParams.remove("priceFrom");
										((Search) activity).defaultValues.put("priceTo","");

										((Search)activity).overlayRight.setVisibility(View.GONE);
										((Search) activity).emptyText.setText("");

									}else {
										((Search) activity).dayPriceSub.setText("");
										((Search) activity).weekPriceSub.setText("");
										((Search)activity).footerLeft.setVisibility(View.GONE);
										((Search) activity).searchParams.remove("weekPriceTo");
										((Search) activity).searchParams.remove("weekPriceFrom");
										((Search) activity).defaultValues.put("weekPriceTo","");

										((Search) activity).searchParams.remove("dayPriceTo");
										((Search) activity).searchParams.remove("dayPriceFrom");
										((Search) activity).defaultValues.put("dayPriceTo","");
										((Search)activity).overlayRight.setVisibility(View.VISIBLE);
									}
								}
									((Search) activity).defaultValues.put(key, choices.get(adapter.selectedPosition).label);
								}
							}
							// The placeholder labels (eivalia and kaikki) blank the anchor, except
							// for fuelType. Any other label is also recorded in configJson and
							// defaultParams.
							anchorView.setVisibility(View.VISIBLE);
							String selectedText = "";
							if (!((Search) activity).getResources().getString(R.string.eivalia).equalsIgnoreCase(choices.get(adapter.selectedPosition).label) && !((Search) activity).getResources().getString(R.string.kaikki).equalsIgnoreCase(choices.get(adapter.selectedPosition).label)) {
								selectedText = choices.get(adapter.selectedPosition).label;
								anchorView.setText(selectedText);
								((Search)activity).configJson.put(key, choices.get(adapter.selectedPosition).label);
								((Search)activity).defaultParams.put(key, choices.get(adapter.selectedPosition).defaultText);
							}
							else {
								if(key.equalsIgnoreCase("fuelType")){
									 selectedText = choices.get(adapter.selectedPosition).label;
									anchorView.setText(selectedText);
								}
								else
									anchorView.setText("");
							}
							// postedBy is skipped by the branch at 309 and handled here. "-1"
							// clears the parameter, isVerified and the stored labels; "isVerified"
							// sets only the flag; seller or dealer is stored as the value itself.
							if (key.equalsIgnoreCase("postedBy")) {
								if(selectedValue.equalsIgnoreCase("-1")) {
									((Search) activity).searchParams.remove(jObjectKey);
									((Search) activity).searchParams.remove("isVerified");
									((Search) activity).defaultValues.put(key,"");
									anchorView.setText("");
									((Search) activity).configJson.remove(key);
									((Search) activity).defaultParams.remove(key);

								}
								else if ("isVerified".equalsIgnoreCase(selectedValue+"")) {
									((Search) activity).searchParams.put("isVerified", true);
									((Search) activity).searchParams.remove(jObjectKey);
									((Search) activity).defaultValues.put(jObjectKey, choices.get(adapter.selectedPosition).label);
								}else{
									((Search) activity).searchParams.put(jObjectKey, selectedValue);
									((Search) activity).defaultValues.put(jObjectKey, anchorView.getText().toString() );
									((Search) activity).searchParams.remove("isVerified");
									// Overwrites the configJson and defaultParams entries written
									// at 373 with fixed strings for seller and dealer.
									if("seller".equalsIgnoreCase(selectedValue)){
										((Search)activity).configJson.put(key,"myyj\u00e4");
										((Search) activity).defaultParams.put(key,"Seller");
									}
									else if("dealer".equalsIgnoreCase(selectedValue)){
										((Search)activity).configJson.put(key,"LIIKE");
										((Search) activity).defaultParams.put(key,"Dealer");
									}
								}

							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						((Search) activity).countSearchResults();
					}
				}
			}
		});

    }

	/**
	 * Builds the choice list from the fetched array, whose objects carry an "id" and either "name"
	 * or language-keyed names.
	 */
	@Override
	public final void onTaskComplete(JSONArray array) {

		try {
			relativeLayout.setVisibility(View.GONE);
			choices = new ArrayList();

			BeanItemChoice group = new BeanItemChoice();
			// The placeholder label depends on the list type; its count of -1 makes choosing it
			// clear the parameter in the dismiss listener.
			if(apiKeyName.equalsIgnoreCase("tag")){
				group.label = activity.getResources().getString(R.string.eivalia);
			}
			else if(jObjectKey.equalsIgnoreCase("powerClass")) {
				group.label = activity.getResources().getString(R.string.lblValitse);
			}
			else {
				group.label = activity.getResources().getString(R.string.kaikki);
			}
			group.count = -1;
			group.enabled = true;
			
			int selectedIndex = 0;
			
			// The placeholder starts selected when the constructor found no current value.
			if (selectedValue.equalsIgnoreCase("-1")) {
				group.selected = true;
			}

			// Concatenation turns a null array into "null", so this check also covers a null
			// result.
			if (!(array + "").equalsIgnoreCase("null")) {

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					int code = object.getInt("id");

					String label = "";
					String subLabel = "";
					if(object.has("name")) {
						label = object.getString("name");
						subLabel = object.getString("name");
					}
					else{
						// Without "name", the label comes from the key Utility.languageCode and
						// defaultText comes from "en".
						label = object.getString(Utility.languageCode);
						subLabel = object.getString("en");
					}
					// Drops items labelled "Ei saatavilla" (case-insensitive) and, for tag lists,
					// the item with id 16.
					if(!label.equalsIgnoreCase("Ei saatavilla") && !(apiKeyName.equalsIgnoreCase("tag") && code == 16)) {

						BeanItemChoice choice = new BeanItemChoice();
						choice.count = code;
						choice.label = label;
						choice.defaultText = subLabel;
						choice.enabled = true;
						if (selectedValue.equalsIgnoreCase(code + "")) {
							choice.selected = true;
							// i is the position in the JSON array, not in choices.
							selectedIndex = i;
						}
						else
							choice.selected = false;

						choices.add(choice);
					}
				}
			}

			// Tags are sorted by label, so selectedIndex is recomputed in the sorted order.
			if(apiKeyName.equalsIgnoreCase("tag")) {
				Collections.sort(choices, new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						BeanItemChoice left = (BeanItemChoice)lhs;
						BeanItemChoice right = (BeanItemChoice)rhs;
						return left.label.compareTo(right.label);
					}
				});
				for(int i=0;i<choices.size();i++) {
					if ((selectedValue+"").equalsIgnoreCase(choices.get(i).count + "")) {
						selectedIndex = i;
						break;
					}
				}
			}

			// Tag lists get no placeholder, and the group entry is discarded.
			if(!"tag".equalsIgnoreCase(apiKeyName))
				choices.add(0, group);

			if (apiKeyName.equalsIgnoreCase("tag")) {
				adapter = new SingleChoiceRadioAdapter();
				adapter.isTagList = false;
				adapter.dialog = this;
				adapter.items = choices;
				// Built field by field; isTagList ends up true, and selectedPosition is the sorted
				// index plus one.
				adapter.selectedPosition = selectedIndex + 1;
				adapter.inflater = LayoutInflater.from(getContext());
				adapter.activity = getOwnerActivity();
				adapter.isTagList = true;
			}
			else
			{
				adapter = new SingleChoiceRadioAdapter(activity, choices);
			}
			listView.setAdapter(adapter);
			listView.setItemsCanFocus(true);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			final int selection = selectedIndex;
			// Posted so that the scroll happens after the new adapter is attached.
			listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(selection);
					}
				});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
