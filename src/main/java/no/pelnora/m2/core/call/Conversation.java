/*
 * Keeps one chat conversation between this peer and its members: the message store, the member
 * table, and the code paths that receive, relay, resend and expire messages. Incoming traffic
 * enters through processMessage, handleHaveMessage, resendMessages, requestMissingMessages and
 * requestLeave, and each returns a ReplyMessage whose AckResult status word tells the peer what
 * happened. Outgoing traffic is built by the send methods and handed to the MessageSender, which
 * forwards it or queues it per member. The in-memory messages map and the service's message log
 * are kept in step: most changes to one are written to the other. close, dispose and delete end
 * the conversation at different depths, and delete runs leaveAll before dispose.
 */
package no.pelnora.m2.core.call;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;
import no.pelnora.keystore.Profile;
import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.ReplyMessage;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.cache.CachedFile;
import no.pelnora.m2.core.cache.PageEntry;
import no.pelnora.m2.core.cache.PageRange;
import no.pelnora.m2.core.call2.CallOperations;
import no.pelnora.m2.core.call2.MemberCallDispatcher;
import no.pelnora.m2.core.streaming.StreamChannel;
import no.pelnora.m2.netspace.EventListener;
import no.pelnora.m2.transport.model.ChannelType;
import no.pelnora.m2.transport.model.Packet;

/**
 * Ties one conversation id to its members, its stored messages and the service it is registered
 * with.
 */
public class Conversation {

    private static final Logger log = LoggerFactory.getLogger(Conversation.class);
    /**
     * Fixed at construction: a random UUID, a caller-given id, or a digest of the two peers' ids
     * for a one-to-one contact chat.
     */
    private final String conversationId;
    /**
     * Set by addMembers when adding people to a one-to-one chat creates a new group conversation
     * instead of changing this one.
     */
    Conversation subConversation;
    /**
     * A display label for the conversation; addMembers rewrites it as semicolon-joined display
     * names once there are several members.
     */
    private String clientIds;
    private NetspaceService service;
    private Map cache = new ConcurrentHashMap();
    /**
     * Message identity to CacheItem. It holds plain messages, file heads and file pages, which
     * point at their head through getFileKey.
     */
    private Map messages = new MessageMap();
    private MemberMap members = new MemberMap();
    private CallManager dispatcher = new CallManager(this);
    private MessageSender sender;
    private CallOperations handler = new MemberCallDispatcher(this);
    /**
     * The default mode for new conversations; setMode changes it and persists the conversation.
     */
    private SecurityMode mode = SecurityMode.Check_Id_AND_Encrypted;
    private boolean persistent = false;
    /**
     * Milliseconds of the last send or accepted incoming message, written by markActive; the
     * restoring constructor seeds it from storage.
     */
    private AtomicLong lastActivity = new AtomicLong();
    private AtomicLong lastUpdate = new AtomicLong();
    private EventListener listener;
    /**
     * Atomic so that close does its work only once, even if it is called from several threads.
     */
    private AtomicBoolean closed = new AtomicBoolean();
    /**
     * Serialises syncMemberMessages so that two threads do not update the same contact at once.
     */
    private Object lock = new Object();
    private String label;
    private boolean hidden = false;
    private boolean favorite = false;

    /**
     * Creates a new conversation with a random UUID and registers it with the service through
     * setService.
     */
    public Conversation(NetspaceService service, String clientIds) {
        this.conversationId = UUID.randomUUID().toString();
        this.clientIds = clientIds;
        this.service = service;
        this.setService(service);
    }

    /**
     * Recreates a conversation under a known id, for example one named by a peer or one read back
     * from storage.
     */
    public Conversation(NetspaceService service, String clientIds, String conversationId) {
        this.conversationId = conversationId;
        this.clientIds = clientIds;
        this.setService(service);
    }

    /**
     * Restores a stored conversation with its persistence flag, last activity time and security
     * mode.
     */
    public Conversation(NetspaceService service, String clientId, String conversationId,
                        long l,
                        boolean persistent,
                        boolean closed,
                        SecurityMode mode) {
        this.conversationId = conversationId;
        this.clientIds = clientId;
        this.persistent = persistent;
        this.lastActivity.set(l);
        this.mode = mode;
        this.setService(service);
    }

    /**
     * Builds the one-to-one conversation for a contact. Its id is the same on both peers because
     * digestPair sorts the two ids before hashing.
     */
    public Conversation(NetspaceService service, Contact contact) {
        // Must come before digestPair, because getSelfId reads the peer id from this.service.
        this.service = service;
        this.conversationId = digestPair(getSelfId(), contact.getJid());
        this.clientIds = contact.getDisplayName();
        this.setService(service);
    }

    /**
     * Returns the first PageRange of the file whose partName is this peer's id, or null if no
     * range is assigned to this peer.
     */
    private PageRange findOwnEntry(CachedFile file) {
        // page range assigned to this peer
        PageRange own = null;
        for (PageRange part : (Collection<PageRange>) file.parts) {
            if (part.partName.equals(getSelfId())) {
                own = part;
                break;
            }
        }
        return own;
    }

    /**
     * Queues msg for members that are active but not ready, so that they can get it when they
     * reconnect. The sender and the message's author are skipped, so neither gets its own message
     * back.
     */
    private void saveForDisconnected(String clientId, CacheItem msg) {
        for (Member m : (Collection<Member>) getMembers().values()) {
            if (!m.getMemberId().equals(clientId) && !m.getMemberId().equals(msg.getName())) {
                // Active but not ready marks a member that belongs to the chat but has no live
                // link right now.
                if (m.isActive() && !m.isReady()) {
                    if (log.isTraceEnabled()) {
                        log.trace(getSelfId() + " save messages for disconnected member " + m.getMemberId());
                    }
                    getSender().enqueue(msg, m);
                }
            }
        }
    }

    /**
     * Sorts the two ids, joins them and hashes the result with md5. For ids "y" and "x" the sort
     * gives "x","y", so both argument orders hash "xy" and give the same id.
     */
    private String digestPair(String jid, String jid2) {
        List l = Arrays.asList(jid, jid2);
        Collections.sort(l);
        String k = "";
        for (Object s : l) {
            k += s;
        }
        return md5(k);
    }

    /**
     * Cuts a notification preview to at most 30 characters: a 45-character text keeps its first
     * 30, a 12-character text stays whole.
     */
    private String truncate(String s) {
        return s.length() == 0 ? "" : s.substring(0, Math.min(30, s.length()));
    }

    /**
     * True as soon as one member reports ready; false for an empty member table.
     */
    public boolean hasConnectedMember() {
        for (Member m : (Collection<Member>) getMembers().values()) {
            if (m.isReady()) {
                return true;
            }
        }
        return false;
    }

    public boolean isClosed() {
        return closed.get();
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Returns false here, so every branch guarded by it is skipped unless a subclass overrides it.
     */
    public boolean isSyncPending() {
        return false;
    }

    /**
     * Looks at every stream channel of every circle service in the config, skips channels whose
     * session belongs to this conversation, and returns false at the first other session that
     * still has channels.
     */
    public boolean allOthersAbsent() {
        NetspaceService other;
        for (NetspaceService service : (Collection<NetspaceService>) getService().getConfig().getCircles().values()) {
            other = service;
            Collection<StreamChannel> channelList = (Collection<StreamChannel>) other.getStreamer().getChannels().values();
            for (StreamChannel c : channelList) {
                if (c.getSession().getConversation().getConversationId().equals(getConversationId())) {
                    continue;
                }
                if (c.getSession().hasChannels()) {
                    return false;
                }
            }
        }
        // Also returned when there are no circles or no channels at all.
        return true;
    }

    /**
     * Answers a peer's request to resend file pages. ids names the file head and status lists page
     * numbers separated by ';' or ','.
     */
    public TransactionBase resendMessages(String fromClientId, String ids, String status) {
        TransactionBase returnGet = null;
        int count = 0;
        // Only known members are served; any other sender gets a "nomember" reply that names it.
        Member m = (Member) getMembers().get(fromClientId);
        if (m != null) {
            // A resend request shows the member is reachable, so it is marked ready before pages
            // are queued to it.
            m.setReady();
            if (log.isTraceEnabled()) {
                log.trace(getSelfId() + " RESEND messages to " + fromClientId + " message list " + status);
            }
            CacheItem message = this.getMessage(ids);
            if (message != null && message.getOwner() != null) {
                // For status "2; 5,7" the split gives "2", "5" and "7". An entry that is not a
                // whole number throws NumberFormatException out of this method.
                for (String pageN : status.split("\\s*[;,]\\s*")) {
                    // Pages are keyed by their page number in the head's page map; numbers with no
                    // page are skipped and not counted.
                    PageEntry page = (PageEntry) message.getOwner().getAllPages().get(Integer.parseInt(pageN.trim()));
                    if (page != null) {
                        if (log.isDebugEnabled()) {
                            log.debug(getSelfId() + " resend message to " + fromClientId + " " + page.page.getPageNumber() + " " + page.page.getIdentity());
                        }
                        // Stores the page locally if it is not held yet; a page already held is
                        // still queued.
                        storeIncoming(page.page);
                        m.enqueue(page.page);
                        count++;
                    }
                }
            }

            // "ok" only if at least one page was queued; an unknown head or a list of unknown page
            // numbers gives "nomessage".
            if (count > 0) {
                returnGet = new ReplyMessage(new AckResult("ok", "", this.conversationId).toBytes());
            } else {
                log.warn(getSelfId() + " got resend for non exsiting message");
                getService().setPeerId("got resend for non exsiting message from " + fromClientId);
                returnGet = new ReplyMessage(new AckResult("nomessage", "", this.conversationId).toBytes());
            }
        } else {
            log.warn(getSelfId() + " got resend from non existing user " + fromClientId);
            getService().setPeerId("got resend from non existing user " + fromClientId);
            returnGet = new ReplyMessage(new AckResult("nomember", fromClientId, this.conversationId).toBytes());
        }
        return returnGet;
    }

    /**
     * Same as the three-argument form with isOpenTransaction false, so the sender's ready and seen
     * state is checked.
     */
    public TransactionBase processMessage(String clientId, CacheItem message) {
        return processMessage(clientId, message, false);
    }

    /**
     * Handles one incoming message from clientId and returns the reply to send back. The path
     * depends on the storage mode: 4 is a control message, 0, 1 and 6 are chat messages or file
     * pages, 3 is a file head, and any other mode is refused.
     */
    public TransactionBase processMessage(String clientId, CacheItem message, boolean isOpenTransaction) {
        TransactionBase returnGet = null;
        if (log.isTraceEnabled()) {
            log.trace(getSelfId() + " got message " + clientId + " megtype " + message.getStorageMode());
        }

        if (isSyncPending()) {
            setOnline(false);
        }

        // Messages from senders outside the member table get a "nomember" reply and are neither
        // stored nor acted on.
        Member member = (Member) getMembers().get(clientId);
        // The size field holds the time of receipt from here on; removeExpired and stampSent read
        // it as such.
        message.setSize(System.currentTimeMillis());
        message.setVerified(true);
        if (member != null) {
            markActive();
            // An open transaction skips the readiness and seen checks below, so such a message is
            // processed even from a member that is not seen yet.
            if (!isOpenTransaction) {
                // The member's contact is synced only when setReady actually changes its ready
                // state, not on every message.
                boolean wasReady = member.isReady();
                member.setReady();
                if (wasReady != member.isReady()) {
                    syncMemberMessages(member);
                }
                // A member that is not seen gets "notaccepted", and the message is not stored.
                if (!member.isSeen()) {
                    return new ReplyMessage(new AckResult("notaccepted", "not called", this.conversationId, message.getIdentity(), "").toBytes());
                }
            }
            // Control messages are acted on here but are not stored with storeIncoming; the reply
            // echoes the message identity.
            if (message.getStorageMode() == 4) {
                // if this is a message cancel from sender
                if (message.getFormat() == 4) {
                    // Format 4 cancels a file: the data decodes to the id of its head, and that
                    // head's owner is marked not shareable so that later pages are refused.
                    if (log.isTraceEnabled()) {
                        log.trace(getSelfId() + " blob CANCELLED from " + clientId + " megid " + message.getData());
                    }
                    String cancelId = StringCodec.decode(message.getData());
                    if (messages.containsKey(cancelId)) {
                        if (log.isDebugEnabled()) {
                            log.debug(getSelfId() + " blob CANCELLED from " + clientId);
                        }
                        ((CacheItem) messages.get(cancelId)).getOwner().shareable = false;
                        removeMessage(message);
                        getService().getMessageLog().saveMessage(this.getConversationId(), (CacheItem) messages.get(cancelId));
                    } else {
                        log.debug(getSelfId() + " blob CANCELLED from " + clientId + " NOT FOUND msg " + message.getData());
                    }

                } else if(message.getFormat() == 5) {
                    // Format 5 carries a circle profile, as built by sendCircleInvite. The new
                    // netspace opens a conversation with each member of this one.
                    NetspaceService n = getService().getConfig().addNetspace(message.getData(), true, getService());
                    for(Member m : (Collection<Member>) getMembers().values()) {
                        n.openConversation(m.getAddress());
                    }
                } else if(message.getFormat() == 6) {
                    // Format 6 carries contacts packed by sendContacts: each decoded element is
                    // one contact's bytes, which is added to the contact manager and given a
                    // conversation.
                    for(Object b : BinaryCodec.decode(message.getData())) {
                        Contact c = new Contact((byte[])b);
                        service.getContactManager().addEntry(c);
                        Conversation cn = service.openConversation(c);
                        if(cn.isSyncPending()) {
                            setOnline(false);
                        }
                    }
                }

                // The listener sees every control message, whatever its format, after the
                // format-specific handling.
                if (getListener() != null) {
                    getListener().onControl(message);
                }
                returnGet = new ReplyMessage(new AckResult("ok", "", this.conversationId, "", message.getIdentity()).toBytes());
            } else {
                // False means the identity is already stored, and the message is answered with
                // "exists" further down.
                boolean ok = storeIncoming(message);
                if (ok) {
                    if (message.getStorageMode() == 0 || message.getStorageMode() == 1 || message.getStorageMode() == 6) {
                        // An empty file key marks a whole chat message; a non-empty key marks one
                        // page of a file whose head is stored under that key.
                        if (message.getFileKey().length() == 0) {
                            if (log.isTraceEnabled()) {
                                log.trace(getSelfId() + " got message " + message.getIdentity() + " from " + clientId + " conv " + getClientIds());
                            }
                            // The preview packet uses the author's display name and the first 30
                            // characters of the text.
                            saveForDisconnected(clientId, message);
                            getService().sendPacket(new Packet(
                                    getService().getPeerRegistry().getUserId(),
                                    getClientIds(),
                                    this.getConversationId(),
                                    service.getContactManager().displayNameOf(message.getName()) + "      " + truncate(message.getDataText()),
                                    ChannelType.conversation));
                            getService().getStatusSink().attachMedia(this, message);
                            getListener().onMessage(message);
                            // Mode 0 is text and mode 6 is a file message; both get a sent stamp
                            // and are shown. Mode 1 only reaches onMessage.
                            if (message.getStorageMode() == 0) {
                                stampSent(message);
                                getListener().onReceive(service.getContactManager().displayNameOf(message.getName()),
                                        message.getCacheMode(), message.getDataText(), message.getCreatedAt(), false, true,
                                        message.getIdentity()
                                );
                            } else if(message.getStorageMode() == 6){
                                stampSent(message);
                                getListener().onReceiveFile(service.getContactManager().displayNameOf(message.getName()),
                                        message.getCacheMode(), message.getData(),message.getDisplayName(), message.getCreatedAt(), false,
                                        true,
                                        message.getIdentity(),
                                        message.getStatus());
                            }
                            returnGet = new ReplyMessage(new AckResult("ok", "", this.conversationId, "", message.getIdentity()).toBytes());
                        } else {
                            // The page's head must already be stored; if it is not, the page is
                            // dropped and the sender is told to cancel (see below).
                            if (messages.containsKey(message.getFileKey())) {
                                CacheItem r = (CacheItem) messages.get(message.getFileKey());
                                if (log.isDebugEnabled()) {
                                    log.debug(getSelfId() + " got sub message " + message.getPageNumber() + " total of " + r.getOwner().getPageCount() + " from " + clientId + " conv " + getClientIds());
                                }
                                // Once the head's file is complete, any further pages are answered
                                // with "ignore" and not stored.
                                if (!r.getOwner().isComplete()) {
                                    log.debug(getSelfId() + " put msgnum " + message.getPageNumber());
                                    // Adds the page under this peer's id before the completion
                                    // check, so the page that completes the file is seen as
                                    // complete below.
                                    r.getOwner().addPage(getSelfId(), message);
                                    // Each peer relays the pages in its assigned range. A page 7
                                    // with firstPage 5 and lastPage 9 is relayed; page 10 is not.
                                    PageRange own = findOwnEntry(r.getOwner());
                                    // re forward chunk
                                    if (own != null
                                            && !message.isPinned()
                                            && message.getPageNumber() >= own.firstPage
                                            && message.getPageNumber() <= own.lastPage) {
                                        // Relays the page to every member except the one it came
                                        // from.
                                        for (Member m : (Collection<Member>) getMembers().values()) {
                                            if (!m.getMemberId().equals(clientId)) {
                                                // Pinning marks the page as already relayed, so a
                                                // peer that receives this copy does not relay it
                                                // again.
                                                message.setPinned(true);
                                                this.getSender().forward(message, m.getMemberId());
                                                getService().setPeerId("forward message from " + clientId + " to " + m.getMemberId());
                                                if (log.isDebugEnabled()) {
                                                    log.debug(getSelfId() + " forward message from "
                                                            + clientId +
                                                            " to " + m.getMemberId());
                                                }
                                            }
                                        }
                                    }
                                    // A head whose shareable flag was cleared by a cancel refuses
                                    // its remaining pages.
                                    if (r.getOwner().shareable) {
                                        if (log.isTraceEnabled()) {
                                            log.trace(getSelfId() + " accept " + message.getPageNumber());
                                        }
                                        // Assembles the file only once: a closed file is not
                                        // committed again.
                                        if (!r.getOwner().isClosed() && r.getOwner().isComplete()) {
                                            if (log.isDebugEnabled()) {
                                                log.debug(getSelfId()
                                                        + " finished " +
                                                        message.getPageNumber());
                                            }
                                            try {
                                                // Only kind 1 files are assembled and delivered
                                                // here; other kinds are logged as errors but still
                                                // answered "ok".
                                                if (r.getOwner().kind == 1) {
                                                    r.commit();
                                                    getListener().onRead(r);
                                                    getService().getMessageLog().saveMessage(getConversationId(), r);
                                                    getService().setPeerId("got blob " + r.getOwner().fileName + " from " + clientId + " size " + r.getSnapshot().length);
                                                    // After the file is saved, its page entries are
                                                    // deleted from the log and from the map, so that
                                                    // only the assembled head remains.
                                                    for (PageEntry page : (Collection<PageEntry>) r.getOwner().getAllPages().values()) {
                                                        getService().getMessageLog().deleteMessage(getConversationId(), page.page.getIdentity());
                                                        messages.remove(page.page.getIdentity());
                                                    }
                                                    if (log.isDebugEnabled()) {
                                                        log.debug(getSelfId() + " got blob " + r.getOwner().fileName + " from " + clientId);
                                                    }
                                                    getService().getStatusSink().attachMedia(this, r);
                                                    getService().sendPacket(new Packet(getService().getPeerRegistry().getUserId(),
                                                            getClientIds(), this.getConversationId(),
                                                            service.getContactManager().displayNameOf(r.getOwner().name) + "      " + truncate(StringCodec.decode(r.getOwner().assemble())),
                                                            ChannelType.conversation));
                                                    getListener().onMessage(r);
                                                } else {
                                                    log.error(getSelfId() + " unknow map type sent from " + clientId);
                                                }
                                            } catch (Exception e) {
                                                // Any failure during assembly drops the current page
                                                // and replies "reject" with the exception text.
                                                log.error(getSelfId() + " processMessage: " + e.getMessage());
                                                messages.remove(message.getIdentity());
                                                return new ReplyMessage(new AckResult("reject", "processMessage: " + e.getMessage(), this.conversationId, "", message.getIdentity()).toBytes());
                                            }
                                        }
                                        // Progress is reported for every accepted page, complete
                                        // or not.
                                        getListener().onProgress(r);
                                        returnGet = new ReplyMessage(new AckResult("ok", "", this.conversationId, "", message.getIdentity()).toBytes());
                                    } else {
                                        getService().setPeerId("blob not accepted from " + clientId);
                                        if (log.isDebugEnabled()) {
                                            log.debug(getSelfId() + " blob not accepted from " + clientId);
                                        }
                                        // The page is removed from memory and the log; the
                                        // "reject" reply names the file key, not the page.
                                        removeMessage(message);
                                        getListener().onProgress(r);
                                        returnGet = new ReplyMessage(new AckResult("reject", "message not accepted", this.conversationId, "", message.getFileKey()).toBytes());
                                    }
                                } else {
                                    if (log.isDebugEnabled()) {
                                        log.warn(getSelfId() + " blob is finised, reject rest " + clientId);
                                    }
                                    getService().setPeerId(" blob is finised, reject rest" + clientId);
                                    returnGet = new ReplyMessage(new AckResult("ignore", "" + clientId, this.conversationId, "", message.getFileKey()).toBytes());
                                }
                            } else {
                                // The page belongs to a head this peer does not hold, so it cannot
                                // be assembled here.
                                getService().setPeerId("resend blob message from " + clientId);
                                if (log.isDebugEnabled()) {
                                    log.debug(getSelfId() + "resend blob message from " + clientId);
                                }
                                removeMessage(message);
                                // Builds a cancel control (mode 4, format 4) for the file key, the
                                // same shape the format-4 branch above handles, and forwards it to
                                // all members.
                                CacheItem m = new CacheItem(clientId, "");
                                m.setStorageMode((byte) 4);
                                m.setFormat((byte) 4);
                                m.setData(StringCodec.encode(message.getFileKey()));
                                getSender().forward(m, null);
                                returnGet = new ReplyMessage(new AckResult("resend", "resend blob message from " + clientId, this.conversationId, message.getIdentity(), "").toBytes());
                            }
                        }
                    } else {
                        // Mode 3 is a file head that arrives before its pages; holding it lets
                        // later pages with its key be assembled.
                        if (message.getStorageMode() == 3) {
                            // The "File is receiving" notice is sent only for kind 1 files.
                            if(message.getOwner().kind == 1) {
                                getService().sendPacket(new Packet(getService().getPeerRegistry().getUserId(),
                                        getClientIds(),
                                        this.getConversationId(),
                                        service.getContactManager().displayNameOf(message.getOwner().name) + "      " + "File is receiving",
                                        ChannelType.conversation));
                            }
                            // Disconnected members are queued the head as well, so that they can
                            // assemble the file's pages when they reconnect.
                            saveForDisconnected(clientId, message);
                            if (log.isDebugEnabled()) {
                                log.debug(getSelfId() + " got map message " + message.getIdentity() + " for file " + message.getOwner().fileName +
                                                          " from " + clientId + " conv " + getClientIds());
                            }
                            getService().setPeerId("got map message " + message.getIdentity() + " for file " + message.getOwner().fileName +
                                                           " from " + clientId + " conv " + getClientIds());
                            // The sender's directory is cleared so that the local storage place is
                            // not taken from the incoming head.
                            message.getOwner().directory = ""; // clear file directory
                            getListener().onRead(message);
                            returnGet = new ReplyMessage(new AckResult("okmap", "", this.conversationId, "", message.getIdentity()).toBytes());
                        } else {
                            // Any other storage mode is removed from the store again and answered
                            // with error code 80.
                            if (log.isDebugEnabled()) {
                                log.warn(getSelfId() + " got message with wrong type " + clientId);
                            }
                            getService().setPeerId("got message with wrong type " + clientId);
                            removeMessage(message);
                            returnGet = new ReplyMessage(new AckResult("err", "80:wrong messagetype", this.conversationId, "", message.getIdentity()).toBytes());
                        }
                    }
                } else {
                    // A duplicate delivery is acknowledged with "exists", so the sender can stop
                    // retrying it.
                    getService().setPeerId(" got existing message " + message.getIdentity() + " from " + clientId + " conv " + getClientIds());
                    if (log.isTraceEnabled()) {
                        log.trace(getSelfId() + " got existing message " + message.getIdentity() + " from " + clientId + " conv " + getClientIds());
                    }
                    returnGet = new ReplyMessage(new AckResult("exists", "", this.conversationId, "", message.getIdentity()).toBytes());
                }

            }
        } else {
            log.warn(getSelfId() + " got message " + message.getIdentity() + " from non existing user " + clientId);
            returnGet = new ReplyMessage(new AckResult("nomember", "", this.conversationId).toBytes());
        }
        return returnGet;
    }

    public CallManager getDispatcher() {
        return this.dispatcher;
    }

    /**
     * Drops every message whose receipt time (the size field), or its creation time when size is
     * 0, is at or before timestamp. It removes each from both the map and the log.
     */
    public void removeExpired(long timestamp) {
        // Works on a copy of the keys and removes in a second pass, so the map is not changed
        // while it is being walked.
        List<String> keys = new ArrayList(messages.keySet());
        List<String> expired = new ArrayList<String>();
        for (String key : keys) {
            CacheItem msg = (CacheItem) messages.get(key);
            // A message received at 1000 has expired for timestamp 1000 or later; one with size 0
            // and creation time 900 has expired from 900.
            if (timestamp >= (msg.getSize() == 0 ? msg.getCreatedAt() : msg.getSize())) {
                expired.add(key);
            }
        }
        for (String id : expired) {
            this.messages.remove(id);
            this.service.getMessageLog().deleteMessage(this.conversationId, id);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Asks each member other than ids and fromId to process the leave of ids; it does nothing but
     * log an error if the service is not running.
     */
    public void sendToOthers(String fromId, String ids) {
        if (service.isRunning()) {
            // Iterates over a copy of the members, so that a leave that changes the member table
            // does not disturb the loop.
            for (Member m : new ArrayList<Member>(this.getMembers().values())) {
                if (!m.getMemberId().equals(ids) && !m.getMemberId().equals(fromId)) {
                    getHandler().leave(m, ids);
                }
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug(getSelfId() + " " + "service is not ready");
            }
            service.logError("service is not ready");
        }
    }

    /**
     * Queues to a member the messages named in the AckResult's user list. Names not found in the
     * store are skipped.
     */
    public void requestMissingMessages(String fromClientId, AckResult r) {
        if (log.isTraceEnabled()) {
            log.trace(getService().getPeerId() + " queueCheckAndClean");
        }
        Member member = (Member) this.getMembers().get(fromClientId);
        if (member != null) {
            int count = 0;
            for (String clientId : (List<String>) r.getUsers()) {
                // The entries of getUsers are used here as message identities.
                CacheItem m = findMessage(clientId);
                if (m != null) {
                    if (log.isDebugEnabled()) {
                        log.debug(getSelfId() + " queueCheckAndClean from " + fromClientId + " Missing, add to queue " + clientId);
                    }
                    member.enqueue(m);
                    count++;
                }
            }
            // The sender is registered only when something was queued, so that an empty request
            // does not start a send.
            if (count > 0) {
                this.getSender().register();
            }
            if (log.isDebugEnabled()) {
                log.debug(getSelfId() + " queueCheckAndClean from " + fromClientId + " remaining in queue " + (member.getOutbox().size() + member.getUrgentQueue().size()));
            }
        } else {
            log.warn(getSelfId() + " queueCheckAndClean can not find member " + fromClientId + " when clean messages ");
        }
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the message under its identity, replacing any earlier message with the same identity.
     * It touches memory only, not the log.
     */
    public void storeMessage(CacheItem msg) {
        messages.put(msg.getIdentity(), msg);
    }

    /**
     * The mode is persisted right away by saving the whole conversation.
     */
    public void setMode(SecurityMode mode) {
        this.mode = mode;
        this.getService().getMessageLog().saveConversation(this);
    }

    /**
     * Copies member state into the matching contact. The status sink and listener are told only
     * when update reports a change; a member with no contact is ignored.
     */
    public void syncMemberMessages(Member m) {
        synchronized (lock) {
            Contact c = this.getService().getContactManager().findEntry(m.getMemberId());
            if (c != null) {
                if (c.update(m)) {
                    this.getService().getStatusSink().onMember(c);
                    if (getListener() != null) {
                        getListener().onContactUpdated(m);
                    }
                }
            }
        }
    }

    /**
     * A null service is ignored. The listener, peer binding and status hooks are set up only when
     * registerConversation returns true.
     */
    public void setService(NetspaceService service) {
        if (service != null) {
            this.service = service;
            if (this.service.registerConversation(this)) {
                // An existing listener is kept, so a listener set before the service is not
                // replaced.
                if (getListener() == null) {
                    setListener(this.service.getStatusSink().createListener());
                }
                getListener().setPeer(this);
                this.service.getStatusSink().begin(this);
                this.service.getConfig().onPeer(this);
            }
        }
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
        this.getService().getMessageLog().saveConversation(this);
    }

    /**
     * Marks activity and sends text to all members. Texts of 102400 characters or more are sent as
     * a file built from the text bytes; shorter ones are sent as one CacheItem of the given kind.
     */
    public boolean sendText(String message, int kind) {
        markActive();
        if (message.length() >= 102400) {
            // long texts are sent as a blob
            ArrayList list = new ArrayList(getMemberList());
            // Recipient ids come from getMemberList, which returns only connected members.
            String[] memberIds = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                memberIds[i] = ((Member) list.get(i)).getMemberId();
            }
            CacheItem msg = CachedFile.createFromBytes(getSelfId(), StringCodec.encode(message), memberIds, (byte) 0);
            stampSent(msg);
            // The local view of a long text shows only its first 100 characters.
            getListener().onReceive(getSelfId(), msg.getCacheMode(), message.substring(0, 100),
                    msg.getCreatedAt(), true, false, msg.getIdentity());
            getListener().onTyping(msg);
            return this.getSender().forward(msg, null);
        }
        CacheItem msg = new CacheItem(getSelfId(), message, kind);
        // For short texts the local echo is skipped when there is no listener, but the message is
        // still forwarded.
        if (getListener() != null) {
            stampSent(msg);
            getListener().onReceive(getSelfId(), msg.getCacheMode(), msg.getDataText(),
                    msg.getCreatedAt(), true, false, msg.getIdentity());
            getListener().onTyping(msg);
        }
        return this.getSender().forward(msg, null);
    }

    /**
     * Wraps the file data in a CachedFile addressed to the connected members and sends it with
     * sendBlob.
     */
    public boolean sendFile(String fileName, String directory, byte[] data) {
        try {
            markActive();
            ArrayList list = new ArrayList(getMemberList());
            String[] memberIds = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                memberIds[i] = ((Member) list.get(i)).getMemberId();
            }
            return sendBlob(CachedFile.createFromFile(getSelfId(), fileName, directory, data, memberIds));
        } catch (Exception e) {
            sendControl("", "Can not send file, error " + e.getMessage());
            return false;
        }
    }

    /**
     * Sends the circle profile as a format-5 control message, which the receiver's processMessage
     * turns into a new netspace.
     */
    public boolean sendCircleInvite(Profile circle) {
        CacheItem msg = new CacheItem(getSelfId());
        msg.setStorageMode((byte) 4);
        msg.setFormat((byte) 5);
        msg.setData(circle.toBytes());
        // The plain-text notice follows only if the control message was forwarded; otherwise the
        // result is false.
        return this.getSender().forward(msg, null)
                ? sendPlainText("You got invited to circle " + circle.getName() + ". Go to circles to open")
                : false;
    }

    /**
     * Rebuilds a stored message from its bytes and puts it in the map without writing it back to
     * the log. Only an OutOfMemoryError is caught; other exceptions pass to the caller.
     */
    public boolean importMessage(byte[] data) {
        boolean status = true;
        try {
            CacheItem item = new CacheItem(data);
            if (log.isDebugEnabled()) {
                log.debug("import msg " + item.getIdentity() + " LEN: " + data.length + " type " + item.getStorageMode());
            }
            this.storeMessage(item);
        } catch (OutOfMemoryError e) {
            status = false;
            log.warn("LOAD message out of memmory");
        }
        return status;
    }

    public Collection getMessages() {
        return this.messages.values();
    }

    /**
     * Answers a member's report that ids is leaving. Both the reporter and ids must be members;
     * the leave itself is done by the returned LeaveTask.
     */
    public TransactionBase requestLeave(String fromClientId, String ids) {
        TransactionBase returnGet = null;
        if (log.isTraceEnabled()) {
            log.trace(getSelfId() + " got request from " + fromClientId + ", set leaving for clientid: " + ids);
        }
        if (members.containsKey(fromClientId)) {
            // Reporter known but ids unknown gives error 92; an unknown reporter gives error 95.
            if (members.containsKey(ids)) {
                returnGet = new LeaveTask(this, fromClientId, ids, "ok");
            } else {
                String errMessage = "got leave for non existing user " + fromClientId;
                if (log.isDebugEnabled()) {
                    log.debug(getSelfId() + " " + errMessage);
                }
                if (getListener() != null) {
                    getListener().notifyCallEnd(errMessage);
                }
                getService().setPeerId(errMessage);
                returnGet = new ReplyMessage(new AckResult("err", "92:got leave for non existing user", this.getConversationId()).toBytes());
            }
        } else {
            String errMessage = "got leave from non existing user " + fromClientId;
            log.warn(getSelfId() + " " + errMessage);
            getListener().notifyCall(errMessage);
            getService().setPeerId(errMessage);
            returnGet = new ReplyMessage(new AckResult("err", "95:got leave for non existing user", this.getConversationId()).toBytes());
        }
        return returnGet;
    }

    /**
     * Adds or removes this conversation's id from the service's status list.
     */
    public void setOnline(boolean online) {
        if (online) {
            this.service.appendStatus(this.conversationId);
        } else {
            this.service.removeStatus(this.conversationId);
        }
    }

    public boolean hasMessage(String identity) {
        return this.messages.containsKey(identity);
    }

    /**
     * Sends a message that carries a CachedFile owner. It returns false and sends nothing when
     * there is no owner.
     */
    public boolean sendBlob(CacheItem msg) {
        boolean status = false;
        if (msg.getOwner() != null) {
            CachedFile blob = msg.getOwner();
            // Kind 0 is a text sent as a file: the text is assembled and shown locally as this
            // peer's own message under the file's key.
            if (blob.kind == 0) { // send text only
                if (getListener() != null) {
                    stampSent(msg);
                    getListener().onReceive(
                            getSelfId(),
                            msg.getCacheMode(),
                            StringCodec.decode(blob.assemble()),
                            msg.getCreatedAt(),
                            true,
                            false,
                            blob.getKey());
                }
            } else if (blob.kind == 1) {
                // Kind 1 is a real file; the listener shows it as sent instead of as text.
                if (getListener() != null) {
                    getListener().onSent(msg);
                }
            }
            if (getListener() != null) {
                getListener().onTyping(msg);
            }

            // A null target forwards to all members.
            status = this.getSender().forward(msg, null);
        }
        return status;
    }

    /**
     * Created lazily because dispose sets the handler to null; a later call builds a new one.
     */
    public CallOperations getHandler() {
        if (this.handler == null) {
            this.handler = new MemberCallDispatcher(this);
        }
        return this.handler;
    }

    public CacheItem getMessage(String identity) {
        return (CacheItem) messages.get(identity);
    }

    /**
     * Records a local status line (storage mode 5) in memory and shows it. It is not forwarded to
     * members and always returns true.
     */
    public boolean sendControl(String clientId, String message) {
        CacheItem msg = new CacheItem(clientId, message, 30);
        msg.setStorageMode((byte) 5);
        storeMessage(msg);
        if (getListener() != null) {
            stampSent(msg);
            getListener().onReceive(getSelfId(),
                    msg.getCacheMode(), msg.getDataText(), msg.getCreatedAt(), true, true, msg.getIdentity());
        }
        return true;
    }

    /**
     * Removes the message from memory and from the log; null is ignored.
     */
    public void removeMessage(CacheItem m) {
        if (m != null) {
            this.removeMessageById(m.getIdentity());
            this.service.getMessageLog().deleteMessage(this.conversationId, m.getIdentity());
        }
    }

    /**
     * Created lazily, like the handler, since dispose shuts down and clears the sender.
     */
    public MessageSender getSender() {
        if (this.sender == null) {
            this.sender = new MessageSender(this);
        }
        return this.sender;
    }

    public CacheItem findMessage(String id) {
        return (CacheItem) messages.get(id);
    }

    /**
     * Compares the identities a member says it holds against the local store. It marks the member
     * ready and replies "resend" with the ids this peer lacks and the ids it already has.
     */
    public TransactionBase handleHaveMessage(String fromClientId, String ids) {
        TransactionBase returnGet = null;
        if (members.containsKey(fromClientId)) {
            ((Member) getMembers().get(fromClientId)).setReady();
            String serverHave = "";
            String clientHave = "";
            // An empty list gives two empty fields, so the reply asks for nothing.
            if (ids.length() > 0) {
                String[] clientIdList = ids.split("\\s*[;,]\\s*");
                // With an empty store every listed id is missing, so the raw list is returned
                // unchanged, separators included.
                if (messages.size() > 0) {
                    for (String rcid : clientIdList) {
                        if (rcid.length() > 0) {
                            // For ids "a;b" with only "a" stored, the missing field is "b" and the
                            // held field is "a".
                            if (!messages.containsKey(rcid)) {
                                serverHave += (serverHave.length() == 0 ? "" : ";") + rcid;
                            } else {
                                clientHave += (clientHave.length() == 0 ? "" : ";") + rcid;
                            }
                        }
                    }
                } else {
                    serverHave = ids;
                }
            }

            // The reply's fourth field holds the missing ids and its fifth field holds the ids
            // already stored.
            returnGet = new ReplyMessage(new AckResult("resend", "", this.conversationId, serverHave, clientHave).toBytes());
        } else {
            if (log.isDebugEnabled()) {
                log.debug(getSelfId() + " got have message from non accepted user " + fromClientId);
            }
            getService().setPeerId("got have message from non accepted user");
            returnGet = new ReplyMessage(new AckResult("nomember", fromClientId, conversationId).toBytes());
        }
        return returnGet;
    }

    /**
     * Stores a message once. Returns false for an identity already held, which callers treat as a
     * duplicate.
     */
    public boolean storeIncoming(CacheItem message) {
        boolean status;
        if (!hasMessage(message.getIdentity())) {
            // The listener gets a receipt only for messages whose author is not this peer.
            if (!message.getName().equals(getService().getPeerId())) {
                if (getListener() != null) {
                    getListener().onReceipt(message);
                }
            }
            storeMessage(message);

            // Saves the single message and then the whole map, so the log matches memory after
            // each new message.
            getService().getMessageLog().saveMessage(this.conversationId, message);
            getService().getMessageLog().saveMessages(this.conversationId, this.messages);
            status = true;
        } else {
            status = false;
        }
        return status;
    }

    /**
     * Sets the sent time in the offset field only once: a second call sees a non-zero offset and
     * does nothing. Messages with size 0 that carry labels are not stamped.
     */
    public void stampSent(CacheItem msg) {
        if (msg.getOffset() == 0 && (msg.getSize() > 0 || !msg.hasLabels())) {
            msg.setOffset(System.currentTimeMillis());
            this.getService().getMessageLog().saveMessage(this.getConversationId(), msg);
        }
    }

    public void removeMessageById(String identity) {
        messages.remove(identity);
    }

    /**
     * True only for group conversations; a one-to-one chat has a single member besides this peer.
     */
    public boolean hasMultipleMembers() {
        return this.members.size() > 1;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform's default charset, or
     * null if MD5 is not available.
     */
    public String md5(String s) {
        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the first: byte 0x0A
                // gives 266, which is "10a", then "0a".
                String h = Integer.toString((0xFF & messageDigest[i]) + 0x100, 16).substring(1);
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SecurityMode getMode() {
        return this.mode;
    }

    /**
     * Shuts down a sender and resets a handler that dispose has not already cleared.
     */
    @Override
    public void finalize() {
        if (this.sender != null) {
            this.sender.shutdown();
        }
        if (this.handler != null) {
            this.handler.reset();
        }
    }

    public boolean getPersistent() {
        return this.persistent;
    }

    /**
     * Adds members from ids separated by ';', ',' or whitespace. It fails when the service is null
     * or the input is empty.
     */
    public boolean addMembers(String fromClientId) {
        boolean status;
        if (isReady() && fromClientId.length() != 0) {
            // Whitespace-separated input is rewritten with semicolons, so "x y" becomes "x;y"
            // before splitting.
            if (fromClientId.trim().split("\\s+").length > 1) {
                String[] parts = fromClientId.split("\\s+");
                fromClientId = "";
                for (String part : parts) {
                    fromClientId += (fromClientId.length() == 0 ? "" : ";") + part.trim();
                }
            }
            // With exactly one member this is a one-to-one chat, so new ids are gathered for a
            // separate group conversation rather than added here.
            if (!hasMultipleMembers() && getMembers().size() != 0) {
                String clientIds = "";
                List checkList = new ArrayList();
                String[] clientIdList = fromClientId.split("\\s*[;,]\\s*");
                String subNames = "";
                for (String cid : clientIdList) {
                    if (cid.length() > 0) {
                        // Skips duplicates in the input, ids already in the chat, and this peer's
                        // own id.
                        if (!checkList.contains(cid) && !getMembers().containsKey(cid) && !cid.equals(this.getService().getPeerId())) {
                            checkList.add(cid);
                            clientIds += clientIds.length() == 0 ? "" : ";";
                            clientIds += cid;
                            subNames += subNames.equals("") ? "" : ";";
                            subNames += this.getService().getContactManager().findEntry(cid).getDisplayName();
                        }
                    }
                }
                for (Member m : (Collection<Member>) getMembers().values()) {
                    checkList.add(m.getMemberId());
                    clientIds += clientIds.length() == 0 ? "" : ";";
                    clientIds += m.getMemberId();

                    subNames += subNames.equals("") ? "" : ";";
                    subNames += m.getAddress().getDisplayName();
                }
                // For one member x and new id y, checkList is [y, x], so a new conversation is
                // made. If no new id survives, checkList holds only x and this chat just refreshes
                // x.
                if (checkList.size() > 1) {
                    subNames += subNames.equals("") ? "" : ";";
                    subNames += this.getService().getDisplayName();
                    // The new conversation's label is every member's display name followed by this
                    // peer's own.
                    this.subConversation = new Conversation(service, subNames);
                    this.subConversation.createMembers(clientIds);
                    this.getService().getMessageLog().saveConversation(this.subConversation);
                    this.getListener().onConversationChanged(this.subConversation);
                } else {
                    this.createMembers(clientIds);
                    this.getService().getMessageLog().saveConversation(this);
                    this.getListener().onConversationChanged(this);
                }
                status = true;
            } else {
                // With zero or several members the ids are added to this conversation directly.
                this.createMembers(fromClientId);
                if (getMembers().size() > 1) {
                    String subNames = "";
                    for (Member m : (Collection<Member>) getMembers().values()) {
                        subNames += subNames.equals("") ? "" : ";";
                        subNames += m.getAddress().getDisplayName();
                    }
                    // The label becomes the members' display names joined by ';' and ending with
                    // this peer's own display name, such as "X;Y;Me".
                    this.clientIds = subNames += subNames.equals("") ? "" : ";";
                    this.clientIds += this.getService().getDisplayName();
                }
                this.getService().getMessageLog().saveConversation(this);
                if (getListener() != null) {
                    getListener().onConversationChanged(this);
                }
                status = true;
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug(getSelfId() + " " + "conversation is not ready or client id's is empty");
            }
            getService().setPeerId("conversation is not ready or client id's is empty");
            status = false;
        }
        return status;
    }

    public long getLastActivity() {
        return this.lastActivity.get();
    }

    /**
     * Packs the named contacts into one format-6 control message, each as its own encoded element,
     * which the receiver's processMessage unpacks and adds.
     */
    public boolean sendContacts(String fromClientId) {
        boolean status = false;
        // The split always yields at least one entry, so b is set before it is used, though an
        // empty entry is still looked up.
        String[] clientIdList = fromClientId.split("\\s*[;,]\\s*");
        byte[] b = null;
        for (String cid : clientIdList) {
            Contact c = this.getService().getContactManager().findEntry(cid);
            if (b == null) {
                b = BinaryCodec.encode(new byte[][]{c.toBytes()});
            } else {
                b = BinaryCodec.concat(new byte[][]{b, BinaryCodec.encode(new byte[][]{c.toBytes()})});
            }
        }
        CacheItem msg = new CacheItem(getSelfId());
        msg.setStorageMode((byte) 4);
        msg.setFormat((byte) 6);
        msg.setData(b);
        // The "Contacts sent" notice follows only a successful forward.
        status = this.getSender().forward(msg, null);
        if(status) {
            status = sendPlainText("Contacts sent");
        }
        return status;
    }

    public void markActive() {
        this.lastActivity.set(System.currentTimeMillis());
    }

    /**
     * Adds each id that is not yet a member and is not this peer, and clears the left flag of
     * members that come back.
     */
    public void createMembers(String clientIds) {
        String[] parts = clientIds.split("\\s*[;,]\\s*");
        boolean added = false;
        for (String part : parts) {
            if (part.length() > 0) {
                if (!members.containsKey(part) && !getSelfId().equals(part)) {
                    // The Member object is not kept here; the member is read back from members,
                    // and only one found there counts as added.
                    new Member(this, part);
                    Member m = (Member) members.get(part);
                    if (m != null) {
                        if (getListener() != null) {
                            getListener().onContact(m);
                        }
                        added = true;
                    }
                } else if (!getSelfId().equals(part)) {

                    Member m = (Member) members.get(part);
                    m.clearLeft();
                }
            }
        }
        // Calls go out only when at least one new member was added; returning members alone do not
        // trigger callAll.
        if (added) {
            getHandler().callAll();
        }
    }

    public void markUpdated() {
        this.lastUpdate.set(System.currentTimeMillis());
    }

    /**
     * Grants access to every client id.
     */
    public boolean checkAccess(String clientId) {
        return true;
    }

    /**
     * Reads through the service, so it fails while no service is set; see isReady.
     */
    public String getSelfId() {
        return this.service.getPeerId();
    }

    public boolean sendPlainText(String message) {
        return this.sendText(message, -1);
    }

    public NetspaceService getService() {
        return this.service;
    }

    public String getConversationId() {
        return this.conversationId;
    }

    public MemberMap getMembers() {
        return this.members;
    }

    public String getClientIds() {
        return this.clientIds;
    }

    /**
     * For a one-to-one chat the label becomes the single member's name. With no members the array
     * access throws, the exception is ignored, and the label stays as it was.
     */
    public void refreshClientIds() {
        try {
            if (!hasMultipleMembers()) {
                this.clientIds = ((Member) this.members.values().toArray()[0]).getName();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a sorted copy; the order of the map itself is unchanged.
     */
    public Collection getSortedMessages() {
        ArrayList sortedList = new ArrayList(this.messages.values());
        Collections.sort(sortedList, new MessageAgeComparator(this));
        return sortedList;
    }

    /**
     * Ready means a service has been set; addMembers needs this.
     */
    public boolean isReady() {
        return this.service != null;
    }

    /**
     * getAndSet makes the log close and the listener refresh happen only on the first call.
     */
    public void close() {
        if (!closed.getAndSet(true)) {
            this.getService().getMessageLog().closeConversation(this);
            if (getListener() != null) {
                getListener().refresh();
            }
        }
    }

    /**
     * Ends any calls still running, unregisters from the service, removes the conversation from
     * the log, and releases the sender and handler. The stored messages are not deleted here.
     */
    public void dispose() {
        if (dispatcher.hasChannels()) {
            dispatcher.requestTerminate("");
        }
        this.getService().unregisterConversation(this);
        if (log.isDebugEnabled()) {
            log.debug(getSelfId() + " conversation closed " + getClientIds());
        }
        this.getService().getStatusSink().stop(this);
        this.getService().getMessageLog().removeConversation(this);
        if (this.sender != null) {
            this.sender.shutdown();
            this.sender = null;
        }
        if (this.handler != null) {
            handler.reset();
            handler = null;
        }
    }

    /**
     * Leaves first, while the handler and sender still exist, then disposes, and only then deletes
     * the stored history and clears the views.
     */
    public void delete() {
        this.leaveAll();
        this.dispose();
        this.getService().setPeerId("deleted conversation " + getConversationId());
        this.getService().getMessageLog().deleteConversation(this.getConversationId());
        if (log.isDebugEnabled()) {
            log.debug(getSelfId() + " conversation deleted " + getConversationId());
        }
        if (getListener() != null) {
            getListener().clear();
        }
        if (this.getService().getStatusSink() != null) {
            this.getService().getStatusSink().close(this);
        }
    }

    /**
     * Only group conversations are left: others are told that this peer leaves, every member is
     * marked left and saved, and the conversation is kept by setting it persistent.
     */
    public void leaveAll() {
        if (this.hasMultipleMembers()) {
            // Passing this peer's id as both arguments informs every other member that this peer
            // is the one leaving.
            this.sendToOthers(getSelfId(), getSelfId());
            this.setPersistent(true);
            for (Member m : (Collection<Member>) getMembers().values()) {
                if (!m.isLeft()) {
                    if (log.isDebugEnabled()) {
                        log.debug(getSelfId() + " client " + m.getMemberId() + " leaved conversation");
                    }
                    m.setLeft();
                    this.getService().getMessageLog().saveMember(this.conversationId, m);
                    if (getListener() != null) {
                        getListener().onContactUpdated(m);
                    }
                }
            }
            this.getService().getMessageLog().saveConversation(this);
        }
    }

    /**
     * Only connected members, as used for file recipient lists.
     */
    public List getMemberList() {
        return this.members.getConnectedMembers();
    }

    public EventListener getListener() {
        return listener;
    }

    /**
     * Always false.
     */
    public boolean hasPendingSend() {
        return false;
    }

    /**
     * Removes expired plain messages one by one. A file and its pages are removed only as a whole,
     * once the file is complete, its head has expired and every page has expired.
     */
    public void deleteTimedOut() {
        if (log.isTraceEnabled()) {
            log.trace(getService().getPeerId() + " " + this.getClientIds() + " delete timedout messages");
        }
        List<CacheItem> include = new ArrayList<CacheItem>();
        for (CacheItem msg : (Collection<CacheItem>) this.getMessages()) {
            if (msg.getFileKey().length() == 0) {
                if (msg.isExpired()) {
                    include.add(msg);
                }
            } else {
                // A page's file key names its head; pages whose head is missing or incomplete are
                // left alone.
                CacheItem m = this.getMessage(msg.getFileKey());
                if (m != null && m.getOwner().isComplete()) {
                    List<CacheItem> willRemove = new ArrayList<CacheItem>();
                    if (m.isExpired()) {
                        willRemove.add(m);
                        // A single unexpired page clears the list, so neither the head nor any
                        // page is removed while one part is still live.
                        for (PageEntry pe : (Collection<PageEntry>) m.getOwner().getAllPages().values()) {
                            if (pe.page.isExpired()) {
                                willRemove.add(pe.page);
                            } else {
                                willRemove.clear();
                                break;
                            }
                        }
                    }
                    for (CacheItem add : willRemove) {
                        include.add(add);
                    }
                }
            }
        }
        // Removal runs after the scan, so the collection being read is not changed during
        // iteration.
        for (CacheItem m : include) {
            this.removeMessage(m);
        }
        // The view is reloaded only when something was removed.
        if (include.size() > 0) {
            if (log.isTraceEnabled()) {
                log.trace(getService().getPeerId() + " conv " + this.getClientIds() + " num deleted messages: " + include.size());
            }
            if (getListener() != null) {
                getListener().reload();
            }
        }
    }
}
