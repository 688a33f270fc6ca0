/*
 * Search listener for the member selection activity that posts found members to the UI thread
 * through MemberListUpdater. Connection, failure and empty-result events do nothing, so the list
 * stays as it was.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import java.util.List;

import no.pelnora.m2.core.directory.SearchListener;

class MemberListCallback implements SearchListener {
	final TwitterMemberSelectActivity2 activity;

	@Override
	public void onConnected() {
	}

	@Override
	public void onFailed(int statusCode, String statusMessage) {
	}

	@Override
	public void onMembersFound(List members) {
		this.activity.runOnUiThread(new MemberListUpdater(this, members));
	}

	@Override
	public void onNoResults() {
	}

	MemberListCallback(TwitterMemberSelectActivity2 theActivity) {
		this.activity = theActivity;
	}
}
