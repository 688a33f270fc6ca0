/*
 * Dismisses the dialog whose button was clicked, whichever button it was, and does nothing else.
 */
package no.pelnora.m2circle.ui.profile;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener  {

	final ProfileActivity activity;

	DismissDialogListener(ProfileActivity activity)
	{
		this.activity = activity;
	}	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
