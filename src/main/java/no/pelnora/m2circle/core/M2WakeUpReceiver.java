package no.pelnora.m2circle.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import no.pelnora.m2circle.core.chatlibs.ChatManager;

/**
 * On wakeup, shuts down the netspace manager; any exception is logged, not rethrown.
 */
public class M2WakeUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.i(getClass().getName(), "wakeup");
			ChatManager.getInstance().getNetspaceManager().shutdown();
		} catch (Exception e) {
			Log.e(getClass().getName(), "wakeup error", e);
		}

	}
}
