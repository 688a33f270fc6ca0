/*
 * Loads one page of followers in the background and adds the ones not yet in the circle's contact
 * list to the activity's member map and searcher. loadFollowers raises the activity's shared
 * loading flag and advances its cursor. onPostExecute or onCancelled then clears the flag and,
 * when paging has ended or failed, removes the load-more footer and switches the activity to
 * search mode.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import twitter4j.PagableResponseList;
import twitter4j.User;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.social.TwitterConnector;

public class FollowerLoadTask2 extends AsyncTask<Uri, Contact, Void> {

   final TwitterFollowerInvitationActivity activity;
   /**
    * Set only by a failed load, and shown in the cancellation toast.
    */
   String errorMessage = "";


   public FollowerLoadTask2(TwitterFollowerInvitationActivity activity) {
      super();
      this.activity = activity;
   }


   protected Void loadFollowers(Uri... params) {
      activity.loading = true;
      try {
         PagableResponseList<User> followers =
            ((TwitterConnector)this.activity.circle.getSyncManager())
               .getFollowers(activity.currentPosition, activity.pageSize);

         // The cursor is stored before the loop so the next call continues from the following
         // page; finishLoading reads a cursor of 0 as meaning there are no more pages.
         activity.currentPosition = followers.getNextCursor();

         for (User user : followers) {
            // Followers already in the contact list, matched by screen name, are skipped; the rest
            // are keyed by jid, so a repeated follower replaces its earlier entry.
            if (!this.activity.circle.getContactManager().containsEntry(user.getScreenName())) {
               Contact u =
                  ((TwitterConnector)this.activity.circle.getSyncManager()).toUserRecord(user, true);
               activity.allMembers.put(u.getJid(), u);
               activity.contactSearcher.add2(u);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         this.errorMessage = e.getMessage();
         // Cancelling makes the framework call onCancelled instead of onPostExecute, so the error
         // toast replaces the normal finish.
         cancel(true);
      }

      return null;
   }

   protected void finishLoading(Void result) {
      super.onPostExecute(result);
      // An empty member map or a cursor of 0 ends paging: the footer goes and searching is set,
      // which stops EndlessScrollListener from asking for more pages.
      if ((activity.allMembers.size() == 0) || (activity.currentPosition == 0)) {
         activity.pullToRefreshListView.removeFooterView(activity.loadMoreFooter);
         activity.searching = true;
      }
      activity.loading = false;
      activity.loadSearchResults();
   }

   @Override
   protected Void doInBackground(Uri... params) {
      return loadFollowers(params);
   }

   @Override
   protected void onCancelled() {
      Toast toast =
         Toast.makeText(activity, "Error connecting to Server : " + errorMessage, Toast.LENGTH_LONG);
      toast.setGravity(Gravity.TOP, 25, 400);
      toast.show();
      activity.pullToRefreshListView.removeFooterView(activity.loadMoreFooter);
      activity.searching = true;
      activity.loading = false;
   }

   @Override
   protected void onPostExecute(Void result) {
      finishLoading(result);
   }
}
