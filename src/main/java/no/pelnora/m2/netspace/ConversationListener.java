/*
 * Base for per-conversation listeners: it holds the Conversation bound through setPeer and the
 * manager taken from its Dispatcher. Each notify method in this class first calls a manager hook,
 * then mirrors the event on the service's status sink when one is set. replayHistory closes the
 * conversation and feeds each of its sorted cached items to loadHistory. loadHistory uses the
 * item's storage mode to decide between reporting the item as sent or read and rebuilding it for
 * onReceive. Items that point to a file key are gathered page by page on their CachedFile and
 * reported only once that file is complete. setPeer must come before any notify or history call,
 * because each of these dereferences peer.
 */
package no.pelnora.m2.netspace;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.SecurityMode;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.cache.CachedFile;
import no.pelnora.util.StringCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConversationListener implements EventListener {
    private static final Logger logger = LoggerFactory.getLogger(ConversationListener.class);
    protected Conversation peer = null;
    /**
     * Changed only by markRead and read by getCount; atomic increments keep the count exact when
     * markRead runs on several threads.
     */
    protected AtomicInteger counter = new AtomicInteger(0);
    private Dispatcher listener;
    private NetspaceManager manager;

    public ConversationListener(Dispatcher l) {
        this.listener = l;
        // Read once at construction; if the dispatcher is a NetspaceListenerAdapter that has not
        // been registered yet, this stores null and every later manager call here fails.
        manager = l.getManager();
    }

    public final NetspaceManager getManager() {
        return manager;
    }

    @Override
    public void notifyMessage(String message) {
        // The manager hears the event first and the sink second; each notify method below keeps
        // this order with its own pair of calls.
        getManager().onPeerMessage(peer, message);

        // The status sink is optional; when it is null, only the manager is told.
        if (peer.getService().getStatusSink() != null)
            peer.getService().getStatusSink().openWith(peer, message);
    }

    @Override
    public void notifyProgress(String progress, int percentage) {
        getManager().onPeerProgress(peer, progress, percentage);

        if (peer.getService().getStatusSink() != null)
            peer.getService().getStatusSink().openWithTimeout(peer, progress, percentage);
    }

    @Override
    public abstract void onReceive(String name, SecurityMode verifier, String guid, long createdAt, boolean from_me, boolean verified, String id);

    @Override
    public abstract void onAlert(CachedFile owner);

    /**
     * Any exception, such as a missing owner, is logged with its message and swallowed, so
     * replayHistory goes on to the next item.
     */
    public final void loadHistory(CacheItem item) {
        try {
            // Mode 3 items never reach onReceive: when the owner's name equals the conversation's
            // own id they count as sent (onSent, then onAlert), otherwise as read (onRead, then
            // onDelivered).
            if (item.getStorageMode() == 3) {
                CachedFile owner = item.getOwner();

                if (owner.name.equals(peer.getSelfId())) {
                    onSent(item);
                    onAlert(owner);
                } else {
                    onRead(item);
                    onDelivered(item);
                }
            } else if (item.getStorageMode() == 0) {

                // A non-empty file key makes the item one page of the CachedFile found through
                // that key; an empty key means the item carries its whole text.
                if (item.getFileKey().length() > 0) {
                    CachedFile owner = peer.findMessage(item.getFileKey()).getOwner();
                    if (owner != null) {
                        boolean fromMe = owner.name.equals(peer.getSelfId());

                        // The page is stored under an empty name and its page number is marked
                        // loaded; nothing is reported until isComplete returns true, so earlier
                        // pages produce no callbacks.
                        owner.addPage("", item);
                        owner.markPageLoaded(item.getPageNumber());

                        if (owner.isComplete()) {
                            // Own messages show the service's display name; for others, the
                            // contact manager looks up a display name from the owner's name.
                            String name = fromMe ? peer.getService().getDisplayName() : peer.getService().getContactManager().
                                    displayNameOf(owner.name);

                            // The item is stamped before onReceive. The text passed on is the
                            // StringCodec encoding of the assembled file, and its time is the
                            // creation time of the message found by the file key, not this page's
                            // time.
                            peer.stampSent(item);
                            onReceive(name, item.getCacheMode(), StringCodec.encode(owner.assemble()),
                                    peer.findMessage(item.getFileKey()).getCreatedAt(), fromMe, item.isVerified(), item.getIdentity());

                            // Once the complete file has been received, the same sent-or-read
                            // reporting as for mode 3 follows.
                            if (owner.name.equals(peer.getSelfId())) {
                                onSent(item);
                                onAlert(owner);
                            } else {
                                onRead(item);
                                onDelivered(item);
                            }
                        }
                    }
                } else {
                    // A single item decides the sender from its own name and passes its own data
                    // text and creation time; no sent or read callbacks follow it.
                    boolean fromMe = item.getName().equals(peer.getSelfId());
                    String name = fromMe ? peer.getService().getDisplayName() : peer.getService().getContactManager().
                            displayNameOf(item.getName());
                    peer.stampSent(item);
                    onReceive(name, item.getCacheMode(), item.getDataText(), item.getCreatedAt(), fromMe, item.isVerified(), item.getIdentity());
                }
            }
        } catch (Exception e) {
            logger.error("error loading history " + e.getMessage());
        }
    }

    @Override
    public final void setPeer(Conversation peer) {
        this.peer = peer;
    }

    public int getCount() {
        return counter.get();
    }

    @Override
    public abstract void onDelivered(CacheItem message);

    @Override
    public abstract void onRead(CacheItem message);

    @Override
    public abstract void onSent(CacheItem item);

    @Override
    public void notifyDelete(String user) {
        getManager().onPeerStatus(peer, user);

        if (peer.getService().getStatusSink() != null)
            peer.getService().getStatusSink().closeWith(peer, user);
    }

    /**
     * Raises both the service-wide call count and this listener's own counter.
     */
    public void markRead() {
        peer.getService().incrementCallCount();
        counter.incrementAndGet();
    }

    @Override
    public void notifyAction(String info) {
        getManager().onPeerAck(peer, info);

        if (peer.getService().getStatusSink() != null)
            peer.getService().getStatusSink().retryWith(peer, info);
    }

    public void replayHistory() {
        // The conversation is closed before its sorted messages are fetched. Each element is cast
        // to CacheItem here, outside loadHistory's catch, so a ClassCastException would escape to
        // the caller.
        peer.close();
        Collection coll = peer.getSortedMessages();
        Iterator iterator = coll.iterator();

        while (iterator.hasNext())
            loadHistory((CacheItem) iterator.next());
    }

    @Override
    public void notifyTyping(String data) {
        getManager().onPeerTyping(peer, data);

        if (peer.getService().getStatusSink() != null)
            peer.getService().getStatusSink().pauseWith(peer, data);
    }

    @Override
    public void notifyOnline(String data) {
        getManager().onPeerTimeout(peer, data);

        if (peer.getService().getStatusSink() != null)
            peer.getService().getStatusSink().saveWith(peer, data);
    }

    @Override
    public void notifyOffline(String data) {
        getManager().onPeerState(peer, data);

        if (peer.getService().getStatusSink() != null)
            peer.getService().getStatusSink().confirm(peer, data);
    }

    /**
     * This method and the ones after it, except notifyGroup, are no-ops; a subclass overrides
     * those it needs.
     */
    @Override
    public void onPeerRemoved(Conversation peer) {
    }

    @Override
    public void onCallEnd(CacheItem message) {
    }

    @Override
    public void onMessage(CacheItem message) {
    }

    @Override
    public void onControl(CacheItem message) {
    }

    @Override
    public void onForward(CacheItem message) {
    }

    @Override
    public void onLog(String info) {
    }

    @Override
    public void onModeChanged() {
    }

    @Override
    public void onMembersChanged() {
    }

    @Override
    public void onOutgoingCall(String peerId) {
    }

    @Override
    public void onCalling(String peerId) {
    }

    @Override
    public void onTalking(String peerId) {
    }

    @Override
    public void onCallFailed(String peerId) {
    }

    @Override
    public void onCallFailed(String peerId, int code) {
    }

    @Override
    public void onCallEnded(String peerId) {
    }

    @Override
    public void onCallRequest(String conversationId) {
    }

    @Override
    public void onCallRequestEnd(String conversationId) {
    }

    @Override
    public void onRequestSent(String peerId) {
    }

    @Override
    public void onRequestFailed(String peerId) {
    }

    @Override
    public void onCallResult(String conversationId, int code) {
    }

    @Override
    public void notifyGroup(String data) {
        getManager().onPeerLeft(peer, data);

        if (peer.getService().getStatusSink() != null)
            peer.getService().getStatusSink().acknowledge(peer, data);
    }
}
