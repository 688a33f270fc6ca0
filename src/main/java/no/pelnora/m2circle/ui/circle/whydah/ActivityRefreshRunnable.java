/*
 * Runnable posted to the UI thread that asks the member-select activity to refresh its lists and
 * visibility.
 */
package no.pelnora.m2circle.ui.circle.whydah;

class ActivityRefreshRunnable implements Runnable {
    final WhydahMemberSelectActivity activity;
    ActivityRefreshRunnable(WhydahMemberSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshUi();
    }
}
