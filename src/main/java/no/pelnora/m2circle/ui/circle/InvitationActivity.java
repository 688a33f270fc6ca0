/*
 * Lets the user invite others to a circle by email or SMS. fetchDownloadLink shows a progress
 * dialog and runs FetchInvitationTask on the circle's executor with the chosen channel.
 * sendInvitation then passes invitationText either to InvitationByEmail or to an SMS composer.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.BaseActivity;

public class InvitationActivity extends BaseActivity {
	NetspaceService circle;
	String circleId;
	/**
	 * While false, back closes the screen; once true, back only re-shows a hidden progress dialog.
	 */
	boolean finishedSending = false;
	String invitationText;
	ProgressDialog progressDialog;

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

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activities_invitation);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			circleId = b.getString("SELECTED_CIRCLE");
			circle = ChatManager.getInstance().getNetspace(circleId);
			Button btnSendByEmail = (Button) findViewById(R.id.btnSendByEmail);
			btnSendByEmail.setOnClickListener(new InvitationEnableClickListener(this));
			Button btnSendBySMS = (Button) findViewById(R.id.btnSendBySMS);
			btnSendBySMS.setOnClickListener(new InvitationDisableClickListener(this));

		}

	}

	/**
	 * The dialog is indeterminate and cancelable, and this method needs the circle resolved in
	 * onCreate to reach its executor.
	 */
	public void fetchDownloadLink(boolean sendByEmail) {
		this.progressDialog = ProgressDialog.show(this, "",
				"Acquiring download link. Please wait a moment...", true, true);
		circle.getExecutor().execute(new FetchInvitationTask(this, sendByEmail));
	}

	/**
	 * Email hands the circle id and text to InvitationByEmail and keeps this screen open. SMS
	 * opens a smsto: view with the text as sms_body and finishes only if an app accepted it;
	 * otherwise a toast reports the failure.
	 */
	final void sendInvitation(boolean sendByEmail) {
		if (sendByEmail) {
			Intent intent = new Intent(this, InvitationByEmail.class);
			intent.putExtra("SELECTED_CIRCLE", circleId);
			intent.putExtra("DATA", invitationText);

			startActivity(intent);
		} else {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setDataAndType(Uri.parse("smsto:"), "vnd.android-dir/mms-sms");
			sendIntent.putExtra("sms_body", invitationText);
			try {
				startActivity(sendIntent);
				this.finish();
				Log.i("Finished sending SMS...", "");
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "SMS failed, please try again later.",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
