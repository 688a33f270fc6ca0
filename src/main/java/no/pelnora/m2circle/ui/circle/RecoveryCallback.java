/*
 * Receives the outcome of the RESETPASSWORD request that requestPasswordReset sends. Success and
 * failure are posted to the UI thread; close opens the password-recovery screen for the service,
 * and cancel unlocks the flow and closes the screen.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2.core.ChatHandler;

class RecoveryCallback implements ChatHandler {

    final CircleAuthFlow owner;

    RecoveryCallback(CircleAuthFlow owner) {
        this.owner = owner;
    }

    @Override
    public void onOpen() {
        owner.activity.runOnUiThread(new OnRecoverySuccessRunnable(this));
    }

    @Override
    public void onFail(int errorCode, String statusMessage) {
        owner.activity.runOnUiThread(new OnRecoveryErrorRunnable(this, errorCode, statusMessage));
    }

    @Override
    public void onClose() {
        owner.hideProgress();
        owner.inProgress = false;
        // Unlike AuthCallback.onClose, the current screen is not finished here.
        RecoveryPasswordActivity.start(owner.activity, owner.service);
    }

    /**
     * The attempt has ended, whatever its outcome; this screen stays.
     */
    @Override
    public void onCleanup() {
        owner.inProgress = false;
        owner.hideProgress();
    }

    public void onCancelled() {
        owner.inProgress = false;
        owner.hideProgress();
        owner.activity.finish();
    }
}
