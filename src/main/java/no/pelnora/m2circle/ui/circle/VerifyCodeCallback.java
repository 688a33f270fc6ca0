package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2.core.ChatHandler;

/**
 * Success and error are posted to the UI thread. The error code and message are not used. A
 * verification request has no effect here. Only an accepted code ends verification; after a wrong
 * one the screen stays for another try.
 */
class VerifyCodeCallback implements ChatHandler {

    final VerificationActivity owner;

    VerifyCodeCallback(VerificationActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onOpen() {
        // Member selection opens first, so the additional-info screen opens over it and is shown.
        owner.dismissDialog();
        owner.runOnUiThread(new VerificationSuccessRunnable(this));
    }

    @Override
    public void onFail(int errorCode, String statusMessage) {
        owner.runOnUiThread(new VerificationFailureRunnable(this));
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onCleanup() {
    }

    public void onCancelled() {
        owner.dismissDialog();
    }
}
