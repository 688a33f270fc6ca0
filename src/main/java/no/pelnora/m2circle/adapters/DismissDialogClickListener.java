/*
 * Handles a dialog button by only dismissing the dialog; the MemberAdapter2 it holds is not used.
 */
package no.pelnora.m2circle.adapters;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
	final MemberAdapter2 owner;
	
	DismissDialogClickListener(MemberAdapter2 owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
