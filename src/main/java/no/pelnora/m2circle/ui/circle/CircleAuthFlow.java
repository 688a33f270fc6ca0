/*
 * Shared core of the sign-in screens: a subclass binds its views and validates its form into the
 * credentials address, and this class runs the network step. attemptLogin checks the inProgress
 * flag, then queues LogonRunnable on the service's executor; it loads a session and calls signIn,
 * which sends a LOGIN or REGISTER request with an AuthCallback. requestPasswordReset sends
 * RESETPASSWORD with a RecoveryCallback instead. The inProgress flag and the progress dialog are
 * shared with those callbacks and runnables, which clear the flag and hide the dialog when an
 * attempt ends.
 */
package no.pelnora.m2circle.ui.circle;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import no.pelnora.keystore.Credentials;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.UserStore;
import no.pelnora.m2.social.Address;
import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.social.ActionType;
import no.pelnora.m2circle.core.chatlibs.AppContext;

public abstract class CircleAuthFlow {

    protected final ActionBarActivity activity;
    protected Address credentials;
    protected NetspaceService service;
    /**
     * True while a login or reset request is outstanding; a further tap then only shows a wait
     * message. Each exit path here and in the callbacks sets it back to false, or the form stays
     * locked.
     */
    boolean inProgress = false;
    protected ProgressDialog progressDialog;
    /**
     * Built by loadSession from credentials; signIn sends nothing while it is null.
     */
    protected Credentials session = null;
    protected View rootView;
    /**
     * Makes signIn send REGISTER instead of LOGIN, and turns on the confirm-password check in
     * subclasses.
     */
    protected boolean registering = false;

    public CircleAuthFlow(NetspaceService service, ActionBarActivity activity, View rootView, boolean registering) {
        super();
        this.activity = activity;
        this.rootView = rootView;
        this.service = service;
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setCancelable(true);
        this.registering = registering;
    }

    /**
     * Runs on the UI thread from the error runnables. The session is cleared so the next attempt
     * builds it again. Only error code 11 also opens registration and closes this screen; any
     * other code leaves the form open for a retry.
     */
    final void showVerifyFailure(int errorCode, String message) {
        session = null;
        hideProgress();
        inProgress = false;
        Toast.makeText(activity, "Verify failed: " + message, Toast.LENGTH_SHORT).show();
        if (errorCode == 11) {
            openRegistration();
            hideProgress();
            activity.finish();
        }
    }

    /**
     * If no user file exists for the display address, the user is created through updateUser;
     * otherwise the contact is imported. Returns null when credentials or their display address is
     * missing, or when either call throws, whose exception is only printed.
     */
    Credentials loadSession() {
        Credentials result = null;
        if (credentials != null && credentials.getDisplayAddress() != null) {
            try {
                if (!UserStore.hasUserFile(credentials.getDisplayAddress())) {
                    result = UserStore.updateUser(credentials, null, false, true);
                } else {
                    result = UserStore.importFromContact(credentials);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    abstract void openRegistration();

    abstract void handleResult(Intent data);

    /**
     * outputFile goes unchanged to signIn: startLogin passes an empty string and the phone flow
     * passes its recovery email.
     */
    protected void attemptLogin(String outputFile) {
        try {
            if (!inProgress) {
                inProgress = true;
                // A service that is already running or starting is not started again; the flag is
                // cleared and the screen closes.
                if (!service.isRunning() && !service.isStarting()) {
                    if (validateForm()) {
                        // loadSession and signIn run on the service's executor, off the UI thread;
                        // inProgress stays true until a callback or LogonRunnable clears it.
                        service.getExecutor().execute(new LogonRunnable(this, outputFile));
                    } else {
                        // form validation failed
                        inProgress = false;
                        hideProgress();
                    }
                } else {
                    inProgress = false;
                    hideProgress();
                    activity.finish();
                }
            } else {
                // A request is already outstanding, so only the wait message is shown and the flag
                // is left set.
                showProgress("Service is operating. Please wait for completion.");
            }
        } catch (Exception err) {
            // Any exception from validation or dispatch hides the progress, reports the message
            // and unlocks the form.
            hideProgress();
            AppContext.getInstance().logMessageWithContext(activity, "Faltal error: " + err.getMessage());
            inProgress = false;
        }
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    abstract void bindViews();

    @SuppressLint("NewApi")
    public void showProgress(final String message) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new ShowProgressRunnable2(this, message));
        }
    }

    abstract boolean validateForm();

    /**
     * Returns false without sending anything when session is null, which LogonRunnable treats as a
     * failed logon. True means only that the request was handed to the service; the result comes
     * later through AuthCallback.
     */
    protected boolean signIn(String encryptedPrivateKeyPath) {
        boolean result = false;
        if (session != null) {
            // Starts as a LOGIN request and is replaced by a REGISTER one when registering; both
            // carry the same path and an empty second argument.
            ActionRequest o = new ActionRequest(ActionType.LOGIN, "", encryptedPrivateKeyPath);
            final String progressMessage;
            if (registering) {
                o = new ActionRequest(ActionType.REGISTER, "", encryptedPrivateKeyPath);
                progressMessage = "Your account is being created. Please wait a moment...";
            } else {
                progressMessage = "Signing in...";
            }

            showProgress(progressMessage);

            service.startService(session, new AuthCallback(this), o);
            result = true;
        }

        return result;
    }

    protected void startLogin() {
        attemptLogin("");
    }

    public void hideProgress() {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new DismissProgressRunnable2(this));
        }
    }

    /**
     * Unlike attemptLogin, the session is reloaded before the busy check. With no session nothing
     * is sent, no message is shown and the flag stays false.
     */
    protected void requestPasswordReset() {
        session = loadSession();
        if (!inProgress) {
            if (session != null) {
                inProgress = true;
                showProgress("Sending reset code, please wait a moment...");
                final ActionRequest o = new ActionRequest(ActionType.RESETPASSWORD, "", "");
                service.startService(session, new RecoveryCallback(this), o);
            }
        } else {
            showProgress("Service is operating. Please wait for completion.");
        }
    }

    public boolean getInProgress() {
        return inProgress;
    }
}
