/*
 * Restarts the member search from page 1 when no load is running. It adds the load-more footer
 * back if none is present, clears refreshing and sets pendingSearch so that results get shown and
 * scrolling can fetch further pages. While a load is running it shows a short wait message
 * instead.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.view.View;
import android.widget.Toast;

class LoadMoreClickListener implements View.OnClickListener {
	final TwitterMemberSelectActivity2 activity;

	@Override
	public void onClick(View v) {
		if (!this.activity.loadingMembers) {
			this.activity.page = 1;
			if (this.activity.membersList.getFooterViewsCount() == 0) {
				this.activity.membersList.addFooterView(this.activity.loadMoreFooter);
			}

			this.activity.refreshing = false;
			this.activity.pendingSearch = true;
			this.activity.searchMembers(true);
		} else {
			CharSequence text = "Please wait until searching finish";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(this.activity, text, duration);
			toast.show();
		}

	}

	LoadMoreClickListener(TwitterMemberSelectActivity2 theActivity) {
		this.activity = theActivity;
	}
}
