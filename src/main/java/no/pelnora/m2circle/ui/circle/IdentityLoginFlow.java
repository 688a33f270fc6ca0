/*
 * Sign-in form that takes only an identity, with no password. bindViews sets the title, clears the
 * field and pre-fills it with the trimmed label of the cached address for the stored credentials,
 * of any type, then wires the enter button. validateForm accepts three or more word characters,
 * dots, @ or hyphens and stores them lowercased as a Private address with an empty password for
 * the base login.
 */
package no.pelnora.m2circle.ui.circle;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import no.pelnora.keystore.Credentials;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.social.Address;
import no.pelnora.m2.social.AddressCache;
import no.pelnora.m2.social.AddressType;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;

/**
 * Sign-in flow using a private identity.
 */
public class IdentityLoginFlow extends CircleAuthFlow {

    // UI references.
    EditText identityField;
    Button enterButton;
    TextView titleView;

    public IdentityLoginFlow(NetspaceService service, ActionBarActivity activity, View v, boolean registering) {
        super(service, activity, v, registering);
    }

    @Override
    void openRegistration() {
        // Unlike the email and phone flows, this screen stays open after the register screen opens
        // with type 5.
        CircleRegisterActivity.startRegister(activity, service.getPeerRegistry().getId(), 5);
    }

    @Override
    void handleResult(Intent data) {
    }

    @Override
    public void bindViews() {

        // Set up the login form.
        titleView = (TextView) rootView.findViewById(R.id.txtTitle);
        identityField = (EditText) rootView.findViewById(R.id.txtIdentity);
        identityField.setText("");
        titleView.setText("Sign in with private ID");
        Credentials cred = service.getPeerRegistry().getCredentials();
        Address a = null;
        if (cred != null) {
            a = AddressCache.load(cred.getJid());
            if (a != null) {
                identityField.setText(a.getLabel().trim());
            }
        }

        enterButton = (Button) rootView.findViewById(R.id.btnEnter);
        enterButton.setOnClickListener(new IdentityLoginClickListener(this));
    }

    @Override
    boolean validateForm() {
        boolean result = false;
        // Length is counted after trimming: "ab " is rejected, while "abc" goes on to the
        // character check.
        if (identityField.getText().toString().trim().length() < 3) {
            AppContext.getInstance().logMessageWithContext(activity, "Identity must be longer 3 or more char long");
        } else {
            if (isValidIdentity()) {
                // Lowercasing happens only here, so "Bob.X" is stored as "bob.x"; the character
                // check accepts either case.
                credentials = new Address(identityField.getText().toString().trim().toLowerCase(), "", AddressType.Private);
                result = true;
            } else {
                AppContext.getInstance().logMessageWithContext(activity, "Identity has invalid characters");
            }
        }
        return result;
    }

    public boolean isValidIdentity() {
        // \w covers ASCII letters, digits and underscore; with dot, @ and hyphen these are the
        // only characters allowed, and the whole trimmed text must match.
        return identityField.getText().toString().trim().matches("^[\\w.@-]+$");
    }
}
