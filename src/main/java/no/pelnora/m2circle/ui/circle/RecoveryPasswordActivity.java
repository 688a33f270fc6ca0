/*
 * Runs a password reset for a circle whose registry holds credentials: the user enters a reset
 * code and a new password twice, and may ask for a fresh code once a 60-second countdown has run
 * out. A Timer runs CountdownTimerTask every second from a fresh count of 60. resendCode sends a
 * RESETPASSWORD request through the circle's startService with RecoveryCodeCallback. The
 * sendingCode and codeSent flags keep the screen open while that work is pending.
 */
package no.pelnora.m2circle.ui.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;

import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.social.ActionType;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.keystore.Credentials;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.BaseActivity;

public class RecoveryPasswordActivity extends BaseActivity {
	boolean sendingCode = false;
	boolean codeSent = false;
	ProgressDialog progressDialog;
	Timer resendTimer;
	int resendSecondsLeft = 60;
	TextView resendButton;
	TextView timeCounterLabel;

	/**
	 * Does nothing when the circle has no credentials, because the reset request is sent with
	 * them.
	 */
	public static void start(Activity context, NetspaceService circle) {
		if (circle.getPeerRegistry().getCredentials() == null)
			return;
		Intent i = new Intent(context, RecoveryPasswordActivity.class);
		i.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry()
				.getId());
		context.startActivity(i);
	}

	/**
	 * Acts only when nothing is in flight: it stops the countdown, hides the dialog and closes the
	 * screen.
	 */
	final void finishIfNotBusy() {
		if (!this.isBusy()) {
			this.resendTimer.cancel();
			dismissDialog();
			this.finish();
		}
	}

	protected boolean isExitAllowed() {
		return true;
	}

	/**
	 * Both UI helpers skip posting once the activity is finishing.
	 */
	public void dismissDialog() {
		if (!isFinishing()) {
			runOnUiThread(new DismissRecoveryDialogRunnable(this));
		}
	}

	@SuppressLint("NewApi")
	public void showMessage(String text) {
		if (!isFinishing()) {
			runOnUiThread(new ShowRecoveryMessageRunnable(this, text));
		}
	}

	/**
	 * Each call creates a new timer and resets the count to 60; the first tick runs at once.
	 */
	protected void startResendTimer() {
		resendTimer = new Timer();
		this.resendSecondsLeft = 60;
		resendTimer.schedule(new CountdownTimerTask(this), 0, 1000);
	}

	/**
	 * Example: pressed with 12 seconds left, it only shows "Please wait to resend in 12 secs". At
	 * 0 it restarts the countdown before sending, so a second press right after is refused. It
	 * then sets codeSent, which makes isBusy true, and sends the request if credentials exist.
	 */
	void resendCode() {
		if (this.isBusy())
			return;

		if (this.resendSecondsLeft > 0) {
			super.showMessage("Please wait to resend in "
					+ String.valueOf(this.resendSecondsLeft) + " secs");
		} else {
			this.startResendTimer();
			Credentials creds = this.circle.getPeerRegistry().getCredentials();
			if (creds != null) {
				codeSent = true;
				this.showMessage("Sending reset code, please wait a moment...");
				ActionRequest req = new ActionRequest(ActionType.RESETPASSWORD,
						"", "");
				this.circle.startService(creds,
						new RecoveryCodeCallback(this), req);
			} else
				this.finishIfNotBusy();
		}
	}

	/**
	 * Busy while a code is being sent or has been sent; each busy check also brings a hidden
	 * progress dialog back into view.
	 */
	boolean isBusy() {
		if (this.sendingCode || this.codeSent) {
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		} else {
			return false;
		}

		return true;
	}



	/**
	 * Back never leaves this screen; it only re-shows a hidden progress dialog.
	 */
	public void onBackPressed() {
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.password_recovery_layout_activity);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			String circleId = b.getString("SELECTED_CIRCLE");
			circle = ChatManager.getInstance().getNetspace(
					circleId);

			EditText resetCodeInput = (EditText) this
					.findViewById(R.id.ed_resetcode);
			EditText passwordInput = (EditText) this
					.findViewById(R.id.txtPassword);
			EditText verifyPassword = (EditText) this
					.findViewById(R.id.txtReEnterPassword);
			if (circle.getPeerRegistry().getCredentials() == null)
				this.finish();
			Button button = (Button) findViewById(R.id.btnChangePwd);
			button.setOnClickListener(new ResetPasswordClickListener(this,
					resetCodeInput, passwordInput, verifyPassword, circle));

			button = (Button) findViewById(R.id.btnCancel);
			button.setOnClickListener(new RecoverySendClickListener(this));

			resendButton = (TextView) this.findViewById(R.id.txtResendCode);
			resendButton.setOnClickListener(new RecoveryResetClickListener(
					this));

			timeCounterLabel = (TextView) this.findViewById(R.id.lbTimeCounter);
			// The countdown starts when the screen opens, so the first resend is accepted only
			// after 60 seconds.
			this.startResendTimer();

		}

	}
}
