/*
 * Restarts the member search on each text change. It stops paging, removes the load-more footer
 * and empties the member list. Unless a delayed search is already waiting, it also starts a thread
 * running SearchDelayRunnable.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	final TwitterMemberSelectActivity2 activity;

	@Override
	public void afterTextChanged(Editable e) {
	}

	@Override
	public void beforeTextChanged(CharSequence cs, int start, int before, int count) {
	}

	@Override
	public void onTextChanged(CharSequence query, int start, int before, int count) {
		this.activity.pendingSearch = false;
		if (this.activity.loadMoreFooter != null && this.activity.membersList.getFooterViewsCount() > 0) {
			this.activity.membersList.removeFooterView(this.activity.loadMoreFooter);
		}

		this.activity.updateVisibility();
		if (this.activity.membersAdapter != null) {
			this.activity.membersAdapter.clear();
			this.activity.membersAdapter.notifyDataSetChanged();
		}

		// Edits made while a wait is running reuse that wait, so the search starts about 1500 ms
		// after the first edit of a burst, not after the last one.
		if (this.activity.searchThread == null) {
			this.activity.searchThread = new Thread(new SearchDelayRunnable(this));
			this.activity.searchThread.start();
		}

	}

	SearchTextWatcher(TwitterMemberSelectActivity2 theActivity) {
		this.activity = theActivity;
	}
}
