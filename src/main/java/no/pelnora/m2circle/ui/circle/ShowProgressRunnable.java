/*
 * UI-thread step that sets the text of the shared progress dialog and shows it, skipping the step
 * when the dialog is missing or the activity is finishing.
 */
package no.pelnora.m2circle.ui.circle;

class ShowProgressRunnable implements Runnable {

    final AbstractCircleView circleView;
    private final String message;

    ShowProgressRunnable(AbstractCircleView circleView, String message) {
        this.circleView = circleView;
        this.message = message;
    }

    public void run() {
        if (circleView.progressDialog != null) {
            if (!circleView.activity.isFinishing()) {
                // Any exception from showing the dialog is swallowed, so a failed show does not
                // crash the UI thread.
                try {
                    circleView.progressDialog.setMessage(message);
                    circleView.progressDialog.show();
                } catch (Exception e) {
                }
            }
        }
    }
}
