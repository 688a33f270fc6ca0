/*
 * Posted by showProgress to set the message and show the flow's dialog on the UI thread.
 */
package no.pelnora.m2circle.ui.circle;

class ShowProgressRunnable2 implements Runnable {

    final CircleAuthFlow owner;
    private final String message;

    ShowProgressRunnable2(CircleAuthFlow owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // Skipped while the activity is finishing; any exception from showing the dialog is
        // swallowed, so the flow's state stays as it was.
        if (owner.progressDialog != null && !owner.activity.isFinishing()) {
            try {
                // Show the progress dialog
                owner.progressDialog.setMessage(message);
                owner.progressDialog.show();
            } catch (Exception err) {
            }
        }
    }
}
