/*
 * Runs on the UI thread after a reset request succeeds: it unlocks the flow, opens member
 * selection for the service, then closes the current screen.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2circle.ui.conv.MemberSelectActivity3;

class OnRecoverySuccessRunnable implements Runnable {

    final RecoveryCallback owner;

    OnRecoverySuccessRunnable(RecoveryCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.inProgress = false;
        owner.owner.hideProgress();
        MemberSelectActivity3.open(owner.owner.activity, owner.owner.service);
        owner.owner.activity.finish();
    }
}
