/*
 * Click handler for the invite button; it holds no state and passes the click straight to the
 * invitation activity's inviteSelectedMembers.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.view.View;

class InviteButtonClickListener implements View.OnClickListener {
	final TwitterFollowerInvitationActivity activity;
	
	public void onClick(View v) {
		this.activity.inviteSelectedMembers();
	}

	InviteButtonClickListener(TwitterFollowerInvitationActivity theActivity) {
		this.activity = theActivity;
	}
}
