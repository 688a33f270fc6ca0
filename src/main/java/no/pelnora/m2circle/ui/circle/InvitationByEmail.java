/*
 * Shows an editable invitation message taken from the "DATA" extra beside an email field, and
 * hands both fields and the circle resolved from "SELECTED_CIRCLE" to SendInvitationClickListener
 * for sending.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.BaseActivity;

public class InvitationByEmail extends BaseActivity {
	ProgressDialog progressDialog;
	/**
	 * While false, back leaves the screen; when true, back instead re-shows the progress dialog if
	 * one exists and is hidden.
	 */
	boolean finishedSending = false;

	protected boolean isExitAllowed() {
		return true;
	}

	@Override
	public void onBackPressed() {
		if (!finishedSending) {
			this.finish();
			super.onBackPressed();
		} else {
			if (progressDialog != null && !progressDialog.isShowing())
				progressDialog.show();
		}
	}

	/**
	 * The layout is set only when extras exist, so without them the screen shows no content.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			String circleId = b.getString("SELECTED_CIRCLE");
			String data = b.getString("DATA");
			this.setContentView(R.layout.activities_mail_invite);
			final NetspaceService circle = ChatManager.getInstance()
					.getNetspace(circleId);
			EditText text = (EditText) findViewById(R.id.txtEmail);

			EditText ew = (EditText) findViewById(R.id.ed_msg);
			ew.setText(data);
			Button btnSend = (Button) findViewById(R.id.btnSendByEmail);
			btnSend.setOnClickListener(new SendInvitationClickListener(this,
					text, ew, circle));

		}
	}
}
