/*
 * Refreshes the selection screen: it updates visibility and, when the conversations adapter
 * exists, reloads it with the circle's visible conversations, passing false.
 */
package no.pelnora.m2circle.ui.circle.twitter;

class MemberSearchRunnable implements Runnable {
	final TwitterMemberSelectActivity2 activity;

	@Override
	public void run() {
		this.activity.updateVisibility();
		if (this.activity.conversationsAdapter != null) {
			this.activity.conversationsAdapter.setConversations(this.activity.circle.getVisibleConversations(false));
		}

	}

	MemberSearchRunnable(TwitterMemberSelectActivity2 theActivity) {
		this.activity = theActivity;
	}
}
