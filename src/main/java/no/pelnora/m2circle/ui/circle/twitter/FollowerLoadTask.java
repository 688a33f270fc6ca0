/*
 * Loads one page of search results for the current account on a background thread and shows them
 * in the main activity. fetchFollowers asks the sync manager for the page given by pageNumber,
 * with up to 200 items. showFollowers then runs on the UI thread and adds the items, clearing the
 * adapter first for page 1 and removing the load-more footer after a short page. It always clears
 * searchInProgress at the end, even when nothing was added.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.Iterator;
import java.util.List;

import no.pelnora.keystore.Contact;

public class FollowerLoadTask extends AsyncTask {
	public String query = "";
	public String label = "";
	public String hint = "";
	final TwitterMainActivity owner;
	List followers;

	public FollowerLoadTask(TwitterMainActivity theOwner, String query) {
		super();
		this.owner = theOwner;
		this.query = query;
	}

	protected Void fetchFollowers(Uri[] urls) {
		this.followers = this.owner
				.currentAccount()
				.getSyncManager()
				.pagingSearch(this.query, null, this.owner.pageNumber, 200)
				.getItems();
		return null;
	}

	@Override
	protected Void doInBackground(Object[] arg0) {
		return this.fetchFollowers((Uri[]) arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.showFollowers((Void) result);
	}

	protected void showFollowers(Void result) {
		// Items are shown only while hasMoreResults is set and the fetch returned a list.
		if (this.owner.hasMoreResults && this.followers != null) {
			// a short page means there is nothing more to load
			if (this.followers.size() < 20) {
				this.owner.placeholderShown = true;
				this.owner.memberList.removeFooterView(this.owner.loadMoreView);
			}

			// Page 1 starts a fresh list, while later pages append; page 2's items, for example,
			// follow page 1's.
			if (this.owner.pageNumber == 1) {
				this.owner.searchAdapter.clear();
			}

			Iterator iterator = this.followers.iterator();
			while (iterator.hasNext()) {
				Contact result1 = (Contact) iterator.next();
				this.owner.searchAdapter.add((Contact) result1);
			}

			this.owner.searchAdapter.notifyDataSetChanged();
			this.owner.memberList.invalidate();
		}
		this.owner.searchInProgress = false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
