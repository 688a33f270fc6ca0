/*
 * Ends a conversation named by a broadcast. The extras CURRENT_CONVERSATION and SELECTED_CIRCLE
 * pick the circle through ChatManager and then the conversation from that circle's map, and the
 * conversation's dispatcher is asked to terminate. Missing extras, or an unknown circle or
 * conversation, leave everything untouched.
 */
package no.pelnora.m2circle.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

public class HangupListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		if (extras != null) {

			String convUuid = extras.getString("CURRENT_CONVERSATION");
			String circleUuid = extras.getString("SELECTED_CIRCLE");

			NetspaceService circle = ChatManager.getInstance().getNetspace(circleUuid);

			if (circle != null) {
				Conversation conv = (Conversation) circle.getConversationMap().get(convUuid);
				if (conv != null)
					conv.getDispatcher().requestTerminate("");
			}
		}
	}

}
