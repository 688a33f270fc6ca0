/*
 * Starts an entry activity on any received broadcast, with TOBACKGROUND set. It starts
 * TwitterMainActivity when AppContext reports the tweetprivate app type and StartupActivity
 * otherwise.
 */
package no.pelnora.m2circle.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.AppType;
import no.pelnora.m2circle.ui.StartupActivity;
import no.pelnora.m2circle.ui.circle.twitter.TwitterMainActivity;

public class StartupReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.w(StartupReceiver.class.getName(), "get start event");

			Intent startIntent = new Intent(
					context,
					AppContext.getInstance().getAppType() == AppType.tweetprivate ? TwitterMainActivity.class
							: StartupActivity.class);

			// The new-task flag is needed because the activity is started from a receiver context,
			// not from an activity.
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startIntent.putExtra("TOBACKGROUND", true);
			context.startActivity(startIntent);
		} catch (Exception e) {
		}

	}
}
