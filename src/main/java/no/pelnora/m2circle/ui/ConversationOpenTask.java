/*
 * Opens the call conversation screen, stamps the dispatcher's start time, and then shows the
 * calling notification with the given text.
 */
package no.pelnora.m2circle.ui;

import android.os.SystemClock;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.ui.conv.ConversationActivity2;

class ConversationOpenTask implements Runnable {

    final BaseMainActivity activity;
    private final Conversation message;
    private final String text;

    ConversationOpenTask(BaseMainActivity activity, Conversation message, String text) {
        this.activity = activity;
        this.message = message;
        this.text = text;
    }

    public void run() {
        ConversationActivity2.startCallConversation(activity, message);
        // Elapsed realtime counts from boot and ignores wall-clock changes, so durations measured
        // from it stay monotonic.
        message.getDispatcher().setStartTime(SystemClock.elapsedRealtime());
        activity.showCallingNotification(message, text);
    }

}
