/*
 * Shows the verification screen's progress dialog with the given message when the dialog exists;
 * unlike ShowProgressRunnable2, it neither checks whether the activity is finishing nor catches
 * exceptions.
 */
package no.pelnora.m2circle.ui.circle;

class VerificationMessageTask implements Runnable {

    final VerificationActivity owner;
    private final String message;

    VerificationMessageTask(VerificationActivity activity, String message) {
        this.owner = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (owner.progressDialog != null) {
            // Show the progress dialog
            owner.progressDialog.setMessage(message);
            owner.progressDialog.show();
        }
    }
}
