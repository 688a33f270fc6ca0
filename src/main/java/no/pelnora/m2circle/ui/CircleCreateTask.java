/*
 * Runnable that shows a message naming the created circle, then refreshes the activity's circle
 * list.
 */
package no.pelnora.m2circle.ui;

import no.pelnora.m2.core.NetspaceService;

class CircleCreateTask implements Runnable {

    final BaseMainActivity activity;
    private final NetspaceService circle;

    CircleCreateTask(BaseMainActivity activity, NetspaceService circle) {
        this.activity = activity;
        this.circle = circle;
    }

    public void run() {
        // No separator is added, so the circle name directly follows the word circle.
        activity.showMessage("on create circle" + circle.getCircleName());
        activity.refreshCircles();
    }
}
