/*
 * For the given circle, disables the view-info menu item while the circle is running or starting,
 * then redraws the selection activity.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2.core.NetspaceService;

class UpdateEnabledRunnable implements Runnable {

    final CircleSelectionActivity activity;
    private final NetspaceService circle;

    UpdateEnabledRunnable(CircleSelectionActivity activity, NetspaceService circle) {
        this.activity = activity;
        this.circle = circle;
    }

    public void run() {
        // Both the circle and the menu item must be present; otherwise neither the item nor the
        // view is updated.
        if (circle != null && activity.viewInfoMenuItem != null) {
            activity.viewInfoMenuItem.setEnabled(circle.isRunning()
                    || circle.isStarting() ? false : true);
            activity.refreshView();
        }
    }
}
