package no.pelnora.m2circle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen turned off (power key): silences the ringtone and vibration of an incoming call.
 */
class ScreenOffReceiver extends BroadcastReceiver {
	final BaseMainActivity activity;

	ScreenOffReceiver(BaseMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.stopRingtone();
		if (activity.vibrator != null) {
			activity.vibrator.cancel();
		}
	}
}
