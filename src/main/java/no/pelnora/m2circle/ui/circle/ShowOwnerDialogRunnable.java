/*
 * Calls IdentityForm.showOwnerDialog when run, and is posted to the UI thread.
 */
package no.pelnora.m2circle.ui.circle;

class ShowOwnerDialogRunnable implements Runnable {
	final IdentityForm form;
	
	ShowOwnerDialogRunnable(IdentityForm form){
		this.form = form;
	}
	@Override
	public void run() {
		form.showOwnerDialog();		
	}
}
