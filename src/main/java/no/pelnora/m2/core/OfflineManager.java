/*
 * Relays messages and acks through an offline server when a member cannot be reached directly.
 * Outgoing messages are encrypted as packet type 2 and sent to the address in the member's
 * certificate. Incoming type 2 packets are decrypted, handed to their conversation and answered
 * with a type 4 ack, sent directly when the member is ready and otherwise to the certificate
 * address. Incoming type 4 acks go to the member's sender. A failed send stores its time in
 * lastFailureTime, and shouldPing then blocks offline sends for sixty seconds.
 */
package no.pelnora.m2.core;

import java.util.concurrent.atomic.AtomicLong;

import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.c.messaging.MessagingConnection;
import no.pelnora.m2.core.call.AckResult;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.keepalive.PingPacket;
import no.pelnora.keystore.Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends and receives offline messages and their acks through the offline
 * service.
 *
 */
public class OfflineManager extends MessagingConnection {

	static final Logger LOG = LoggerFactory.getLogger(OfflineManager.class);

	NetspaceService core;

	/**
	 * Time in milliseconds of the last failed offline send. It starts at zero, so the first
	 * shouldPing check passes.
	 */
	private AtomicLong lastFailureTime = new AtomicLong(0L);

	public OfflineManager(NetspaceService core) {
		super(core.getPeerServer());
		this.core = core;
	}

	/**
	 * The ping runs on the core executor, not on the caller's thread, and only when notifications
	 * are on and an allowed offline server is set.
	 */
	public void sendPingIfReady() {

		if (Config.notifyEnabled && core.getPeerRegistry().isOfflineEnabled()
		        && core.getPeerRegistry().getOfflineServer() != null
		        && core.getPeerRegistry().getOfflineServer().isAllowed()) {
			core.getExecutor().execute(new PingTask(this));
		}
	}

	@Override
	public void onMessage(PingPacket packet) {

		try {
			// The packet is replaced by its decrypted form before any field is read; if decryption
			// throws, the catch block logs the packet as received.
			packet = core.getParser().decryptPacket(packet);

			if (LOG.isTraceEnabled()) {
				LOG.trace("got offline Message " + packet.getReplyFrom() + " "
				        + packet.getReplyTo());
			}

			// An empty conversation id or user id, or any type other than 2, is logged as an error
			// and the packet is dropped without an ack.
			if (packet.getReplyFrom().equals("") || packet.getReplyTo().equals("")
			        || packet.getType() != 2) {
				LOG.warn("wrong message type from offline service " + packet.getType() + " convid " + packet.getReplyFrom() + " userid " + packet.getReplyTo());
				core.logError("wrong message type from offline service " + packet.getType() + " convid " + packet.getReplyFrom() + " userid " +  packet.getReplyTo());
			} else {
				CacheItem message = new CacheItem(packet.getData());
				Conversation conv = (Conversation) core.getConversationMap().get(packet.getReplyFrom());
				// A message for an unknown or not yet ready conversation is only logged, and no
				// ack is sent for it.
				if (conv != null && conv.isReady()) {

					if (LOG.isDebugEnabled()) {
						LOG.debug("save offline Message to conversation " + packet.getReplyFrom() + " "
						        + packet.getReplyTo());
					}

					// The transaction returned by processMessage supplies the payload that becomes
					// the type 4 ack for the same conversation and user.
					TransactionBase task = conv
							.processMessage(packet.getReplyTo(), message, true);

					PingPacket ack = core.getParser().encryptPacket((short) 4, conv.getConversationId(),
					        packet.getReplyTo(), task.getPayload());
					if (ack != null) {

						Member m = (Member) conv.getMembers().get(packet.getReplyTo());
						// A direct send is tried first, and only if the member is known and ready.
						// On failure the member's ready state is cleared, which makes
						// isOfflineReady treat it as offline next time.
						if (m != null && m.isReady()
						        && sendMessage(ack, packet.getReplyTo())) {

							if (LOG.isDebugEnabled()) {
								LOG.debug("send direct ack " + ack.getReplyFrom()
										+ " " + packet.getReplyTo());
							}

						} else {

							if (m != null)
								m.clearReady();

							// The fallback goes to the address in the member's certificate; with
							// no certificate the ack is not sent at all.
							Certificate cert = core.getContactManager()
							        .findMember(packet.getReplyTo());
							if (cert != null) {

								if (sendMessage(ack, cert.getAddress())) {

									if (LOG.isDebugEnabled()) {
										LOG.debug("send offline ack " + ack.getReplyFrom()
												+ " " + packet.getReplyTo());
									}

								} else {

									// A failed fallback starts the sixty-second pause that
									// shouldPing enforces.
									lastFailureTime.set(System
											.currentTimeMillis());

									if (LOG.isDebugEnabled()) {
										LOG.warn("can not send offline ack " + ack.getReplyFrom()
												+ " " + packet.getReplyTo());
									}
								}

							} else {

								if (LOG.isDebugEnabled()) {
									LOG.warn("not allowed to send offline ack " + ack.getReplyFrom()
											+ " " + packet.getReplyTo());
								}

							}

						}
					}

				} else {

					if (LOG.isDebugEnabled()) {
						LOG.warn(packet.getReplyFrom() + " converstation not ready from " + packet.getReplyTo());
					}
					core.log(packet.getReplyFrom() + " converstation not ready from " + packet.getReplyTo());
				}

			}

		} catch (Exception e) {
			core.logError("error offline from : " + packet.getSender() + " " + e.getMessage());
			LOG.error("error offline from : " + packet.getSender() + " " + e.getMessage());
		}

	}

	/**
	 * Every condition must hold: offline support enabled, an allowed offline server, this
	 * connection ready, an allowed certificate for the member, and the member not ready for direct
	 * delivery.
	 */
	public boolean isOfflineReady(Member m) {
		return core.getPeerRegistry().isOfflineEnabled()
		        && core.getPeerRegistry().getOfflineServer() != null
		        && core.getPeerRegistry().getOfflineServer().isAllowed()
		        && isReady()
		        && core.getContactManager().findMember(m.getMemberId()) != null
		        && core.getContactManager().findMember(m.getMemberId()).isAllowed()
		        && !m.isReady();
	}

	public boolean sendOfflineMessage(Conversation conv, Member m,
			CacheItem message) {

		// The certificate is looked up again to get the target address. The method returns true
		// only when the packet was encrypted and sent, and false on every other path.
		if (Config.notifyEnabled && shouldPing(m)) {

			Certificate cert = core.getContactManager().findMember(m.getMemberId());
			if (cert != null && cert.isAllowed()) {

				PingPacket packet = core.getParser().encryptPacket((short) 2, conv.getConversationId(),
				        m.getMemberId(), message.toBytes());
				if (packet != null) {

					if (sendMessage(packet, cert.getAddress())) {

						if (LOG.isDebugEnabled()) {
							LOG.debug("send offline Message " + packet.getReplyFrom()
									+ " " + m.getMemberId());
						}

						return true;

					} else {

						lastFailureTime.set(System
								.currentTimeMillis());

						if (LOG.isDebugEnabled()) {
							LOG.debug("can not send offline Message "
									+ packet.getReplyFrom() + " " + m.getMemberId());
						}

					}

				}

			} else {

				if (LOG.isDebugEnabled()) {
					LOG.debug("not allowd to send offline " + m.getMemberId());
				}

			}

		} else {

			if (LOG.isDebugEnabled()) {
				LOG.debug("can not send offline " + m.getMemberId());
			}

		}
		return false;
	}

	/**
	 * The connection is started before a ping is queued on it.
	 */
	public void startOffline() {
		start();
		sendPingIfReady();
		if (LOG.isDebugEnabled())
			LOG.info("Offline started");
	}

	public void stop() {
	}

	@Override
	public void onAck(PingPacket packet) {

		try {
			packet = core.getParser().decryptPacket(packet);

			if (LOG.isTraceEnabled()) {
				LOG.trace("got offline ack " + packet.getReplyFrom() + " "
				        + packet.getReplyTo());
			}

			if (packet.getReplyFrom().equals("") || packet.getReplyTo().equals("")
			        || packet.getType() != 4) {
				LOG.warn("wrong ack type from offline service " + packet.getType()  + " convid " + packet.getReplyFrom() + " userid " + packet.getReplyTo());
				core.logError("wrong ack type from offline service " + packet.getType()  + " convid " + packet.getReplyFrom() + " userid " + packet.getReplyTo());
			} else {
				Conversation conv = (Conversation) core.getConversationMap().get(packet.getReplyFrom());
				if (conv != null && conv.isReady()) {

					if (LOG.isDebugEnabled()) {
						LOG.debug("got offline ack to conversation " + packet.getReplyFrom() + " "
						        + packet.getReplyTo());
					}

					Member m = (Member) conv.getMembers().get(packet.getReplyTo());
                    AckResult ack = new AckResult(packet.getData());

					// Only acks whose status is exactly "ok" and whose member has a sender are
					// forwarded; the rest are dropped without a log entry.
					if (ack.status.equals("ok") && m != null
							&& m.getSender() != null) {
						m.getSender().handleAcks(ack);
					}

				} else {

					if (LOG.isDebugEnabled()) {
						LOG.warn(packet.getReplyFrom() + " converstation not ready from " + packet.getReplyTo());
					}
					core.log(packet.getReplyFrom() + " converstation not ready from " + packet.getReplyTo());
				}

			}

		} catch (Exception e) {
			core.logError("error offline from : " + packet.getSender() + " " + e.getMessage());
			LOG.error("error offline from : " + packet.getSender() + " " + e.getMessage());
		}

	}

	/**
	 * Example: a failure at time T blocks sends until the clock passes T plus 60000 ms, while the
	 * initial zero lets the first check pass at once.
	 */
	public boolean shouldPing(Member m) {
		return isOfflineReady(m)
				&& System.currentTimeMillis() - lastFailureTime.get() > 60 * 1000;
	}

}
