/*
 * Asks the activity for the next page of members once the list is scrolled to its last row, unless
 * a load is already running or the activity is in search mode.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.widget.AbsListView;

class EndlessScrollListener implements AbsListView.OnScrollListener {
   final TwitterFollowerInvitationActivity activity;


   EndlessScrollListener(TwitterFollowerInvitationActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
      // This is one past the last visible row. For example, 10 + 5 equals a total of 15 only when
      // the final row is on screen; the > 0 check stops an empty list (0 of 0) from firing.
      int lastInScreen = firstVisibleItem + visibleItemCount;
      if ((lastInScreen > 0) && (lastInScreen == totalItemCount) && !activity.loading
            && !activity.searching) {
         activity.refreshMembers();
      }
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {

   }
}
