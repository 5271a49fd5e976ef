/*
 * Shows the favourites screen to users who are not signed in. onCreate builds it in its empty
 * state, with a sign-in prompt in the list header, and keeps the last-page name in shared Utility
 * fields. onResume then checks the stored sign-in state. A signed-in user is forwarded to
 * FavMainActivity and this screen closes. Otherwise the saved search query is cleared. Tapping
 * either prompt text opens the WelcomeFragment dialog, unless Utility reports that a login dialog
 * is already showing.
 */
package com.branotro.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import java.util.ArrayList;

import userauthentication.WelcomeFragment;

public class Favourites extends BaseFragmentActivity implements View.OnClickListener {

	public Button sortButton;
	public RelativeLayout myRelativeLayout;

	public ListView favouriteListView;
	public RelativeLayout noFavouriteLayout;
	public Button headerSortButton;
	public View internetView;
	public View headerView;

	public Favourites() {
		new ArrayList<>();
	}

	@Override
	public final void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// Records this screen in shared Utility state as the last page. onResume sets it again, so
		// coming back from another screen restores it.
		Utility.lastPageUrl = "Favourites";
		setContentView(R.layout.favourite);

		getSupportActionBar().setElevation(0);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		getResources();

		Utility.unusedFlagL = true;

		internetView = findViewById(R.id.internet);

		LinearLayout headerLayout = (LinearLayout)findViewById(R.id.favHeadrLL);

		LinearLayout layout_search_list_header = (LinearLayout) findViewById(R.id.searchHeaderLayout);
		LayoutInflater	inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		// The view is inflated with no parent and not attached, because the ListView takes it
		// below as a header row instead of it joining the layout tree.
		headerView = inflater.inflate(R.layout.searchresult_list_header, null,
				false);
		LinearLayout signinViewLayout = (LinearLayout) headerView.findViewById(R.id.favourityheadersignview);
		// Only the header's sign-in area is switched on here; the rest of the header keeps its
		// layout defaults.
		signinViewLayout.setVisibility(View.VISIBLE);
		TextView searchListKpl = (TextView) headerView.findViewById(R.id.searchlist_kpl);
		// This sort button lives in the header row and scrolls with the list. sortButton below
		// belongs to the activity layout, and both send clicks to onClick.
		headerSortButton = (Button) headerView.findViewById(R.id.btnsortsearchlist);
		headerSortButton.setText(getString(R.string.viimeksi_ensin));
		headerSortButton.setOnClickListener(this);
		headerSortButton.setTypeface(Utility.fontTypeface);
		headerSortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		TextView kpl = (TextView) findViewById(R.id.search_kpl);
		sortButton = (Button) findViewById(R.id.btnsortsearch);
		sortButton.setOnClickListener(this);
		sortButton.setTypeface(Utility.fontTypeface);
		sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		myRelativeLayout = (RelativeLayout) findViewById(R.id.myrelative_layout);

		noFavouriteLayout = (RelativeLayout) findViewById(R.id.nofavourite);
		favouriteListView = (ListView) findViewById(R.id.favourite_listView);

		// From here the header is the first row of the list, ahead of any items.
		favouriteListView.addHeaderView(headerView);

		int headerCount = favouriteListView.getHeaderViewsCount();

		// This text view is looked up inside the header view, while favourityheadertext3 below
		// comes from the activity layout. onClick handles both ids the same way.
		headerView.findViewById(R.id.favouritheadertext2).setOnClickListener(
				this);

		findViewById(R.id.favourityheadertext3).setOnClickListener(
				this);
		MyApplication.trackScreen("Suosikit");

		// The screen starts in the empty state: myRelativeLayout is hidden and the no-favourites
		// layout is shown.
		myRelativeLayout.setVisibility(View.GONE);

		noFavouriteLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onDestroy() {
		// Leaves this screen's name in Utility.lastSearchText before the activity is torn down.
		Utility.lastSearchText = "Favourites";
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();
		Utility.lastPageUrl = "Favourites";
		// Sets a shared Utility counter to 3 each time the screen comes to the front.
		Utility.unusedCountV = 3;

		if (Utility.unusedFlagL) {
			Utility.unusedFlagL = false;
		}
		// Signed-in users get the full favourites screen
		if (Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0")) {

			// A user counts as signed in when the refresh token is non-empty and the user id is
			// not "0". For example, token "abc" with id "17" forwards, and token "abc" with id "0"
			// stays. finish() removes this screen so that Back from FavMainActivity does not
			// return here.
			Intent i=new Intent(Favourites.this,FavMainActivity.class);
			startActivity(i);
			finish();


		} else {
			// Guest branch: the saved search query is overwritten with an empty string.
			Utility.saveSearchQuery("");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.favourityheadertext3: {
				// The isLoginDialogShowing check keeps a second sign-in dialog from stacking on
				// top of one already shown. Both cases open the same dialog with arguments 3 and
				// "" under the fragment tag "dialog".
				if (!Utility.isLoginDialogShowing)
					WelcomeFragment.newInstance(3, "").show(getSupportFragmentManager(), "dialog");
			}
			break;

			case R.id.favouritheadertext2: {

				if (!Utility.isLoginDialogShowing)
					WelcomeFragment.newInstance(3, "").show(getSupportFragmentManager(), "dialog");

			}
			break;
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up arrow just closes this screen rather than navigating to a parent activity.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
