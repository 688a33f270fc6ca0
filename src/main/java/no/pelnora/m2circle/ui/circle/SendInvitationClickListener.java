/*
 * Starts sending an email invitation when both the recipient and the message are non-empty, and
 * otherwise shows a toast. The send runs on the session's executor; finishedSending is set here
 * and reset by SendInvitationTask.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import no.pelnora.m2.core.NetspaceService;

class SendInvitationClickListener implements View.OnClickListener {
	final InvitationByEmail activity;
	
	private final EditText recipientField;
	private final EditText messageField;
	private final NetspaceService session;
	
	SendInvitationClickListener(InvitationByEmail activity, EditText recipient, EditText message, NetspaceService session){
		this.activity = activity;
		this.recipientField = recipient;
		this.messageField = message;
		this.session = session;		
	}

	@Override
	public void onClick(View v) {
		// Fields are compared untrimmed, so a field holding only spaces counts as filled.
		if(!recipientField.getText().toString().equals("") && !messageField.getText().toString().equals("")){																
			// The dialog is cancelable and indeterminate; the success or failure runnable closes
			// it.
			activity.progressDialog = ProgressDialog.show(activity, "", "Invitation is being sent. Please wait a moment...", true, true);
			activity.finishedSending = true;
			session.getExecutor().execute(new SendInvitationTask(this, session, messageField, recipientField));														
		}
		else{
			Toast.makeText(activity, "Please fill in the text views", Toast.LENGTH_LONG).show();
		}
	}
}
