/*
 * Fetches the next member page when the list reaches its end. It requires pendingSearch to be set,
 * no load to be running and refreshing to be clear, and then increments page and searches.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.widget.AbsListView;

class MemberScrollListener implements AbsListView.OnScrollListener {
	final TwitterMemberSelectActivity2 activity;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (this.activity.pendingSearch) {
			// For example, first visible item 10 plus 10 visible items gives 20; with 20 items in
			// total the end is on screen and page goes from 1 to 2. The > 0 check skips an empty
			// list.
			int lastVisibleItem = firstVisibleItem + visibleItemCount;
			if (lastVisibleItem > 0 && lastVisibleItem == totalItemCount && !this.activity.loadingMembers
					&& !this.activity.refreshing) {
				this.activity.page += 1;
				this.activity.searchMembers(true);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	MemberScrollListener(TwitterMemberSelectActivity2 theActivity) {
		this.activity = theActivity;
	}
}
