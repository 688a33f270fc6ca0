/*
 * Adds one conversation to the activity's conversation adapter on the UI thread; the activity
 * posts it when a session reports a mute event.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import no.pelnora.m2.core.call.Conversation;

class ParticipantLoadRunnable implements Runnable {
    final WhydahMemberSelectActivity activity;
    private final Conversation conversation;
    ParticipantLoadRunnable(WhydahMemberSelectActivity activity, Conversation conv) {
        this.activity = activity;
        this.conversation = conv;
    }

    @Override
    public void run() {
        activity.updateConversationAdapter(conversation);
    }
}
