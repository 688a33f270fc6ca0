/*
 * Dialog button handler that only dismisses its dialog; PhotoPicker uses it for the multi-photo
 * preview's Cancel button.
 */
package no.pelnora.m2circle.core.image;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final PhotoPicker picker;

	DismissListener( PhotoPicker picker ) {
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
