/*
 * Shows a list of makes fetched as a JSON array from apiUrl and lets the user pick them, either
 * several at once with switches or one at a time with radio buttons. onCreate reads the incoming
 * selection from the "alldata" extra, sets up the views and starts the request. onTaskComplete
 * then builds displayedItems: a "most popular" group first, followed by letter-sectioned groups.
 * Both adapters read and write the shared selection state, which is mValueSet for ids and
 * selectedModels for beans. finishWithResult either returns that state to the caller or forwards
 * it to a model screen, whose answer comes back through resultLauncher.
 */
package com.branotro.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.branotro.models.BeanMakeModel;
import com.branotro.util.AsyncHttpsRequestManage;
import com.branotro.util.CompleteTaskListner;
import com.branotro.util.ListData;
import com.branotro.util.Seprator;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Searchlist extends AppCompatActivity implements SearchView.OnQueryTextListener,
        CompleteTaskListner {
	public SearchView searchView;
	public ListView searchListView;
	public RadioButton myRadioBtnAll;
	public MultiChoiceListAdapter multiChoiceAdapter;
	public singleChoiceAdapter singleChoiceAdapter;


	/**
	 * Rows in the order they are shown. MyData.count holds the row's id, and header rows use -1.
	 * An index here is an adapter position, which is one less than the ListView position because
	 * of the header view.
	 */
	public final ArrayList<ListData.MyData> displayedItems = new ArrayList<>();
	public final ArrayList<ListData.MyData> appliedItems = new ArrayList<>();
	/**
	 * Ids currently chosen. -1 on its own stands for the first row being chosen, which means
	 * nothing specific is chosen. The multi-choice adapter removes it once a real id is added.
	 */
	public HashSet<Integer> mValueSet;
	/**
	 * Fast-scroll labels in the same order as sectionHeaders, so section index i has label i.
	 */
	public String[] sectionLabels;
	/**
	 * Static and cleared on each fetch. Each Seprator's position is the index its header row gets
	 * in positionIds.
	 */
	public static final ArrayList<Seprator> sectionHeaders = new ArrayList<>();
	/**
	 * positionIds and popularNames are parallel: the same index describes the same row, and -1 in
	 * positionIds marks a header.
	 */
	public static final ArrayList<Integer> positionIds = new ArrayList<>();
	public static final ArrayList<String> popularNames = new ArrayList<>();
	public ArrayList<BeanMakeModel> selectedModels;
	/**
	 * Ids of the makes passed in through "alldata", held as strings because BeanMakeModel.id is a
	 * string.
	 */
	public ArrayList<String> initialIds;
	public String apiUrl = "";
	public Switch sw_singleMulti;
	public Spinner spincExc;
	public TextView btnincExc;
    /**
     * Spinner labels. Index 0 sets isActiveEditsearch to true and index 1 sets it to false.
     */
    public final String[] items = new String[] { "Hae vain valittuja", "Poista nämä tuloksista"};
	/**
	 * When false, chosen names are drawn dark red and struck through instead of in the activated
	 * color.
	 */
	public boolean isActiveEditsearch = true;
	public boolean isSingleditActive;
	/**
	 * Set only for the "iseditsearchagent" launch. While true, finishWithResult does not write the
	 * mode back to preferences or Utility.activemoto.
	 */
	public boolean isEdit;
	public String vehicletypeinfo = "";

	/**
	 * The first row matching initialIds, used once to scroll the list after the adapter is set.
	 */
	public boolean isScrollRequired = false;
	public int scrollPosition = 0;

	/**
	 * Registered as a field initializer because activity result launchers must be registered
	 * before the activity is started.
	 */
	public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@SuppressLint("RestrictedApi")
				@SuppressWarnings("unchecked")
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == Activity.RESULT_OK) {
						Intent data = result.getData();
						if (data != null && data.getSerializableExtra("alldata") != null) {
							selectedModels = (ArrayList<BeanMakeModel>) data.getSerializableExtra("alldata");
							// A child closed with back hands its selection back but keeps this
							// screen open. Otherwise the selection is passed straight on to the
							// caller and this screen finishes.
							if (!data.getBooleanExtra("isBackPress", false)) {
								Intent intent = getIntent();
								intent.putExtra("alldata", selectedModels);
								intent.putExtra("includeMakeModel", isActiveEditsearch);
								intent.putExtra("issingelditagent", isSingleditActive);
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					}
				}
			});

	/**
	 * Callback for the request started in onCreate. For [{name Audi,id 5,mostPopular true},{name
	 * Alfa,id 3},{name bmw,id 7}], positionIds becomes [-1,5,-1,3,5,-1,7] with headers (0,"#"),
	 * (2,"A") and (5,"b").
	 */
	@Override
	public void onTaskComplete(final JSONArray result) {

		try {

			// Re-parses the array from its text form. A null result becomes the text "null", which
			// fails to parse and lands in the catch; the view setup below still runs either way.
			JSONArray jArray = new JSONArray("" + result);
			positionIds.clear();
			popularNames.clear();
			sectionHeaders.clear();
			ArrayList<String> info = new ArrayList<>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonObject = jArray.getJSONObject(i);
				String name = jsonObject.optString("name");
				// getInt throws when an entry has no numeric id, which stops the whole build at
				// the catch.
				int id = jsonObject.getInt("id");
				String mostPopularData = jsonObject.optString("mostPopular");
				// optString turns a boolean true into the text "true", so both a JSON boolean and
				// a string are accepted.
				if (mostPopularData.equalsIgnoreCase("true")) {
					positionIds.add(id);
					popularNames.add(name);
				}
					// Popular entries are added here too, so each one appears both in the popular
					// group and under its letter.
					info.add(name+"##"+id);

			}
			// The popular group's header is inserted at index 0 after collection, so it sits above
			// the popular names already gathered.
			if (positionIds.size() > 0) {
				sectionHeaders.add(new Seprator(0, "#"));
				positionIds.add(0, -1);
				popularNames.add(0, getResources().getString(R.string.most_popular));
			}
			// Sorts the "name##id" strings so that names come in case-insensitive order before
			// they are split back apart.
			Collections.sort(info, String.CASE_INSENSITIVE_ORDER);
			char lastsep = 'Z';
			for (int i = 0; i < info.size(); i++) {
				String[] detail = info.get(i).split("##");
				// A new letter header starts whenever the first character differs from the
				// previous name's first character. The comparison uses the exact character, so 'a'
				// and 'A' are different letters.
				if(lastsep!=((char) detail[0].charAt(0))){
					lastsep = ((char) detail[0].charAt(0));
					// The header's position is the current size of positionIds, which is exactly
					// the index the header row is about to take.
					sectionHeaders.add(new Seprator(positionIds.size(), "" + detail[0].charAt(0)));
					positionIds.add(-1);
					popularNames.add("" + detail[0].charAt(0));
				}
				positionIds.add(Integer.parseInt(detail[1]));
				popularNames.add(detail[0]);
			}

			displayedItems.clear();
			// The leading header row is only added while mValueSet is empty, which it is after
			// onCreate. It is marked chosen, with -1 in the set, when nothing was passed in.
			if(mValueSet.size()==0) {
				boolean isSelected = false;
				if (initialIds.size() == 0) {
					mValueSet.add(-1);
					isSelected = true;
				}
				displayedItems.add(new ListData.MyData(popularNames.get(0), positionIds.get(0), isSelected));
			}

			// Starts at 1 because row 0 was handled above. Rows whose id was passed in are marked
			// chosen and added to mValueSet, and the first of them becomes the scroll target.
			for (int i = 1; i < positionIds.size(); i++) {
				if(initialIds.contains(""+positionIds.get(i))){
					displayedItems.add(new ListData.MyData(popularNames.get(i),positionIds.get(i), true));
					mValueSet.add(positionIds.get(i));
					if(!isScrollRequired){
						isScrollRequired = true;
						scrollPosition = i;
					}
				}else{
					displayedItems.add(new ListData.MyData(popularNames.get(i),positionIds.get(i), false));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		sectionLabels = new String[sectionHeaders.size()];
		int i = 0;
		for (Seprator p : sectionHeaders) {
			sectionLabels[i] = p.label;
			i++;
		}

		// The switch being checked means multi-choice mode, so it is set to the opposite of
		// isSingleditActive.
		if (isSingleditActive) {
			sw_singleMulti.setChecked(false);
		} else {
			sw_singleMulti.setChecked(true);
		}
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinermodel, R.id.txtincexcLbl, items);
		spincExc.setAdapter(spAdapter);
		spincExc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Both branches rebuild the same adapters and differ only in isActiveEditsearch. A new
			// adapter forces every row to redraw with the new colour rule.
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				btnincExc.setText("" + arg0.getSelectedItem());
				if (arg2 == 0) {
					isActiveEditsearch = true;
					// The multi-choice adapter is used only when an adapter is already set and
					// single mode is off. Every other case gets the single-choice adapter.
					if (searchListView.getAdapter() != null && isSingleditActive == false) {
						multiChoiceAdapter = new MultiChoiceListAdapter(Searchlist.this);

						// Assign adapter to ListView
						searchListView.setAdapter(multiChoiceAdapter);
						appliedItems.addAll(displayedItems);
						multiChoiceAdapter.buildSectionPositions(sectionHeaders);
						multiChoiceAdapter.getSections();

						searchListView.setFastScrollEnabled(true);
					} else {
						singleChoiceAdapter = new singleChoiceAdapter(Searchlist.this);
						searchListView.setAdapter(singleChoiceAdapter);
						appliedItems.addAll(displayedItems);
						singleChoiceAdapter.buildSectionPositions(sectionHeaders);
						singleChoiceAdapter.getSections();

						searchListView.setFastScrollEnabled(true);
					}
				} else {
					isActiveEditsearch = false;
					if (searchListView.getAdapter() != null && isSingleditActive == false) {
						multiChoiceAdapter = new MultiChoiceListAdapter(Searchlist.this);

						// Assign adapter to ListView
						searchListView.setAdapter(multiChoiceAdapter);
						appliedItems.addAll(displayedItems);
						multiChoiceAdapter.buildSectionPositions(sectionHeaders);
						multiChoiceAdapter.getSections();

						searchListView.setFastScrollEnabled(true);
					} else {
						singleChoiceAdapter = new singleChoiceAdapter(Searchlist.this);
						searchListView.setAdapter(singleChoiceAdapter);
						appliedItems.addAll(displayedItems);
						singleChoiceAdapter.buildSectionPositions(sectionHeaders);
						singleChoiceAdapter.getSections();

						searchListView.setFastScrollEnabled(true);
					}
				}
				// Posted so it runs after the new adapter has laid out. The +1 skips the header
				// view, which ListView counts as position 0.
				searchListView.post(new Runnable() {
					@Override
					public void run() {
						try {
							if(scrollPosition > 0){
								searchListView.setSelection(scrollPosition+1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Choosing the spinner entry leads to onItemSelected, which installs the adapter and
		// applies the scroll.
		if (isActiveEditsearch) {
			spincExc.setSelection(0);
		} else {
			spincExc.setSelection(1);
		}

		// The text view stands in for the spinner, and tapping it opens the spinner's list.
		btnincExc.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						spincExc.performClick();
					}
				});
	}

	/**
	 * Extras are read only when "apiUrl" is present. Without it, initialIds stays null and the
	 * request goes to an empty URL.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isEdit = false;
		Utility.lastPageUrl= "Searchlist";

		if (getIntent().getStringExtra("apiUrl") != null) {
			apiUrl = getIntent().getStringExtra("apiUrl");

			selectedModels = (ArrayList<BeanMakeModel>) getIntent().getSerializableExtra("alldata");

			getIntent().getBooleanExtra("dontFinishMe",false);
			initialIds = new ArrayList<>();
			// Collects the ids of the incoming beans, which onTaskComplete matches against each
			// row.
			if (selectedModels != null) {
				ArrayList<String> info = new ArrayList<>();
				try {
					for (int i = 0; i < selectedModels.size(); i++) {
						info.add(selectedModels.get(i).id);
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
				initialIds = info;
			} else {
				selectedModels = new ArrayList<>();
			}
			// In edit mode both flags come from the intent. Otherwise they come from the saved
			// "prefSingle" preference and Utility.activemoto, which finishWithResult writes back.
			if (getIntent().getBooleanExtra("iseditsearchagent", false)) {
				isEdit = true;
				isActiveEditsearch = getIntent().getBooleanExtra("isactiveeditange", true);
				isSingleditActive = getIntent().getBooleanExtra("issingelditagent", true);
			} else {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
				isSingleditActive = prefs.getBoolean("prefSingle", false);
				isActiveEditsearch = Utility.activemoto;

			}
			vehicletypeinfo = getIntent().getStringExtra("vehicleTypeinfo");
		}

        // The theme is set before setContentView so that the inflated views pick it up.
        setTheme(R.style.MyActivityTheme);

        setContentView(R.layout.activity_searchlist);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.merkkii));
		// Starts empty, which onTaskComplete relies on to add the leading row.
		mValueSet = new HashSet<Integer>();
		/* ListView and Adapter */
		searchView = findViewById(R.id.search_view);
		sw_singleMulti = findViewById(R.id.sw_singleMulti);
		// Checked switches to multi-choice. Unchecked switches to single-choice, but asks first
		// when more than one id is chosen because only one can be kept.
		sw_singleMulti.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Switch view, boolean checked) {
				if (checked) {
					isSingleditActive = false;
					multiChoiceAdapter = new MultiChoiceListAdapter(Searchlist.this);
					searchListView.setAdapter(multiChoiceAdapter);
					appliedItems.addAll(displayedItems);
					multiChoiceAdapter.buildSectionPositions(sectionHeaders);
					multiChoiceAdapter.getSections();
					searchListView.setFastScrollEnabled(true);
				} else {
					if (mValueSet != null && mValueSet.size() > 1) {
						Dialog.Builder builder;
						builder = Utility.getDialogBuilder();

						builder.contentView(R.layout.delete_alert_dialog);
						final Dialog dialog = builder.build(Searchlist.this);


						((com.rey.material.widget.TextView) dialog.findViewById(R.id.title_name)).setText(getResources().getString(R.string.askforremovemulmodel));
						// The layout's own buttons are hidden, and the dialog's positive and
						// negative actions click them. This way the real logic sits in their
						// listeners.
						final Button ok = (Button) dialog.findViewById(R.id.iv_ok);
						ok.setVisibility(View.GONE);

						final Button cancel = (Button) dialog.findViewById(R.id.iv_cancel);
						cancel.setVisibility(View.GONE);

						dialog.positiveAction(getString(R.string.ok));
						dialog.positiveActionClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ok.performClick();
							}
						});

						dialog.negativeAction(getString(R.string.cancel));
						dialog.negativeActionClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cancel.performClick();
							}
						});

						ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isSingleditActive = true;
								// Drops every choice and checks "all" so that single mode starts
								// with nothing chosen.
								if (mValueSet != null && mValueSet.size() != 1) {
									mValueSet = new HashSet<Integer>();
									selectedModels.clear();
									myRadioBtnAll.setCheckedImmediately(true);
									singleChoiceAdapter = new singleChoiceAdapter(Searchlist.this);
									searchListView.setAdapter(singleChoiceAdapter);
									appliedItems.addAll(displayedItems);
									singleChoiceAdapter.buildSectionPositions(sectionHeaders);
									singleChoiceAdapter.getSections();
								}
								dialog.dismiss();
							}
						});
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Turning the switch back on runs this listener again, which
								// restores the multi-choice adapter.
								sw_singleMulti.setChecked(true);
								dialog.dismiss();
							}
						});
						dialog.title(getResources().getString(R.string.branotro));
						dialog.show();


					} else {
						// With zero or one id chosen there is nothing to lose, so single mode
						// starts at once.
						isSingleditActive = true;
						singleChoiceAdapter = new singleChoiceAdapter(Searchlist.this);
						searchListView.setAdapter(singleChoiceAdapter);
						appliedItems.addAll(displayedItems);
						singleChoiceAdapter.buildSectionPositions(sectionHeaders);
						singleChoiceAdapter.getSections();
					}
					searchListView.setFastScrollEnabled(true);
				}
			}
		});
		TextView tvtoggl = findViewById(R.id.tvlblsingleMulti);
		tvtoggl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sw_singleMulti.toggle();
			}
		});
		searchListView = findViewById(R.id.Lv_searchlistview);
		spincExc = findViewById(R.id.spincExc);
		btnincExc = findViewById(R.id.btnincExc);
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint(getResources().getString(R.string.haku));


		// Runs the fetch on the thread pool, and the JSON array comes back to onTaskComplete
		// through this activity's listener.
		AsyncHttpsRequestManage fetchAsync = new AsyncHttpsRequestManage(this, apiUrl, this, 1, true);
		fetchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The "all" row sits above the list as a header view, so adapter position n is shown at
		// list position n+1.
		View vHeader = inflater.inflate(R.layout.mkmdl_eivalia, null, false);

		myRadioBtnAll = vHeader.findViewById(R.id.rbEiValia);
		myRadioBtnAll.setText(getResources().getString(R.string.kaikki));
		// "All" works as a reset: the selection is emptied, and the adapter is told to redraw
		// every row as not chosen.
		myRadioBtnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This clears the id set and the selected makes, so makes checked afterwards
				// start from an empty selection.
				mValueSet.clear();
				if (selectedModels != null) {
					selectedModels.clear();
				}
				if(isSingleditActive) {
					singleChoiceAdapter.notifyDataSetChanged();
				}else{
					multiChoiceAdapter.notifyDataSetChanged();
				}
			}
		});
		searchListView.addHeaderView(vHeader);

		// "All" starts checked only when an empty selection was passed in. When apiUrl was
		// missing, initialIds is null and it starts unchecked.
		if (initialIds != null && initialIds.size()==0) {
			myRadioBtnAll.setCheckedImmediately(true);
		}else{
			myRadioBtnAll.setCheckedImmediately(false);
		}
	}

	//Multi Choice Adapter
	public class MultiChoiceListAdapter extends BaseAdapter implements SectionIndexer {

		/**
		 * Row index of each section's header, filled from sectionHeaders by buildSectionPositions.
		 */
		public final ArrayList<Integer> sectionPositions = new ArrayList<>();
		public final LayoutInflater inflater;
		public Viewholder holder;

		public List sections;

		public void buildSectionPositions(ArrayList<Seprator> listP) {
			sectionPositions.clear();
			for (final Seprator sep : listP) {
				sectionPositions.add(sep.position);
			}
		}

		public MultiChoiceListAdapter(Searchlist searchlist) {
			inflater = LayoutInflater.from(searchlist);
		}
		@Override
		public int getCount() {
			return displayedItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return displayedItems.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		/**
		 * Maps a section index to the row of its header for fast scroll.
		 */
		public int getPositionForSection(int section) {
			return (sectionPositions.size() > 0 && sectionPositions.size() >= section) ? sectionPositions.get(section) : 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			if (sectionPositions.size() > 0) {
				final Iterator<Integer> iterator = sectionPositions.iterator();
				int start = iterator.next(), end, index = 0;
				while (iterator.hasNext()) {
					end = iterator.next();
					if (position > start && position < end)
						return index;
					index++;
					start = end;
				}
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sectionLabels;
		}

		@SuppressLint("RestrictedApi")
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A recycled view is reused only if it was last bound to the same id. Otherwise a row
			// layout, or the header layout for id -1, is inflated.
			int key = displayedItems.get(arg0).count;
			if (arg1 != null && ((Viewholder) arg1.getTag()).boundType == key) {
				holder = (Viewholder) arg1.getTag();
			} else {
				if (key != -1) {
					arg1 = inflater.inflate(R.layout.makemdlrow, null);
					holder = new Viewholder();

					holder.nameView = (TextView) arg1.findViewById(R.id.srchselename);
					holder.switchView = (Switch) arg1.findViewById(R.id.imgRight1);
				} else {
					arg1 = inflater.inflate(R.layout.mkheaders, null);
					holder = new Viewholder();

					holder.nameView = (TextView) arg1.findViewById(R.id.srchselename);
				}
				arg1.setTag(holder);
			}
			holder.boundType = displayedItems.get(arg0).count;
			holder.nameView.setText(displayedItems.get(arg0).name);
			if (holder.switchView != null) {
				// The switch mirrors mValueSet. The position goes into the tag so the listener
				// always acts on the row this view now shows.
				holder.switchView.setChecked(mValueSet.contains(displayedItems.get(arg0).count));
				holder.switchView.setTag(arg0);
				holder.switchView.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(Switch view, boolean checked) {
						hideSoftKeyboard();
						// Unchecking removes the id, clears the row's enabled flag and drops the
						// first bean with a matching id.
						if (!checked) {
							if (mValueSet.contains(displayedItems.get(Integer.parseInt(view.getTag().toString())).count)) {
								mValueSet.remove(displayedItems.get(Integer.parseInt(view.getTag().toString())).count);
							}
							displayedItems.get(Integer.parseInt(view.getTag().toString())).enabled = false;
							for (int i = 0; i < selectedModels.size(); i++) {
								if (selectedModels.get(i).id.equalsIgnoreCase("" + displayedItems.get(Integer.parseInt(view.getTag().toString())).count)) {
									selectedModels.remove(i);
									break;
								}
							}
						} else {
							// Checking adds the id, unchecks "all" and adds a bean unless one with
							// that id is already in selectedModels.
							mValueSet.add(displayedItems.get(Integer.parseInt(view.getTag().toString())).count);
							displayedItems.get(Integer.parseInt(view.getTag().toString())).enabled = true;
							myRadioBtnAll.setChecked(false);
							ArrayList<String> info = new ArrayList<>();
							for (int i = 0; i < selectedModels.size(); i++) {
								info.add(selectedModels.get(i).id);
							}
							if (!info.contains("" + displayedItems.get(Integer.parseInt(view.getTag().toString())).count)) {
								BeanMakeModel item = new BeanMakeModel();
								item.id = "" + displayedItems.get(Integer.parseInt(view.getTag().toString())).count;
								item.name = "" + displayedItems.get(Integer.parseInt(view.getTag().toString())).name;
								item.features = new ArrayList<>();
								item.type = "";
								selectedModels.add(item);
							}

						}
						// An empty set, or one holding only -1, counts as nothing chosen and
						// checks "all". Any real choice removes -1.
						if (mValueSet.size() == 0 || (mValueSet.size() == 1 && mValueSet.contains(-1))) {
							myRadioBtnAll.setChecked(true);
						} else {
							mValueSet.remove(-1);
						}
						notifyDataSetChanged();
					}
				});
				// Chosen rows are red and struck through in exclude mode, activated colour in
				// include mode. Other rows use the plain text colour.
				if (mValueSet.contains(displayedItems.get(arg0).count) && !isActiveEditsearch) {
					holder.nameView.setTextColor(getResources().getColor(R.color.holo_red_dark));
					holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else if (mValueSet.contains(displayedItems.get(arg0).count)) {
					holder.nameView.setTextColor(getResources().getColor(R.color.colorControlActivated));
					holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				} else {
					holder.nameView.setTextColor(getResources().getColor(R.color.textcolor));
					holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				}
				// Tapping the name toggles the switch in the same RelativeLayout, which goes
				// through the listener above.
				holder.nameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Switch itemSwitch = (Switch) ((RelativeLayout) v.getParent()).findViewById(R.id.imgRight1);
						itemSwitch.toggle();
					}
				});
			}
			return arg1;
		}

		public class Viewholder {
			public TextView nameView;
			public Switch switchView;
			/**
			 * The id this view was last bound to. It is compared in getView to decide whether the
			 * view can be reused.
			 */
			public int boundType = -1;
		}

	}

	//Single Choice Adapter
	public class singleChoiceAdapter extends BaseAdapter implements SectionIndexer {

		public final ArrayList<Integer> sectionPositions = new ArrayList<>();
		public final LayoutInflater inflater;
		public Viewholder holder;
		public List sections;

		public void buildSectionPositions(ArrayList<Seprator> listP) {
			sectionPositions.clear();
			for (final Seprator sep : listP) {
				sectionPositions.add(sep.position);
			}
		}

		public singleChoiceAdapter(Searchlist searchlist) {
			inflater = LayoutInflater.from(searchlist);
		}
		@Override
		public int getCount() {
			return displayedItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return displayedItems.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		public int getPositionForSection(int section) {
			return (sectionPositions.size() > 0 && sectionPositions.size() >= section) ? sectionPositions.get(section) : 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			if (sectionPositions.size() > 0) {
				final Iterator<Integer> iterator = sectionPositions.iterator();
				int start = iterator.next(), end, index = 0;
				while (iterator.hasNext()) {
					end = iterator.next();
					if (position > start && position < end)
						return index;
					index++;
					start = end;
				}
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sectionLabels;
		}

		@SuppressLint("RestrictedApi")
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Same reuse rule as the multi-choice adapter, but rows here use the radio-button
			// layout.
			int key = displayedItems.get(arg0).count;
			if (arg1 != null && ((Viewholder) arg1.getTag()).boundType == key) {
				holder = (Viewholder) arg1.getTag();
			} else {
				if (key != -1) {
					arg1 = inflater.inflate(R.layout.mkmdl_snglchrow, null);
					holder = new Viewholder();

					holder.nameView = (TextView) arg1.findViewById(R.id.srchselename);
					holder.checkView = (RadioButton) arg1.findViewById(R.id.imgRight);
				} else {
					arg1 = inflater.inflate(R.layout.mkheaders, null);
					holder = new Viewholder();

					holder.nameView = (TextView) arg1.findViewById(R.id.srchselename);
				}
				arg1.setTag(holder);
			}
			holder.nameView.setText(displayedItems.get(arg0).name);
			holder.boundType = displayedItems.get(arg0).count;
			if (holder.checkView != null) {
				holder.checkView.setCheckedImmediately(mValueSet.contains(displayedItems.get(arg0).count));
				if (mValueSet.contains(displayedItems.get(arg0).count) && !isActiveEditsearch) {
					holder.nameView.setTextColor(getResources().getColor(R.color.holo_red_dark));
					holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else if (mValueSet.contains(displayedItems.get(arg0).count)) {
					holder.nameView.setTextColor(getResources().getColor(R.color.colorControlActivated));
					holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				} else {
					holder.nameView.setTextColor(getResources().getColor(R.color.textcolor));
					holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				}
				holder.checkView.setTag("" + arg0);
				// Picking a make replaces the whole selection with just that one and leaves at
				// once through finishWithResult(false). That opens the single-choice model screen.
				holder.checkView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean isChk = myRadioBtnAll.isChecked();

						if (isChk) {
							myRadioBtnAll.setChecked(false);
						}

						// A new list is created instead of clearing the old one, so any list
						// passed to an earlier screen is left untouched.
						selectedModels = new ArrayList<BeanMakeModel>();
						mValueSet.clear();
						mValueSet.add(displayedItems.get(arg0).count);
						displayedItems.get(arg0).enabled = true;
						BeanMakeModel item = new BeanMakeModel();
						item.id = "" + displayedItems.get(Integer.parseInt(v.getTag().toString())).count;
						item.name = "" + displayedItems.get(Integer.parseInt(v.getTag().toString())).name;
						item.features = new ArrayList<>();
						item.type = "";
						selectedModels.add(item);
						notifyDataSetChanged();
						finishWithResult(false);

					}
				});
			}
			return arg1;
		}

		public class Viewholder {
			public TextView nameView;
			public RadioButton checkView;
			public int boundType = -1;
		}
	}
	// SEARCH BY TEXT
	@Override
	public boolean onQueryTextChange(String query) {
		query = query.toLowerCase();
		query=query.toLowerCase(Locale.getDefault());
		int start = 0;
		if (query.length() > 0) {
			for (int i = 0; i < displayedItems.size(); i++) {
				String text = ((ListData.MyData) displayedItems.get(i)).name.toLowerCase();
				if (text.startsWith(query)) {
					start = i + 1;
					searchListView.clearFocus();
					searchListView.smoothScrollToPosition(start);
					break;
				}
			}
			// No match: leave the current selection as it is
			if (start == 0) {
				return true;
			}
		}
		searchListView.setSelection(start);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String arg0) {
		return false;
	}

    @Override
    public void onResume() {
		Utility.lastPageUrl= "Searchlist";
		super.onResume();
    }

	@Override
	public void onBackPressed() {
		// finishWithResult(true) sets the result and finishes before the default back handling
		// runs.
		finishWithResult(true);

		super.onBackPressed();
	}
	@SuppressLint("RestrictedApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.srchdonemenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finishWithResult(true);
			return true;
		} else if (item.getItemId() == R.id.action_addpost) {
			// With no adapter yet the data has not loaded, so the screen closes without setting a
			// result.
			if (searchListView.getAdapter() != null) {

				finishWithResult(false);
			} else {
				finish();

			}
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Builds the outcome shared by back, home and done. With isBackPress true or nothing chosen,
	 * the result is returned directly. Otherwise the selection goes on to a model screen.
	 */
	public void finishWithResult(boolean isBackPress) {
		// "All" being checked means no filter, so an empty list is returned whatever else was
		// chosen.
		if (myRadioBtnAll.isChecked()) {
			selectedModels = new ArrayList<BeanMakeModel>();
		}
		// Outside edit mode the current mode is remembered for the next time this screen opens.
		if (!isEdit) {
			boolean isSingleSearch = isSingleditActive;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
			prefs.edit()
					.putBoolean("prefSingle", isSingleSearch)
					.commit();
			Utility.activemoto = isActiveEditsearch;
		}
		if (selectedModels != null && selectedModels.size() > 0) {
			// Sorts by name with compareTo, which is case-sensitive, so uppercase names come
			// before lowercase ones.
			Collections.sort(selectedModels, new Comparator<BeanMakeModel>() {
				@Override
				public int compare(BeanMakeModel left, BeanMakeModel right) {
					return left.name.compareTo(right.name);
				}
			});
		}
		if (!isBackPress) {
			if (selectedModels.size() > 0) {
				boolean nextPage = isSingleditActive;
				Intent intent = null;
				// Single mode opens ActivitySingleChoiceforModel at bean 0, and multi mode opens
				// ModelList. Both answers arrive in resultLauncher.
				if (nextPage) {
					intent = new Intent(this, ActivitySingleChoiceforModel.class);
					intent.putExtra("isactiveeditange", isActiveEditsearch);
					intent.putExtra("alldata", selectedModels);
					intent.putExtra("beanposition", 0);
				} else {
					intent = new Intent(this, ModelList.class);
					intent.putExtra("isactiveeditange", isActiveEditsearch);
					intent.putExtra("alldata", selectedModels);
				}
				intent.putExtra("vehicleTypeinfo", vehicletypeinfo);
				resultLauncher.launch(intent);
			} else {
				// With nothing chosen, the empty list goes straight back to the caller along with
				// both mode flags.
				Intent intent = getIntent();
				intent.putExtra("alldata", selectedModels);
				intent.putExtra("includeMakeModel", isActiveEditsearch);
				intent.putExtra("issingelditagent", isSingleditActive);
				setResult(RESULT_OK,intent);
				finish();
			}
		} else {
			// Back returns the current selection and flags to the caller without visiting a model
			// screen.
			Intent intent = getIntent();
			intent.putExtra("alldata", selectedModels);
			intent.putExtra("includeMakeModel", isActiveEditsearch);
			intent.putExtra("issingelditagent", isSingleditActive);
			setResult(RESULT_OK,intent);
			Typeface typeface1 = Utility.fontTypeface;
			finish();
		}
	}

	/**
	 * Hides the keyboard opened by the search view. Any failure is only printed.
	 */
	private void hideSoftKeyboard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
					Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Utility.startedActivityCount++;
		if (Utility.isAppInBackground) {

			Utility.isAppInBackground = false;
		}
		Typeface typeface1 = Utility.fontTypeface;
	}

	@Override
	public void onStop() {
		super.onStop();
		// When the count drops to zero, the app is marked as being in the background.
		Utility.startedActivityCount--;
		if (Utility.startedActivityCount == 0 && (!Utility.isAppInBackground)) {
			Utility.isAppInBackground = true;
		}
		Typeface typeface = Utility.fontTypeface;
	}
	@Override
	public void onDestroy() {
		// Records this screen's name in Utility.lastSearchText when it is destroyed.
		Utility.lastSearchText = "Searchlist";
		super.onDestroy();

	}

}
