/*
 * Declares the events a listener receives about messages, circle membership, errors and notices,
 * and app start and stop. It also covers call progress for a Conversation and changes to contacts
 * and circles.
 */
package no.pelnora.m2circle.core;

import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;

public interface MessageCallbacks {
	/**
	 * A message event carries a Certificate rather than a message text.
	 */
	public abstract void onMessageEvent(Certificate certificate);

	public abstract void onCircleEvent(String status);

	public abstract void onCircleInvite(String peerName);

	public abstract void onNotice(String notice);

	public abstract void reportError(String error);

	public abstract void onUserJoined(String message);

	/**
	 * ChatManager calls onInitApp once its circles are loaded and onStopApp when it stops.
	 */
	public abstract void onInitApp();
	public abstract void onStopApp();
	
	/**
	 * Each call-state callback receives the Conversation. Most also carry a notice string, while
	 * ended, ringing, resumed and held pass the conversation alone.
	 */
	public abstract void onCallProgress(Conversation conv, String notice, int progress); 
	public abstract void onCallDialing(Conversation conv, String notice);
	public abstract void onCallIncoming(Conversation conv, String notice);
	public abstract void onCallRecord(Conversation conv, String notice);
	public abstract void onCallHold(Conversation conv, String notice);
	public abstract void onCallTransferred(Conversation conv, String notice);
	public abstract void onCallQueued(Conversation conv, String notice);
	public abstract void onCallConnected(Conversation conv, String notice);
	public abstract void onCallEnded(Conversation conv);
	public abstract void onCallFailed(Conversation conv, String notice);
	public abstract void onCallRinging(Conversation conv);
	public abstract void onCallResumed(Conversation conv);
	public abstract void onCallHeld(Conversation conv);
	public abstract void onCallMuted(Conversation conv, String notice);
	
	public abstract void onMemberUpdated(Contact identity);
	public abstract void onCircleSynced(NetspaceService circle);

	public abstract void onCircleUpdated(NetspaceService circle);
	/**
	 * Unlike the other circle callbacks, a left circle is identified by a jid string instead of a
	 * NetspaceService.
	 */
	public abstract void onCircleLeft(String jid);
	public abstract void onCircleJoined(NetspaceService circle);
	public abstract void onCircleRemoved(NetspaceService circle);

	
}
