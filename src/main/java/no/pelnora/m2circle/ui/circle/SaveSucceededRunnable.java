package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2circle.core.chatlibs.AppContext;

/**
 * UI-thread step after a successful save: it leaves edit mode, refreshes the menu items, closes
 * the progress dialog, logs success and finishes the activity.
 */
class SaveSucceededRunnable implements Runnable {

    final SaveCircleRunnable scr;

    SaveSucceededRunnable(SaveCircleRunnable scr) {
        this.scr = scr;
    }

    public void run() {
        // Cleared before updateMenuItems, so the menu is rebuilt for view mode.
        scr.activity.editMode = false;
        scr.activity.updateMenuItems();
        scr.activity.progressDialog.cancel();
        AppContext.getInstance().logMessageWithContext(scr.activity, "Update succeeded");
        scr.activity.finish();
    }
}
