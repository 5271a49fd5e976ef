/*
 * Stateless button listener that cancels rather than dismisses, so the dialog's cancel listener
 * runs as well.
 */
package com.branotro.util;

import android.content.DialogInterface;

/**
 * Cancels the dialog whose button is pressed.
 */
public class DialogCancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
