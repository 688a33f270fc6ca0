/*
 * Stops the ringtone and vibration. If the call dispatcher still shows NoAction, the call counts
 * as missed: it sends a missed-call control message, then, unless suppressed, raises the missed
 * count and posts a notification whose text starts with that count.
 */
package no.pelnora.m2circle.ui;

import android.content.Context;
import android.os.PowerManager;

import no.pelnora.m2.core.call.CallAction;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.conv.ConversationActivity2;

class PendingMessageNotifier implements Runnable {

    final BaseMainActivity activity;
    private final Conversation message;

    PendingMessageNotifier(BaseMainActivity activity, Conversation message) {
        this.activity = activity;
        this.message = message;
    }

    public void run() {
        activity.stopRingtone();
        if (activity.vibrator != null) {
            activity.vibrator.cancel();
        }
        if (message.getDispatcher().getAction() == CallAction.NoAction) {
            // The control message is sent before the suppression check, so it goes out even when
            // no notification is shown.
            message.sendControl("", ChatSettings.missedCallText.replace("{sender}", message.getClientIds()));
            boolean appIsActivated = AppContext.getInstance().getAppName().equals(ConversationActivity2.class.getSimpleName());
            if (!activity.isReady(activity)
                    &&
                    ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).isScreenOn()
                    && appIsActivated) return;
            // The count grows only on the notified path; for example, a count of 2 becomes 3 and
            // the text reads "3 " followed by the missed-call text.
            message.getDispatcher().setMissedCount(message.getDispatcher().getMissedCount() + 1);
            activity.showNotification(message, new StringBuilder().append(message.getDispatcher().getMissedCount()).append(" ").
                    append(ChatSettings.missedCallText.replace("{sender}", message.getClientIds())).toString(), false, false, true, false);
        }
    }
}
