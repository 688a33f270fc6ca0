/*
 * Posted by AuthCallback.onFail so showVerifyFailure runs on the UI thread with the service's
 * error code and message.
 */
package no.pelnora.m2circle.ui.circle;

class OnAuthErrorRunnable implements Runnable {

    final AuthCallback callback;
    private final int errorCode;
    private final String errorMessage;

    OnAuthErrorRunnable(AuthCallback callback, int errorCode, String errorMessage) {
        this.callback = callback;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        callback.owner.showVerifyFailure(errorCode, errorMessage);
    }
}
