/*
 * Posted by hideProgress to close the flow's progress dialog on the UI thread; it does nothing
 * when the activity is finishing or the dialog is missing or not showing.
 */
package no.pelnora.m2circle.ui.circle;

class DismissProgressRunnable2 implements Runnable {

    final CircleAuthFlow owner;

    DismissProgressRunnable2(CircleAuthFlow owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.activity.isFinishing()) {
            if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
                owner.progressDialog.cancel();
            }
        }
    }
}
