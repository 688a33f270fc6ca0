/*
 * When run, removes the notification posted under ID 1007 and plays the hangup tone.
 */
package no.pelnora.m2circle.ui;

import android.app.NotificationManager;
import android.content.Context;

class HangupTask implements Runnable {

    final BaseMainActivity activity;

    HangupTask(BaseMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // cancel notification
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification with ID 1007 is removed; any others stay posted.
        notificationManager.cancel(1007);

        activity.playTone(CallStatus.HANGUP);
    }
}
