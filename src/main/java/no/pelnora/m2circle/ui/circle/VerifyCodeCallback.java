package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2.core.ChatHandler;

/**
 * Success and error are posted to the UI thread. The error code and message are not used. A
 * verification request has no effect here.
 */
class VerifyCodeCallback implements ChatHandler {

    final VerificationActivity owner;

    VerifyCodeCallback(VerificationActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        owner.runOnUiThread(new VerificationSuccessRunnable(this));
    }

    @Override
    public void onError(int errorCode, String statusMessage) {
        owner.runOnUiThread(new VerificationFailureRunnable(this));
    }

    @Override
    public void onVerificationRequired() {
    }

    @Override
    public void onCancelled() {
        owner.dismissDialog();
    }
}
