/*
 * Declares the session events a listener follows for a Conversation: start, retry, progress, hold,
 * mute, transfer, drop and close. It also covers circle, member, certificate and media events and
 * plain-text notices.
 */
package no.pelnora.m2circle.core;

import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.cache.CacheItem;

public interface CallCallbacks {

	public abstract void onSessionStart(Conversation conv);

	public abstract void onSessionRetry(Conversation conv, String notice);

	public abstract void onSessionUpdate(Conversation conv, String notice);

	/**
	 * Carries an int progress alongside the notice text.
	 */
	public abstract void onSessionProgress(Conversation conv, String notice, int progress); 

	public abstract void onSessionDrop(Conversation conv);

	public abstract void onSessionStop(Conversation conv);

	/**
	 * onSessionReset, onSessionEnd, onSessionClear and onSessionIdle take no arguments and name no
	 * conversation.
	 */
	public abstract void onSessionReset();

	public abstract void onSessionResume(Conversation conv, String notice);

	public abstract void onSessionHold(Conversation conv, String notice);

	/**
	 * Mute passes a CacheItem where the other per-session notices pass a String.
	 */
	public abstract void onSessionMute(Conversation conv, CacheItem notice);

	public abstract void onSessionPause(Conversation conv, String notice);

	public abstract void onSessionTransfer(Conversation conv, String notice);

	public abstract void onSessionClose(Conversation conv);

	public abstract void onSessionCircle(NetspaceService circle);

	public abstract void onSessionMember(Contact identity);

	public abstract void onSessionLeave(NetspaceService circle);

	public abstract void onSessionMessage(Certificate certificate);

	/**
	 * This is the one callback that carries a conversation, a certificate, a cache item and a
	 * detail text together.
	 */
	public abstract void onSessionDetail(Conversation conv, Certificate certificate, CacheItem item, String detail);

	public abstract void onSessionMedia(Conversation conv, CacheItem item);

	public abstract void onSessionEvent(String status);

	public abstract void onSessionNotice(String notice);

	public abstract void onSessionRename(Conversation conv, String notice);

	public abstract void onSessionEnd(); 
	
	public abstract void onSessionClear(); 

	public abstract void onSessionIdle();

}
