/*
 * Runnable that passes its stored status string to the activity's updateStatus when run.
 */
package no.pelnora.m2circle.ui;

class StatusUpdateTask implements Runnable {

    final BaseMainActivity activity;
    private final String status;

    StatusUpdateTask(BaseMainActivity activity, String status) {
        this.activity = activity;
        this.status = status;
    }

    public void run() {
        activity.updateStatus(status);
    }
}
