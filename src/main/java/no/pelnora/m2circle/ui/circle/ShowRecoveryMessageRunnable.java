/*
 * Puts a new message into the recovery progress dialog and shows it, but only when the dialog
 * exists and the activity is not finishing.
 */
package no.pelnora.m2circle.ui.circle;

class ShowRecoveryMessageRunnable implements Runnable {
	final RecoveryPasswordActivity activity;
	
	private final String message;
	
	ShowRecoveryMessageRunnable(RecoveryPasswordActivity activity, String message){
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		if(activity.progressDialog != null && !activity.isFinishing()){
			try{
				activity.progressDialog.setMessage(message); 
				// Any exception from setting the message or showing the dialog is ignored.
				activity.progressDialog.show();
			}
			catch(Exception ex){}
		}	
	}
}
