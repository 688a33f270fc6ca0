/*
 * Handler for the splash screen that finishes it with a result when message 0 arrives; other
 * message codes are ignored. The no-argument Handler constructor binds to the looper of the thread
 * that creates it.
 */
package no.pelnora.m2circle.ui;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {
	final SplashActivity splashActivity;

	SplashHandler(SplashActivity splashActivity) {
		this.splashActivity = splashActivity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 0:
			splashActivity.finishWithResult();
			break;

		}

		super.handleMessage(msg);
	}
}
