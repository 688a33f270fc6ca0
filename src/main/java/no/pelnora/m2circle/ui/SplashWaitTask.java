/*
 * Runnable for the splash screen that waits for ChatManager to start, polling once a second, and
 * then always posts message 0 to the splash handler, whether ChatManager started, the wait timed
 * out or the thread was interrupted.
 */
package no.pelnora.m2circle.ui;

import android.os.Message;
import android.util.Log;

import no.pelnora.m2circle.core.chatlibs.ChatManager;

class SplashWaitTask implements Runnable {
	final SplashActivity splashActivity;

	SplashWaitTask(SplashActivity splashActivity) {
		this.splashActivity = splashActivity;
	}

	@Override
	public void run() {

		long time = 0;
		// Checks happen at 0, 1000, ..., 15000 ms; after the sixteenth sleep the counter reaches
		// 16000 ms and the loop ends, so the wait lasts at most about 16 seconds.
		while (time <= 5 * 3 * 1000) {

			if (ChatManager.getInstance().isStarted()) {
				Log.d(splashActivity.className, "is started");
				break;
			}
			try {
				Thread.sleep(1000);
				time += 1000;
			} catch (InterruptedException e) {
				break;
			}
		}

		Message message = new Message();
		message.what = 0;
		splashActivity.handler.sendMessage(message);

		Log.d(splashActivity.className, " splash wait stopped");
	}
}
