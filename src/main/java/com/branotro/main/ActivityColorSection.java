/*
 * Lets the user pick colors and color types and hands the choices back through the launching
 * intent. onCreate reads earlier picks from the "Color" and "ColorType" extras as JSON arrays of
 * ids and starts GetColorList. GetColorList loads the colors from a bundled asset and the types
 * from the server. Its onPostExecute then builds one switch row per type in the list header and
 * sets MultipcolorCHKBoxAdapter for the colors. Both kinds of row write into shared `selected`
 * flags. onBackPressed, reached by back, Up or the done action, turns those flags into the result
 * extras.
 */
package com.branotro.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.branotro.models.BeanItemChoice;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;


public class ActivityColorSection extends AppCompatActivity
{
	

	/**
	 * Holds beancolortype entries. It is replaced wholesale in doInBackground and read by the
	 * adapter and by onBackPressed.
	 */
	public ArrayList colorTypes = new ArrayList();
	public ListView listView;
	/**
	 * Holds BeanItemChoice entries whose count field carries the server id of a color type.
	 */
	public ArrayList choices = new ArrayList();
	public View headerView;
	public LinearLayout colorTypeContainer;
	public RadioButton allRadio;

	/**
	 * Starts with the ids from the launching intent so loaded rows can be pre-checked;
	 * onBackPressed rebuilds it from the selected flags.
	 */
	public final ArrayList selectedTypeIds = new ArrayList();
	public final ArrayList selectedColorIds = new ArrayList();
	
	@Override
	public void onBackPressed() {

		// Both lists are rebuilt from scratch, so anything unchecked since launch drops out.
		selectedTypeIds.clear();
		selectedColorIds.clear();
		ArrayList selectedColors = new ArrayList();
		ArrayList selectedColorsTypeName = new ArrayList();
		for (int i = 0; i < choices.size(); i++) {
			if (((BeanItemChoice) choices.get(i)).selected) {

				selectedTypeIds.add(((BeanItemChoice) choices.get(i)).count);
				selectedColorsTypeName.add(((BeanItemChoice) choices.get(i)).label);

			}
		}
		JSONArray selectedTypeIdsArray = new JSONArray(selectedTypeIds);
		// Colors are collected only once the adapter exists, which happens after the load
		// finishes. Before that, no result is set, so the search keeps its selections.
		if (adapter != null) {
			for (int i = 0; i < colorTypes.size(); i++) {
				if (((beancolortype) colorTypes.get(i)).selected) {
					selectedColorIds.add(((beancolortype) colorTypes.get(i)).id);
					selectedColors.add(((beancolortype) colorTypes.get(i)).name);

				}
			}
		}

		// Strips the list brackets, so a name list printing as "[Red, Blue]" becomes "Red, Blue".
		String cleared = selectedColors.toString().replace("[", "").replace("]", "");
		JSONArray selectedcolorIds = new JSONArray(selectedColorIds);
		
		// Writes into the launching intent itself, so the incoming extras are overwritten with the
		// new picks before it is returned.
		Intent resultIntent = getIntent();
		// Concatenating a JSONArray yields JSON text such as "[3,7]", the same form onCreate
		// parses on the next launch.
		resultIntent.putExtra("ColorType",""+selectedTypeIdsArray);
		resultIntent.putExtra("Color",""+selectedcolorIds);
		resultIntent.putExtra("ColorText",""+cleared);
		resultIntent.putExtra("selectedcolortypename",""+selectedColorsTypeName.toString().replace("[", "").replace("]", ""));
		if (adapter != null)
			setResult(RESULT_OK, resultIntent);

		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.activity_color_section);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.vari));
        listView=(ListView) findViewById(R.id.listView);
        // Non-integer or malformed entries are caught and printed, and the ids parsed before the
        // failure are kept.
        if(getIntent().getStringExtra("Color")!=null)
		{
        	try
        	{
        		JSONArray selectedcolor_Ids=new JSONArray(getIntent().getStringExtra("Color"));
        		for(int i=0;i<selectedcolor_Ids.length();i++)
        		{
        			selectedColorIds.add(selectedcolor_Ids.getInt(i));
        		}
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        	
		}
        
        if(getIntent().getStringExtra("ColorType")!=null)
        {
        	try
        	{
        		// Only JSONException is caught here, unlike the broader catch used for the color
        		// extra.
        		JSONArray selected_Typeids=new JSONArray(getIntent().getStringExtra("ColorType"));
        		for(int i=0;i<selected_Typeids.length();i++)
        		{
        			selectedTypeIds.add(selected_Typeids.getInt(i));
        		}
        	}
        	catch(JSONException e)
        	{
        		e.printStackTrace();
        	}
        	
		}
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.layout_colortype_header, null, false);
		
		// The header is added before setAdapter runs in onPostExecute; older platform versions
		// require headers to be added before an adapter is set.
		listView.addHeaderView(headerView);
		
		colorTypeContainer = (LinearLayout) headerView.findViewById(R.id.llcolortype);
		
		// swallow clicks on the header itself
		headerView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {}
		});
	
		allRadio = (RadioButton) headerView.findViewById(R.id.rbEiValia);
		
		
		// The "no preference" radio starts checked only when the caller passed no color ids.
		if(selectedColorIds!=null && selectedColorIds.size()<=0)
			allRadio.setCheckedImmediately(true);
		
		// Choosing "no preference" clears every color flag and redraws the list so all color
		// switches show off.
		allRadio.setOnClickListener(new View.OnClickListener() 
			
		{
			@Override
			public void onClick(View v) 
			{
				for (int i = 0; i < colorTypes.size(); i++) 
				{
					((beancolortype)colorTypes.get(i)).selected = false;
				}
				
				adapter.notifyDataSetChanged();
			}
		});
		
		// Loading runs off the main thread; the header rows and the adapter appear only in
		// onPostExecute.
		new GetColorList().execute();
    }

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.srchdonemenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Both Up and the done action go through onBackPressed, so each of them returns the
		// current selection.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_addpost:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Shows a cancelable loading dialog, loads colors and types in the background, then builds the
	 * UI on the main thread. The String result is always null and unused.
	 */
	public class GetColorList extends AsyncTask<String, Void, String> 
	{
		String url = Url.optionsUrl + "colorType";
		Dialog loadingDialog = new Dialog(ActivityColorSection.this, com.rey.material.R.style.Material_App);

		@Override
		public String doInBackground(String... params) 
		{
			BufferedReader reader = null;
			// A fresh list replaces the previous one. If the asset read fails partway, the entries
			// added so far are kept unsorted.
			colorTypes=new ArrayList();
			try 
			{
				StringBuilder buf = new StringBuilder();
				InputStream json = getAssets().open("allcolors.json");
				reader = new BufferedReader(new InputStreamReader(json, "UTF-8"));

				String str;
				while ((str = reader.readLine()) != null) 
				{
					buf.append(str);
				}

				JSONArray allcolorsArray = new JSONArray(buf.toString());
				reader.close();
				for(int i=0;i<allcolorsArray.length();i++)
				{
					int id = allcolorsArray.getJSONObject(i).getInt("id");
		            String name = allcolorsArray.getJSONObject(i).getString("fi");
		            // A color without "colorCode" falls back to a fixed default so its swatch can
		            // still be tinted.
		            String code = allcolorsArray.getJSONObject(i).optString("colorCode","#FF5544");
		            beancolortype beancolor = new beancolortype();
		            beancolor.id = id;
		            beancolor.name = name;
		            beancolor.colorCode = code;

		            // The id is boxed to Integer, so contains matches the Integers parsed from the
		            // intent.
		            if(selectedColorIds.contains(id))
					{			
						beancolor.selected = true;
					}
					colorTypes.add(beancolor);
				}

				// String.compareTo is case-sensitive and orders by character code, so "Zebra"
				// sorts before "apple".
				Collections.sort(colorTypes, new Comparator<beancolortype>() {
					public int compare(beancolortype s1, beancolortype s2) {
						return s1.name.compareTo(s2.name);
					}
				});

			}
			catch (Exception m) 
			{
				m.printStackTrace();
			}
			
			try 
			{
				String json = new RestClient(url).getJsonArrayString(url);
				// Adding "" turns a null response into "null", so a missing body and a literal
				// JSON null both skip parsing and leave choices empty.
				if (!(json + "").equalsIgnoreCase("null"))
				{
					choices=new ArrayList();	
					JSONArray array = new JSONArray(json);
					for (int i = 0; i < array.length(); i++) 
					{
						int id = array.getJSONObject(i).getInt("id");
			            String name = array.getJSONObject(i).getString("fi");
			            
			            // Entries with this name, compared case-insensitively, are left out of the
			            // choices.
			            if(!name.equalsIgnoreCase("Ei saatavilla"))
						{
			            	BeanItemChoice bean = new BeanItemChoice();
			            	bean.count=id;
			            	bean.label=name;
			            	choices.add(bean);	
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		public void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			LayoutInflater inflater =LayoutInflater.from(ActivityColorSection.this);
			
			// The adapter is created first, so onBackPressed starts collecting color picks from
			// this point on.
			adapter =new MultipcolorCHKBoxAdapter();
			listView.setAdapter(adapter);
			
			for (int i = 0; i < choices.size(); i++) 
			{
				RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.layout_multichoise, null);
				
				final Switch checkBox = (Switch) row.findViewById(R.id.imgRight1);
				
				// The choice index is kept as a string tag; the listener parses it back to find
				// which BeanItemChoice to flag.
				checkBox.setTag( i + "");
				
				final TextView labelView = (TextView) row.findViewById(R.id.srchselename);
				checkBox.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() 
				{	
					@Override
					public void onCheckedChanged(Switch view, boolean checked) {
						if (checked) 
						{
							labelView.setTextColor(getResources().getColor(R.color.colorControlActivated));
							((BeanItemChoice) choices.get(Integer.parseInt(view.getTag().toString()))).selected = true;
						} 
						else 
						{
							labelView.setTextColor(getResources().getColor(R.color.textcolor));
							((BeanItemChoice) choices.get(Integer.parseInt(view.getTag().toString()))).selected = false;
						}
						
					}
				});
					
				if(selectedTypeIds.contains(((BeanItemChoice)choices.get(i)).count))
				{
					checkBox.setCheckedImmediately(true);
					labelView.setTextColor(getResources().getColor(R.color.colorControlActivated));
				}
				else
					labelView.setTextColor(getResources().getColor(R.color.textcolor));
				
				// Tapping the label toggles the switch in the same RelativeLayout row, which fires
				// the checked listener above.
				labelView.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Switch check = (Switch) ((RelativeLayout) v.getParent()).findViewById(R.id.imgRight1);
						check.toggle();
					}
				});
				
				labelView.setText(((BeanItemChoice) choices.get(i)).label);
				
				colorTypeContainer.addView(row);
		}

		// dismiss the loading dialog
		if (!isFinishing()) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
		}

		@Override
		public void onPreExecute() 
		{
			super.onPreExecute();
			loadingDialog.setContentView(R.layout.transloading);
			loadingDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}

	}

	public MultipcolorCHKBoxAdapter adapter;
	
	/**
	 * Lists colorTypes one row per entry. Each row shows a name, a switch and a swatch tinted with
	 * the entry's colorCode.
	 */
	public class MultipcolorCHKBoxAdapter extends BaseAdapter 
	{
		
		public MultipcolorCHKBoxAdapter() 
		{
		}

		@Override
		public int getCount() 
		{
			return colorTypes.size();
		}

		
		@Override
		public Object getItem(int position) 
		{
			return colorTypes.get(position);
		}


		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since entries carry no separate stable id here.
			return position;
		}
		
		public Viewholder holder;
		
		public class Viewholder 
		{
			public android.widget.TextView nameView;
			public Switch checkBox;
			public ImageView colorView;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Recycled rows reuse their Viewholder from the row tag, which saves the findViewById
			// lookups.
			View row = convertView;

			if (row == null) 
			{
				LayoutInflater inflater = LayoutInflater.from(ActivityColorSection.this);

				row = inflater.inflate(R.layout.colorcode_row, null);
				holder = new Viewholder();
				holder.nameView = (android.widget.TextView) row.findViewById(R.id.colorselename);
				holder.checkBox = (Switch) row.findViewById(R.id.imgRight1);
				holder.colorView = (ImageView) row.findViewById(R.id.ivColor);
				row.setTag(holder);
			} 
			else
				holder = (Viewholder) row.getTag();

			holder.nameView.setText(((beancolortype)colorTypes.get(position)).name);
			// The switch carries its current position, so a recycled switch updates the entry it
			// now shows.
			holder.checkBox.setTag(position);

			// Removing the listener first keeps setCheckedImmediately from firing the old listener
			// and writing this state into another entry's flag.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setCheckedImmediately(((beancolortype)colorTypes.get(position)).selected);
			if(((beancolortype)colorTypes.get(position)).selected)
				holder.nameView.setTextColor(getResources().getColor(R.color.colorControlActivated));
			else
			holder.nameView.setTextColor(getResources().getColor(R.color.textcolor));

			holder.checkBox.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
			

			{
				@Override
				public void onCheckedChanged(Switch view, boolean isChecked) 
				{
					int getPosition = (Integer) view.getTag();
					((beancolortype)colorTypes.get(getPosition)).selected = isChecked;
					
					// keep the "no preference" radio in sync with the color selection
					if(allRadio!=null)
					{
						// When a color is unchecked but another stays selected, the radio is left
						// alone. When none remain, "no preference" is checked. Checking any color
						// unchecks it.
						if(!isChecked)
						{
							for (int k = 0; k < colorTypes.size(); k++) 
							{
								if (((beancolortype) colorTypes.get(k)).selected) 
								{
									notifyDataSetChanged();
									return;
								}
							}
							allRadio.setCheckedImmediately(true);
						}
						else
							allRadio.setCheckedImmediately(false);
					}
						notifyDataSetChanged();
				}
			});
			
			// A colorCode that Color.parseColor rejects, or a background that is not a
			// GradientDrawable, is only logged; the swatch then keeps its current color.
			GradientDrawable colorDrawable;
			try {
				colorDrawable = (GradientDrawable) holder.colorView.getBackground();
				colorDrawable.setColor(Color.parseColor(((beancolortype)colorTypes.get(position)).colorCode.trim()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			holder.nameView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Switch check = (Switch) ((RelativeLayout) v.getParent()).findViewById(R.id.imgRight1);
					check.toggle();
				}
			});
			
			return row;
		}
	}
	
	
	
	
	 /**
	  * One color row: the id from the asset, the "fi" name, its color code and whether its switch
	  * is on.
	  */
	 public class beancolortype 
	 {
		public int id;
		public String name;
		public String colorCode;
		public boolean selected;
	}
	 
	 @Override
	 public void onStart() 
	 {
	     super.onStart();
	     // Shared across activities, this counter rises on each start; onStop lowers it and flags
	     // the app as backgrounded when it reaches zero.
	     Utility.startedActivityCount++;
	     if(Utility.isAppInBackground)
	        Utility.isAppInBackground = false;
	     
	     Typeface typeface = Utility.fontTypeface;
	 }
	 
	 @Override
	 public void onStop() 
	 {
	     super.onStop();
	      
	     // Each onStop must pair with an earlier onStart, or the count stops tracking visible
	     // activities correctly.
	     Utility.startedActivityCount--;
	      
	     if(Utility.startedActivityCount==0)
	        if(!Utility.isAppInBackground)
	           Utility.isAppInBackground = true;
	     
	     Typeface typeface = Utility.fontTypeface;
	 }

}
