package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2.core.ChatHandler;

/**
 * Chat callbacks for the verification screen; onOpen and onFail hop to the UI thread, while
 * onClose and onCleanup call the activity directly on the caller's thread. A resend leaves the
 * screen open for the new code.
 */
class VerificationListener implements ChatHandler {

    final VerificationActivity activity;

    VerificationListener(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpen() {
        // Posted to the UI thread because the dialog and toast must not be touched from the
        // callback thread.
        activity.runOnUiThread(new VerifySucceededRunnable(this));
    }

    @Override
    public void onFail(int errorCode, String errorMessage) {
        activity.runOnUiThread(new VerifyResendFailedRunnable(this));
    }

    @Override
    public void onClose() {
        activity.startResendTimer();
    }

    @Override
    public void onCleanup() {
        activity.showDialog();
    }
}
