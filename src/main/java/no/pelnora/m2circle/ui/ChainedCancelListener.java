/*
 * Dialog button handler that cancels the dialog and then forwards the same dialog and button index
 * to an optional second listener.
 */
package no.pelnora.m2circle.ui;

import android.content.DialogInterface;

class ChainedCancelListener implements DialogInterface.OnClickListener {
	final BaseActivity owner;
	private final DialogInterface.OnClickListener listener;

	ChainedCancelListener(BaseActivity owner, DialogInterface.OnClickListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// A null listener is allowed; the dialog is still cancelled.
		if (listener != null) {
			listener.onClick(dialog, which);
		}
	}
}
