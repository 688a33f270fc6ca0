/*
 * Email and password form for CircleAuthFlow. bindViews finds the fields, pre-fills the email from
 * the cached address of the stored credentials when that address is an email, and wires the enter,
 * forgot-password and register links. validateForm turns valid input into an email Address in
 * credentials for the base login, and submitEmailRecovery does the same before a password reset.
 * openRegistration opens the register screen with type 4 and closes this one.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import no.pelnora.keystore.Credentials;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.social.Address;
import no.pelnora.m2.social.AddressCache;
import no.pelnora.m2.social.AddressType;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;

/**
 * A login screen that offers login via email/password.
 */
public class EmailAuthFlow extends CircleAuthFlow {

    EditText emailField;
    EditText passwordField;
    Button enterButton;
    EditText confirmPasswordField;
    TextView forgotPasswordView;

    public EmailAuthFlow(NetspaceService service, ActionBarActivity activity, View v, boolean registering) {
        super(service, activity, v, registering);
    }

    private boolean isValidEmail(String email) {
        if (email.trim().equals("")) {
            return false;
        } else {
            Pattern pattern;
            final String EMAIL_PATTERN =
                    "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            pattern = Pattern.compile(EMAIL_PATTERN);
            // The pattern is applied to the string exactly as passed, so surrounding spaces make
            // it fail.
            return pattern.matcher(email).matches();
        }

    }

    @Override
    protected void openRegistration() {
        // Type 4 goes to the register screen with the peer registry id; this screen then closes.
        CircleRegisterActivity.startRegister(activity, service.getPeerRegistry().getId(), 4);
        activity.finish();
    }

    @Override
    void handleResult(Intent data) {
    }

    @Override
    public void bindViews() {

        // Set up the login form.
        emailField = (EditText) rootView.findViewById(R.id.txtEmail);
        passwordField = (EditText) rootView.findViewById(R.id.txtPassword);
        confirmPasswordField = (EditText) rootView.findViewById(R.id.txtReEnterPassword);
        // Pre-fill only: if the stored credentials map to a cached address of email type, its
        // label is shown; any other type leaves the field as it is.
        Credentials cred = service.getPeerRegistry().getCredentials();
        Address a = null;
        if (cred != null) {
            a = AddressCache.load(cred.getJid());
            if (a != null && a.getType() == AddressType.EmailAddress) {
                emailField.setText(a.getLabel());
            }
        }

        forgotPasswordView = (TextView) rootView
                .findViewById(R.id.txtForgotPwd);
        // The forgot-password and register links are optional in the layout and get listeners only
        // when present; the enter button is expected to exist.
        if (forgotPasswordView != null) {
            forgotPasswordView.setOnClickListener(new ResetPasswordClickListener2(this));
        }

        enterButton = (Button) rootView.findViewById(R.id.btnEnter);
        enterButton.setOnClickListener(new EmailSubmitClickListener(this));

        TextView registerView = (TextView) rootView.findViewById(R.id.txtRegister);
        if (registerView != null) {
            registerView.setOnClickListener(new EmailRegisterClickListener(this));
        }


        // A new cancelable dialog replaces the one the base constructor made; showProgress and
        // hideProgress use whichever instance is current.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
    }

    @Override
    boolean validateForm() {
        boolean result = false;
        if (passwordField.getText().toString().trim().length() == 0) {
            AppContext.getInstance().logMessageWithContext(activity, "Password must not be empty.");
        } else if (!isValidEmail(emailField.getText().toString().trim())) {
            AppContext.getInstance().logMessageWithContext(activity, "Email address is not valid.");
        } else if (registering && confirmPasswordField != null &&
                !confirmPasswordField.getText().toString().trim().equals(passwordField.getText().toString().trim())) {
            AppContext.getInstance().logMessageWithContext(activity, "Password does not match the confirm password.");
        } else {
            credentials = new Address(emailField.getText().toString().trim(),
                    passwordField.getText().toString().trim(), AddressType.EmailAddress);
            result = true;
        }
        return result;
    }

    /**
     * Only the email is checked here, so the password may be empty. The email text is used as
     * typed, both for the check and in the address, and requestPasswordReset then loads the
     * session and sends the reset request.
     */
    protected void submitEmailRecovery() {
        if (!isValidEmail(emailField.getText().toString())) {
            AppContext.getInstance().logMessageWithContext(activity, "Email address is not valid.");
        } else {
            credentials = new Address(emailField.getText().toString(), passwordField.getText().toString().trim(), AddressType.EmailAddress);
            requestPasswordReset();
        }
    }

}
