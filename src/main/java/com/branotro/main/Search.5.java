package com.branotro.main;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.branotro.models.BeanItemModeltype;
import com.branotro.models.BeanMakeModel;
import com.branotro.util.BaseFragmentActivity;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends BaseFragmentActivity implements View.OnClickListener{
	 public TextView bodyTypeSub;
	 public TextView labelFive;
	 public TextView accessoriesLabel;
	 public TextView colorLabel;
	 public TextView ageLabel;
	 public TextView labelFour;
	 public TextView engineSizeText;
	 public TextView trackWidthValue;
	 public boolean dialogOpen;
	 public Switch switchView;
	 public  TextView accessoriesView;
	 public RelativeLayout modelTypeLayout;
	public JSONObject searchParams = new JSONObject();
	public JSONObject defaultValues = new JSONObject();
	 public JSONObject accessoryData;
	 public ArrayList allData;
	 public String lastMake;
	 public String lastModel;
	 public JSONObject configJson;
	 public boolean backPressedOnce;

	public class InputFilterMinMax implements InputFilter {

		public final int min;
		public final int max;

		public InputFilterMinMax(String min, String max) {
			this.min = Integer.parseInt(min);
			this.max = Integer.parseInt(max);
		}

		@Override
		public final CharSequence filter(CharSequence constraint, int start, int end, Spanned cont, int cstart, int cend) {
			try {
				// The candidate value is the current text with the new characters appended,
				// whatever the cursor position. With "12" in the field, typing "3" tests 123.
				int input = Integer.parseInt(cont.toString() + constraint.toString());
				// Returning null accepts the edit and "" rejects it. The bounds may be given in
				// either order. With 1 to 999999999, a leading "0" or a tenth digit is refused.
				if (max > min ? input >= min && input <= max : input >= max && input <= min) return null;
			} catch (NumberFormatException nfe) {
			}
			return "";
		}
	}

	public final void showSimpleDialog(){
		Dialog.Builder builder = new Dialog.Builder(R.style.SimpleDialogLight);
		builder.c = getLayoutInflater().inflate(R.layout.layout_dialog_simplemsgtxt, null);
		builder.e = getString(R.string.ok);
		builder.f = getString(R.string.cancel);
		final Dialog dialog = builder.build(this);
		dialog.o(getResources().getString(R.string.tyhhaku));
		dialog.n(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.k(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * A function which will show a Dialog containing two edit Texts
	 * @param  minKey         a String to identify min key
	 * @param  maxKey         a String  to identify max key
	 * @param editText        a TextView object that shows the chosen range
	 * @param  dialog_title   a String to identify dialog title
	 */
	public final void showMinMaxDialog(final String minKey, final String maxKey, final TextView editText, final String dialog_title){
		lastMake = "";
		lastModel = "";
		dialogOpen = false;
		Dialog.Builder builder = new Dialog.Builder(R.style.SimpleDialogLight);
		View view_ = getLayoutInflater().inflate(R.layout.minmaxdialog, null);
		final EditText minVal = (EditText)view_.findViewById(R.id.edtminval);
		final EditText maxVal = (EditText)view_.findViewById(R.id.edtmaxval);
		minVal.setHint(getString(R.string.lblMinLimit));
		maxVal.setHint(getString(R.string.lblMaxLimit));
		minVal.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "999999999") }); //1 - 999999999
		maxVal.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "999999999") });
		final com.rey.material.widget.TextView textView =
				(com.rey.material.widget.TextView)view_.findViewById(R.id.TvAlertMag);

		try {
			if(searchParams.has(maxKey)){
				maxVal.setText(searchParams.getString(maxKey));
			}
			if(searchParams.has(minKey)){
				minVal.setText(searchParams.getString(minKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.c = view_;
		builder.e = getString(R.string.ok);
		builder.f = getString(R.string.cancel);
		final Dialog dialog = builder.build(this);
		dialog.o(dialog_title);
		dialog.n(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String minVal_ = minVal.getText().toString().trim();
				String maxVal_ = maxVal.getText().toString().trim();
				if (minVal_.length() == 0 || maxVal_.length() == 0) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(R.string.msgToFillBoth));
					return;
				}
				try {
					// Reversed bounds are swapped before storing, so min 500 and max 100 are saved
					// as 100 and 500. If parsing fails, nothing is stored but the dialog still
					// closes.
					if (Integer.parseInt(minVal_) > Integer.parseInt(maxVal_)) {
						String temp = minVal_;
						minVal_ = maxVal_;
						maxVal_ = temp;
					}
					searchParams.put(minKey, minVal_);
					searchParams.put(maxKey, maxVal_);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.k(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Only the key-up of back is handled. Every other key event is passed on.
				if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
					return false;
				}
				boolean bothEmpty = minVal.getText().toString().trim().equals("") &&
						maxVal.getText().toString().trim().equals("");
				// backPressedOnce is an activity field, so the warning state is shared by every
				// min/max dialog.
				if (bothEmpty && !backPressedOnce) {
					// the first back press on an empty range only warns
					backPressedOnce = true;
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(R.string.msgToFillBoth));
					return true;
				}
				// A second back press on empty fields drops both keys. If either field has text,
				// back closes the dialog without storing what was typed.
				backPressedOnce = false;
				if (bothEmpty) {
					searchParams.remove(minKey);
					searchParams.remove(maxKey);
				}
				dialog.dismiss();
				return true;
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// shows the chosen range on the field that opened the dialog
				if (searchParams.has(minKey) && searchParams.has(maxKey)) {
					String minText = searchParams.optString(minKey);
					String maxText = searchParams.optString(maxKey);
					editText.setText(minText + " - " + maxText);
					try {
						defaultValues.put(minKey, minText);
						defaultValues.put(maxKey, maxText);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					editText.setText("");
				}
			}
		});
		dialog.show();
	}


	/**
	 * Fills the model type label with the chosen makes and model types and
	 * returns the ids of all chosen model types
	 */
	 public final JSONArray collectModelTypeIds(){
		JSONArray jsonArray = new JSONArray();
		if(modelIdArray(allData).length()>0) {
			modelTypeLayout.setVisibility(View.VISIBLE);
			ArrayList<String> stringArrayList = new ArrayList<>();
			for (int i = 0; i < allData.size(); i++) {
				// allData entries must be BeanMakeModel. modelTypeIds and modelTypeNames are read
				// by the same index, so they must line up.
				ArrayList<BeanItemModeltype> beanMakeModels = (ArrayList<BeanItemModeltype>) ((BeanMakeModel) allData.get(i)).modelTypes;
				for (int j = 0; j < beanMakeModels.size(); j++) {
					ArrayList<String> modelTypeNameList = ((BeanItemModeltype) beanMakeModels.get(j)).modelTypeNames;
					ArrayList<String> modelTypeList = ((BeanItemModeltype) beanMakeModels.get(j)).modelTypeIds;
					ArrayList<String> modelNameList = new ArrayList<>();
					for (int k = 0; k < modelTypeNameList.size(); k++) {
						modelNameList.add(modelTypeNameList.get(k));
						jsonArray.put(Integer.parseInt(modelTypeList.get(k)));
					}
					// A model with no chosen types is shown with the "all" text and adds no ids.
					if (modelTypeNameList.size() == 0)
						stringArrayList.add(((BeanItemModeltype) beanMakeModels.get(j)).modelName + ":" + getResources().getString(R.string.kaikkimodeltype));
					else {
						// Only the display names are sorted; the ids keep their original order.
						// For example, names [B, A] show as "Model:A, B".
						Collections.sort(modelNameList);
						stringArrayList.add(((BeanItemModeltype) beanMakeModels.get(j)).modelName + ":" + modelNameList.toString().replace("[", "").replace("]", ""));
					}
				}

			}
			// The list's toString with brackets removed gives comma-separated "model:types"
			// entries.
			labelFive.setText(stringArrayList.toString().replace("[", "").replace("]", ""));
			try {
				defaultValues.put("modelType", "" + labelFive.getText());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				defaultValues.put("modelType", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			modelTypeLayout.setVisibility(View.GONE);
		}
		return jsonArray;
	}

	public final void refreshAccessories(){
		JSONObject allowedParams=null;
		 try {
			  // The parameters are copied through their JSON text, and "accessories" is removed
			  // from the copy. This keeps the key iterator over the original untouched by the
			  // removal.
			  allowedParams = new JSONObject(""+searchParams);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }

		 Iterator<String> iterator = searchParams.keys();

		while (iterator.hasNext()){

			String k = iterator.next();
			try{
				if(k.equalsIgnoreCase("accessories")){
					Objects.toString(searchParams.get(k));
					allowedParams.remove(k);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		searchParams = allowedParams;
		 JSONArray jsonArray = new JSONArray();
		 StringBuilder itemToShow = new StringBuilder();
		 Iterator<String> keys = accessoryData.keys();
		 int ii = 0;
		 while (keys.hasNext()){
			 String key2 = keys.next();
			try {

				// A String value is a plain accessory whose key must parse as an integer id. An
				// object value maps ids to "name,extra" text.
				if(accessoryData.get(key2) instanceof String){
					String v = ""+accessoryData.get(key2);
					jsonArray.put(Integer.parseInt(key2));
					itemToShow.append(""+v);

					if(keys.hasNext()){
						itemToShow.append(", ");
					}
					ii++;
				}else{
					JSONObject accessoryItem = (JSONObject) accessoryData.get(key2);
					Iterator<String> key_ = accessoryItem.keys();
					int j = 0;
					while (key_.hasNext()){
						String k = key_.next();
						String v = (String) accessoryItem.get(k);
						searchParams.put("idAccConn["+key2+"]["+j+"]",k);
						String txtToShow = ""+v;
						String[] txt = txtToShow.split(",");
						// The text must contain a comma, or txt[1] throws and the rest of that
						// accessory is skipped.
						itemToShow.append(txt[0] + "("+txt[1]+")");
						if(key_.hasNext()){
							itemToShow.append(", ");
						}
						j++;
					}

					// ii counts both kinds of accessory, so idAcc indexes may skip numbers.
					searchParams.put("idAcc["+ii+"]",key2);
					ii++;
				}


			} catch (Exception e){
				e.printStackTrace();
			}
		}
		try {
			if(jsonArray.length()>0){

				searchParams.put("accessories",jsonArray);
				defaultValues.put("accessories", ""+itemToShow.toString());
				accessoriesView.setVisibility(View.VISIBLE);
				accessoriesView.setText(itemToShow.toString());
			}else{
				searchParams.remove("accessories");
				defaultValues.remove("accessories");
				accessoriesView.setVisibility(View.VISIBLE);
				accessoriesView.setText("");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Clears the filters of one section of the search form
	 */
	public final void clearSectionFilters(String tag,LinearLayout container) throws JSONException {
		ArrayList<String> arrayList = new ArrayList<>();
		if(tag.equalsIgnoreCase("llTechnicalInformation")){
			 arrayList.add("fuelType");
			 arrayList.add("gearType");
			 arrayList.add("roadWorthy");
			 arrayList.add("yearTo");
			 arrayList.add("engineSizeTo");
			 arrayList.add("kilometersTo");
			 arrayList.add("hoursTo");
			 arrayList.add("powerClass");
			 arrayList.add("trackWidthTo");
			 arrayList.add("isRegistered");
			 arrayList.add("coolingType");
			 arrayList.add("coSeater");
			 arrayList.add("undrivenVehicle");
			 arrayList.add("firstRegistrationMonth");
			 arrayList.add("driveType");
		}else
			if(tag.equalsIgnoreCase("llFirstSection")){
				 arrayList.add("adType");
				 arrayList.add("postedBy");
				 arrayList.add("tags");
				 arrayList.add("make");
				 arrayList.add("model");
				 arrayList.add("modelType");
				 arrayList.add("bikeType");
				 arrayList.add("bodyType");
				 arrayList.add("priceTo");
				 arrayList.add("weekPriceTo");
				 arrayList.add("dayPriceTo");
			 }else
				if(tag.equalsIgnoreCase("llvari")){
					arrayList.add("town");
					arrayList.add("region");
					arrayList.add("accessories");
					arrayList.add("color");
					arrayList.add("colorType");
					arrayList.add("maxDaysSinceModification");
					arrayList.add("searchText");
				}
		// An unknown tag leaves the list empty, so only resetToAllAds runs.
		for(int i=0;i<arrayList.size();i++){
			// A key is cleared only when its tagged view in the container is a RelativeLayout. Its
			// second child is taken as the value text.
			if(container.findViewWithTag(arrayList.get(i)) instanceof RelativeLayout){
				RelativeLayout relativeLayout = (RelativeLayout) container.findViewWithTag(arrayList.get(i));
				if(relativeLayout!=null){
					if(relativeLayout.getChildAt(1) instanceof TextView){
						((TextView)relativeLayout.getChildAt(1)).setText("");
					}
				}
				searchParams.remove(arrayList.get(i));
				// Cleared keys are kept in defaultValues as "" rather than removed.
				defaultValues.put(arrayList.get(i),"");
			}
		}
		resetToAllAds(tag);

	}

}
