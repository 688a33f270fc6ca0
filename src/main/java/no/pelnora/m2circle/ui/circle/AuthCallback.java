/*
 * Receives the outcome of the login or register request that CircleAuthFlow.signIn sends, and
 * moves the owning flow on. Success and failure are posted to the UI thread through runnables.
 * Close and cancel clear the owner's busy flag and hide its progress directly; hideProgress posts
 * to the UI thread itself.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2.core.ChatHandler;

class AuthCallback implements ChatHandler {

    final CircleAuthFlow owner;

    AuthCallback(CircleAuthFlow owner) {
        this.owner = owner;
    }

    @Override
    public void onOpen() {
        owner.activity.runOnUiThread(new OnAuthSuccessRunnable(this));
    }

    @Override
    public void onFail(int errorCode, final String statusMessage) {
        owner.activity.runOnUiThread(new OnAuthErrorRunnable(this, errorCode, statusMessage));
    }

    @Override
    public void onClose() {
        // Unlocks the form, opens the verification screen for the same service, then closes this
        // screen.
        owner.hideProgress();
        owner.inProgress = false;
        VerificationActivity.start(owner.activity, owner.service);
        owner.activity.finish();
    }

    /**
     * The attempt has ended, whatever its outcome: a refused one leaves this screen open for a
     * retry.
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
