/*
 * Pull-to-refresh handler that restarts member loading from the start. When no load is running, it
 * resets the cursor to -1, leaves search mode, empties the adapter, reattaches the load-more
 * footer and calls refreshMembers.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import no.pelnora.m2circle.ui.views.PullToRefreshListener;

class RefreshListener implements PullToRefreshListener {
   final TwitterFollowerInvitationActivity activity;


   RefreshListener(TwitterFollowerInvitationActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onRefresh() {
      // While a load is running the refresh is skipped, but onRefreshComplete below still runs so
      // the pull indicator is released.
      if (!activity.loading) {
         activity.currentPosition = -1;
         activity.loading = false;
         activity.searching = false;

         activity.memberAdapter.clear();
         activity.memberAdapter.notifyDataSetChanged();


         // Removing the footer first keeps it from being added twice when it is still attached.
         activity.pullToRefreshListView.removeFooterView(activity.loadMoreFooter);
         activity.pullToRefreshListView.addFooterView(activity.loadMoreFooter);

         activity.refreshMembers();

      }
      // Call onRefreshComplete when the list has been refreshed.

      activity.pullToRefreshListView.onRefreshComplete();
   }
}
