package no.pelnora.m2circle.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import no.pelnora.m2circle.core.chatlibs.ChatManager;

/**
 * On wakeup, flushes every peer node so queued traffic and keep-alives go out while the CPU is
 * awake; any exception is logged, not rethrown.
 */
public class M2WakeUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.i(getClass().getName(), "wakeup");
			ChatManager.getInstance().getSettings().flushAll();
		} catch (Exception e) {
			Log.e(getClass().getName(), "wakeup error", e);
		}

	}
}
