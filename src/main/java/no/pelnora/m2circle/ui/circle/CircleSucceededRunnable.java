/*
 * Runs on the UI thread after the service opens and swaps the current progress text for a message
 * that the service is starting.
 */
package no.pelnora.m2circle.ui.circle;

class CircleSucceededRunnable implements Runnable {

    final CircleOperationCallback ns;

    CircleSucceededRunnable(CircleOperationCallback ns) {
        this.ns = ns;
    }

    public void run() {
        ns.circleView.hideProgress();
        ns.circleView.showProgress("Verify succeeded. Service is starting...");
    }
}
