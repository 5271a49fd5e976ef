/*
 * Checks individual rules of the ad form and of the picture chooser. Most tests call the form's
 * own methods on an empty sketch draft and then read adData2, fieldValues or the server. Each test
 * signs in first, so drafts live at sketch-<uuid>. Gallery is a minimal content provider
 * registered under the MediaStore authority. It feeds the chooser the file paths in its static
 * paths list, which the chooser test fills before building the activity.
 */
package com.branotro.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.branotro.handler.YearModelAdPostDlg;
import com.branotro.main.AdNewPostActivity;
import com.branotro.testsupport.Backend;
import com.branotro.util.Url;
import com.garvolix.branotro.R;
import com.wx.wheelview.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import obdanex.ui.PictureChooseActivity;

/** The rules that posting rests on: section validation, the draft whitelist, typed values, the range picker and the picture chooser (dependent fields: PostingJobsTest.j29). */
@RunWith(RobolectricTestRunner.class)
public class PostingRulesTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	String uuid;

	@Before
	public void signIn() throws Exception {
		uuid = Posting.signIn();
	}

	@Test
	public void aSectionWithAnEmptyMandatoryFieldIsMarkedAndStaysOpenUntilFilled() throws Exception {
		AdNewPostActivity empty = Posting.openForm("sketch-" + uuid,
				Posting.post(Url.adUrl, new JSONObject().put("status", "sketch").put("adType", "forsale")));
		// Continue on the basic info section with nothing filled in.
		empty.basicInfoChildSection.findViewById(R.id.btn_adpostctnue).performClick();
		View bikeType = Posting.row(empty.basicInfoChildSection, "bikeType");
		// A missing mandatory field gets the highlight colour as its row background and an entry
		// in fieldValues. The header's first child carries the section's validity as the text
		// "false" in its content description.
		assertEquals(empty.getResources().getColor(R.color.mdtryhighlight), ((ColorDrawable) bikeType.getBackground()).getColor());
		assertTrue(empty.fieldValues.containsKey("bikeType"));
		assertEquals("false", "" + empty.basicInfoHeader.getChildAt(0).getContentDescription());

		// On a complete draft the same check passes: the header reads "true", bikeType is no
		// longer flagged and the contact section opens.
		AdNewPostActivity complete = Posting.openForm("sketch-" + uuid, Posting.completeDraft(uuid));
		complete.basicInfoChildSection.findViewById(R.id.btn_adpostctnue).performClick();
		assertEquals("true", "" + complete.basicInfoHeader.getChildAt(0).getContentDescription());
		assertFalse(complete.fieldValues.containsKey("bikeType"));
		assertEquals(View.VISIBLE, complete.contactSection.getVisibility());
	}

	@Test
	public void theDraftWhitelistKeepsEveryFormFieldAndDropsTheRest() throws Exception {
		AdNewPostActivity form = Posting.openForm("sketch-" + uuid,
				Posting.post(Url.adUrl, new JSONObject().put("status", "sketch").put("adType", "forsale")));
		// An image in the shape the server returns, an object with an id and a thumbnail; the
		// filter must reduce it to the bare id.
		JSONObject image = new JSONObject().put("id", 7).put("smallThumbnail", new JSONObject().put("url", "x"));
		JSONObject ad = new JSONObject().put("priceWeek", 100).put("lastInspectionMonth", 5).put("lastInspectionYear", 2023)
				.put("tooNewForInspections", false).put("isdeliveryCost", true).put("isRegistered", 1)
				.put("make_name", "Honda").put("showRegNumInstruction", "x").put("images", new JSONArray().put(image));

		JSONObject sent = form.filterAdJson(ad, false);

		// These keys are all form fields and must survive; the display name make_name and the
		// UI-only key must not.
		for (String key : new String[]{"priceWeek", "lastInspectionMonth", "lastInspectionYear", "tooNewForInspections", "isdeliveryCost", "isRegistered"})
			assertTrue(key, sent.has(key));
		assertFalse(sent.has("make_name"));
		assertFalse(sent.has("showRegNumInstruction"));
		// Each image object becomes its integer id.
		assertEquals(7, sent.getJSONArray("images").getInt(0));
	}

	@Test
	public void typedValuesAreStoredAsNumbersWhenTheyAreNumbers() throws Exception {
		AdNewPostActivity form = Posting.openForm("sketch-" + uuid,
				Posting.post(Url.adUrl, new JSONObject().put("status", "sketch").put("adType", "forsale")));
		// Whole numbers become Integer, decimals Double, and anything else stays a String.
		// assertEquals compares against boxed values, so the stored type matters.
		assertEquals(12, form.getDataJsonObject("warrantyMonth", "12").get("warrantyMonth"));
		assertEquals(12.5, form.getDataJsonObject("warrantyKm", "12.5").get("warrantyKm"));
		assertEquals("ABC-123", form.getDataJsonObject("vin", "ABC-123").get("vin"));
		// getDataJsonObject also writes the value into adData2.
		assertEquals(12, form.adData2.get("warrantyMonth"));
	}

	@Test
	public void anOwnAdIsReadWithItsNumbersKeptAndItsLookupsAsIdAndName() throws Exception {
		AdNewPostActivity form = Posting.openForm("sketch-" + uuid,
				Posting.post(Url.adUrl, new JSONObject().put("status", "sketch").put("adType", "forsale")));
		// The adId is set to a numeric id before parsing, as it would be for an own ad.
		form.adId = "42";
		form.parseAdData(new JSONObject().put("price", JSONObject.NULL).put("color", JSONObject.NULL).put("vin", "  ")
				.put("make", new JSONObject().put("id", 1).put("name", "Honda")));

		// A null price becomes 0, a null color stays JSONObject.NULL, a blank vin is dropped, and
		// a lookup object splits into its id and a _name entry.
		assertEquals(0, form.adData2.get("price"));
		assertEquals(JSONObject.NULL, form.adData2.get("color"));
		assertFalse(form.adData2.has("vin"));
		assertEquals(1, form.adData2.get("make"));
		assertEquals("Honda", form.adData2.get("make_name"));
		// After parsing, savedData and adData2 hold the same content.
		assertEquals(form.adData2.toString(), form.savedData.toString());
	}

	@Test
	public void theRangePickerStoresOnOkAndKeepsTheValuesOnCancel() throws Exception {
		// A purchase ad is used because its form has the yearModel range row.
		Posting.post(Url.adUrl, new JSONObject().put("status", "sketch").put("adType", "purchase"));
		AdNewPostActivity form = Posting.openForm("sketch-" + uuid, Posting.get(Url.adPathUrl + "sketch-" + uuid));
		RelativeLayout row = (RelativeLayout) Posting.row(form.basicInfoChildSection, "yearModel");

		// Both wheels are moved and then cancel closes the dialog; adData2 must not gain a range.
		AdNewPostActivity.showFieldDialog(form, row);
		YearModelAdPostDlg dialog = form.yearModelDialog;
		((WheelView) dialog.findViewById(R.id.p1)).setSelection(5);
		((WheelView) dialog.findViewById(R.id.p2)).setSelection(2);
		dialog.findViewById(R.id.iv_cancel).performClick();
		Posting.await(() -> !dialog.isShowing(), 5000);
		assertFalse(form.adData2.has("yearModelFrom"));

		// The same positions followed by OK: the range reaches the server, and for these positions
		// from is lower than to.
		AdNewPostActivity.showFieldDialog(form, row);
		YearModelAdPostDlg again = form.yearModelDialog;
		((WheelView) again.findViewById(R.id.p1)).setSelection(5);
		((WheelView) again.findViewById(R.id.p2)).setSelection(2);
		again.findViewById(R.id.iv_ok).performClick();
		Posting.await(() -> Posting.get(Url.adPathUrl + "sketch-" + uuid).has("yearModelFrom"), 10000);
		JSONObject draft = Posting.get(Url.adPathUrl + "sketch-" + uuid);
		assertTrue(draft.getInt("yearModelFrom") < draft.getInt("yearModelTo"));
	}

	/** MediaStore's images, as the device's gallery would list them. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can fill it before Robolectric creates the provider; the test clears
		 * it first so entries do not pile up.
		 */
		static final ArrayList<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			for (String path : paths) cursor.addRow(new Object[]{path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void thePictureChooserListsTheGalleryAndReturnsNoMoreThanAskedInTheOrderChosen() throws Exception {
		Gallery.paths.clear();
		for (String name : new String[]{"a", "b", "c"}) Gallery.paths.add(Posting.photo(name));
		// Registered under MediaStore's authority, so the chooser's image queries reach this
		// provider.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		PictureChooseActivity chooser = Robolectric.buildActivity(PictureChooseActivity.class,
				new Intent().putExtra("max_picture_count", 2)).setup().get();
		GridView grid = chooser.findViewById(R.id.pi_picture_choose_grid);
		// Both the adapter and the laid-out grid must hold three cells before any clicks go to
		// them.
		Posting.await(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3, 10000);

		// Taps come in the order 2, 0, 1. The third is over the limit and is not kept.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(2, chooser.adapter.selectedPositions.size());
		// The left title bar button returns the choice with result code 200.
		chooser.findViewById(R.id.pi_title_bar_left).performClick();

		assertEquals(200, shadowOf(chooser).getResultCode());
		ArrayList<String> chosen = shadowOf(chooser).getResultIntent().getStringArrayListExtra("picture_choose_list");
		// The returned list follows the order of the taps, not the gallery's order.
		assertEquals(Gallery.paths.get(2), chosen.get(0));
		assertEquals(Gallery.paths.get(0), chosen.get(1));
	}
}
