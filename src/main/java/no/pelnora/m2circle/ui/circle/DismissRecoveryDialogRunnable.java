/*
 * Closes the recovery screen's progress dialog on the UI thread, but only while the activity is
 * not finishing and the dialog exists and is visible.
 */
package no.pelnora.m2circle.ui.circle;

class DismissRecoveryDialogRunnable implements Runnable {
	final RecoveryPasswordActivity activity;
	
	DismissRecoveryDialogRunnable(RecoveryPasswordActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		if(!activity.isFinishing() && (activity.progressDialog != null && activity.progressDialog.isShowing())){
			activity.progressDialog.cancel();				
		}
	}
}
