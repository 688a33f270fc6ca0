/*
 * Background half of submit: it prepares circle data when none exists yet, and sends the login or
 * register request only if circleData is non-null afterwards.
 */
package no.pelnora.m2circle.ui.circle;

class SubmitRunnable implements Runnable {

    final AbstractCircleView circleView;
    private final boolean isRegister;

    SubmitRunnable(AbstractCircleView circleView, boolean isRegister) {
        this.circleView = circleView;
        this.isRegister = isRegister;
    }

    public void run() {
        if (circleView.circleData == null) {
            circleView.prepareCircle();
        }
        if (circleView.circleData != null) {
            circleView.requestCode(isRegister);
        }
    }
}
