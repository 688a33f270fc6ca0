/*
 * Cancels the verification screen's progress dialog when it exists and is showing; otherwise does
 * nothing.
 */
package no.pelnora.m2circle.ui.circle;

class VerificationStatusTask implements Runnable {

    final VerificationActivity owner;

    VerificationStatusTask(VerificationActivity activity) {
        this.owner = activity;
    }

    @Override
    public void run() {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.cancel();
        }
    }
}
