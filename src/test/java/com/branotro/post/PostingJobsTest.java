/*
 * Walks the seller's posting jobs end to end: entering from search, choosing values, managing
 * photos, publishing, editing an own ad and replacing a draft. Each test checks both the
 * activity's state and what the server then holds. The uuid from the @Before step fixes the draft
 * path sketch-<uuid> that every test reads. Each next screen is built with Robolectric from the
 * intent the previous one started, as returned by Posting.started, and asynchronous effects are
 * polled with Posting.await. In j30 the helpers work together: pick goes through the picker
 * result, images reads the draft's photo list from the server, and options readies one photo's
 * spinner.
 */
package com.branotro.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;

import com.branotro.main.Activity_first_adpost_view;
import com.branotro.main.AdNewPostActivity;
import com.branotro.main.OwnAdActivity;
import com.branotro.main.Search;
import com.branotro.models.BeanItemChoice;
import com.branotro.testsupport.Backend;
import com.branotro.util.Url;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;

import java.util.ArrayList;

import obdanex.ui.PictureChooseActivity;

/** J28–J33: posting an ad through the entry screen and the ad form, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PostingJobsTest {

	@Rule
	public final TestRule isolated = Backend.isolated();

	/**
	 * Set before each test; it is part of every draft URL and of the adId the form is opened with.
	 */
	String uuid;

	@Before
	public void signIn() throws Exception {
		uuid = Posting.signIn();
	}

	@Test
	public void j28_theEntryScreenCreatesADraftAndOpensTheForm() throws Exception {
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		// This button on the search screen leads to the posting entry screen.
		search.findViewById(R.id.llShareYourVehicalbtn).performClick();
		Intent posting = Posting.started(search, Activity_first_adpost_view.class);
		Activity_first_adpost_view entry = Robolectric.buildActivity(Activity_first_adpost_view.class, posting).setup().get();
		// With no draft yet, this click leaves a sketch draft on the server and starts the form
		// with the draft's id as adId.
		entry.findViewById(R.id.btnAdnewpost).performClick();

		Intent form = Posting.started(entry, AdNewPostActivity.class);
		assertEquals("sketch-" + uuid, form.getStringExtra("adId"));
		JSONObject draft = Posting.get(Url.adPathUrl + "sketch-" + uuid);
		assertEquals(200, draft.getInt("httpStatus"));
		assertEquals("sketch", draft.getString("status"));

		// After the draft changes on the server, a fresh entry screen shows a dialog instead. Its
		// continue-editing button must pass the server's current draft, including this
		// description.
		Posting.put(Url.adPathUrl + "sketch-" + uuid, new JSONObject().put("description", "kesken"));
		Activity_first_adpost_view again = Robolectric.buildActivity(Activity_first_adpost_view.class).setup().get();
		again.findViewById(R.id.btnAdnewpost).performClick();
		// The dialog appears only after the entry screen has heard from the server, hence a wait
		// rather than an immediate lookup.
		Posting.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_gotoeditpost) != null, 10000);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_gotoeditpost).performClick();
		assertEquals("kesken", new JSONObject(Posting.started(again, AdNewPostActivity.class).getStringExtra("fullSketchObj")).getString("description"));
	}

	@Test
	public void j29_aPickedValueIsSavedToTheDraftAndClearsTheFieldsThatDependOnIt() throws Exception {
		// Seeds vehicle type 1, make 1 and model 101 so there are dependent values for the type
		// change to clear.
		Posting.post(Url.adUrl, new JSONObject().put("status", "sketch").put("adType", "forsale"));
		Posting.put(Url.adPathUrl + "sketch-" + uuid, new JSONObject().put("bikeType", 1).put("make", 1).put("model", 101));
		AdNewPostActivity form = Posting.openForm("sketch-" + uuid, Posting.get(Url.adPathUrl + "sketch-" + uuid));
		// adData2 holds the form's current values; a make there shows the draft was read in.
		assertTrue(form.adData2.has("make"));

		Posting.row(form.fieldRowsContainer, "make").performClick();          // the make list is sectioned by the makes' initials
		Posting.await(() -> form.makeChoiceAdapter != null && form.makeChoiceAdapter.sectionTitles != null && !form.makeChoiceAdapter.sectionTitles.isEmpty(), 10000);
		// Each title must be "#" or start with a letter. The title text doubles as the failure
		// message.
		for (Object section : form.makeChoiceAdapter.sectionTitles)
			assertTrue(section.toString(), section.toString().equals("#") || Character.isLetter(section.toString().charAt(0)));
		// The make dialog closes without a choice, so make is still set when the type changes.
		form.currentDialog.dismiss();

		Posting.row(form.fieldRowsContainer, "bikeType").performClick();
		Posting.await(() -> ShadowDialog.getLatestDialog() instanceof AdNewPostActivity.SingleChoiRbtnDialog
				&& ((AdNewPostActivity.SingleChoiRbtnDialog) ShadowDialog.getLatestDialog()).adapter != null, 10000);
		AdNewPostActivity.SingleChoiRbtnDialog dialog = (AdNewPostActivity.SingleChoiRbtnDialog) ShadowDialog.getLatestDialog();
		// The choice is set on the adapter by its label, then confirmed with the dialog's positive
		// button.
		for (int i = 0; i < dialog.choices.size(); i++) {
			if (dialog.choices.get(i).label.equals("Skootteri")) dialog.adapter.selectedPosition = i;
		}
		dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();

		// another vehicle type: make and model go, in the form and in the draft
		Posting.await(() -> Posting.get(Url.adPathUrl + "sketch-" + uuid).getJSONObject("bikeType").getInt("id") == 2, 10000);
		// The server stores the type as an object with an id. The wait ends once id 2, the one the
		// label picked, has been saved.
		JSONObject draft = Posting.get(Url.adPathUrl + "sketch-" + uuid);
		assertFalse(draft.has("make"));
		assertFalse(draft.has("model"));
		// In the form the type is kept as an id string with its label under bikeType_name, and the
		// dependent make and model entries are gone.
		assertEquals("2", form.adData2.getString("bikeType"));
		assertEquals("Skootteri", form.adData2.getString("bikeType_name"));
		assertFalse(form.adData2.has("make"));
		assertFalse(form.adData2.has("model_name"));
	}

	@Test
	public void j30_photosFromThePickerAreUploadedMovedRotatedAndDeleted() throws Exception {
		// A fresh draft with no images, so photo indexes below start at 0.
		JSONObject draft = Posting.post(Url.adUrl, new JSONObject().put("status", "sketch").put("adType", "forsale"));
		AdNewPostActivity form = Posting.openForm("sketch-" + uuid, draft);
		// Both permissions are granted before any option that could need them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
		pick(form, "first");
		pick(form, "second");
		// The server id of the second upload, kept to follow that photo as it moves.
		String second = id(images(uuid), 1);

		options(form, 1).performItemClick(null, 0, 0);                      // the second photo becomes the main one
		// Reordering is checked on the server, where the first image in the list is the main one.
		Posting.await(() -> id(images(uuid), 0).equals(second), 10000);
		options(form, 0).performItemClick(null, 1, 0);                      // rotate right: a new image replaces it
		Posting.await(() -> !id(images(uuid), 0).equals(second), 10000);
		// Rotation leaves a different id at index 0. That id is captured for the checks that
		// follow.
		String rotated = id(images(uuid), 0);
		options(form, 1).performItemClick(null, 4, 0);                      // delete the other one
		// The local list shrinks first; the server is checked afterwards.
		Posting.await(() -> form.imageAdapter.items.size() == 1, 10000);
		assertEquals(rotated, id(form.adData2.getJSONArray("images"), 0)); // the list the delete sends keeps the rotated photo
		// The server ends with only the rotated photo, so the delete did not bring back the old
		// id.
		Posting.await(() -> images(uuid).length() == 1 && id(images(uuid), 0).equals(rotated), 10000);

		shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
				ShadowResolveInfo.newResolveInfo("Kamera", "camera", "camera.Capture"));    // a camera app takes one picture
		// Spinner option 1 starts the camera for a result, with an output URI under EXTRA_OUTPUT.
		form.spinner.performItemClick(null, 1, 0);
		Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
		// The test writes a JPEG to the URI the form gave and then returns RESULT_OK with no data,
		// since the picture is already at that output.
		try (java.io.OutputStream out = form.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(java.nio.file.Files.readAllBytes(new java.io.File(Posting.photo("camera")).toPath()));
		}
		shadowOf(form).receiveResult(capture, android.app.Activity.RESULT_OK, null);
		// The longer timeout covers the upload. Server and adapter must both reach two photos.
		Posting.await(() -> images(uuid).length() == 2 && form.imageAdapter.items.size() == 2, 20000);
	}

	/** Picks one photo through the picker, as its answer comes back, and waits for its upload. */
	static void pick(AdNewPostActivity form, String name) throws Exception {
		// The count before the pick gives the position the new photo will take.
		int before = form.imageAdapter.items.size();
		// Spinner option 0 opens the picture chooser for a result.
		form.spinner.performItemClick(null, 0, 0);
		Intent picker = Posting.started(form, PictureChooseActivity.class);
		ArrayList<String> picked = new ArrayList<>();
		picked.add(Posting.photo(name));
		// Result code 200 and the picture_choose_list extra match what PostingRulesTest shows the
		// chooser returning; here one path is sent.
		shadowOf(form).receiveResult(picker, 200, new Intent().putStringArrayListExtra("picture_choose_list", picked));
		// The uuid is taken from the form's adId, so pick works for whichever sketch draft the
		// form holds.
		String uuid = form.adId.substring("sketch-".length());
		// The upload counts as done once the server and the adapter both have one more photo and
		// the new item's url starts with http.
		Posting.await(() -> images(uuid).length() == before + 1 && form.imageAdapter.items.size() == before + 1
				&& ((com.branotro.main.ImageItem) form.imageAdapter.items.get(before)).url.startsWith("http"), 20000);
	}

	static String id(JSONArray images, int index) throws Exception {
		// Ids are read as strings, so numeric ids from the server compare as text.
		return images.getJSONObject(index).getString("id");
	}

	@Test
	public void j31_publishingCreatesAnAdThatSearchFinds() throws Exception {
		// A complete draft with one photo; ticking the agreement enables continue.
		AdNewPostActivity form = Posting.openForm("sketch-" + uuid, Posting.completeDraft(uuid));
		form.agreeCheckBox.setChecked(true);
		assertTrue(form.continueButton.isEnabled());

		// Continue is driven here by a synthetic ACTION_DOWN touch event rather than a click.
		form.continueButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

		// Once the dialog shows, a search for make 1 must list the new ad, found by its
		// description.
		Posting.await(() -> form.currentDialog != null && form.currentDialog.isShowing(), 10000);
		JSONArray found = Posting.getArray(Url.searchUrl + "?make=1");
		boolean listed = false;
		for (int i = 0; i < found.length(); i++) listed |= found.getJSONObject(i).getString("description").equals("Hyvin pidetty");
		assertTrue(listed);
		// After publishing, the draft's path answers 404.
		Posting.await(() -> Posting.get(Url.adPathUrl + "sketch-" + uuid).getInt("httpStatus") == 404, 10000);
		form.currentDialog.dismiss();
		// Closing the dialog leads to the seller's own ads screen.
		Posting.started(form, OwnAdActivity.class);
	}

	@Test
	public void j32_anOwnAdOpensInTheFormAndAChangeIsStored() throws Exception {
		JSONObject fields = Posting.completeDraft(uuid);
		// The complete draft's fields are posted with status forsale, and the returned numeric id
		// becomes adId.
		fields.put("status", "forsale");
		int id = Posting.post(Url.adUrl, fields).getInt("id");
		AdNewPostActivity form = Posting.openForm("" + id, Posting.get(Url.adPathUrl + id));

		View price = Posting.row(form.fieldRowsContainer, "price");
		android.widget.EditText input = Posting.find(price, android.widget.EditText.class);
		// The field gets focus first and then a direct lost-focus call, which is what makes the
		// form send the typed price.
		input.requestFocus();
		input.setText("5900");
		input.getOnFocusChangeListener().onFocusChange(input, false);

		// Only the price changes on the server; the description and status are kept.
		Posting.await(() -> Posting.get(Url.adPathUrl + id).optInt("price") == 5900, 10000);
		JSONObject ad = Posting.get(Url.adPathUrl + id);
		assertEquals("Hyvin pidetty", ad.getString("description"));
		assertEquals("forsale", ad.getString("status"));
	}

	@Test
	public void j33_aDraftIsDeletedForANewOneAndLeavingTheFormReturnsToTheEntryScreen() throws Exception {
		// An older draft with a description exists before the entry screen opens.
		Posting.post(Url.adUrl, new JSONObject().put("status", "sketch").put("adType", "forsale").put("description", "vanha"));
		Activity_first_adpost_view entry = Robolectric.buildActivity(Activity_first_adpost_view.class).setup().get();
		entry.findViewById(R.id.btnAdnewpost).performClick();
		Posting.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_deleteeditpost) != null, 10000);

		// Delete in the draft dialog leaves a draft without the old description, and the form
		// opens on it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_deleteeditpost).performClick();
		Intent opened = Posting.started(entry, AdNewPostActivity.class);
		assertFalse(Posting.get(Url.adPathUrl + "sketch-" + uuid).has("description"));

		AdNewPostActivity form = Posting.openForm("sketch-" + uuid, new JSONObject(opened.getStringExtra("fullSketchObj")));
		// Back from the form starts the entry screen and finishes the form.
		form.onBackPressed();
		Posting.started(form, Activity_first_adpost_view.class);
		assertTrue(form.isFinishing());
	}

	static JSONArray images(String uuid) throws Exception {
		JSONObject draft = Posting.get(Url.adPathUrl + "sketch-" + uuid);
		// A draft without an images key counts as an empty list, so waits can compare lengths
		// before the first upload.
		return draft.has("images") ? draft.getJSONArray("images") : new JSONArray();
	}

	/** The option spinner of a photo, ready for a choice as a tap on the photo leaves it. */
	static com.netti.widgets.MySpinner options(AdNewPostActivity form, int position) {
		// The wait covers a grid cell that has not been laid out yet after a recent upload.
		Posting.await(() -> form.imageGrid.getChildCount() > position, 10000);
		com.netti.widgets.MySpinner spinner = form.imageGrid.getChildAt(position).findViewById(R.id.spnOptReordImg);
		spinner.setTag("false");
		return spinner;
	}
}
