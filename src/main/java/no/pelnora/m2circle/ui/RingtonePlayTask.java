/*
 * Plays the ringtone at the URI held in ChatSettings.pendingToken for about one second, then stops
 * it.
 */
package no.pelnora.m2circle.ui;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import no.pelnora.m2circle.core.chatlibs.ChatSettings;

class RingtonePlayTask implements Runnable {

    final BaseMainActivity activity;

    RingtonePlayTask(BaseMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Uri notification = Uri.parse(ChatSettings.pendingToken);
        Ringtone r = RingtoneManager.getRingtone(activity.getApplicationContext(), notification);
        r.play();
        try {
            // Blocks the running thread for one second; an interrupt ends the sleep early, and the
            // ringtone is stopped right away.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        r.stop();
    }

}
