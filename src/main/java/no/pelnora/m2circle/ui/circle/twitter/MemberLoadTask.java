/*
 * Loads one page of member search results for the selection activity's circle in the background
 * and shows them on the UI thread. fetchMembers requests the activity's current page, with up to
 * 200 items. showMembers adds the items only while pendingSearch is set, clearing the adapter
 * first for page 1. It always ends by clearing loadingMembers so that another page can be
 * requested.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.Iterator;
import java.util.List;

import no.pelnora.keystore.Contact;

public class MemberLoadTask extends AsyncTask {
	public String query;
	public String label;
	public String hint;
	final TwitterMemberSelectActivity2 activity;
	List members;

	protected Void fetchMembers(Uri[] urls) {
		this.members = this.activity.circle.getSyncManager().pagingSearch(this.query, null, this.activity.page, 200).getItems();
		return null;
	}

	@Override
	protected Void doInBackground(Object[] arg0) {
		return this.fetchMembers((Uri[])arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.showMembers((Void) result);
	}

	protected void showMembers(Void result) {
		// A text edit clears pendingSearch, so the results of a search started before the edit are
		// dropped.
		if (this.activity.pendingSearch && this.members != null) {
			// a short page means there is nothing more to load
			if (this.members.size() < 20) {
				// Setting refreshing stops MemberScrollListener from requesting more pages; a page
				// of 12 items, for example, ends paging.
				this.activity.refreshing = true;
				if (this.activity.membersList.getFooterViewsCount() > 0) {
					this.activity.membersList.removeFooterView(this.activity.loadMoreFooter);
				}
			}

			if (this.activity.page == 1) {
				this.activity.membersAdapter.clear();
			}

			Iterator iterator = this.members.iterator();
			while(iterator.hasNext()) {
				Contact result1 = (Contact)iterator.next();
				this.activity.membersAdapter.add((Contact)result1);
			}

			this.activity.membersAdapter.notifyDataSetChanged();
			this.activity.membersList.invalidate();
		}
		this.activity.loadingMembers = false;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public MemberLoadTask(TwitterMemberSelectActivity2 theActivity, String query) {
		super();
		// All three fields start as "", and query is then replaced with whatever the caller
		// passed.
		this.query = "";
		this.label = "";
		this.hint = "";
		this.activity = theActivity;
		this.query = query;
	}
}
