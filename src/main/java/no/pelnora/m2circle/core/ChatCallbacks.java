/*
 * Declares the chat events a listener receives. Message state changes come per Member, and join,
 * leave, typing and nick changes come by user id. It also covers circle and status notices,
 * transfer progress, call state, feed and contact updates, attachments, and error, warning and
 * notice texts.
 */
package no.pelnora.m2circle.core;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.cache.CachedFile;
import no.pelnora.m2circle.ui.conv.message.ConversationItem;

public interface ChatCallbacks {
	public abstract void onMessageReceived(Member member);

	/**
	 * A sent message is reported by its id, while the other message events pass the Member.
	 */
	public abstract void onMessageSent(String messageId);

	public abstract void onMessageDeleted(Member member);
	
	public abstract void onMessageFailed(Member member);

	public abstract void onMessageRead(Member member);

	public abstract void onCircleEvent(String status);

	public abstract void onStatusChanged(String status);

	public abstract void onCircleInvite(String peerName);

	public abstract void onTyping(String userId);

	public abstract void onJoined(String userId);

	public abstract void onUserJoined(String userId);

	public abstract void onLeft(String userId);

	public abstract void onUserRemoved(String userId);

	public abstract void onNickChanged(String userId);

	/**
	 * Progress is keyed by a string id with an int value.
	 */
	public abstract void onProgress(String id, int progress);

	public abstract void onCallStateChanged(Conversation conv);

	public abstract void onRefresh();

	public abstract void onStart();

	public abstract void onStop2();

	public abstract void onFeedUpdated(ConversationItem item);
	
	public abstract void onContactUpdate(CacheItem item);
	
	public abstract void onAttachment(CachedFile item);

	public abstract void onError(String message);

	public abstract void onWarning(String message);

	public abstract void onNotice(String message);

}
