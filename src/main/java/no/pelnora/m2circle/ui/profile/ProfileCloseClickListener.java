/*
 * Click handler that asks the profile activity to open its full-screen image view, whatever view
 * was clicked.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class ProfileCloseClickListener implements View.OnClickListener {

	final ProfileActivity activity;
	
	ProfileCloseClickListener(ProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
     activity.openFullScreenImage();
	}
	
}
