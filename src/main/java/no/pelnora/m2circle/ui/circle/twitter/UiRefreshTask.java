/*
 * Posted by refreshUi to the UI thread. It reapplies the list visibility that depends on the
 * search text and, once the conversation adapter exists, reloads it with the account's visible
 * conversations.
 */
package no.pelnora.m2circle.ui.circle.twitter;

class UiRefreshTask implements Runnable {
   final TwitterMainActivity activity;

   UiRefreshTask(TwitterMainActivity activity) {
      this.activity = activity;
   }


   @Override
   public void run() {
      activity.updateSearchVisibility();
      if (activity.conversationAdapter != null) {
         activity.conversationAdapter
            .setConversations(activity.currentAccount().getVisibleConversations(false));
      }
   }
}
