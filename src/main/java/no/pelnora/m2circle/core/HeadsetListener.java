/*
 * Maps a media-button press to call control, but only while ChatManager reports itself inactive. A
 * current session is accepted; otherwise a last session that still has channels is terminated.
 */
package no.pelnora.m2circle.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import no.pelnora.m2.core.call.CallAction;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

public final class HeadsetListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (ChatManager.getInstance().isActive())
			return;

		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {

			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			// Only key-down is handled, so one press acts once and not again on key-up.
			if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (ChatManager.getInstance().getCurrentSession() != null) {
					ChatManager.getInstance().getCurrentSession().getDispatcher().setAction(CallAction.AcceptCall);
				} else if (ChatManager.getInstance().getLastSession() != null
						&& ChatManager.getInstance().getLastSession().getDispatcher().hasChannels()) {
					ChatManager.getInstance().getLastSession().getDispatcher().requestTerminate("");				
				}

				// Stops the ordered broadcast from reaching other receivers on every key-down,
				// even when no session was acted on.
				abortBroadcast();
			}
		}
	}

}
