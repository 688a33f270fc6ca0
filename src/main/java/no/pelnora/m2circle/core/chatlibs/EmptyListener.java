/*
 * No-op MessageCallbacks that ChatManager.getCallbacks installs when no listener has been set, so
 * that every forwarding method in ChatManager can call a listener without checking for null. Every
 * method has an empty body, so events that arrive before setCallbacks are dropped silently. It is
 * not an Android Context, so ChatManager paths that cast the listener to Context, such as
 * readResource, need a real listener set first. Any method added to MessageCallbacks needs an
 * empty implementation here too.
 */
package no.pelnora.m2circle.core.chatlibs;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Certificate;
import no.pelnora.m2circle.core.MessageCallbacks;

class EmptyListener implements MessageCallbacks {

	/**
	 * Stored for the caller but not read by any method here.
	 */
	final ChatManager owner;

	EmptyListener(ChatManager owner) {
		this.owner = owner;
	}

	@Override
	public void onCircleRemoved(NetspaceService netspace) {

	}

	@Override
	public void onCircleLeft(String netspaceId) {

	}

	@Override
	public void onCircleInvite(String status) {

	}

	@Override
	public void onMessageEvent(Certificate certificate) {

	}

	@Override
	public void onCircleUpdated(NetspaceService netspace) {

	}

	@Override
	public void onCircleSynced(NetspaceService netspace) {

	}

	@Override
	public void onCircleJoined(NetspaceService netspace) {

	}

	@Override
	public void onCircleEvent(String status) {

	}

	@Override
	public void onStopApp() {

	}

	@Override
	public void onInitApp() {

	}

	@Override
	public void onCallTransferred(Conversation call, String status) {

	}

	@Override
	public void onCallResumed(Conversation call) {

	}

	@Override
	public void onCallRecord(Conversation call, String status) {

	}

	@Override
	public void onCallQueued(Conversation call, String state) {

	}

	@Override
	public void onCallProgress(Conversation call, String status, int progress) {

	}

	@Override
	public void onCallMuted(Conversation call, String status) {

	}

	@Override
	public void onCallIncoming(Conversation call, String status) {

	}

	@Override
	public void onCallHold(Conversation call, String status) {

	}

	@Override
	public void onCallHeld(Conversation conv) {

	}

	@Override
	public void onCallFailed(Conversation call, String status) {

	}

	@Override
	public void onCallEnded(Conversation conv) {

	}

	@Override
	public void onCallDialing(Conversation conv, String status) {

	}

	@Override
	public void onMemberUpdated(Contact contact) {

	}

	@Override
	public void onUserJoined(String identity) {

	}

	@Override
	public void onNotice(String notice) {

	}

	@Override
	public void reportError(String error) {

	}

	@Override
	public void onCallRinging(Conversation conversation) {

	}

	@Override
	public void onCallConnected(Conversation conversation, String state) {

	}

}
