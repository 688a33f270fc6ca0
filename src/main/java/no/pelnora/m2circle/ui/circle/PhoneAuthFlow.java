/*
 * Phone number and password form for CircleAuthFlow, with a country-code spinner. bindViews
 * selects the current country, or the country of a cached phone address for the stored
 * credentials, and pre-fills the number; the enter button passes recoveryEmail to attemptLogin.
 * When registering with no recovery email, signIn opens the recovery-email screen instead of
 * sending. handleResult reads the RECOVERY_EMAIL extra that RecoveryEmailEnterListener sets,
 * stores it and starts the login again, which now sends the request.
 */
package no.pelnora.m2circle.ui.circle;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import no.pelnora.keystore.Credentials;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.config.CountryCodes;
import no.pelnora.m2.social.Address;
import no.pelnora.m2.social.AddressCache;
import no.pelnora.m2.social.AddressType;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.adapters.CountryCodeAdapter;
import no.pelnora.m2circle.core.chatlibs.AppContext;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * A login screen that offers login via phone number/password.
 */
public class PhoneAuthFlow extends CircleAuthFlow {

    // UI references.
    EditText phoneField;
    EditText passwordField;
    Spinner countrySpinner;
    CountryCodeAdapter countryAdapter;
    Button enterButton;
    EditText confirmPasswordField;
    TextView registerView;
    TextView forgotPasswordView;

    /**
     * Empty until handleResult stores one; while empty, a registration stops at the recovery-email
     * screen instead of sending.
     */
    String recoveryEmail = "";

    public PhoneAuthFlow(NetspaceService service, ActionBarActivity activity, View v, boolean registering) {
        super(service, activity, v, registering);
    }

    @Override
    protected void openRegistration() {
        // Type 2 goes to the register screen with the peer registry id; this screen then closes.
        CircleRegisterActivity.startRegister(activity, service.getPeerRegistry().getId(), 2);
        activity.finish();
    }

    @Override
    public void handleResult(Intent data) {
        // A null intent starts nothing; an empty email is stored but starts nothing either.
        if (data != null) {
            recoveryEmail = data.getExtras().getString("RECOVERY_EMAIL", "");
            if (!recoveryEmail.equals("")) {
                // Re-enters attemptLogin with the email as the output path, so signIn skips its
                // recovery-email branch and sends the request.
                attemptLogin(recoveryEmail);
            }
        }
    }

    @Override
    public void bindViews() {

        // Set up the login form.
        phoneField = (EditText) rootView.findViewById(R.id.txtPhone);
        passwordField = (EditText) rootView.findViewById(R.id.txtPassword);
        confirmPasswordField = (EditText) rootView
                .findViewById(R.id.txtReEnterPassword);
        forgotPasswordView = (TextView) rootView
                .findViewById(R.id.txtForgotPwd);
        // The forgot-password and register links are optional in the layout; the other views are
        // expected to exist.
        if (forgotPasswordView != null) {
            forgotPasswordView.setOnClickListener(new PhoneResetClickListener(this));
        }

        countryAdapter = new CountryCodeAdapter(activity,
                CountryCodes.countryList);

        countrySpinner = (Spinner) rootView
                .findViewById(R.id.spinner_countrycode);
        countrySpinner.setAdapter(countryAdapter);
        // Default selection comes from the adapter's current country; a cached phone address below
        // replaces it.
        countrySpinner.setSelection(countryAdapter.getPosition(countryAdapter.findCountry(countryAdapter.getCurrentCountry())));

        Credentials cred = service.getPeerRegistry().getCredentials();
        Address a = null;
        if (cred != null) {
            a = AddressCache.load(cred.getJid());
            if (a != null && a.getType() == AddressType.PhoneNumber) {
                // The cached numeric code is turned into text to find its spinner row, so a code
                // of 47 is looked up as "47".
                countrySpinner.setSelection(countryAdapter.getPosition(
                        countryAdapter.findCountry(String.valueOf(a.getCode()))));
                phoneField.setText(a.getAddress());
            }
        }

        enterButton = (Button) rootView.findViewById(R.id.btnEnter);
        // Enter passes the stored recoveryEmail rather than an empty path, so a registration that
        // already has its email sends at once.
        enterButton.setOnClickListener(new PhoneRecoveryEmailClickListener(this));

        registerView = (TextView) rootView.findViewById(R.id.txtRegister);
        if (registerView != null) {
            registerView.setOnClickListener(new PhoneRegisterClickListener(this));
        }
    }

    @Override
    boolean validateForm() {
        boolean result = false;
        if (passwordField.getText().toString().trim().length() == 0) {
            AppContext.getInstance().logMessageWithContext(activity, "Password must not be empty.");
        } else if (registering && !confirmPasswordField.getText().toString().trim().equals(passwordField.getText().toString().trim())) {
            AppContext.getInstance().logMessageWithContext(activity, "Password does not match the confirm password.");
        } else if (phoneField.getText().toString().trim().length() <= 5 ||
                !NumberUtils.isDigits(phoneField.getText().toString().trim())) {
            AppContext.getInstance().logMessageWithContext(activity, "Phone number is not valid.");
        } else {
            // The country code is parsed from the spinner text; if that text is not numeric,
            // Integer.valueOf throws and attemptLogin's catch reports it.
            credentials = new Address(Integer.valueOf(getCountryCode()),
                    phoneField.getText().toString().trim(), passwordField.getText().toString().trim());
            result = true;
        }
        return result;
    }

    @Override
    protected boolean signIn(String recoveryEmail) {
        boolean result = false;
        if (registering && recoveryEmail.equals("")) {
            setInProgress(false);
            hideProgress();
            RegisterRecoveryEmailActivity.start(activity);
            result = true;
        } else {
            result = super.signIn(recoveryEmail);
        }
        return result;
    }

    public String getCountryCode() {
        // Each adapter item is comma-separated text whose first field is the code, so an item such
        // as "47,rest" gives "47".
        int selectedItemPosition = countrySpinner.getSelectedItemPosition();
        return ((String) countryAdapter.getItem(selectedItemPosition)).split(",")[0];
    }

    /**
     * The length test trims, but the digit test and the stored number use the text as typed. A
     * valid number goes into the address with the password and a reset is requested.
     */
    protected void submitPhoneRecovery() {
        if (phoneField.getText().toString().trim().length() <= 5 ||
                !NumberUtils.isDigits(phoneField.getText().toString())) {

            AppContext.getInstance().logMessageWithContext(activity, "Please enter your phone number.");
        } else {
            credentials = new Address(Integer.valueOf(getCountryCode()),
                    phoneField.getText().toString(), passwordField.getText().toString().trim());
            requestPasswordReset();
        }
    }
}
