/*
 * Filters the invitation activity's members by the trimmed search text, then posts a
 * ResultsRefresher through runOnUiThread to show the result.
 */
package no.pelnora.m2circle.ui.circle.twitter;

class SearchTask implements Runnable {
   final TwitterFollowerInvitationActivity activity;


   SearchTask(TwitterFollowerInvitationActivity activity) {
      this.activity = activity;
   }


   @Override
   public void run() {
      String input = activity.searchInput.getText().toString().trim();
      activity.filterMembers(input);
      activity.runOnUiThread(new ResultsRefresher(this));
   }
}
