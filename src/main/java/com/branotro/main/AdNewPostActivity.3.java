package com.branotro.main;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.branotro.models.FullUser;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import obdanex.listener.OnPicturePickListener;

public class AdNewPostActivity extends BaseCompatActivity implements View.OnClickListener, OnPicturePickListener,
		View.OnTouchListener {
	public RelativeLayout contentLayout;
	public Button backButton;
	public Button nextButton;
	public LinearLayout accessoriesListLayout;
	public String adType = "";
	public String adCategory;
	public String adId;
	public String pendingModel;
	public int imageCount = 0;
	public ProgressView progressView;

	public Dialog currentDialog;

	public ListView listView;

	public boolean busy;
	public JSONObject adData;
	public JSONObject adData2;

	public JSONObject savedData;

	public final ArrayList selectedImages = new ArrayList();
	public final HashMap fieldErrors = new HashMap();

	public GridViewAdapter imageAdapter;

	public LinearLayout basicInfoHeader;

	public LinearLayout priceSection;

	public LinearLayout btPosHeader;

	public LinearLayout basicInfoChildSection;

	public LinearLayout fieldRowsContainer;

	public JSONObject extraData = new JSONObject();

	public LinearLayout bikeLayout;

	public TextView emptyText;

	public TextView submitText;

	public FullUser user;

	public LayoutInflater inflater;

	public Thread uploadThread;

	// Builds the basic-info cells for the current ad type and marks the section as complete or not.
	public final void populateFields() {
		// The order of the keys is the order of the rows in the section.
		ArrayList keys = new ArrayList();
		keys.add("bikeType");
		keys.add("bodyType");
		keys.add("make");
		keys.add("model");
		keys.add("modelType");
		if (adType.equalsIgnoreCase("forsale")) {
			if (adCategory.equalsIgnoreCase("D")) {
				keys.add("vin");
			}

			keys.add("registerNumber");
			try {
				if (adId != null && !adId.startsWith("sketch-")) {
					// The instruction row is added only when showRegisterNumber is explicitly
					// false and the stored register number is non-blank and not the text "null".
					if (adData2.optBoolean(
							"showRegisterNumber", true) == false
							&& adData2
									.get("registerNumber") != null
							&& adData2.getString(
									"registerNumber").trim()
									.length() > 0
							&& !adData2.getString(
									"registerNumber")
									.equalsIgnoreCase("null")) {
						keys.add("showRegNumInstruction");
					}
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			if (adCategory.equalsIgnoreCase("D")) {
				keys.add("undrivenVehicle");
				try {
					if (adData2.optBoolean(
							"undrivenVehicle", false)) {
						// && binds tighter than ||, so the JSON-null test is paired with
						// undrivenVehicle. Availability rows appear when the register number is
						// absent, blank, "0" or JSON null.
						if ((!adData2
								.has("registerNumber"))
								|| (adData2
										.has("registerNumber")
										&& adData2
												.optString(
														"registerNumber",
														"").trim().length() == 0)
								|| adData2
										.optString(
												"registerNumber",
												"").equalsIgnoreCase("0")
								|| adData2.opt(
										"registerNumber")
										.equals(JSONObject.NULL)
								&& adData2
										.optBoolean("undrivenVehicle")) {

							keys.add("availability");
							keys.add("AvailabilityMessage");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			keys.add("price");
			// Ids starting with "sketch-" never get the price-dropped row.
			if (!adId.startsWith("sketch-")) {
				if (adData2.has("priceDroppedInstruction"))
					keys.add("priceDroppedInstruction");
			}
			keys.add("taxFree");
			keys.add("vatDeduct");

			if (adCategory.equalsIgnoreCase("D")) {
				keys.add("showPriceHistory");
				// Net price rows depend on the presence of key "E" in extraData, and delivery cost
				// rows on the absence of key "M".
				if (extraData.has("E")) {

					keys.add("nettPrice");
					keys.add("nettPriceMessage");
					keys.add("nettPriceNote");

				}

				if (!extraData.has("M")) {
					keys.add("deliveryCost");
					if (user.deliveryCostType
							.equalsIgnoreCase("dealerwide")) {
						keys.add("deliveryCostMessage");
					}
				}

			}

			try {
				// For bikeType 23 or 30, roadWorthy is removed from the data as well as left off
				// the form. A missing or null bikeType keeps the row. A non-numeric bikeType
				// throws, so the key is neither added nor removed.
				if (adData2.has("bikeType") && JSONObject.NULL != adData2.get("bikeType")) {
					if (adData2.getInt("bikeType") == 23
							|| adData2.getInt("bikeType") == 30) {
						adData2.remove("roadWorthy");
					} else {
						keys.add("roadWorthy");
					}
				} else {
					keys.add("roadWorthy");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			keys.add("year");
			keys.add("firstRegistration");
			keys.add("Regmonthyeartip");
			keys.add("color");
			keys.add("colorType");
			if (adCategory.equalsIgnoreCase("D")) {
				keys.add("warrantyMonth");
				keys.add("warrantyKm");
				keys.add("warrantyDate");
			}
			keys.add("totalOwners");
			keys.add("totalownertip");
			keys.add("uspInfo");
			keys.add("description");
			keys.add("showPostingDate");

		} else if (adType.equalsIgnoreCase("purchase")) {

			keys.add("price");

			try {
				if (adData2.has("bikeType")
						&& JSONObject.NULL != adData2.get("bikeType")) {
					if (adData2.getInt("bikeType") == 23
							|| adData2.getInt("bikeType") == 30) {
						adData2.remove("roadWorthy");
					} else {
						keys.add("roadWorthy");
					}
				} else {
					keys.add("roadWorthy");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			keys.add("yearModel");
			keys.add("fuelType");
			try {
				// engineSize is hidden only when fuelType is present and reads as 4. optInt gives
				// 0 for a non-numeric value, so the row is shown in that case.
				if (!adData2.has("fuelType")
						|| (adData2.has("fuelType") && adData2
								.optInt("fuelType") != 4))
					keys.add("engineSize");
			} catch (Exception e) {
				e.printStackTrace();
			}
			keys.add("driveType");

			try {
				if (adData2.has("bikeType")
						&& JSONObject.NULL != adData2
								.get("bikeType")) {
					if (adData2.getInt("bikeType") == 16) {
						keys.add("coSeater");
					}
					if (adData2.getInt("bikeType") == 6) {
						keys.add("trackWidth");
						keys.add("coolingType");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			keys.add("uspInfo");
			keys.add("description");
			keys.add("showPostingDate");
		} else if (adType.equalsIgnoreCase("forrent")) {
			keys.add("vin");
			keys.add("priceWeek");
			keys.add("pricePerDay");
			try {
				if (adData2.has("bikeType")
						&& JSONObject.NULL != adData2.get("bikeType")) {
					if (adData2.getInt("bikeType") == 23
							|| adData2.getInt("bikeType") == 30) {
						adData2.remove("roadWorthy");
					} else {
						keys.add("roadWorthy");
					}
				} else {
					keys.add("roadWorthy");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			keys.add("year");
			keys.add("firstRegistration");
			keys.add("Regmonthyeartip");
			keys.add("color");
			keys.add("colorType");
			keys.add("uspInfo");
			keys.add("description");
			keys.add("showPostingDate");
		}
		try {
			basicInfoChildSection.removeAllViews();
			boolean allFilled = true;
			// The non-short-circuit &= still calls buildCell for every key after one returns
			// false, so every cell is drawn. adData must hold a JSONObject under each key. A
			// missing one throws, which skips the rest of the rows, the header update and the
			// continue button.
			for (int index = 0; index < keys.size(); index++) {
				allFilled &= buildCell(
						adData.getJSONObject((String) keys.get(index)),
						basicInfoChildSection);

				String fieldKey = (String) keys.get(index);
			}
			// The tag "1" is parsed back to the Integer key 1 under which fieldErrors stores this
			// section's completeness.
			basicInfoHeader.setTag("1");
			fieldErrors.put((Integer.parseInt(basicInfoHeader.getTag()
					.toString())), allFilled);
			// This records the value of busy from before this call, because busy is only
			// reassigned further down.
			basicInfoHeader.setContentDescription("" + !busy);
			ImageView iconView = (ImageView) (basicInfoHeader.getChildAt(0));
			// When the section is complete, its title and the price title turn black. When it is
			// incomplete, the price and posting titles turn grey, the posting header is marked
			// "false" and busy is set.
			if (allFilled) {
				iconView.setImageResource(R.drawable.selectedtick);
				iconView.setContentDescription("true");
				((TextView) (basicInfoHeader.getChildAt(1))).setTextColor(getResources().getColor(R.color.black));
				((TextView) (priceSection.getChildAt(1))).setTextColor(getResources().getColor(R.color.black));
				busy = false;
			} else {
				((TextView) (priceSection.getChildAt(1)))
						.setTextColor(getResources().getColor(R.color.graytext));
				iconView.setImageResource(R.drawable.deselectedtick);
				iconView.setContentDescription("false");
				busy = true;
				TextView postingTextView = ((TextView) (btPosHeader
						.getChildAt(1)));
				postingTextView.setTextColor(getResources().getColor(
						R.color.graytext));
				btPosHeader.setContentDescription("false");
			}
			// The continue button is appended after all cells, so it stays the last child.
			addContinueButton(basicInfoChildSection, basicInfoHeader, false);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Opens a full-screen list dialog for the tapped field. pendingModel takes the field's
	 * jsonobjName. If that read throws, the dialog still opens and pendingModel keeps its previous
	 * value.
	 */
	public final void openFieldDialog(final RelativeLayout fieldLayout) {
		try {
			final JSONObject fieldData = (JSONObject) fieldLayout
					.getTag();
			pendingModel = fieldData.getString("jsonobjName");

			fieldData.getString("sketchTag");

		} catch (Exception ee) {
			ee.printStackTrace();
		}

		String title = getResources().getString(R.string.merkkii);
		currentDialog = new Dialog(this, com.rey.material.R.style.Material_App_Dialog_Simple_Light);
		currentDialog.f(R.layout.detailshow);
		// -1 is MATCH_PARENT for both width and height.
		currentDialog.getWindow().setLayout(-1, -1);

		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(final DialogInterface dialog) {
			}
		});
		currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(final DialogInterface dialog) {

			}
		});

		currentDialog.m(this.getString(R.string.ok));
		currentDialog.n(new View.OnClickListener() {
			public void onClick(final View v) {
				currentDialog.dismiss();
				// Both OK and cancel discard the current image selection.
				selectedImages.clear();
			}
		});

		currentDialog.j(this.getString(R.string.cancel));
		currentDialog.k(new View.OnClickListener() {
			public void onClick(final View v) {
				currentDialog.dismiss();
				selectedImages.clear();
			}
		});

		currentDialog.o(title);

		nextButton = (Button) currentDialog.findViewById(R.id.iv_ok);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		backButton = (Button) currentDialog.findViewById(R.id.iv_cancel);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		final TextView titleView = (TextView) currentDialog
				.findViewById(R.id.title_name);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		backButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);

		contentLayout = (RelativeLayout) currentDialog
				.findViewById(R.id.myrelatiview);
		progressView = (ProgressView) currentDialog
				.findViewById(R.id.myprogbar);

		listView = (ListView) currentDialog.findViewById(R.id.listView);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The thread only posts progressView.start() to the UI thread. progressView must already
		// be assigned before the thread starts.
		uploadThread = new Thread(null, new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							progressView.start();
						} catch (Exception ee) {
							ee.printStackTrace();
						}
					}
				});

			}
		});

		uploadThread.start();

		currentDialog.show();
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// getSelectedItemId returns -1 when nothing is selected. The dialog closes only if
				// the adapter yields a non-null item.
				final int selectedPosition = (int) listView.getSelectedItemId();
				if (selectedPosition > -1) {
					ImageItem selectedItem = null;
					selectedItem = (ImageItem) imageAdapter.getItem(selectedPosition);
					if (selectedItem != null) {
						currentDialog.dismiss();
					}
				}

			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentDialog.dismiss();
			}
		});
	}

	// Collapses every expanded section row.
	public final void collapseSections() {
		// Each row is expected to hold its content LinearLayout at child 0 and its header at child
		// 1, with an arrow ImageView at the header's child 2. Any other layout throws
		// ClassCastException.
		for (int i = 0; i < fieldRowsContainer.getChildCount(); ++i) {
			View child = fieldRowsContainer.getChildAt(i);
			if (child instanceof RelativeLayout) {
				ViewGroup group = (RelativeLayout) child;
				LinearLayout header = (LinearLayout) group.getChildAt(1);
				if (header.getVisibility() == View.VISIBLE) {
					LinearLayout content = (LinearLayout) group.getChildAt(0);
					if (content.getVisibility() == View.VISIBLE) {
						content.setVisibility(View.GONE);
						((ImageView) header.getChildAt(2)).setImageResource(R.drawable.down_arrow);
						header.setBackgroundColor(this.getResources().getColor(R.color.parentgrey));
					}
				}
			}
		}

	}

	// Type 57 slides the view in, any other type slides it out.
	public final void animateSection(final int viewId, final int animationType,
			final LinearLayout linerlayout) {

		if (animationType == 57) {
			// The view is made visible before the slide-down starts so the animation is drawn.
			findViewById(viewId).setVisibility(View.VISIBLE);
			Animation slideDown = AnimationUtils.loadAnimation(this,
					R.anim.anim_slidedown);
			slideDown.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(final Animation animation) {

					if (linerlayout != null) {
						ImageView arrow = (ImageView) linerlayout.getChildAt(2);
						arrow.setImageResource(R.drawable.down_arrow);
						LinearLayout content = (LinearLayout) linerlayout
								.getChildAt(0);
						content.setVisibility(View.GONE);
						linerlayout
								.setBackgroundColor(AdNewPostActivity.this
										.getResources().getColor(
												R.color.parentgrey));
					}

				}

				public void onAnimationRepeat(final Animation animation) {
				}

				public void onAnimationStart(final Animation animation) {
				}
			});
			findViewById(viewId).startAnimation(slideDown);
		} else {
			Animation slideUp = AnimationUtils.loadAnimation(this,
					R.anim.anim_slideup);
			slideUp.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(final Animation animation) {
					// The view is hidden only after the slide-up ends, so the animation stays
					// visible.
					findViewById(viewId).setVisibility(View.GONE);
					if (linerlayout != null) {
						if (linerlayout.getVisibility() == View.VISIBLE) {
							linerlayout.setVisibility(View.GONE);
							ImageView arrow = (ImageView) linerlayout
									.getChildAt(2);
							arrow.setImageResource(R.drawable.right_arrow);
							LinearLayout content = (LinearLayout) linerlayout
									.getChildAt(0);
							content.setVisibility(View.GONE);
							linerlayout.setBackgroundColor(AdNewPostActivity.this.getResources().getColor(R.color.parentgrey));

						}
					}

				}

				public void onAnimationRepeat(final Animation animation) {
				}

				public void onAnimationStart(final Animation animation) {
				}
			});
			findViewById(viewId).startAnimation(slideUp);
		}

	}

	/**
	 * Rebuilds the image grid from the photo array. Each item is inserted at its position in the
	 * array, and the file name is the text after the last character with code 47 in the thumbnail
	 * URL.
	 */
	public final void loadImages(JSONArray photoJsonArray) throws JSONException {
		this.imageAdapter.items.clear();
		this.imageAdapter.notifyDataSetChanged();
		int lastIndex = 0;

		int index;
		String imageUrl;
		String imageId;
		String fileName;
		for (index = 0; index < photoJsonArray
				.length(); ++index) {
			imageUrl = photoJsonArray.getJSONObject(index)
					.getJSONObject("largeThumbnail").getString("url");
			imageId = photoJsonArray.getJSONObject(index).getString("id");
			fileName = imageUrl.substring(imageUrl.lastIndexOf(47) + 1);
			ImageItem item = new ImageItem(index, imageUrl, imageId, fileName);
			if (item.fileName.equalsIgnoreCase("")) {

				// Drop the first placeholder entry before adding an item without a file name.
				try {
					for (int i = 0; i < imageAdapter.items.size(); i++) {
						if (((ImageItem) imageAdapter.items.get(i)).title
								.equalsIgnoreCase("")) {
							imageAdapter.items.remove(i);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.imageAdapter.items.add(index, item);
			lastIndex = index;
		}

		// Remove stale items left behind the newly loaded ones.
		if (lastIndex < this.imageAdapter.items.size() - 1) {
			// Only trailing items with a non-empty file name are removed, so entries without a
			// file name stay.
			for (index = this.imageAdapter.items.size() - 1; index > lastIndex; --index) {
				try {
					if (((ImageItem) this.imageAdapter.items.get(index)).fileName.length() > 0) {
						this.imageAdapter.items.remove(index);

					}

				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}

		this.imageAdapter.notifyDataSetChanged();
		// Submitting more images is blocked once the item count reaches imageCount. For example,
		// with imageCount 10, ten items disable it and nine enable it. With imageCount 0 it is
		// always disabled.
		if (this.imageAdapter.items.size() >= this.imageCount) {
			this.submitText.setEnabled(false);
			this.submitText.setClickable(false);
			this.submitText.setTextColor(this.getResources().getColor(
					R.color.inactive));

		} else {
			this.submitText.setEnabled(true);
			this.submitText.setClickable(true);
			this.submitText.setTextColor(this.getResources().getColor(
					R.color.bkg_sms));

		}

		// Any loaded image marks the bike section ticked and the basic-info header "true", and
		// clears busy.
		if (this.imageAdapter.items.size() == 0) {
			this.emptyText.setVisibility(View.VISIBLE);

		} else {
			this.busy = false;
			this.emptyText.setVisibility(View.GONE);
			ImageView tickIcon = (ImageView) (this.bikeLayout.getChildAt(0));
			tickIcon.setImageResource(R.drawable.selectedtick);
			tickIcon.setContentDescription("true");
			this.basicInfoHeader.setContentDescription("true");
			((TextView) (this.basicInfoHeader.getChildAt(1)))
					.setTextColor(getResources().getColor(R.color.black));

		}

	}

	/**
	 * Writes the display text for fieldKey into valueView. Returns true if fieldExists was true or
	 * a value was shown.
	 */
	public final boolean bindFieldValue(boolean fieldExists, final String fieldKey,
			final TextView valueView) {

		boolean anyData = fieldExists;
		if (fieldKey.contains("firstRegistration")
				|| fieldKey
						.contains("lastInspection")) {
			int yearValue = 0, monthValue = 0;
			try {
				if (adData2.has(fieldKey + "Year")
						&& adData2.get(fieldKey + "Year") != JSONObject.NULL) {
					try {
						yearValue = adData2.getInt(fieldKey + "Year");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (adData2.has(fieldKey + "Month")
						&& adData2.get(fieldKey + "Month") != JSONObject.NULL) {
					try {
						monthValue = adData2.getInt(fieldKey + "Month");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// When both parts are zero or less, only the parts that are exactly 0 are removed. A
			// negative part stays in the data.
			if (monthValue <= 0 && yearValue <= 0) {
				if (yearValue == 0) {
					adData2.remove(fieldKey + "Year");
				}
				if (monthValue == 0) {
					adData2.remove(fieldKey + "Month");
				}
			} else {
				// The name is formed as "month - year". For example, month 3 and year 2015 give
				// the third monthname_array entry + " - 2015", and year alone gives " - 2015". A
				// month above the array length throws and leaves any old _name unchanged.
				try {
					String monthName = "";
					if (monthValue > 0 && (monthValue - 1) >= 0) {
						monthName = getResources().getStringArray(
								R.array.monthname_array)[monthValue - 1];
					}
					if (yearValue <= 0)
						yearValue = 0;
					if (monthName.isEmpty() && yearValue <= 0) {
						adData2.put(fieldKey + "_name", "");
					} else {
						adData2.put(fieldKey + "_name", monthName + " - "
								+ yearValue);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The view is made visible before any branch. The return at 700 leaves its old text in
		// place.
		valueView.setVisibility(View.VISIBLE);
		try {
			// A purchase ad with no region shows the whole-country text instead of a blank.
			if (fieldKey.equalsIgnoreCase("region")
					&& adType.equalsIgnoreCase("purchase")
					&& (!adData2.has("region") || adData2.get("region") == JSONObject.NULL)) {

				valueView.setText(getResources().getString(R.string.wholefinland));
			} else if (!(fieldKey.equalsIgnoreCase("region") || fieldKey
					.equalsIgnoreCase("town"))
					|| !adData2.has("region") || adData2.get("region") == JSONObject.NULL
					|| adData2.getInt("region") != 15) {
				// bodyType 45 or 46 is shown blank, while region/town with region 15 falls to the
				// blank branch below.
				if (fieldKey.equalsIgnoreCase("bodyType")
						&& adData2.has("bodyType") && JSONObject.NULL != adData2.get("bodyType")
						&& (adData2.getInt("bodyType") == 45 || adData2
								.getInt("bodyType") == 46)) {
					valueView.setText("");
				} else {
					// A stored "_name" display value takes precedence over the raw field value.
					// engineSize gets a " cm³" suffix.
					if (adData2.has(fieldKey + "_name")) {

						if (!adData2.getString(fieldKey + "_name")
								.equalsIgnoreCase("0")) {

							if (fieldKey
									.equalsIgnoreCase("engineSize"))
								valueView.setText(adData2.getString(fieldKey
										+ "_name") + " cm³");
							else
								valueView.setText(adData2.getString(fieldKey
										+ "_name"));
							if (!anyData) {
								anyData = true;
							}
							return anyData;
						}

					} else if (adData2.has(fieldKey)
							&& adData2.get(fieldKey) != JSONObject.NULL) {
						if (!adData2.getString(fieldKey).equalsIgnoreCase("0")) {

							valueView.setText(adData2.getString(fieldKey));
							if (!anyData) {
								anyData = true;
							}
							return anyData;
						}

					} else {
						// With no value at all, the result is just fieldExists.
						return anyData;
					}
					// A stored "0" counts as no value.
					valueView.setText("");
				}

			} else {
				valueView.setText("");
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return anyData;
	}
}
