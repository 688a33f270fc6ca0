/*
 * Button handler that calls finishIfNotBusy on the recovery activity.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class RecoverySendClickListener implements View.OnClickListener {
	final RecoveryPasswordActivity activity;
	
	RecoverySendClickListener(RecoveryPasswordActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishIfNotBusy();		
	}
}
