/*
 * UI-thread step that cancels the shared progress dialog, but only when the activity is not
 * finishing and the dialog exists and is showing.
 */
package no.pelnora.m2circle.ui.circle;

class HideProgressRunnable implements Runnable {

    final AbstractCircleView circleView;

    HideProgressRunnable(AbstractCircleView circleView) {
        this.circleView = circleView;
    }

    public void run() {
        if (!circleView.activity.isFinishing()) {
            if (circleView.progressDialog != null) {
                if (circleView.progressDialog.isShowing()) {
                    circleView.progressDialog.cancel();
                }
            }
        }
    }
}
