/*
 * Reacts to phone-number searches by switching the screen between the result list and the
 * not-found view. Failures are posted to the UI thread to show a message.
 */
package no.pelnora.m2circle.ui.search;

import android.view.View;

import java.util.List;

import no.pelnora.m2.core.directory.SearchListener;

class PhoneSearchCallback implements SearchListener {

	PhoneSearchCallback(SearchByPhoneNumberActivity activity) {
		owner = activity;
	}

	@Override
	public void onMembersFound(List list) {
		// Exactly one of the two views is visible after each outcome, and onNoResults sets the
		// opposite pair.
		owner.resultList.setVisibility(View.VISIBLE);
		owner.notFoundView.setVisibility(View.GONE);
	}

	@Override
	public void onNoResults() {
		owner.resultList.setVisibility(View.GONE);
		owner.notFoundView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailed(int errorCode, String message) {
		// Only the failure path goes through runOnUiThread; the error code is ignored.
		owner.runOnUiThread(new PhoneSearchErrorRunnable(this, message));
	}

	@Override
	public void onConnected() { }

	final SearchByPhoneNumberActivity owner;
}
