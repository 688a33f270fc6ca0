/*
 * Runs on the UI thread to replace the adapter's contents with the activity's filteredMembers,
 * then tells the list view that the data changed.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import no.pelnora.keystore.Contact;

class ResultsRefresher implements Runnable {
   final SearchTask task;


   ResultsRefresher(SearchTask task) {
      this.task = task;
   }


   @Override
   public void run() {
      task.activity.memberAdapter.clear();
      for (Object contact : task.activity.filteredMembers) {

         task.activity.memberAdapter.add((Contact) contact);
      }
      task.activity.memberAdapter.notifyDataSetChanged();
   }
}
