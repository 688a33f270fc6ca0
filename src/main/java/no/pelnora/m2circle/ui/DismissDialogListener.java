/*
 * Dialog button handler that dismisses the dialog; unlike cancel, this does not fire a cancel
 * listener.
 */
package no.pelnora.m2circle.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final BaseActivity owner;

	DismissDialogListener(BaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

	}
}
