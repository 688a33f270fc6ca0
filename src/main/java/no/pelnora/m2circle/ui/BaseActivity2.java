/*
 * Base activity that installs a CrashReporter as the default uncaught exception handler and
 * reports activity lifecycle to the AppContext singleton: a timestamp on pause, and the class name
 * and context on resume.
 */
package no.pelnora.m2circle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import no.pelnora.m2circle.core.CrashReporter;
import no.pelnora.m2circle.core.chatlibs.AppContext;

public abstract class BaseActivity2 extends Activity {

	boolean passwordPending = false;

	boolean passwordVerified = false;

	public void setScreenName(final String name) {
		AppContext.getInstance().logMessage(name);
	}

	public void clearScreenName(final String name) {
		AppContext.getInstance().reportError(name);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Result code 99 is passed back to this activity's caller and the activity finishes, so a
		// chain of these activities, each started for result, closes one after another.
		if (resultCode == 99) {
			setResult(99);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle state) {

		// Installed before super.onCreate so that failures during creation already reach the
		// reporter.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

		super.onCreate(state);
	}

	@Override
	protected void onPause() {

		super.onPause();

		AppContext.getInstance().setTimestamp(System.currentTimeMillis());
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppContext.getInstance().setAppName(getClass().getSimpleName());
		AppContext.getInstance().setContext(this);

	}
}
