/*
 * Runs on the UI thread with one page of search results and updates the shared controller state.
 * It moves offset, adds the rows, shows the empty view when the list is still empty, notifies the
 * listener and ends loading, which unblocks ScrollLoadListener.
 */
package no.pelnora.m2circle.ui.search;

import java.util.List;

class ResultsAppender implements Runnable {

	private final List items;

	ResultsAppender(SearchCallback owner, List items) {
		this.owner = owner;
		this.items = items;
	}

	public void run() {
		// A short page means the end: with pageSize 20 and 7 items, hasMore becomes true, which
		// ScrollLoadListener reads as "stop loading", and the footer spinner is removed.
		if(items.size() < owner.controller.pageSize) {
			owner.controller.hasMore = true;
			owner.controller.listView.removeFooterView(owner.controller.footerView);
		}
		
		// The offset grows by the rows received, e.g. from 20 to 27, so the next request starts
		// after them.
		owner.controller.offset += items.size();
		if(owner.controller.listener != null) owner.controller.listener.onMembersFound(items);
		
		owner.controller.adapter.addAll(items);
		// The count is checked after addAll, so the empty view and onNoResults apply only when no
		// page so far returned anything.
		if(owner.controller.adapter.getCount() == 0) {
			if(owner.controller.emptyView != null) owner.controller.listView.setEmptyView(owner.controller.emptyView);
			if(owner.controller.listener != null) owner.controller.listener.onNoResults();
		}

		owner.controller.adapter.notifyDataSetChanged();
		owner.controller.listView.invalidate();
		// Loading is cleared last, so no new page request can start while this page is being
		// applied.
		owner.controller.setLoading(false);
	}

	final SearchCallback owner;
}
