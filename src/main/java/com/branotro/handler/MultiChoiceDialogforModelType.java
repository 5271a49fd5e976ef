/*
 * Shows a dialog listing the model variants fetched from requestUrl, each with an on/off switch,
 * under an "all" radio header. The caller fills the public fields (activity, title, requestUrl,
 * makeIndex, modelTypeIndex, selectedText) before the dialog is created. onCreate builds the view
 * and starts the request with this object as listener. onTaskComplete turns the JSON into choice
 * beans, preselects the stored variants and installs the adapter. OK writes the selected ids and
 * names back into the ModelTypeList activity's data and updates selectedText.
 */
package com.branotro.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branotro.main.ModelTypeList;
import com.branotro.models.BeanItemChoice;
import com.branotro.models.BeanItemModeltype;
import com.branotro.models.BeanMakeModel;
import com.branotro.util.AsyncHttpsRequestManage;
import com.branotro.util.CompleteTaskListner;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

import java.util.ArrayList;

import org.json.JSONArray;

public class MultiChoiceDialogforModelType extends Dialog implements CompleteTaskListner {

	public Activity activity;
	public String title;
	public TextView selectedText;
	public ListView listView;
	public View headerView;
	public boolean selectionChanged;
	public RadioButton allCheckBox;
	/**
	 * Set while the response is parsed and then read by the scroll runnable; neither is reset
	 * between responses.
	 */
	public boolean firstCheckedFound;
	public int firstCheckedPosition;
	public int makeIndex;
	public int modelTypeIndex;
	public ArrayList choices;
	public MultiModelCHKBoxAdpter adapter;
	public ArrayList selectedNames,selectedIds;
	public RelativeLayout loadingOverlay;
	public String requestUrl;

	public MultiChoiceDialogforModelType(Context context, int theme) {
		super(context,theme);

	}

	@Override
	public void onTaskComplete(JSONArray response) {
		// A bean's position holds the index of the most recent group head, or -1 before the first
		// head.
		String parentId="-1";
		int parentIndex=-1;
		try {
			choices=new ArrayList();
			// Concatenating a null response gives "null", so a null array is skipped and leaves an
			// empty choice list.
			if(!(""+response).equalsIgnoreCase("null")){
				for (int i = 0; i < response.length(); i++) {
					String value=response.getJSONObject(i).getString("id");
					String label=response.getJSONObject(i).getString("name");
					BeanItemChoice bean=new BeanItemChoice();
					bean.subtitle=value;
					bean.label=label;
					// An id containing a comma is a group head. A plain id is a head only when the
					// next entry has the same id. Example: ids "5", "5", "6" make entry 0 a head,
					// and entries 1 and 2 get position 0.
					if(!value.contains(",")){
						bean.visible = false;
						// an entry followed by one with the same id starts a group
						if(response.length()>i+1 && response.getJSONObject(i+1).getString("id").equalsIgnoreCase(value)){
							bean.visible = true;
							parentIndex = i;
							parentId = value;
						}
					}
					else{
						parentIndex = i;
						parentId = value;
						bean.visible = true;
					}
					bean.position = parentIndex;
					// Preselected when the id is among the stored variants and the make's features
					// are non-null. An entry repeating its head's id is skipped: in the example
					// above entry 1 stays off, while entry 2 ("6") can be on.
					if((!parentId.equalsIgnoreCase(value) || bean.visible)&& ((BeanMakeModel)((ModelTypeList)activity).allData.get(makeIndex)).getFeatures()!=null && ((BeanItemModeltype)((BeanMakeModel)((ModelTypeList)activity).allData.get(makeIndex)).extras.get(modelTypeIndex)).variants!=null && ((BeanItemModeltype)((BeanMakeModel)((ModelTypeList)activity).allData.get(makeIndex)).extras.get(modelTypeIndex)).variants.contains(value)){
						if(!firstCheckedFound){
							firstCheckedFound = true;
							firstCheckedPosition = i;
						}
						bean.selected = true;
					}
					choices.add(bean);				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a parse exception, so the list shows whatever beans were built before
		// it.
		loadingOverlay.setVisibility(View.GONE);
		adapter = new MultiModelCHKBoxAdpter(activity,choices,allCheckBox);
		listView.setAdapter(adapter);
		listView.setAdapter(adapter);
		listView.post(new Runnable() {
			@Override
			public void run() {
				try {
					// A first match at index 0 is already in view. Otherwise 1 is added because
					// the header occupies list position 0.
					if(firstCheckedPosition>0){
						// the header view takes the first list position
						listView.setSelection(firstCheckedPosition+1);				
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.detailshow);


		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingOverlay = (RelativeLayout) findViewById(R.id.myrelatiview);
		listView = (ListView) findViewById(R.id.listView);
		findViewById(R.id.iv_ok).setVisibility(View.GONE);
		findViewById(R.id.iv_cancel).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_name)).setText(title);
		
		// The intent flag defaults to true. When it is false, the adapter draws selected entries
		// red and struck through.
		if(activity.getIntent().getBooleanExtra("isactiveeditange",true))
			((ModelTypeList)activity).isEnabled = true;
		else
			((ModelTypeList)activity).isEnabled = false;

		positiveAction(activity.getString(R.string.ok));
		positiveActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the response has not arrived, the adapter is still null and OK only dismisses
				// without writing anything.
				if(adapter!=null){
					selectedIds = new ArrayList();
					selectedNames = new ArrayList();
					for (int i = 0; i < adapter.items.size(); i++) {
						if(((BeanItemChoice)adapter.items.get(i)).selected==true){
							selectedIds.add(((BeanItemChoice)adapter.items.get(i)).subtitle);
							selectedNames.add(((BeanItemChoice)adapter.items.get(i)).label);
						}
					}
					String selectedNamesString = "";
					// No selection stores the all-models label. Otherwise the list text has its
					// brackets stripped, so ["A", "B"] becomes "A, B", stored under the make's
					// name.
					if(selectedNames.size()==0)
						selectedNamesString =  activity.getResources().getString(R.string.kaikkimodeltype);
					else
						selectedNamesString =  selectedNames.toString().replace("[","").replace("]","");

					((ModelTypeList)activity).itemMap.put(((BeanMakeModel)((ModelTypeList)activity).allData.get(makeIndex)).name,selectedNamesString);
					((BeanItemModeltype)((BeanMakeModel)((ModelTypeList)activity).allData.get(makeIndex)).extras.get(modelTypeIndex)).variants= selectedIds;
					((BeanItemModeltype)((BeanMakeModel)((ModelTypeList)activity).allData.get(makeIndex)).extras.get(modelTypeIndex)).options= selectedNames;
					selectedText.setText(selectedNamesString);
					selectionChanged = true;
				}
				dismiss();

			}

		});
		negativeAction(activity.getString(R.string.cancel));
		negativeActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}

		});
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.layout_eivalia, null, false);
		allCheckBox = (RadioButton) headerView.findViewById(R.id.rbEiValia);
		allCheckBox.setText(activity.getResources().getString(R.string.kaikkimodeltype));
		// Choosing "all" clears every switch, leaving the variant list empty once OK is pressed.
		allCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < choices.size(); i++) {
					((BeanItemChoice)choices.get(i)).selected=false;
				}
				adapter.notifyDataSetChanged();
			}
		});
		// The header starts checked only when stored variants exist and are empty. A null list
		// leaves it unchecked.
		if(((BeanItemModeltype)((BeanMakeModel)((ModelTypeList)activity).allData.get(makeIndex)).extras.get(modelTypeIndex)).variants!=null && ((BeanItemModeltype)((BeanMakeModel)((ModelTypeList)activity).allData.get(makeIndex)).extras.get(modelTypeIndex)).variants.size()==0){
			allCheckBox.setChecked(true);
		}
		else{
			allCheckBox.setChecked(false);
		}
		// The header is added here, before onTaskComplete sets the adapter, which is why list
		// positions are offset by one.
		listView.addHeaderView(headerView);
	
		// The request runs on the thread-pool executor, and its response returns through
		// onTaskComplete.
		new AsyncHttpsRequestManage(activity, requestUrl, this, 1, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

	}


	/**
	 * Binds each BeanItemChoice to a row with a label and a switch. It writes switch changes
	 * straight into the shared bean list and keeps the "all" header consistent with them.
	 */
	public class MultiModelCHKBoxAdpter extends BaseAdapter{
		public final Activity activity;
		public final ArrayList<BeanItemChoice> items;
		public final LayoutInflater inflater;
		public Viewholder holder;
		public final RadioButton allCheckBox;

		public MultiModelCHKBoxAdpter(Activity activity, ArrayList items,RadioButton allCB) {
			this.activity = activity;
			this.items = items;
			this.allCheckBox = allCB;
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			if (view == null) {
				view = inflater.inflate(R.layout.layout_multichoise, null);
				holder = new Viewholder();

				holder.title = (TextView) view.findViewById(R.id.srchselename);
				holder.toggle = (Switch) view.findViewById(R.id.imgRight1);
				view.setTag(holder);
			} else
				holder = (Viewholder) view.getTag();

			holder.title.setText(items.get(position).label);
			if (holder.toggle != null) {
				holder.toggle.setTag(position);
				// The old listener is detached before the recycled switch is set to this row's
				// state, so rebinding does not write a stale value into items.
				holder.toggle.setOnCheckedChangeListener(null);
				holder.toggle.setCheckedImmediately(items.get(position).selected);
				if(items.get(position).selected && !((ModelTypeList)MultiChoiceDialogforModelType.this.activity).isEnabled){
					holder.title.setTextColor(activity.getResources().getColor(R.color.holo_red_dark));
					holder.title.setPaintFlags(holder.title.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
				}
				else{
					holder.title.setTextColor(items.get(position).selected?activity.getResources().getColor(R.color.colorControlActivated):activity.getResources().getColor(R.color.textcolor));
					holder.title.setPaintFlags(holder.title.getPaintFlags() &~ Paint.STRIKE_THRU_TEXT_FLAG);
				}
				holder.toggle.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(Switch view, boolean checked) {                

						int pos = (Integer) view.getTag();
						items.get(pos).selected = checked;
						if (allCheckBox != null) {
							// Turning a row on unchecks "all". A member row turns off its head at
							// index position. A head turns off the entries after it, one per
							// comma-separated id: "5,6" clears position+1 and position+2.
							if(checked) {
								allCheckBox.setChecked(false);
								
								// a grouped entry and its following entries exclude each other
								if(items.get(position).visible == false && items.get(position).position>=0){
									items.get(items.get(position).position).selected=false;
								}
								else if(items.get(position).visible == true){
									String index = items.get(position).subtitle;
									String[] split = index.split("\\,");
									for (int i = 1; i <= split.length; i++) {
										items.get(position+i).selected=false; 				
									}
								}								
							}
							else{
								// Turning the last selected row off re-checks "all".
								boolean anySelected = false;
								for (int i = 0; i < items.size(); i++) {
									if(items.get(i).selected) {
										anySelected = true;
										break;
									}
								}
								if(!anySelected)
									allCheckBox.setChecked(true);

							}
						}
						// The list is redrawn so the switches changed in the group logic show
						// their new state. The soft keyboard is then hidden.
						notifyDataSetChanged();
						try
						{
							if(activity.getCurrentFocus()!=null)
							{
								InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

				// Tapping the label toggles the switch, which is looked up in the label's parent
				// RelativeLayout by its id and reaches the checked-change listener above.
				holder.title.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((Switch)((RelativeLayout)v.getParent()).findViewById(R.id.imgRight1)).toggle();
					}
				});
			}

			return view;
		}

		public class Viewholder {
			public TextView title; 
			public Switch toggle; 
		}		

	}	

}
