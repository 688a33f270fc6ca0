/*
 * Starts loading the next result page when the user scrolls to the last row. It uses the
 * controller's query, offset and pageSize, and ResultsAppender handles the reply.
 */
package no.pelnora.m2circle.ui.search;

import android.widget.AbsListView;

class ScrollLoadListener implements AbsListView.OnScrollListener {

	ScrollLoadListener(SearchResultsController controller) {
		owner = controller;
	}

	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
		// For example, firstVisible 10 plus visibleCount 10 equals totalCount 20, which means the
		// bottom row is on screen.
		int count = firstVisible + visibleCount;
		// Requires no load in flight and hasMore false, which ResultsAppender sets true after a
		// short page.
		if (count > 0 && count == totalCount && !owner.isLoading() && !owner.hasMore) {
			// The flag is set before the async request, because onScroll fires repeatedly and
			// would otherwise send duplicate requests.
			owner.setLoading(true);
			// The footer is added only if none is present, so repeated loads never stack spinners.
			if(owner.listView.getFooterViewsCount() == 0) 
				owner.listView.addFooterView(owner.footerView, null, false);
			owner.circle.getContactManager().searchRemoteAsync(owner.query, owner.offset, owner.pageSize, owner.searchListener);
		}
	}

	public void onScrollStateChanged(AbsListView view, int state) { 
	}

	final SearchResultsController owner;
}
