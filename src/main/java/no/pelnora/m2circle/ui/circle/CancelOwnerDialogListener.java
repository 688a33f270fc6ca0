/*
 * Handles the Cancel button of the owner-password dialog: it closes the dialog and clears the
 * form's busy flag without opening any identity.
 */
package no.pelnora.m2circle.ui.circle;

import android.content.DialogInterface;

class CancelOwnerDialogListener  implements DialogInterface.OnClickListener {
	final IdentityForm form;
	
	CancelOwnerDialogListener(IdentityForm form){
		 this.form = form;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
       dialog.dismiss();
       form.busy = false;
    } 
}
