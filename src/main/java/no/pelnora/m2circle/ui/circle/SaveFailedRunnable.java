/*
 * UI-thread step after a failed save: it cancels the activity's progress dialog and logs a failure
 * message, leaving edit mode and the screen as they are.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2circle.core.chatlibs.AppContext;

class SaveFailedRunnable implements Runnable {

    final SaveCircleRunnable scr;

    SaveFailedRunnable(SaveCircleRunnable scr) {
        this.scr = scr;
    }

    public void run() {
        scr.activity.progressDialog.cancel();
        AppContext.getInstance().logMessageWithContext(scr.activity, "Can not save circle");
    }
}
