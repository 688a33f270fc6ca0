/*
 * Runs on the UI thread for onCallMuted and passes the conversation to the subclass's
 * showConversation, without logging.
 */
package no.pelnora.m2circle.ui;

import no.pelnora.m2.core.call.Conversation;

class ShowConversationTask implements Runnable {

	final BaseMainActivity activity;
	private final Conversation conversation;

	ShowConversationTask(BaseMainActivity activity,
			Conversation conversation) {
			this.activity = activity;
		this.conversation = conversation;
	}

	@Override
	public void run() {
		
		activity.showConversation(conversation);
	}

}
