/*
 * Handles an incoming message on the activity. It shows the conversation, broadcasts an
 * INCOMINGMSG intent that carries the conversation ID and message ID, and refreshes the circle
 * list and the UI. It then posts a new-message notification unless that is suppressed.
 */
package no.pelnora.m2circle.ui;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.conv.ConversationActivity2;

class IncomingMessageTask implements Runnable {

    final BaseMainActivity activity;
    private final Conversation message;
    private final String messageId;

    IncomingMessageTask(BaseMainActivity activity, Conversation message, String messageId) {
        this.activity = activity;
        this.message = message;
        this.messageId = messageId;
    }

    public void run() {
        activity.showConversation(message);
        Intent i = new Intent("no.pelnora.p2p.m2phone.INCOMINGMSG");
        i.putExtra("CURRENT_CONVERSATION_ID", message.getConversationId());
        i.putExtra("CURRENT_CONVERSATION_MESSAGE_ID", messageId);
        activity.sendBroadcast(i);
        activity.refreshCircles();
        activity.refreshUi();
        // notification
        boolean appIsActivated = AppContext.getInstance().getAppName().equals(ConversationActivity2.class.getSimpleName());
        // The notification is skipped only when all three conditions hold: isReady is false, the
        // screen is on, and the app name equals ConversationActivity2's simple name. If any one
        // fails, the notification is posted.
        if (!activity.isReady(activity)
                &&
                ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).isScreenOn()
                && appIsActivated) return;
        // The {sender} placeholder in the template is replaced with the conversation's client IDs.
        activity.showNotification(message, ChatSettings.newMessageText.replace("{sender}", message.getClientIds()), true, true, true, true);
    }
}
