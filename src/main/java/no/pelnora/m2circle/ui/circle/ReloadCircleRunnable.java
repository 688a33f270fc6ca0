/*
 * Closes the circle's sync directory, then stops its service, then redraws the selection activity
 * to show the stopped state.
 */
package no.pelnora.m2circle.ui.circle;

class ReloadCircleRunnable implements Runnable {

    final CircleSelectionActivity activity;

    ReloadCircleRunnable(CircleSelectionActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.circle.getSyncManager().closeDirectory();
        activity.circle.stopService();
        activity.refreshView();
    }
}
