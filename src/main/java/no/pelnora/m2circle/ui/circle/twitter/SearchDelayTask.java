package no.pelnora.m2circle.ui.circle.twitter;

/**
 * Counts the shared delay down in 250 ms steps, then runs the search and frees the slot for the
 * next thread.
 */
class SearchDelayTask implements Runnable {
   final SearchDelayWatcher watcher;


   SearchDelayTask(SearchDelayWatcher watcher) {
      this.watcher = watcher;
   }


   @Override
   public void run() {
      try {
         do {
            Thread.sleep(250);
            // 1000 ms gives four sleeps, so about one second.
            watcher.activity.searchDelay -= 250;
         } while (watcher.activity.searchDelay > 0);
      } catch (InterruptedException e) {
      }
      // The slot is freed before the search, so an edit from here on starts a search of its own.
      watcher.lock.lock();
      try {
         watcher.activity.searchThread = null;
      } finally {
         watcher.lock.unlock();
      }
      // An interrupt ends the wait early, but the search still runs.
      watcher.activity.loadSearchResults();
   }
}
