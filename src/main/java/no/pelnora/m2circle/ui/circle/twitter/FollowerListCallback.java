/*
 * Search listener that hands found followers to the main activity's UI thread through
 * FollowerListUpdater. Connection, failure and empty-result events are ignored, so the list stays
 * unchanged in those cases.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import java.util.List;

import no.pelnora.m2.core.directory.SearchListener;

class FollowerListCallback implements SearchListener {
	final TwitterMainActivity owner;
	
	@Override
	public void onConnected() {
	}

	@Override
	public void onFailed(int statusCode, String statusMessage) {
	}

	@Override
	public void onMembersFound(List followers) {
		this.owner.runOnUiThread(new FollowerListUpdater(this, followers));
	}

	@Override
	public void onNoResults() {
	}

	FollowerListCallback(TwitterMainActivity theOwner) {
		this.owner = theOwner;
	}
}
