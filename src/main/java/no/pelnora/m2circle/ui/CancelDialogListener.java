/*
 * Dialog button handler that cancels the dialog, which fires any cancel listener set on it.
 */
package no.pelnora.m2circle.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final BaseActivity owner;

	CancelDialogListener(BaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

	}
}
