/*
 * Relaunches an entry activity from an m2-scheme broadcast with the TOBACKGROUND extra set. It
 * picks StartupActivity or TwitterMainActivity by what the data string contains.
 */
package no.pelnora.m2circle.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import no.pelnora.m2circle.ui.StartupActivity;
import no.pelnora.m2circle.ui.circle.twitter.TwitterMainActivity;

public class ReStartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception is swallowed and the broadcast ignored, including one from a missing
		// scheme or data string.
		try {
			if (intent.getScheme().equals("m2")) {

				// m2circles is tested first, so data containing both markers opens
				// StartupActivity.
				if (intent.getDataString().contains("m2circles")) {
					Intent i = new Intent(context, StartupActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("TOBACKGROUND", true);
					context.startActivity(i);
				} else if (intent.getDataString().contains("m2tweetprivate")) {
					Intent i = new Intent(context, TwitterMainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("TOBACKGROUND", true);
					context.startActivity(i);
				}

			}
		} catch (Exception e) {
		}

	}
}
