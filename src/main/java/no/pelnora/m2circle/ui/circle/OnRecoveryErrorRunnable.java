/*
 * Posted by RecoveryCallback.onFail so a failed reset request is reported on the UI thread through
 * the same showVerifyFailure path as a failed login.
 */
package no.pelnora.m2circle.ui.circle;

class OnRecoveryErrorRunnable implements Runnable {

    final RecoveryCallback owner;
    private final int errorCode;
    private final String errorMessage;

    OnRecoveryErrorRunnable(RecoveryCallback owner, int errorCode, String errorMessage) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        owner.owner.showVerifyFailure(errorCode, errorMessage);
    }
}
