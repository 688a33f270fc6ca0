/*
 * Delays searches while the user types. The first edit sets the activity's searchDelay to 1000 ms
 * and starts a SearchDelayTask thread; later edits do nothing while searchThread is set.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.concurrent.locks.ReentrantLock;

class SearchDelayWatcher implements TextWatcher {
   final TwitterFollowerInvitationActivity activity;
   /**
    * Shared with SearchDelayTask, which takes it to clear searchThread, so the null check and the
    * thread start here cannot interleave with that clearing.
    */
   ReentrantLock lock;


   SearchDelayWatcher(TwitterFollowerInvitationActivity activity) {
      this.activity = activity;
      this.lock = new ReentrantLock();
   }


   @Override
   public void afterTextChanged(Editable s) {
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      lock.lock();
      try {

         if (activity.searchThread == null) {
            activity.searchDelay = 1000;
            activity.searchThread = new Thread(new SearchDelayTask(this));
            activity.searchThread.start();
         }
      } finally {
         lock.unlock();
      }
   }
}
