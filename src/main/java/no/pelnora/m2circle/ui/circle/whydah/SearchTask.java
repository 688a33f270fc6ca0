/*
 * Runs the query against the circle's sync manager on a background thread, then replaces the
 * member list with the returned contacts on the UI thread. The activity's searching flag blocks a
 * second task until this one finishes. The searchRequested flag lets a keystroke made during the
 * search cause the result to be dropped. On success the task removes the load-more footer, fills
 * the adapter and clears searching.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.List;

import no.pelnora.keystore.Contact;

/**
 * Searches users in the background and fills the member list
 * with the results.
 */
public class SearchTask extends AsyncTask<Uri, Void, Void> {
	final WhydahMemberSelectActivity activity;

    public String query = "";
    public String prefix = "";
    public String suffix = "";

    List results;

    public SearchTask(WhydahMemberSelectActivity activity, String query) {
    	this.activity = activity;
        this.query = query;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Uri... urls) {
        return loadSearchResults(urls);
    }

    protected Void loadSearchResults(Uri[] urls) {

        // Runs on the background thread and only stores results here; views are touched later, in
        // onPostExecute on the UI thread.
        this.results = activity.circle.getSyncManager().pagingSearch(query, null, 0L, 200).getItems();
        return null;
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void onPostExecute(Void result) {
        showSearchResults(result);
    }

    protected void showSearchResults(Void result) {
        // A keystroke during the search clears searchRequested, so stale results are dropped.
        // searching is reset on every path so that the next search can start.
        if (activity.searchRequested == false || results == null) {
            activity.searching = false;
            return;
        }

        if (activity.memberList.getFooterViewsCount() > 0) {
            activity.memberList.removeFooterView(activity.loadMoreView);
        }

        activity.memberAdapter.clear();

        for (Object obj : results) {
            activity.memberAdapter.add((Contact)obj);
        }

        activity.memberAdapter.notifyDataSetChanged();
        activity.memberList.invalidate();
        activity.searching = false;
    }
}
