/*
 * Verifies a circle registration with a code the user types. It resolves the circle and its
 * credentials from the "SELECTED_CIRCLE" extra, starts a one-second countdown, and sends REGISTER
 * requests through the circle's startService. The typed code goes with the request to check it,
 * and null values go with it to ask for a new code. showMessage, showDialog and dismissDialog wrap
 * their UI work in runOnUiThread, so they can be called from any thread.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;

import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.social.ActionType;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.keystore.Credentials;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.BaseActivity;

public class VerificationActivity extends BaseActivity {
	Timer countdownTimer;
	RelativeLayout doneButton;
	EditText codeInput;
	RelativeLayout resendButton;
	NetspaceService circle;
	/**
	 * Back is allowed only while this is 0; any other value keeps the user on the screen with a
	 * warning.
	 */
	int resendSecondsLeft;
	Credentials identity;
	TextView timeCounterLabel;
	ProgressDialog progressDialog;

	public static void start(Activity context, NetspaceService circle) {
		Intent intent = new Intent(context, VerificationActivity.class);
		intent.putExtra("SELECTED_CIRCLE", circle
				.getPeerRegistry().getId());
		context.startActivity(intent);
	}

	public void showMessage(String message) {
		runOnUiThread(new VerificationMessageTask(this, message));
	}

	public void showDialog() {
		runOnUiThread(new VerificationStatusTask(this));
	}

	/**
	 * Empty input sends nothing; otherwise the code goes as the request's first value, with an
	 * empty second value, and VerifyCodeCallback receives the answer.
	 */
	protected void verifyCode() {
		if (codeInput.getText().length() > 0) {
			this.showMessage("Checking verification code...");

			this.circle
					.startService(identity, new VerifyCodeCallback(this),
							new ActionRequest(ActionType.REGISTER, codeInput
									.getText().toString(), ""));

		}
	}

	/**
	 * Uses the same REGISTER action with null values, and VerificationListener receives the answer
	 * instead of VerifyCodeCallback.
	 */
	protected void resendCode() {

		this.showMessage("Verification code is being resent...");
		this.circle.startService(identity, new VerificationListener(
				this), new ActionRequest(ActionType.REGISTER, null, null));
	}

	/**
	 * The first tick runs at once, then one every second.
	 */
	protected void startResendTimer() {
		countdownTimer = new Timer();
		countdownTimer.schedule(new CountdownTask(this), 0, 1000);

	}

	protected void dismissDialog() {
		runOnUiThread(new VerifyFinishRunnable(this));
	}

	@Override
	public void onBackPressed() {
		if (this.resendSecondsLeft == 0) {
			super.onBackPressed();
		} else {
			AppContext
					.getInstance()
					.logMessageWithContext(
							this,
							"We are sending verification code, you must wait at least 60 seconds for each try");
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.verification_layout_activity);

		resendButton = (RelativeLayout) this.findViewById(R.id.btnResend);

		// The resend control starts hidden.
		resendButton.setVisibility(View.GONE);
		codeInput = (EditText) this.findViewById(R.id.txtCodeInput);
		timeCounterLabel = (TextView) this.findViewById(R.id.lbTimeCounter);
		resendButton
				.setOnClickListener(new VerificationResendClickListener(this));

		doneButton = (RelativeLayout) this.findViewById(R.id.btnDone);
		doneButton.setOnClickListener(new VerificationDoneClickListener(this));

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			String circleId = b.getString("SELECTED_CIRCLE");
			circle = ChatManager.getInstance().getNetspace(circleId);
			identity = this.circle.getPeerRegistry().getCredentials();
		}
		// The dialog is created before the countdown starts, and the user can cancel it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		this.startResendTimer();

	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
