/*
 * Builds one circle's sign-in panel inside a parent view group and drives the submit flow for it.
 * The constructor picks a layout from the circle's provider, inflates it into the parent, and
 * wires up the enter button, the active checkbox and the help icon. submit checks the busy flag
 * and the circle state, then asks the subclass to validate the input. After that it runs
 * SubmitRunnable on a new thread, which fills circleData through prepareCircle if needed and then
 * calls requestCode to start the service with a CircleOperationCallback. The busy flag is shared
 * with that callback, which clears it when the operation ends. Progress show and hide go through
 * runOnUiThread, so background threads can call them.
 */
package no.pelnora.m2circle.ui.circle;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.social.ActionType;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Provider;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.Refreshable;

public abstract class AbstractCircleView {

    protected Button enterButton;
    protected Button secondaryButton;
    protected CheckBox activeCheckBox;
    /**
     * Host view that CircleOperationCallback refreshes when the operation is cleaned up.
     */
    protected Refreshable viewHost;
    protected ImageView helpIcon;
    protected CircleSelectionActivity activity;
    protected NetspaceService circle;
    protected View.OnClickListener helpClickListener = new HelpClickListener(this);
    /**
     * Null until prepareCircle fills it; SubmitRunnable calls requestCode only once it is
     * non-null.
     */
    protected Credentials circleData = null;
    /**
     * Set by submit and cleared on a validation failure, on an exception, or by
     * CircleOperationCallback when the service reports back.
     */
    protected boolean busy = false;
    protected ProgressDialog progressDialog;

    public AbstractCircleView(ViewGroup parent,
            CircleSelectionActivity activity, NetspaceService circle,
            Refreshable viewHost) {
        this.activity = activity;
        this.viewHost = viewHost;
        this.circle = circle;
        // Any provider not tested below keeps this default layout.
        int layoutId = R.layout.view_normal_circle;
        if (this.circle.getPeerRegistry().getProvider() == Provider.organization) {
            layoutId = R.layout.view_circle_sms_email_verification;
        } else if (this.circle.getPeerRegistry().getProvider() == Provider.manual) {
            layoutId = R.layout.view_normal_circle;
        } else if (this.circle.getPeerRegistry().getProvider() == Provider.twitter) {
            layoutId = R.layout.view_twitter_circle;
        } else if (this.circle.getPeerRegistry().getProvider() == Provider.whydah) {
            layoutId = R.layout.view_circle_username_verification;
        }
        // The layout is attached to parent, so the findViewById calls on parent find its controls;
        // every layout chosen above must contain btnEnter, ckActive and log_on_when_start_descr.
        activity.getLayoutInflater().inflate(layoutId, parent, true);
        enterButton = (Button) parent.findViewById(R.id.btnEnter);
        enterButton.setOnClickListener(new EnterClickListener(this));
        activeCheckBox = (CheckBox) parent.findViewById(R.id.ckActive);
        activeCheckBox.setChecked(this.circle.getPeerRegistry().isActive());
        activeCheckBox.setOnCheckedChangeListener(new ActiveCheckedListener(this));
        helpIcon = (ImageView) parent.findViewById(R.id.log_on_when_start_descr);
        helpIcon.setOnClickListener(helpClickListener);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);

    }

    /**
     * Runs on the SubmitRunnable thread. It picks a REGISTER or LOGIN request and the matching
     * progress text, then hands circleData to startService; the result comes back through
     * CircleOperationCallback.
     */
    final void requestCode(boolean isRegister) {
        // Starts as LOGIN and is replaced when isRegister is true.
        ActionRequest request = new ActionRequest(ActionType.LOGIN, "", "");
        if (isRegister) {
            request = new ActionRequest(ActionType.REGISTER, "", "");
            showProgress("Sending verification code...");
        } else {
            showProgress("Logging in...");
        }
        circle.startService(circleData,
                new CircleOperationCallback(this), request);
    }


    /*
     * validate the user input
     */
    public abstract boolean validateInput();

    /**
     * Called off the UI thread by SubmitRunnable, and only while circleData is null.
     */
    public abstract void prepareCircle();

    /*
     * click event. Show the help text for the control that is clicked
     */
    protected void onViewClick(View v) {
        // Only these two ids show help; a click on any other view does nothing.
        int id = v.getId();
        if (id == R.id.log_on_when_start_descr) {
            activity.createDialog("Help", activity.getResources().getString(R.string.log_on_when_start_descr)).show();
        } else if (id == R.id.hide_ip_descr) {
            activity.createDialog("Help", activity.getResources().getString(R.string.hide_ip_descr)).show();
        }
    }

    /*
     * Set enable for input control
     */
    protected void setViewEnabled(View v, boolean enabled) {
        if (v != null) {
            v.setEnabled(enabled);
        }
    }

    /*
     * show the progress bar for waiting the circle status change
     */
    @SuppressLint("NewApi")
    public void showProgress(final String message) {
        // Skips the post when the activity is closing, so no dialog work is queued on a closing
        // screen.
        if ((activity != null) && (!activity.isFinishing())) {
            activity.runOnUiThread(new ShowProgressRunnable(this, message));
        }
    }

    /*
     * Load data for the interface, convert data from circle to user interface
     */
    public abstract void bindCircleData(Credentials data);

    /*
     * show data of interface based on running status of the circle
     */
    public void refreshState(boolean editable) {
        // editable is true when the circle is neither running nor starting, as computed by
        // UpdateButtonsRunnable.
        setViewEnabled(activeCheckBox, editable);
        setViewVisible(enterButton, editable);
        // secondaryButton is never assigned here, so it stays null unless a subclass sets it;
        // setViewVisible's null check covers that case.
        setViewVisible(secondaryButton, editable);
        // Re-syncs the box with the registry; if the state changes, ActiveCheckedListener fires
        // and saves again.
        activeCheckBox.setChecked(circle.getPeerRegistry().isActive());
    }

    protected void setViewVisible(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /*
     * Handle event when user click on enter Button on the screen
     */
    protected void submit(boolean isRegister) {
        try {
            // check if this is busy or not
            if (!busy) {
                // Set before any check, so a second tap while work is in flight is ignored.
                busy = true;
                // if the circle is scheduled to stop or run
                // then refuse to do this task
                if (circle.isRunning() || circle.isStarting()) {
                    busy = false;
                    hideProgress();
                    activity.finish();
                } else {
                    if (validateInput()) {
                        // Preparing the circle and starting the service happen off the UI thread;
                        // busy stays true until the callback clears it.
                        Thread runner = new Thread(new SubmitRunnable(this, isRegister));
                        runner.start();
                    } else {
                        // validation failed
                        busy = false;
                        hideProgress();
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures from validateInput or from starting the thread; busy is reset so
            // the user can try again.
            hideProgress();
            activity.showMessage("Faltal error: " + e.getMessage());
            busy = false;
        }
    }


    /*
     * Hide the progress dialog
     */
    public void hideProgress() {
        if ((activity != null) && (!activity.isFinishing())) {
            activity.runOnUiThread(new HideProgressRunnable(this));
        }
    }

    /*
     * Cancel progress dialog if there exist one
     */
    public void dismissProgress() {
        // Unlike hideProgress, this runs on the caller's thread and does not check whether the
        // activity is finishing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }
}
