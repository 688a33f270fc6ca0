/*
 * Enables or disables the selection screen's controls from the current circle. The action handler
 * is editable only when the circle is neither running nor starting, and the view-info menu item
 * follows the same rule.
 */
package no.pelnora.m2circle.ui.circle;

class UpdateButtonsRunnable implements Runnable {

    final CircleSelectionActivity activity;

    UpdateButtonsRunnable(CircleSelectionActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.actionHandler != null) {
            // For example, a circle that is starting but not yet running gives false, which hides
            // the enter button and disables the checkbox.
            activity.actionHandler.refreshState(!activity.circle.isRunning()
                    && !activity.circle.isStarting());
        }
        if (activity.viewInfoMenuItem != null) {
            activity.viewInfoMenuItem.setEnabled(activity.circle.isRunning()
                    || activity.circle.isStarting() ? false : true);
        }
    }
}
