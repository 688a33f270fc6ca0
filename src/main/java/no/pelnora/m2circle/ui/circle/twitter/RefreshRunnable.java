package no.pelnora.m2circle.ui.circle.twitter;

/**
 * Reloads the owner's circle data and then redraws its UI, in that order, so the redraw sees the
 * fresh data.
 */
class RefreshRunnable implements Runnable {
    final TwitterMainActivity owner;

    RefreshRunnable(TwitterMainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshCircleData();
        owner.refreshUi();
    }
}
