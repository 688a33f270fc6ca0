package no.pelnora.m2circle.ui.circle.whydah;

class SearchDelayRunnable implements Runnable {
    int delayRemaining;
    final SearchTextWatcher searchWatcher;
    SearchDelayRunnable(SearchTextWatcher searchWatcher) {
        this.searchWatcher = searchWatcher;
        // 1000 ms wait, counted down in four steps of 250 ms.
        delayRemaining = 1000;
    }

    @Override
    public void run() {
        try {
            do {
                // The countdown is never reset, so a search runs about one second after the first
                // keystroke and picks up whatever text is there then.
                Thread.sleep(250);
                delayRemaining -= 250;
            } while (delayRemaining > 0);
        } catch (InterruptedException ignored) {
        }

        // Cleared before the search so a keystroke from here on starts a new debounce.
        searchWatcher.activity.searchThread = null;

        // Runs on this worker thread; the contact manager search calls back through
        // ContactsResultCallback, which posts to the UI thread.
        searchWatcher.activity.searchMembers(false);
    }
}
