/*
 * Base for the app's screens. It builds non-cancelable alert dialogs, sends messages and errors to
 * the shared AppContext singleton, and tags log lines with the concrete subclass name. Its
 * lifecycle hooks install a crash handler before the super call in onCreate, record a timestamp in
 * AppContext on pause, and on resume register the running screen's simple class name and the
 * screen itself as the current context. When a child finishes with result code 99, this screen
 * also finishes with 99, so that code unwinds every screen built on this class.
 */
package no.pelnora.m2circle.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.core.CrashReporter;
import no.pelnora.m2circle.core.chatlibs.AppContext;

public abstract class BaseActivity extends ActionBarActivity {

	public NetspaceService circle;
	
	boolean pendingPassword = false;

	boolean verifiedPassword = false;

	/**
	 * Single-button dialog. Because setCancelable(false) is set, only the OK button, whose
	 * listener receives this activity, can close it.
	 */
	public AlertDialog createDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setTitle(title).setPositiveButton("OK", new DismissDialogListener(this));
		return builder.create();
	}

	/**
	 * The caller's listener handles Yes, and No goes to a cancel listener bound to this activity.
	 */
	public AlertDialog createConfirmDialog(String title, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", listener).setNegativeButton("No", new CancelDialogListener(this));
		return builder.create();
	}

	/**
	 * Three-way choice: No wraps the caller's noListener in a chained listener, and the neutral
	 * Cancel button has its own listener, so Cancel and No stay distinct.
	 */
	public AlertDialog createChoiceDialog(String title, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", yesListener).setNegativeButton("No", new ChainedCancelListener(this, noListener)).setNeutralButton("Cancel", new CancelButtonListener(this));
		return builder.create();
	}
	
	/**
	 * Subclasses override this to return true, and onCreate then hides the support action bar.
	 */
	protected boolean hidesActionBar() {
		return false;
	}

	public void showMessage(String message) {
		AppContext.getInstance().logMessage(message);
	}
	
	public void reportError(String error) {
		AppContext.getInstance().reportError(error);
	}

	public void logInfo(String message) {
		Log.i(getClass().getName(), message);
	}

	protected void logWarning(String message) {
		Log.w(getClass().getName(), message);
	}

	protected void logDebug(String message) {
		Log.d(getClass().getName(), message);
	}
	
	/**
	 * Result code 99 is passed on to this screen's own caller before finishing, so the chain
	 * continues upward.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 99) {
			setResult(99);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler is installed before super.onCreate so that a crash during the rest of
		// creation still reaches the reporter. Each new screen replaces the process-wide default
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		super.onCreate(savedInstanceState);
		if (hidesActionBar()) {
			getSupportActionBar().hide();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(this.getClass().getName(), "on pause");
		AppContext.getInstance().setTimestamp(System.currentTimeMillis());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(this.getClass().getName(), "on resume");
		AppContext.getInstance().setAppName(this.getClass().getSimpleName());
		AppContext.getInstance().setContext(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(this.getClass().getName(), "on stop");
	}
}
