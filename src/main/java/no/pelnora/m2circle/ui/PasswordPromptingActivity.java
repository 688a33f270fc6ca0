/*
 * Collects a password on an in-app keyboard. The system soft input is kept off the field, and a
 * KeyboardView loaded from XML feeds keys through KeyboardActionListener, while
 * PasswordClickListener handles the submit button. A PASSWORD extra marks a confirmation pass and
 * changes the label. In set mode, a RESULT_OK from request code 0 returns the password to the
 * caller. Back works only in set mode.
 */
package no.pelnora.m2circle.ui;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import no.pelnora.m2circle.R;

/**
 * Activity responsible for displaying a keyboard and prompting user for a password.
 */
public class PasswordPromptingActivity extends BaseActivity2 {
	EditText passwordField;
	Keyboard keyboard;
	/**
	 * Password passed in by the caller for confirmation; it is null on the first entry.
	 */
	String password = null;
	boolean setMode = false;

	public static void startForResult(Activity activity, int request) {
		Intent intent = new Intent(activity, PasswordPromptingActivity.class);
		intent.putExtra("SET_MODE", true);
		activity.startActivityForResult(intent, request);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 0 in set mode, the stored password goes back on the launching intent
		// with RESULT_OK.
		if (resultCode == Activity.RESULT_OK && requestCode == 0 && setMode) {
			getIntent().putExtra("PASSWORD", password);
			setResult(Activity.RESULT_OK, getIntent());
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Outside set mode the back press is ignored, so the user cannot leave without submitting.
		if (setMode) {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_prompting_activity);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			password = extras.getString("PASSWORD");
			setMode = extras.getBoolean("SET_MODE", false);
		}
		TextView lbPwd = (TextView) findViewById(R.id.lb_pwd);
		if (password != null) {
			lbPwd.setText("Enter password again to confirm");
		}
		keyboard = new Keyboard(this, R.xml.keyboard);
		
		final EditText input = (EditText) findViewById(R.id.target);
		// A raw input type of 0 stops the field from acting as text input for the system keyboard,
		// leaving entry to the KeyboardView.
		input.setRawInputType(0);
		final KeyboardView kv = (KeyboardView) findViewById(R.id.keyboard_view);
		kv.setKeyboard(keyboard);
		kv.setOnKeyboardActionListener(new KeyboardActionListener(this));
		
		final Button button = (Button) findViewById(R.id.btnSubmit);
		button.setOnClickListener(new PasswordClickListener(this)); 
		this.passwordField = input;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
