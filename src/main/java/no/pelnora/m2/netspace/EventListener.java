/*
 * Declares the callbacks a conversation view receives. The notify methods take plain strings for
 * status events, the on methods take cached items, members, conversations or ids, and setPeer
 * binds the listener to one Conversation. ConversationListener implements the notify methods by
 * forwarding each one to the manager and the status sink. It also turns stored history into
 * onReceive, onSent, onRead, onDelivered and onAlert calls.
 */
package no.pelnora.m2.netspace;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.ConversationInfo;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2.core.call.SecurityMode;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.cache.CachedFile;

public interface EventListener {
    public void notifyMessage(String message);

    public void notifyProgress(String progress, int percentage);

    /**
     * During history replay, guid holds the message text (an encoded assembled file or a single
     * item's data text), and from_me is true when the sender's name equals the conversation's own
     * id.
     */
    public void onReceive(String name, SecurityMode verifier, String guid, long createdAt, boolean from_me, boolean verified, String id);

    public void onReceiveFile(String name, SecurityMode verifier, byte[] guid, String type, long createdAt, boolean from_me, boolean verified, String id, byte mode);

    public void onAlert(ConversationInfo info);

    /**
     * History replay raises this overload right after onSent for each of the user's own messages.
     */
    public void onAlert(CachedFile owner);

    public void onContact(Member peer);

    /**
     * ConversationListener stores the conversation here, and its notify and history methods depend
     * on it afterwards.
     */
    public void setPeer(Conversation peer);

    public void notifyDelete(String user);

    public void onDelivered(CacheItem message);

    public void onContactRemoved(Member peer);

    public void onPeerRemoved(Conversation peer);

    public void notifyAction(String info);

    public void onSent(CacheItem message);

    public void onContactAdded(Member peer);

    public void notifyTyping(String data);

    public void onRead(CacheItem message);

    public void onContactUpdated(Member peer);

    public void refresh();

    public void notifyOnline(String data);

    public void onReceipt(CacheItem message);

    public void reload();

    public void notifyOffline(String data);

    public void onTyping(CacheItem message);

    public void clear();

    public void notifyGroup(String data);

    public void onGroup(CacheItem message);

    public void notifyCall(String data);

    public void onCall(CacheItem message);

    public void notifyCallEnd(String data);

    public void onCallEnd(CacheItem message);

    public void notifyUpload(String progress);

    public void onUpload(CacheItem message);

    public void onConversationChanged(Conversation peer);

    public void onProgress(CacheItem message);

    public void onMessage(CacheItem message);

    public void onControl(CacheItem message);

    public void onForward(CacheItem message);

    public void onLog(String info);

    public void onModeChanged();

    public void onMembersChanged();

    public void onOutgoingCall(String peerId);

    public void onCalling(String peerId);

    public void onTalking(String peerId);

    public void onCallFailed(String peerId);

    public void onCallFailed(String peerId, int code);

    public void onCallEnded(String peerId);

    public void onCallRequest(String conversationId);

    public void onCallRequestEnd(String conversationId);

    public void onRequestSent(String peerId);

    public void onRequestFailed(String peerId);

    public void onCallResult(String conversationId, int code);
}
