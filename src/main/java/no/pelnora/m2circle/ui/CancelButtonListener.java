/*
 * Dialog button handler that cancels the dialog, which also fires any cancel listener set on it.
 */
package no.pelnora.m2circle.ui;

import android.content.DialogInterface;

class CancelButtonListener implements DialogInterface.OnClickListener {
	final BaseActivity owner;

	CancelButtonListener(BaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

	}
}
