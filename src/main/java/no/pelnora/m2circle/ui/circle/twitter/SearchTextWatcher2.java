/*
 * On each edit of the main screen's search field it drops the paging state and the load-more
 * footer, switches which list is visible and empties the current results. A SearchPollTask thread
 * is started only when none is pending; it reads the field when its wait ends, so edits made
 * during the wait end up in that single search.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher2 implements TextWatcher {
   final TwitterMainActivity activity;


   SearchTextWatcher2(TwitterMainActivity activity) {
      this.activity = activity;
   }


   @Override
   public void afterTextChanged(Editable s) {
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      activity.hasMoreResults = false;
      activity.memberList.removeFooterView(activity.loadMoreView);
      activity.updateSearchVisibility();
      if (activity.searchAdapter != null) {
         activity.searchAdapter.clear();
         activity.searchAdapter.notifyDataSetChanged();
      }
      if (activity.searchThread == null) {
         activity.searchThread = new Thread(new SearchPollTask(this));
         activity.searchThread.start();
      }

   }
}
