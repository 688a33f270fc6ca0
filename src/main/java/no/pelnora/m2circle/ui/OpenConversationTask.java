/*
 * Runs on the UI thread for onCallRinging. It passes the conversation to the subclass's
 * showConversation, then logs the conversation's client ids.
 */
package no.pelnora.m2circle.ui;

import no.pelnora.m2.core.call.Conversation;

class OpenConversationTask implements Runnable {

	private final Conversation conversation;
	final BaseMainActivity activity;
	OpenConversationTask(BaseMainActivity activity,
			Conversation conversation) {
	this.activity = activity;
		this.conversation = conversation;
	}

	@Override
	public void run() {
		
		activity.showConversation(conversation);
		activity.logInfo("conversation is opened: "+conversation.getClientIds());
	}

}
