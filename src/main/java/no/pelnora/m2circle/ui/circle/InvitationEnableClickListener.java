/*
 * Button handler that requests the download link with the refresh flag set to true.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class InvitationEnableClickListener implements View.OnClickListener {
	final InvitationActivity activity;
	
	InvitationEnableClickListener(InvitationActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.fetchDownloadLink(true);
	}
}
