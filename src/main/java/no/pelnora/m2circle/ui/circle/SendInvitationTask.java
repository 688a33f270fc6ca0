/*
 * Executor job that sends the typed message to the recipient through the session config. For
 * either result it first clears finishedSending, then posts the success or failure runnable to the
 * UI thread. The boolean returned by sendNetspaceInvite alone decides which runnable runs.
 */
package no.pelnora.m2circle.ui.circle;

import android.widget.EditText;

import no.pelnora.m2.core.NetspaceService;

class SendInvitationTask implements Runnable {
	final SendInvitationClickListener sender;
	
	private final NetspaceService session;
	private final EditText messageField;
	private final EditText recipientField;
	
	SendInvitationTask(SendInvitationClickListener sender, NetspaceService session, EditText message, EditText recipient){
		this.sender = sender;
		this.session = session;
		this.messageField = message;
		this.recipientField = recipient;
	}

	@Override
	public void run() {
		if(session.getConfig().sendNetspaceInvite(messageField.getText().toString(), recipientField.getText().toString(), 
				session.getPeerRegistry(), "")){							
			sender.activity.finishedSending = false;
			sender.activity.runOnUiThread(new InvitationSuccessRunnable(this));
		} else	{
			sender.activity.finishedSending = false;
			sender.activity.runOnUiThread(new InvitationFailureRunnable(this, session));
		}		
	}
}
