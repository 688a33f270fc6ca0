/*
 * Runnable that only calls the selection activity's refreshView, so a refresh can be queued as a
 * task.
 */
package no.pelnora.m2circle.ui.circle;

class RefreshCircleRunnable implements Runnable {

    final CircleSelectionActivity activity;

    RefreshCircleRunnable(CircleSelectionActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.refreshView();
    }
}
