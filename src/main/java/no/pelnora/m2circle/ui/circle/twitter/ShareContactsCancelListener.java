/*
 * Negative button of the share-contacts dialog; it only dismisses the dialog, so contacts that
 * putEntry already stored stay stored.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.content.DialogInterface;

class ShareContactsCancelListener implements DialogInterface.OnClickListener {
	final ShareContactsClickListener owner;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
	ShareContactsCancelListener(ShareContactsClickListener theOwner) {
		this.owner = theOwner;
	}
}
