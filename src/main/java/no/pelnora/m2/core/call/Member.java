/*
 * Tracks one remote participant of a Conversation, holding persisted flags (enabled, seen, left),
 * transient delivery state, three outgoing queues and a map of messages awaiting acknowledgement.
 * enqueue sorts each item by storage mode into a queue, labels it with the member id and calls
 * trySend, which creates a MemberSender on first use under sendLock and starts it unless the
 * member has left. resendTimedOut and forceResend move entries from pendingAcks back through
 * enqueue. encode and the byte[] constructor write and read the same field order.
 */
package no.pelnora.m2.core.call;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.cache.CacheItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * represents another member on remote side
 */

public class Member {
	static private final Logger log = LoggerFactory.getLogger(Member.class);

	/**
	 * Milliseconds resendTimedOut waits for an ack before resending; being static, a change
	 * applies to every member.
	 */
	public static long ackTimeout = 10 * 1000;

	private Contact address;
	public ReentrantLock lock = new ReentrantLock();

	/**
	 * Stays empty when the first constructor rejects a blank id, so trySend and enqueue refuse
	 * such a member through their length checks.
	 */
	private String memberId = "";

	private String displayName = "";
	private String note = "";

	// serialized settings
	private AtomicBoolean enabled = new AtomicBoolean();
	private AtomicBoolean seen = new AtomicBoolean();
	private AtomicBoolean left = new AtomicBoolean();

	// member transient states
	private AtomicBoolean ready = new AtomicBoolean();
	private AtomicBoolean sending = new AtomicBoolean();
	private AtomicBoolean blocked = new AtomicBoolean();
	private AtomicLong activeSince = new AtomicLong();
	private AtomicLong lastSendTime = new AtomicLong();
	/**
	 * Incremented by every markSend and cleared only by resetFailures; at 5 isFailed turns true
	 * and isDue stops allowing sends unless lastSendTime is 0.
	 */
	private AtomicInteger failCount = new AtomicInteger();

	/**
	 * Receives items of storage modes 0, 3 and 4; urgentQueue takes mode 1 and retryQueue mode 2.
	 */
	private Queue outbox = new ConcurrentLinkedQueue();

	private Queue retryQueue = new ConcurrentLinkedQueue();

	private Queue urgentQueue = new ConcurrentLinkedQueue();

	// tracking missing acks
	private Map pendingAcks = new ConcurrentHashMap();

	/**
	 * Created on demand in trySend; setSender keeps the first sender and ignores later ones.
	 */
	MemberSender sender = null;
	public Object sendLock = new Object();
	private Object ackLock = new Object();

	Conversation host;

	/**
	 * With a blank id it logs and returns before host is set or the member is registered;
	 * otherwise it replaces any member already stored under the same id.
	 */
	public Member(Conversation host, String memberId) {
		if (memberId.length() <= 0) {
			log.warn(host.getClientIds() + " can not add blank member");
			return;
		}

		if (log.isDebugEnabled())
			log.debug(host.getClientIds() + " added member " + memberId);

		this.memberId = memberId;

		this.host = host;
		displayName = memberId;
		this.host.getMembers().put(memberId, this);

		enabled.set(false);
		seen.set(false);
		left.set(false);

		ready.set(false);
		sending.set(false);
		blocked.set(false);

		// A known certificate marks the member seen and makes enabled follow its trust flag.
		Certificate cert = host.getService().getContactManager().findMember(memberId);
		if (cert != null) {
			enabled.set(cert.isTrusted());
			seen.set(true);
		}
	}

	public Member(Conversation host, String memberId, String note) {
		this(host, memberId);
		this.note = note;
	}

	/**
	 * Items 0 and 1 are id and note; items 2 to 4 are flags where only the int 1 means true; item
	 * 5 is optional, so a five-item blob leaves displayName empty. Unlike the id constructor, it
	 * does not replace an existing registration.
	 */
	public Member(Conversation host, byte[] blob) {
		this.host = host;

		List<byte[]> items = BinaryCodec.split(blob);
		memberId = StringCodec.decode(items.get(0));
		note = StringCodec.decode(items.get(1));

		enabled.set((BinaryCodec.toInt(items.get(2)) == 1) ? true : false);
		seen.set((BinaryCodec.toInt(items.get(3)) == 1) ? true : false);
		left.set((BinaryCodec.toInt(items.get(4)) == 1) ? true : false);

		displayName = (items.size() > 5) ? StringCodec.decode(items.get(5))
				: displayName;

		if (!host.getMembers().containsKey(getMemberId()))
			host.getMembers().put(getMemberId(), this);
	}

	public MemberSender getSender() {
		return sender;
	}

	public boolean trySend() {
		boolean result = false;

		if (getMemberId().length() <= 0)
			return false;

		synchronized (this.sendLock) {
			if (getSender() == null)
				setSender(new MemberSender(this.host, this));

			// Leaving stops the sender and drops all three queues, but pendingAcks entries remain.
			if (isLeft()) {
				if (log.isDebugEnabled())
					log.warn(host.getSelfId()
							+ " send thread not started because member leaved "
							+ getMemberId());

				getSender().stop();
				getOutbox().clear();
				getUrgentQueue().clear();
				getRetryQueue().clear();
			} else {
				getSender().send();
				result = true;
			}
		}

		return result;
	}

	/**
	 * A member that has left or is disabled reports InActive whatever its ready flag.
	 */
	public String getState() {
		String result = "InActive";

		if (isActive() && isReady())
			result = "Ready";
		else if (isActive() && !isReady())
			result = "NotReady";

		return result;
	}

	/**
	 * Only messages whose ids are in pendingAcks are found, and their entries are left in that
	 * map.
	 */
	public void removeAllMessages() {
		List<String> messageIds = new ArrayList<String>(getPendingAcks()
				.keySet());

		for (int i = 0; i < messageIds.size(); i++) {
			CacheItem item = host.getMessage(messageIds.get(i));
			if (item != null) {
				getOutbox().remove(item);
				getUrgentQueue().remove(item);
				getRetryQueue().remove(item);
				host.removeMessageById(item.getIdentity());
				host.getService()
						.getMessageLog()
						.updateStatus(host.getConversationId(), getMemberId(),
								item.getIdentity(), item.getStorageMode(),
								false);
			}
		}
	}

	/**
	 * An item both queued and awaiting an ack counts twice.
	 */
	public int countQueued() {
		int count = getOutbox().size() + getUrgentQueue().size()
				+ getRetryQueue().size() + getPendingAcks().size();
		return count;
	}

	public boolean hasPendingAcks() {
		return (getPendingAcks().size() > 0);
	}

	/**
	 * Example: with sentAt 1000 and a clock of 11000 the gap 10000 reaches the default ackTimeout,
	 * so the entry is removed and the message is enqueued again; a sentAt of 0 is never resent
	 * here.
	 */
	void resendTimedOut() {
		synchronized (ackLock) {
			if (hasPendingAcks()) {

				if (log.isDebugEnabled())
					log.debug(host.getSelfId()
							+ " check and resend, num ack waiting "
							+ getPendingAcks().size());

				List<String> messageIds = new ArrayList<String>(getPendingAcks()
						.keySet());
				PendingSend pls;

				for (int i = 0; i < messageIds.size(); i++) {
					// Ids whose message the host no longer holds are dropped instead of resent.
					if (host.getMessage(messageIds.get(i)) == null) {
						getPendingAcks().remove(messageIds.get(i));
						continue;
					}

					pls = (PendingSend) getPendingAcks().get(messageIds.get(i));
					if (pls != null && pls.sentAt.get() > 0) {
						if (System.currentTimeMillis() - pls.sentAt.get() >= ackTimeout) {
							if (log.isDebugEnabled())
								log.debug(String.format(
										host.getSelfId()
												+ " ack not recieved, message added for resend "
												+ messageIds.get(i)
												+ " after %d ms ",
										System.currentTimeMillis()
												- pls.sentAt.get()));

							// forceResend does not take ackLock, so the entry may already be gone
							// by this point.
							if (getPendingAcks().containsKey(messageIds.get(i))) {
								getPendingAcks().remove(messageIds.get(i));
								enqueue(host.findMessage(messageIds.get(i)));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Resends every pending entry regardless of age or sentAt, without taking ackLock.
	 */
	public void forceResend() {
		List<String> messageIds = new ArrayList<String>(getPendingAcks()
				.keySet());
		PendingSend pls;

		for (int i = 0; i < messageIds.size(); i++) {
			pls = (PendingSend) getPendingAcks().get(messageIds.get(i));
			if (pls != null) {
				if (log.isDebugEnabled())
					log.debug(String.format(host.getSelfId()
							+ " force resend " + messageIds.get(i)
							+ " after %d ms ", System.currentTimeMillis()
							- pls.sentAt.get()));

				if (getPendingAcks().containsKey(messageIds.get(i))) {
					getPendingAcks().remove(messageIds.get(i));
					enqueue(host.findMessage(messageIds.get(i)));
				}
			}
		}
	}

	public Conversation getHost() {
		return host;
	}

	public void setDisplayName(String value) {
		this.displayName = value;
	}

	public void enqueue(CacheItem item) {
		if (item == null || getMemberId().length() <= 0) {
			log.warn("ADDING EMPTY message to member queue");
			return;
		}

		// Mode 4 items are queued without a message log update.
		if (item.getStorageMode() != 4)
			host.getService()
					.getMessageLog()
					.updateStatus(host.getConversationId(), getMemberId(),
							item.getIdentity(), item.getStorageMode(), true);

		// modes 0, 3 and 4 go to the outbox, 1 to the urgent queue, 2 to the retry queue
		if (item.getStorageMode() == 0
				|| item.getStorageMode() == 4
				|| item.getStorageMode() == 3) {
			getOutbox().add(item);
		} else if (item.getStorageMode() == 1) {
			getUrgentQueue().add(item);
		} else if (item.getStorageMode() == 2) {
			getRetryQueue().add(item);
		}

		// The label is removed again by prepareMessage.
		item.addLabel(getMemberId());
		trySend();
	}

	public void setSender(MemberSender sender) {
		if (this.sender == null)
			this.sender = sender;
	}

	public void setSending(boolean value) {
		sending.set(value);
	}

	/**
	 * Overwrites displayName from the contact and returns false in every case.
	 */
	public boolean setAddress(Contact address) {
		this.address = address;
		displayName = address.getDisplayName();
		return false;
	}

	/**
	 * Counts attempts rather than failures, so successful sends must be followed by resetFailures
	 * to keep the count from reaching 5.
	 */
	public void markSend() {
		lastSendTime.set(System.currentTimeMillis());
		failCount.incrementAndGet();
	}

	public void prepareMessage(CacheItem item) {
		item.resetAccess();
		item.removeLabel(getMemberId());
	}

	public void setBlocked(boolean value) {
		blocked.set(value);
	}

	public void setEnabled(boolean value) {
		enabled.set(value);
	}

	/**
	 * Example: with failCount 2 and the last send older than Config.connectTimeoutMs it is due;
	 * with failCount 5 only a reset makes it due.
	 */
	public boolean isDue() {
		return (lastSendTime.get() == 0)
				|| (failCount.get() < 5 && System.currentTimeMillis()
						- lastSendTime.get() > Config.connectTimeoutMs);
	}

	public boolean isFailed() {
		return (failCount.get() >= 5);
	}

	public void resetFailures() {
		lastSendTime.set(0);
		failCount.set(0);
	}

	/**
	 * Resolution order is a contact entry, then certificate details, then a new Contact built from
	 * the id; the result is cached, so later contact changes reach it only through setAddress.
	 */
	public Contact getAddress() {
		if (this.address != null)
			return this.address;

		Contact contact = host.getService().getContactManager().findEntry(getMemberId());
		if (contact != null) {
			this.address = contact;
		} else {
			Certificate cert = host.getService().getContactManager().findMember(getMemberId());
			if (cert != null && cert.getDetails() != null)
				this.address = cert.getDetails();
			else
				this.address = new Contact(getMemberId());
		}

		return this.address;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getName() {
		return getAddress().getDisplayName();
	}

	public Map getPendingAcks() {
		return pendingAcks;
	}

	public boolean isActive() {
		return !isLeft() && isEnabled();
	}

	public boolean isSeen() {
		return seen.get();
	}

	public void markSeen() {
		this.activeSince.set(System.currentTimeMillis());
		this.seen.set(true);
	}

	public boolean isSending() {
		return this.sending.get();
	}

	public boolean isBlocked() {
		return blocked.get();
	}

	public boolean isEnabled() {
		return enabled.get();
	}

	/**
	 * False while a send is in progress, even for an active, seen member.
	 */
	public boolean isReachable() {
		return (isActive() && !isSending() && isSeen());
	}

	public boolean isReady() {
		return ready.get();
	}

	public void setReady() {
		ready.set(true);
	}

	public void clearReady() {
		this.ready.set(false);
	}

	public boolean isLeft() {
		return left.get();
	}

	public void setLeft() {
		left.set(true);
	}

	public void clearLeft() {
		left.set(false);
	}

	/**
	 * The field order must match the byte[] constructor: id, note, enabled, seen, left,
	 * displayName.
	 */
	public byte[] encode() {
		return BinaryCodec.join(StringCodec.encode(memberId), StringCodec.encode(note),
				BinaryCodec.fromInt((enabled.get() ? 1 : 0)),
				BinaryCodec.fromInt((seen.get() ? 1 : 0)),
				BinaryCodec.fromInt(left.get() ? 1 : 0),
				StringCodec.encode(displayName));
	}

	public Queue getOutbox() {
		return outbox;
	}

	public Queue getRetryQueue() {
		return retryQueue;
	}

	public Queue getUrgentQueue() {
		return urgentQueue;
	}
}
