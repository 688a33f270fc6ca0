/*
 * Collects a recovery email for a caller that started this screen for a result with request 2020.
 * validateInput reports an empty or malformed address through AppContext and returns true only for
 * an address that matches the pattern.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.ui.BaseActivity;

public class RegisterRecoveryEmailActivity extends BaseActivity {
	EditText emailField;

	public static void start(Activity context) {
		Intent i = new Intent(context, RegisterRecoveryEmailActivity.class);
		context.startActivityForResult(i,
				2020);
	}

	/**
	 * The trimmed input must have a local part of letters, digits, _, - or +, optionally followed
	 * by dot-separated groups, then @, then a domain that ends in a dot and two or more letters. A
	 * domain such as a single word with no dot fails, because that final group is missing.
	 */
	public boolean isValidEmail(String email) {
		boolean isValid = false;

		String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		CharSequence inputStr = email.trim();

		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	protected boolean isExitAllowed() {
		return true;
	}

	/**
	 * The empty check comes first, so blank input gets its own message instead of the
	 * invalid-address one.
	 */
	boolean validateInput() {
		boolean result = false;
		if (this.emailField.getText().toString().trim().length() == 0) {
			AppContext.getInstance().logMessageWithContext(this,
					"Recovery email must not be empty.");
		} else if (!this.isValidEmail(this.emailField.getText().toString()
				.trim())) {
			AppContext.getInstance().logMessageWithContext(this,
					"Recovery email address is not valid.");
		} else {
			result = true;
		}
		return result;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_phonenumber_recovery_email_registration_layout);

		// The result starts as cancelled, so leaving without confirming returns RESULT_CANCELED to
		// the caller.
		this.setResult(Activity.RESULT_CANCELED);
		this.emailField = (EditText) findViewById(R.id.txtEmail);
		Button button = (Button) findViewById(R.id.btnEnter);
		button.setOnClickListener(new RecoveryEmailEnterListener(this));
	}
}
