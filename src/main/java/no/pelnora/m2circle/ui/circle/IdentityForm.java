/*
 * Form where the user types an identity name to open its stored user record. validateInput checks
 * the name and lowercases it. prepareCircle then either opens the record directly or, if the peer
 * registry holds the name as an alias, shows an owner-password dialog. That dialog's Verify button
 * opens the record and resubmits; Cancel only clears the busy flag.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.UserStore;
import no.pelnora.keystore.Credentials;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.ui.Refreshable;

public class IdentityForm extends AbstractCircleView {
	EditText identityText;
	/**
	 * Trimmed, lowercased name from the last successful validateInput, and empty until then;
	 * VerifyOwnerClickListener also reads it.
	 */
	String identityValue = "";
	ImageView identityDescrIcon;
	
	public IdentityForm(ViewGroup view, CircleSelectionActivity activity, 
									NetspaceService session, Refreshable refresh) {
		super(view, activity, session, refresh);
		
		identityText = (EditText) view.findViewById(R.id.txtIdentity);
		identityDescrIcon =	(ImageView) view.findViewById(R.id.identity_descr);
		identityDescrIcon.setOnClickListener(helpClickListener);
		// The field is editable only when the circle is neither running nor starting.
		refreshState(!circle.isRunning() && !circle.isStarting());
		bindCircleData(circle.getPeerRegistry().getCredentials());
	}
	
	@Override
	public void prepareCircle() {    	
		// an owner-protected identity is only opened after the password dialog
    	if(circle.getPeerRegistry().hasAlias(this.identityValue)){
    		// With progress hidden and circleData cleared, nothing is opened until
    		// VerifyOwnerClickListener sets circleData after a correct password.
    		this.hideProgress();
    		this.circleData = null;
    		// The dialog is built through a runnable passed to runOnUiThread.
    		activity.runOnUiThread(new ShowOwnerDialogRunnable(this));
    	}
    	else{
    		try{
    			// Failures are only printed, which leaves circleData as it was.
    			this.circleData = UserStore.openUser(this.identityValue);
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    	}   	
    }	
	
	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		if (v.getId() == R.id.identity_descr){
			String title = "Help";
			String message = activity.getResources().getString(R.string.identity_descr);
			AlertDialog dialog = activity.createDialog(title, message);
			dialog.show();
		}	
	}

	@Override
	public void bindCircleData(Credentials accountInfo) {
    	if (accountInfo != null){    		 
    		// The field shows the JID only when a user file exists for it; null credentials leave
    		// the field untouched.
    		if(UserStore.hasUserFile(accountInfo.getJid()))
    			identityText.setText(accountInfo.getJid());
    		else
    			identityText.setText("");
    	}
    }
		
	@Override
	public void refreshState(boolean enabled) {
		// The field is toggled before the base class changes its own state.
		setViewEnabled(identityText, enabled);		
		super.refreshState(enabled);
	}
	
	@Override
	public boolean validateInput() {
		boolean ok = true; 								
		if(identityText.getText().toString().trim().length() == 0){
			AppContext context = AppContext.getInstance();
			context.logMessageWithContext(activity, "Identity must not be empty");
			ok = false;
		}
		else{
			if(this.isValidIdentity()){
				// Stored in lower case, so "Alice" and "alice" open the same record.
				this.identityValue = identityText.getText().toString().trim().toLowerCase();				
			}
			else{				
				AppContext context = AppContext.getInstance();
				context.logMessageWithContext(activity, "Identity has invalid characters");					
				ok = false;
			}
		}			
		return ok;
	}
			
	/**
	 * Builds the password dialog from owner_verification_layout. Verify checks the typed password
	 * for identityValue; Cancel only releases the form.
	 */
	void showOwnerDialog(){
		LayoutInflater inflator = activity.getLayoutInflater();
		AlertDialog.Builder passDialog = new AlertDialog.Builder(activity);
        View dialogLayout = inflator.inflate(R.layout.owner_verification_layout, null);
        final EditText passwordText = (EditText) dialogLayout.findViewById(R.id.ed_pwd);        
        passDialog.setView(dialogLayout);
        passDialog.setTitle("Circle owner verification");
        passDialog.setPositiveButton("Verify", new VerifyOwnerClickListener(this, passwordText));
        passDialog.setNegativeButton("Cancel", new CancelOwnerDialogListener(this));
        passDialog.create();
        passDialog.show();
	}
	
	public boolean isValidIdentity(){
		// The check runs on the trimmed text: "alice.b@x-y" passes, and "alice b" fails on the
		// space.
		String identity = identityText.getText().toString().trim();
		// word characters, '.', '@' and '-'
		String regex = "^[\\w.@-]+$";
		return identity.matches(regex);
	}
}
