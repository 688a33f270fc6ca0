/*
 * Runnable wrapper that calls the selection activity's refreshAll on whichever thread runs it.
 */
package no.pelnora.m2circle.ui.circle.twitter;

class MemberRefreshRunnable implements Runnable {
	final TwitterMemberSelectActivity2 activity;

	@Override
	public void run() {
		this.activity.refreshAll();
	}

	MemberRefreshRunnable(TwitterMemberSelectActivity2 theActivity) {
		this.activity = theActivity;
	}
}
