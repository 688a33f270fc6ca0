/*
 * Receives service results for AbstractCircleView.requestCode and turns them into screen changes.
 * onOpen shows a service-starting message. onFail clears busy and shows the message before
 * closing. onClose hides progress and opens VerificationActivity. onCleanup refreshes the host and
 * moves on to member selection. onClose and onCleanup run on the calling thread.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2.core.ChatHandler;

class CircleOperationCallback implements ChatHandler {

    final AbstractCircleView circleView;

    CircleOperationCallback(AbstractCircleView circleView) {
        this.circleView = circleView;
    }

    public void onOpen() {
        circleView.activity.runOnUiThread(new CircleSucceededRunnable(this));
    }

    public void onFail(int errorCode, String msg) {
        circleView.busy = false;
        circleView.activity.runOnUiThread(new ToastAndFinishTask(this, msg));
    }

    public void onClose() {
        circleView.hideProgress();
        circleView.busy = false;
        VerificationActivity.start(circleView.activity,
                circleView.circle);
    }

    public void onCleanup() {
        circleView.busy = false;
        circleView.hideProgress();
        circleView.viewHost.refresh();
        circleView.activity.finish();
        circleView.activity.openMemberSelect();
    }
}
