/*
 * Button handler that requests the download link with the refresh flag set to false.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class InvitationDisableClickListener implements View.OnClickListener {
	final InvitationActivity activity;
	
	InvitationDisableClickListener(InvitationActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.fetchDownloadLink(false);
	}
}
