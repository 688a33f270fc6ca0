/*
 * Button handler that asks the activity to resend the reset code.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class RecoveryResetClickListener implements View.OnClickListener {
	final RecoveryPasswordActivity activity;
	
	RecoveryResetClickListener(RecoveryPasswordActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resendCode();
	}
}
