/*
 * Fragment with no arguments or state that only inflates the loading layout.
 */
package com.branotro.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garvolix.branotro.R;

/**
 * The page after the loaded items of a swiped list: a loading page shown while the next items are
 * fetched.
 */
public class TabTwoFragment extends Fragment {

	public static TabTwoFragment newInstance() {
		return new TabTwoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.myloading, container, false);
	}
}
