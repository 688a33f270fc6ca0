/*
 * Carries one conversation to the selection activity's onConversationSelected when run, so the
 * call can be handed to a thread or queue.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import no.pelnora.m2.core.call.Conversation;

class MemberSelectRunnable implements Runnable {
	final TwitterMemberSelectActivity2 activity;
	private final Conversation member;

	@Override
	public void run() {
		this.activity.onConversationSelected(this.member);
	}

	MemberSelectRunnable(TwitterMemberSelectActivity2 theActivity, Conversation conversation) {
		this.activity = theActivity;
		this.member = conversation;
	}
}
