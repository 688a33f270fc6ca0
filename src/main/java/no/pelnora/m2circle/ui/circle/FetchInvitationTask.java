/*
 * Background job that builds the invitation text once, from the circle's config, its peer registry
 * and the app type name, and caches it on the activity. Whatever happens, it ends by posting
 * DismissProgressRunnable, which closes the progress dialog and sends the invitation.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2circle.core.chatlibs.AppContext;

class FetchInvitationTask implements Runnable{
	final InvitationActivity activity;
	private final boolean forceRefresh;
		
	FetchInvitationTask(InvitationActivity activity, boolean forceRefresh){
		this.activity = activity;		
		this.forceRefresh = forceRefresh;
	}
	
	@Override
	public void run() {
		try {
			// A text cached by an earlier run is reused as it is.
			if (activity.invitationText == null){	
				// finishedSending is true only while the text is being built, and is reset in
				// finally even if creation throws.
				activity.finishedSending = true;
				try {
					activity.invitationText = activity.circle.getConfig().createInviteText(activity.circle.getPeerRegistry(), AppContext.getInstance().getAppType().toString());
				} finally {
					activity.finishedSending = false;
				}
			}			
		} finally {
			// Posting from finally means the dialog still closes and sendInvitation still runs
			// when text creation throws.
			activity.runOnUiThread(new DismissProgressRunnable(this, forceRefresh));
		}
	}
}
