/*
 * Waits about one second in 250 ms steps, then runs a fresh (not load-more) user search on the
 * main activity and clears its searchThread, so the next edit starts a new wait.
 */
package no.pelnora.m2circle.ui.circle.twitter;

class SearchPollTask implements Runnable {
   final SearchTextWatcher2 watcher;
   int wait;

   SearchPollTask(SearchTextWatcher2 watcher) {
      this.watcher = watcher;
      wait = 1000;
   }


   @Override
   public void run() {
      try {
         do {
            Thread.sleep(250);
            wait -= 250;
         } while (wait > 0);
      } catch (InterruptedException e) {

      }
      watcher.activity.searchUsers(false);
      watcher.activity.searchThread.interrupt();
      watcher.activity.searchThread = null;
      wait = 1000;
   }
}
