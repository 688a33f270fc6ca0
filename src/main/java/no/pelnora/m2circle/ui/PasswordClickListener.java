/*
 * Click handler for the password screen with two modes. In set mode, the first screen takes the
 * entry through Address.md5 and starts a second screen for result to confirm it, and that second
 * screen returns the value on a match. In check mode, the entry goes through Address.md5 and is
 * checked against either DeviceLock or ChatSettings.lastBlobKey. On each successful check, the
 * AppContext timestamp is refreshed and the screen finishes.
 */
package no.pelnora.m2circle.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import no.pelnora.m2.social.Address;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.core.chatlibs.DeviceLock;

class PasswordClickListener implements View.OnClickListener {
	final PasswordPromptingActivity passwordActivity;

	PasswordClickListener(PasswordPromptingActivity passwordActivity) {
		this.passwordActivity = passwordActivity;
	}

	@Override
	public void onClick(View v) {

		if (passwordActivity.setMode) {

			// A null password means this is the first entry screen; a non-null one means this is
			// the confirmation screen, holding the first value.
			if (passwordActivity.password == null) {

				// Entries shorter than 4 characters are rejected, and nothing is stored.
				if (passwordActivity.passwordField.getText().length() < 4) {

					passwordActivity.setScreenName("Password must be atleast 4 digits");
					return;

				}

				passwordActivity.password = Address.md5(passwordActivity.passwordField.getText().toString());

				Intent intent = new Intent(passwordActivity, PasswordPromptingActivity.class);
				intent.putExtra("PASSWORD", passwordActivity.password);
				intent.putExtra("SET_MODE", true);
				// The confirmation screen receives the first value and set mode through extras and
				// is started with request code 0.
				passwordActivity.startActivityForResult(intent, 0);

			} else {

				String confirmation = Address.md5(passwordActivity.passwordField.getText().toString());

				// The second entry, through Address.md5, must equal the first; on a match it is
				// returned with RESULT_OK.
				if (confirmation.equals(passwordActivity.password)) {
					Intent result = new Intent();
					result.putExtra("PASSWORD", passwordActivity.password);
					passwordActivity.setResult(Activity.RESULT_OK, result);
					passwordActivity.finish();
				} else {
					AppContext.getInstance().logMessageWithContext(passwordActivity, "Password not match");
				}
			}
		} else {

			// With no lastBlobKey, the entry is checked by DeviceLock; otherwise it is compared
			// directly with lastBlobKey.
			if (ChatSettings.lastBlobKey.equals("")) {

				String password = Address.md5(passwordActivity.passwordField.getText().toString());

				DeviceLock deviceLock = new DeviceLock();

				if (deviceLock.verifyLock(password)) {

					// On success, protection is switched on in the default preferences, the value
					// is stored both there and in AppContext, and then the edit is committed.
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance()).edit();
					editor.putBoolean("pref_enable_password_protection", true);
					editor.putString("pref_current_password", password);
					AppContext.getInstance().setPassword(password);
					editor.commit();
					AppContext.getInstance().setTimestamp(System.currentTimeMillis());
					passwordActivity.finish();

				} else {

					passwordActivity.setScreenName("Wrong password");
				}

			} else {

				String verify = passwordActivity.passwordField.getText().toString();
				verify = Address.md5(verify);

				if (verify.equals(ChatSettings.lastBlobKey)) {
					AppContext.getInstance().setTimestamp(System.currentTimeMillis());
					passwordActivity.finish();
				} else {
					passwordActivity.setScreenName("Wrong password");
				}
			}
		}
	}
}
