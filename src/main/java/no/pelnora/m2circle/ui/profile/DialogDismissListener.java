/*
 * Closes the dialog whose button was pressed and does nothing else; onClick never reads the stored
 * owner.
 */
package no.pelnora.m2circle.ui.profile;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final RegisterAdditionalInfoActivity owner;
	
	DialogDismissListener(RegisterAdditionalInfoActivity owner) {
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
