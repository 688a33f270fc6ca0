/*
 * Verify button of the owner-password dialog. It checks the typed password against the peer
 * registry for the identity stored by the last validateInput. A match closes the dialog, opens the
 * user record, clears busy and resubmits the form with false; a mismatch only shows "Wrong
 * password".
 */
package no.pelnora.m2circle.ui.circle;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import no.pelnora.m2.core.directory.UserStore;

class VerifyOwnerClickListener implements DialogInterface.OnClickListener {	
	final IdentityForm form;

	VerifyOwnerClickListener(IdentityForm form, EditText ownerText) {
		this.form = form;	
		this.passwordText = ownerText;
	}
	private final EditText passwordText;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(form.circle.getPeerRegistry().checkAccess(form.identityValue, passwordText.getText().toString())){
			try{	
				dialog.dismiss();			
    			form.circleData = UserStore.openUser(form.identityValue);    			 
    	   	    form.busy = false;
    	   	    form.submit(false);
			}
			catch(Exception ex){
				ex.printStackTrace();
				Toast.makeText(form.activity, ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else{
			Toast.makeText(form.activity, "Wrong password", Toast.LENGTH_SHORT).show();
		}
		
	}
}
