/*
 * Runnable that passes its stored name to the activity's updateName when run.
 */
package no.pelnora.m2circle.ui;

class NameUpdateTask implements Runnable {

    final BaseMainActivity activity;
    private final String name;

    NameUpdateTask(BaseMainActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    public void run() {
        activity.updateName(name);
    }
}
