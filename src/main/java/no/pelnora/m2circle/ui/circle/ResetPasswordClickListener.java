/*
 * Validates the reset form and starts the password-reset service. Inputs are checked in order
 * (code, then password, then matching confirmation), and only the first problem is shown. After
 * that, a progress dialog opens, the new password is put into the stored credentials, and the
 * request is sent with ResetPasswordCallback as its handler.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import no.pelnora.util.StringCodec;
import no.pelnora.keystore.Credentials;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.social.ActionType;
import no.pelnora.m2.social.Address;
import no.pelnora.m2circle.core.chatlibs.AppContext;

class ResetPasswordClickListener implements View.OnClickListener {
	final RecoveryPasswordActivity activity;
			
	private final EditText confirmField;
	private final EditText passwordField;
	private final EditText codeField;
	private final NetspaceService session;
	
	ResetPasswordClickListener(RecoveryPasswordActivity rpActivity, EditText code, EditText password, EditText confirm,
												NetspaceService session){		
		this.activity = rpActivity;
		this.codeField = code;
		this.passwordField = password;
		this.confirmField = confirm;
		this.session = session;
	}

	@Override
	public void onClick(View v) {
		// Clicks while the activity is busy are ignored.
		if(!activity.isBusy()){
			if(codeField.getText().length() == 0){
				AppContext.getInstance().logMessageWithContext(activity, "Reset code must not be empty");
				return;
			}
			else if(passwordField.getText().length() == 0){
				AppContext.getInstance().logMessageWithContext(activity, "Password must not be empty");
				return;				
			}
			else if(!(passwordField.getText().toString().trim()).equals(confirmField.getText().toString().trim())){
				AppContext.getInstance().logMessageWithContext(activity, "Confirm password not match");
				return;				
			}
			
			// The dialog is indeterminate and cancelable; the callback's runnables dismiss it.
			activity.progressDialog = ProgressDialog.show(activity, "", "Your password is being reset. Please wait a moment.", true, true);									
			Credentials account = session.getPeerRegistry().getCredentials();
			if(account != null){
				// The credentials receive the trimmed password passed through Address.md5 and then
				// StringCodec.encode, not the raw text. The code is sent trimmed in the
				// RESETPASSWORD request.
				account.setPassword(StringCodec.encode(Address.md5(passwordField.getText().toString().trim())));
				ActionRequest request = new ActionRequest(ActionType.RESETPASSWORD, codeField.getText().toString().trim(),"");
				session.startService(account, new ResetPasswordCallback(this, session), request);
			}else{
				// Without stored credentials no request is sent, and finishIfNotBusy is called
				// instead.
				activity.finishIfNotBusy();
			}
		}		
	}
}
