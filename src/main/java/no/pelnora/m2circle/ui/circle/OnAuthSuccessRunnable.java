/*
 * Runs on the UI thread after a successful login or register: it unlocks the flow, closes the
 * current screen and opens member selection.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2circle.ui.M2CircleMain;
import no.pelnora.m2circle.ui.conv.MemberSelectActivity3;

class OnAuthSuccessRunnable implements Runnable {

    final AuthCallback callback;

    OnAuthSuccessRunnable(AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.hideProgress();
        callback.owner.inProgress = false;
        callback.owner.activity.finish();
        // A registration first reloads the main screen and then opens member selection with the
        // extra flag set to true.
        if (callback.owner.registering) {
            M2CircleMain.reload(callback.owner.activity);
            MemberSelectActivity3.open(callback.owner.activity, callback.owner.service, true);
        } else {
            MemberSelectActivity3.open(callback.owner.activity, callback.owner.service);
        }
    }
}
