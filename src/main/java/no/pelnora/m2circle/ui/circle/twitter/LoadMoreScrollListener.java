/*
 * Asks the owner for the next result page when the list is scrolled to its end. This happens only
 * while more results exist, no search is running and no placeholder is shown, and the owner's page
 * number is advanced before searchUsers is called.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final TwitterMainActivity owner;

    LoadMoreScrollListener(TwitterMainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (owner.hasMoreResults) {
            int lastVisiblePosition = firstVisibleItem + visibleItemCount;
            // For example, first item 10 plus 8 visible gives 18, which equals 18 items in total,
            // so the last row is on screen; the greater-than-zero check skips an empty list.
            if (lastVisiblePosition > 0 && lastVisiblePosition == totalItemCount) {
                if (!owner.searchInProgress && !owner.placeholderShown) {
                    ++owner.pageNumber;
                    owner.searchUsers(true);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
