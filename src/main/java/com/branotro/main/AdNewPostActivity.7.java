package com.branotro.main;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.branotro.handler.Database;
import com.branotro.models.AcsrsFullObjAdPost;
import com.branotro.models.BeanItemChoice;
import com.branotro.models.FullUser;
import com.branotro.util.RestClient;
import com.branotro.util.SingleChoiceRadioAdapter;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import obdanex.listener.OnPicturePickListener;

public class AdNewPostActivity extends BaseCompatActivity
		implements View.OnClickListener, OnPicturePickListener, View.OnTouchListener {
	public boolean busy;
	public boolean adapterReady;
	public TextView phstitleText;
	public Database database;
	public FullUser user;
	public LinearLayout loadingLayout;
	public Button continueButton;
	public String adId;
	public String adCategory;
	public JSONObject adData;
	public ProgressView progressView;
	public JSONObject adData2;
	public long adId2;
	public LayoutInflater inflater;
	public SingleMakeChoiceListAdapter makeChoiceAdapter;
	public Button backButton;
	public Button nextButton;
	public LinearLayout mainLayout;
	public LinearLayout techSection;
	public LinearLayout btPosHeader;
	public LinearLayout accessoriesSection;
	public LinearLayout locSection;
	public LinearLayout contactSection;
	public LinearLayout btPosSection;
	public LinearLayout accessoriesListLayout;
	public Thread uploadThread;
	public int imageCount = 0;
	public ArrayList accesores = new ArrayList<>();
	public String currentFilter = "";
	public final HashMap fieldErrors = new HashMap<>();
	public String adType = "";

	/**
	 * Fetches the accessory list for the current bike type, then rebuilds the accessory switch
	 * rows and the continue-button states on the UI thread. The paging argument is ignored.
	 */
	public class Getaccessories extends AsyncTask<String, Void, ArrayList<AcsrsFullObjAdPost>> {
		public JSONArray accessories = null;

		public Getaccessories(boolean paging) {
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public final ArrayList<AcsrsFullObjAdPost> doInBackground(String... param) {

			ArrayList<AcsrsFullObjAdPost> data = new ArrayList<>();
			// The field is replaced before the request, so onPostExecute reads the list from this
			// run rather than one left by an earlier run.
			accesores = data;
			try {
				RestClient client = null;
				String movieJsonStr = null;

				String link = Url.RESOURCE_BASE + "accessories";

				// The list is filtered by bike type only when bikeType is present and is not the
				// text "null". Otherwise the unfiltered list is requested.
				if (adData2 != null && adData2.has("bikeType") && !adData2.getString("bikeType").equalsIgnoreCase("null")) {

					link = Url.RESOURCE_BASE + "accessories?bikeTypeId=" + adData2.getString("bikeType");
				}

				client = new RestClient(link);
				movieJsonStr = client.getJsonArrayString(link);

				// A null response becomes the text "null", which JSONArray rejects. That exception
				// is caught below and an empty list is returned.
				accessories = new JSONArray("" + movieJsonStr);

				// The whole array is wrapped in one AcsrsFullObjAdPost, so the list holds at most
				// one element.
				if (accessories.length() > 0) {
					try {
						AcsrsFullObjAdPost accessry = new AcsrsFullObjAdPost();
						accessry.adPostItems = accessories;
						accesores.add(accessry);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				getString(R.string.contimeout);
			}

			// The returned list is never null, so the size checks below need no null guard.
			if (accesores == null || accesores.size() == 0) {
				accesores = new ArrayList<>();
			}
			return accesores;
		}

		@Override
		public final void onPostExecute(final ArrayList<AcsrsFullObjAdPost> result) {
			super.onPostExecute(result);

			try {
				// The tech section is updated only when bikeType equals 6.
				if (adData2 != null && adData2.has("bikeType") && !adData2.getString("bikeType").equalsIgnoreCase("null")
						&& adData2.getInt("bikeType") == 6) {
					updateTechSection();
				}

				if (result.size() > 0) {
					updateLocationSection();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The continue button in this section is shown only when at least one accessory came
			// back.
			if (btPosSection.findViewById(R.id.btn_adpostctnue) != null) {

				if (accesores.size() == 0) {
					btPosSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.GONE);
				} else {
					btPosSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.VISIBLE);
				}
			}

			// When the header is hidden, the button in the contact section is toggled instead.
			if (btPosHeader.getVisibility() == View.GONE) {
				if (accesores.size() == 0) {
					contactSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.GONE);
				} else {
					contactSection.findViewById(R.id.btn_adpostctnue).setVisibility(View.VISIBLE);
				}
			}

			{
				ArrayList<AcsrsFullObjAdPost> arryLst = accesores;
				// The rows are rebuilt from scratch, so running the task again does not duplicate
				// switches.
				accessoriesListLayout.removeAllViews();
				if (arryLst != null && arryLst.size() > 0) {
					for (int j = 0; j < arryLst.size(); j++) {
						JSONArray adPostItems = arryLst.get(j).adPostItems;

						for (int i = 0; i < adPostItems.length(); i++) {
							// With a null parent, the layout_* attributes on the row's root are
							// not applied.
							LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ll_accradpost, null);
							Switch rdbBtn = (Switch) layout.findViewById(R.id.swtAccAdPost);
							TextView tv = (TextView) layout.findViewById(R.id.txtswAccAdPost);
							tv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// a tap on the label toggles the switch beside it
									((View) v.getParent()).findViewById(R.id.swtAccAdPost).performClick();
								}
							});
							try {
								tv.setText(adPostItems.getJSONObject(i).getString(Utility.LOCALIZED_NAME));
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// Only entries without a nested "accessories" key get their id as
								// a tag. Group entries leave the switch tag null.
								if (!adPostItems.getJSONObject(i).has("accessories"))
									rdbBtn.setTag(adPostItems.getJSONObject(i).getInt("id"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							accessoriesListLayout.addView(layout);
						}
					}
					accessoriesSection.setVisibility(View.VISIBLE);
				} else {
					accessoriesSection.setVisibility(View.GONE);
				}
				accessoriesSection.setTag("4");
				// Key 4 matches the tag set on the section just above.
				fieldErrors.put(4, true);

				// Holds the text "true" while no choice dialog is loading, and "false" otherwise.
				accessoriesSection.setContentDescription("" + !busy);
				if (isFormValid()) {
					continueButton.setEnabled(true);
				} else {
					continueButton.setEnabled(false);
				}
				refreshSectionStates();
			}
		}
	}

	/**
	 * Returning null accepts the edit and returning "" rejects it. The check runs on the whole
	 * text as it would read after the edit.
	 */
	public class InputFilterMinMax implements InputFilter {
		public int minLength = 0;
		public int maxLength = 0;
		public final double minValue;
		public final double maxValue;
		public final int decimalPlaces;

		public InputFilterMinMax(String minValue, String maxValue, int decimalPlaces) {
			// The lengths bound the text length. For example, ("0", "9999", 0) gives minLength 1,
			// maxLength 4, minValue 1 and maxValue 9999.
			this.minLength = minValue.length();
			this.maxLength = maxValue.length();
			// the lower bound is always 1, only the length of minValue is used
			this.minValue = Double.parseDouble("" + 1);
			this.maxValue = Double.parseDouble(maxValue);
			this.decimalPlaces = decimalPlaces;
		}

		@Override
		public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			try {
				String str = dest.toString();
				// The replaced range is removed first, then the source is inserted at dstart. For
				// example, dest "120" with range 1..2 and source "5" gives "150".
				String str1 = str.substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
				String str11 = str1.substring(0, dstart) + source.toString() + str1.substring(dstart, str1.length());

				// An empty result is accepted so the field can be cleared.
				if (str11.length() == 0)
					return null;

				int dLength = 0;
				try {
					String dest1 = "" + dest;
					// dLength counts the dot too and is taken from the text before the edit. For
					// example, "12.5" gives 2.
					if (decimalPlaces > 0 && dest1.contains(".")) {
						int dotPos1 = dest1.indexOf(".");
						dLength = dest1.substring(dotPos1).length();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Text that does not parse, such as a lone "-" or ".", throws here and the edit is
				// rejected.
				double input1 = Double.parseDouble(str11);

				if (str11.length() > maxLength) {
					return "";
				} else if (str11.length() < minLength) {
					return null;
				}

				// The bounds may be given in either order. Both ends are inclusive.
				boolean correctValue = minValue > maxValue ? input1 >= maxValue && input1 <= minValue : input1 >= minValue && input1 <= maxValue;
				if (correctValue && dLength <= decimalPlaces) {

					return null;
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}
	}

	/**
	 * Lists the choices for the field whose JSONObject tag sits on anchorLayout. On OK, the choice
	 * is written into that tag's "searchText" and into the anchor's TextViews.
	 */
	public class SingleChoiRbtnDialog extends Dialog {
		public final boolean showEmptyOption, useStringValue;
		public final RelativeLayout anchorLayout;
		public ListView lstChoice;
		public RelativeLayout myrelatiview;
		public int selectedValue = -1;
		public String selectedText = "-1";
		public int originalIndex = 0;
		public ArrayList radioBtnList;
		public SingleChoiceRadioAdapter choicBtnAdapter;
		public JSONObject fieldInfo;
		public String url = "";

		public SingleChoiRbtnDialog(RelativeLayout anchorLayout, boolean showEmptyOption, boolean useStringValue) {
			super(AdNewPostActivity.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light);
			this.useStringValue = useStringValue;
			this.anchorLayout = anchorLayout;
			this.showEmptyOption = showEmptyOption;
			// Index 0 is the empty option when it is shown. -1 means no row is selected until a
			// loaded choice matches.
			originalIndex = showEmptyOption ? 0 : -1;
			try {
				fieldInfo = (JSONObject) anchorLayout.getTag();
				// The preselection comes from adData2, as text or as int depending on
				// useStringValue. Any failure, including a null adData2, resets both to -1.
				if (!fieldInfo.getString("sketchTag").equalsIgnoreCase("emailFrequency")) {
					if (adData2.has("" + fieldInfo.getString("sketchTag"))) {
						if (useStringValue) {
							selectedText = adData2.getString(fieldInfo.getString("sketchTag"));
						} else {
							selectedValue = adData2.getInt(fieldInfo.getString("sketchTag"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				selectedText = "-1";
				selectedValue = -1;
			}
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			contentView(R.layout.detailshow);

			b = -1;
			c = -2;


			lstChoice = (ListView) findViewById(R.id.listView);
			findViewById(R.id.iv_ok).setVisibility(View.GONE);
			myrelatiview = (RelativeLayout) findViewById(R.id.myrelatiview);
			findViewById(R.id.iv_cancel).setVisibility(View.GONE);
			TextView title = (TextView) findViewById(R.id.title_name);

			try {
				title.setText(fieldInfo.getString("name_fi"));
			} catch (Exception e1) {
				e1.printStackTrace();
				title.setText(getResources().getString(R.string.branotro));
			}
			positiveAction(getString(R.string.ok));
			positiveActionClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					boolean reloadRadioChoicesDialog = false;
					try {
						if (isFormValid()) {
							// Only selectedValue is checked here, in both modes. At -1 the dialog
							// closes without writing anything.
							if (selectedValue == -1) {
								if (!adapterReady) {
									Toast.makeText(AdNewPostActivity.this, "Please wait.. Data are laoding", Toast.LENGTH_SHORT).show();
								}
								dismiss();
								return;
							}

							fieldInfo.put("searchText", useStringValue ? selectedText : selectedValue + "");

							anchorLayout.setTag(fieldInfo);
							for (int j = 0; j < anchorLayout.getChildCount(); j++) {
								if (anchorLayout.getChildAt(j) instanceof TextView) {
									((TextView) anchorLayout.getChildAt(j)).setText(fieldInfo.getString("searchText"));
								}
							}
							reloadRadioChoicesDialog = true;
							dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The finally block closes the dialog on every path, including an invalid
						// form and JSONException.
						if (!reloadRadioChoicesDialog) {
							dismiss();
						}
					}
				}
			});
			negativeAction(getString(R.string.cancel));
			negativeActionClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// Choices load off the UI thread. The list is filled in onPostExecute.
			new AsyncTaskRunner().execute();

		}

		public class AsyncTaskRunner extends AsyncTask<String, String, String> {

			@Override
			public final void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public final String doInBackground(String... params) {
				loadChoices();
				return null;
			}

			/**
			 * Fills radioBtnList. originalIndex is set to radioBtnList.size() just before the
			 * matching item is added, which is that item's row index.
			 */
			public final void loadChoices() {

				ArrayList choicesList = new ArrayList<>();
				radioBtnList = choicesList;
				String entity_key = "";
				try {
					entity_key = "" + fieldInfo.getString("entity_key");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

				// The empty option always sits at row 0, with id -1 and code "-1".
				if (showEmptyOption) {
					BeanItemChoice choice = new BeanItemChoice();
					choice.setId(-1);
					choice.setCode("-1");
					try {
						choice.setLabel(
								(adType.equalsIgnoreCase("purchase") && entity_key.equalsIgnoreCase("region")) ?
										getResources().getString(R.string.wholefinland) : getResources().getString(R.string.lblValitse));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// For bodyType 45 or 46 the preselection is cleared so the empty option is
						// checked. Those ids are also left out of the list below.
						if (entity_key.equalsIgnoreCase("bodyType")) {
							if (adData2.has("bodyType") && JSONObject.NULL != adData2.get("bodyType")

									&& (adData2.getInt("bodyType") == 45
									|| adData2.getInt("bodyType") == 46)) {

								selectedValue = -1;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if ((!useStringValue && selectedValue == -1) || (useStringValue && selectedText.equalsIgnoreCase("-1"))) {
						choice.setChecked(true);
					}

					radioBtnList.add(choice);
				}

				// Dependent lists take their filter from values already chosen in adData2. If
				// building the URL fails, url keeps its previous value.
				try {
					if (entity_key.equalsIgnoreCase("model")) {
						url = adData2.has("bikeType") && adData2.has("make") ?
								Url.RESOURCE_BASE + "model?bikeTypeId=" + adData2.getString("bikeType") + "&makeId=" + adData2.getString("make")
								: Url.RESOURCE_BASE + "&makeId=" + adData2.getString("make");
					} else if (entity_key.equalsIgnoreCase("driveType")) {
						url = adData2.has("model") ? Url.RESOURCE_BASE + "driveType?modelId=" + adData2.getString("model") : Url.RESOURCE_BASE + "driveType";
					} else if (entity_key.equalsIgnoreCase("carType")) {
						url = Url.RESOURCE_BASE + "carType?bikeTypeId=" + (adData2.has("bikeType") ? adData2.getString("bikeType") : "");
					} else if (entity_key.equalsIgnoreCase("modelType")) {
						url = Url.RESOURCE_BASE + "modelType?modelId=" + (adData2.has("model") ? adData2.getString("model") : "");
					} else if (entity_key.equalsIgnoreCase("region")) {
						url = Url.RESOURCE_BASE + "region?countryId=73";
					} else if (entity_key.equalsIgnoreCase("town")) {
						// Needs a region. If it is missing, getInt throws and url is left
						// unchanged.
						url = Url.RESOURCE_BASE + "town?regionId=" + adData2.getInt("region");
					} else if (entity_key.equalsIgnoreCase("bodyType") && adData2.has("bikeType")) {
						url = Url.RESOURCE_BASE + entity_key + "?bikeTypeId=" + adData2.getString("bikeType");
					} else {
						url = Url.RESOURCE_BASE + entity_key;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// These fields get fixed ranges built locally with no request: totalOwners
					// 1-20, noOfPersons 1-12, noOfDoors 2-7.
					if (entity_key.equalsIgnoreCase("totalOwners")) {
						for (int i = 1; i <= 20; i++) {
							BeanItemChoice choice = new BeanItemChoice();
							choice.setId(i);
							choice.setLabel(i + "");

							if (selectedValue == i) {
								// With the empty option shown, a selectedValue of 3 gives index 3.
								// Without it, the index is 2.
								originalIndex = radioBtnList.size();
								choice.setChecked(true);
							} else {
								choice.setChecked(false);
							}

							radioBtnList.add(choice);

						}
					} else if (fieldInfo.getString("entity_key").equalsIgnoreCase("roadWorthy")) {
						BeanItemChoice choice = new BeanItemChoice();
						choice.setCode("true");

						choice.setLabel(getResources().getString(R.string.roadPermYes));
						if (selectedText.equalsIgnoreCase("true")) {
							originalIndex = radioBtnList.size();
							choice.setChecked(true);
						} else {
							choice.setChecked(false);
						}
						radioBtnList.add(choice);

						choice = new BeanItemChoice();
						choice.setCode("false");

						choice.setLabel(getResources().getString(R.string.roadPermNo));
						if (selectedText.equalsIgnoreCase("false")) {
							originalIndex = radioBtnList.size();
							choice.setChecked(true);
						} else {
							choice.setChecked(false);
						}
						radioBtnList.add(choice);
					} else if (entity_key.equalsIgnoreCase("noOfPersons")) {
						for (int i = 1; i <= 12; i++) {
							BeanItemChoice choice = new BeanItemChoice();
							choice.setId(i);
							choice.setLabel(i + "");

							if (selectedValue == i) {
								originalIndex = radioBtnList.size();
								choice.setChecked(true);
							} else {
								choice.setChecked(false);
							}

							radioBtnList.add(choice);

						}
					} else if (entity_key.equalsIgnoreCase("noOfDoors")) {
						for (int i = 2; i <= 7; i++) {
							BeanItemChoice choice = new BeanItemChoice();
							choice.setId(i);
							choice.setLabel(i + "");

							if (selectedValue == i) {
								originalIndex = radioBtnList.size();
								choice.setChecked(true);
							} else {
								choice.setChecked(false);
							}

							radioBtnList.add(choice);

						}
					} else if (entity_key.equalsIgnoreCase("emailFrequency")) {

						BeanItemChoice choice1 = new BeanItemChoice();
						choice1.setCode("daily");
						choice1.setLabel("päivittäin");
						if (selectedText.equalsIgnoreCase("daily")) {
							originalIndex = radioBtnList.size();
							choice1.setChecked(true);
						} else {
							choice1.setChecked(false);
						}
						radioBtnList.add(choice1);

						choice1 = new BeanItemChoice();
						choice1.setCode("weekly");
						choice1.setLabel("viikoittain");
						if (selectedText.equalsIgnoreCase("weekly")) {
							originalIndex = radioBtnList.size();
							choice1.setChecked(true);
						} else {
							choice1.setChecked(false);
						}
						radioBtnList.add(choice1);
						choice1 = new BeanItemChoice();
						choice1.setCode("none");
						choice1.setLabel("ei koskaan");
						if (selectedText.equalsIgnoreCase("none")) {
							originalIndex = radioBtnList.size();
							choice1.setChecked(true);
						} else {
							choice1.setChecked(false);
						}
						radioBtnList.add(choice1);

					} else if (entity_key.equalsIgnoreCase("year")) {
						// Years run newest first, from next year down to 1901.
						int thisYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
						for (int i = thisYear; i >= 1901; i--) {
							BeanItemChoice choice = new BeanItemChoice();
							choice.setId(i);
							choice.setLabel(i + "");

							if (selectedValue == i) {
								originalIndex = radioBtnList.size();
								choice.setChecked(true);
							} else {
								choice.setChecked(false);
							}

							radioBtnList.add(choice);

						}
					} else {
						String movieJsonStr = null;

						try {
							RestClient RESTclient = new RestClient(url);
							movieJsonStr = RESTclient.getJsonArrayString(url);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							// A null response leaves only the empty option, if shown.
							if (!("" + movieJsonStr).equalsIgnoreCase("null")) {
								String jsonStr = "" + movieJsonStr;
								JSONArray array = new JSONArray(jsonStr);
								for (int i = 0; i < array.length(); i++) {
									String str = "" + array.get(i);
									JSONObject jObj = new JSONObject(str);
									String choiceStr = jObj.has("name") ? jObj.getString("name") : jObj.getString(Utility.LOCALIZED_NAME);
									if (entity_key.equalsIgnoreCase("engineSize")) {
										choiceStr = choiceStr + " cm³";
									}
									BeanItemChoice rbtnItem = new BeanItemChoice();
									// Items are matched by numeric id against selectedValue, or by
									// string code against selectedText.
									if (jObj.has("id")) {
										int id = jObj.getInt("id");
										// && binds before ||, so region id 15 is skipped, and so
										// is a gearType labelled "Ei saatavilla". Skipping happens
										// before adding, so row indexes stay consistent.
										if (id == 15 && entity_key.equalsIgnoreCase("region") ||
												(entity_key.equalsIgnoreCase("gearType") && "Ei saatavilla".equalsIgnoreCase(choiceStr))) {
											continue;
										}
										rbtnItem.setId(id);
										if (selectedValue == id) {
											originalIndex = radioBtnList.size();
											rbtnItem.setChecked(true);
										} else {
											rbtnItem.setChecked(false);
										}
									} else if (jObj.has("code")) {
										String code = jObj.getString("code");
										rbtnItem.setCode(code);
										if (("" + selectedText).equalsIgnoreCase(code)) {
											originalIndex = radioBtnList.size();
											rbtnItem.setChecked(true);
										} else {
											rbtnItem.setChecked(false);
										}
									}
									rbtnItem.setLabel(choiceStr);
									if (!entity_key.equalsIgnoreCase("bodyType")
											|| rbtnItem.getId() != 45 && rbtnItem.getId() != 46) {
										radioBtnList.add(rbtnItem);
									}
								}
								// Rows other than id 73 end up in descending code order.
								if (entity_key.equalsIgnoreCase("country")) {
									Collections.sort(radioBtnList, new Comparator<BeanItemChoice>() {
										@Override
										public int compare(BeanItemChoice lhs, BeanItemChoice rhs) {
											// show finland on top
											return lhs.getId() == 73 ? -1
													: rhs.getId() == 73 ? 1
													: (("" + rhs.getCode()).compareTo("" + lhs.getCode()));
										}
									});

									// Sorting moves rows, so the selected index is looked up
									// again.
									for (int j = 0; j < radioBtnList.size(); j++) {
										if (selectedValue == ((BeanItemChoice) radioBtnList.get(j)).getId()) {
											originalIndex = j;
											break;
										}
									}
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public final void onPostExecute(String result) {
				super.onPostExecute(result);
				myrelatiview.setVisibility(View.GONE);
				choicBtnAdapter = new SingleChoiceRadioAdapter((AdNewPostActivity.this),
						radioBtnList);
				lstChoice.setAdapter(choicBtnAdapter);
				// Posting defers the selection until the list has its adapter. The loading flags
				// clear only after that.
				lstChoice.post(new Runnable() {
					public void run() {
						lstChoice.setSelection(originalIndex);
						choicBtnAdapter.setSelectedRbtn(originalIndex, lstChoice);
						adapterReady = true;
						busy = false;
					}
				});
			}
		}
	}
}
