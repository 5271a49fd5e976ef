/*
 * View click listener whose onClick throws NullPointerException on every click.
 */
package com.branotro.util;

import android.view.View;

class StubClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		throw null;
	}
}
