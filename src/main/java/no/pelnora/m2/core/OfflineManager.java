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

	private AtomicLong lastFailureTime = new AtomicLong(0L);

	public OfflineManager(NetspaceService core) {
		super(core.getPeerService());
		this.core = core;
	}

	/**
	 * Pings the offline server only when notify is enabled, offline is on and a server is present
	 * and allowed; the ping runs on the executor.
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
			packet = core.getParser().decode(packet);

			if (LOG.isTraceEnabled()) {
				LOG.trace("got offline Message " + packet.getConversationId() + " "
				        + packet.getUserId());
			}

			// Only type 2 packets with a conversation id and user id are accepted as offline
			// messages; anything else is logged and dropped.
			if (packet.getConversationId().equals("") || packet.getUserId().equals("")
			        || packet.getType() != 2) {
				LOG.warn("wrong message type from offline service " + packet.getType() + " convid " + packet.getConversationId() + " userid " + packet.getUserId());
				core.logError("wrong message type from offline service " + packet.getType() + " convid " + packet.getConversationId() + " userid " +  packet.getUserId());
			} else {
				CacheItem message = new CacheItem(packet.getPayload());
				Conversation conv = (Conversation) core.getConversationMap().get(packet.getConversationId());
				if (conv != null && conv.isReady()) {

					if (LOG.isDebugEnabled()) {
						LOG.debug("save offline Message to conversation " + packet.getConversationId() + " "
						        + packet.getUserId());
					}

					TransactionBase task = conv
							.processMessage(packet.getUserId(), message, true);

					// The ack is type 4, the same type that onAck accepts, and carries the payload
					// of the message processing task.
					PingPacket ack = core.getParser().createPacket((short) 4, conv.getConversationId(),
					        packet.getUserId(), task.getPayload());
					if (ack != null) {

						Member m = (Member) conv.getMembers().get(packet.getUserId());
						// A connected member gets the ack directly; if that fails, the member is
						// marked offline and the ack goes to the certificate address.
						if (m != null && m.isConnected()
						        && sendMessage(ack, packet.getUserId())) {

							if (LOG.isDebugEnabled()) {
								LOG.debug("send direct ack " + ack.getConversationId()
										+ " " + packet.getUserId());
							}

						} else {

							if (m != null)
								m.setOffline();

							Certificate cert = core.getContactManager()
							        .getCertificate(packet.getUserId());
							if (cert != null) {

								if (sendMessage(ack, cert.getAddress())) {

									if (LOG.isDebugEnabled()) {
										LOG.debug("send offline ack " + ack.getConversationId()
												+ " " + packet.getUserId());
									}

								} else {

									// A failed send records the time, which makes shouldPing
									// return false for the next 60 seconds.
									lastFailureTime.set(System
											.currentTimeMillis());

									if (LOG.isDebugEnabled()) {
										LOG.warn("can not send offline ack " + ack.getConversationId()
												+ " " + packet.getUserId());
									}
								}

							} else {

								if (LOG.isDebugEnabled()) {
									LOG.warn("not allowed to send offline ack " + ack.getConversationId()
											+ " " + packet.getUserId());
								}

							}

						}
					}

				} else {

					if (LOG.isDebugEnabled()) {
						LOG.warn(packet.getConversationId() + " converstation not ready from " + packet.getUserId());
					}
					core.logInfo(packet.getConversationId() + " converstation not ready from " + packet.getUserId());
				}

			}

		} catch (Exception e) {
			// Any exception while handling the packet is logged and swallowed, so the listener
			// never sees it.
			core.logError("error offline from : " + packet.getSender() + " " + e.getMessage());
			LOG.error("error offline from : " + packet.getSender() + " " + e.getMessage());
		}

	}

	/**
	 * Needs an offline server to be set while offline is enabled; the member must be disconnected
	 * and have an allowed certificate.
	 */
	public boolean isOfflineReady(Member m) {
		return core.getPeerRegistry().isOfflineEnabled()
		        && core.getPeerRegistry().getOfflineServer().isAllowed()
		        && isReady()
		        && core.getContactManager().getCertificate(m.getUserId()) != null
		        && core.getContactManager().getCertificate(m.getUserId()).isAllowed()
		        && !m.isConnected();
	}

	public boolean sendOfflineMessage(Conversation conv, Member m,
			CacheItem message) {

		// Messages are sent through the offline service only when the member cannot be reached
		// directly and no send failed in the last minute.
		if (Config.notifyEnabled && shouldPing(m)) {

			Certificate cert = core.getContactManager().getCertificate(m.getUserId());
			if (cert != null && cert.isAllowed()) {

				PingPacket packet = core.getParser().createPacket((short) 2, conv.getConversationId(),
				        m.getUserId(), message.toBytes());
				if (packet != null) {

					if (sendMessage(packet, cert.getAddress())) {

						if (LOG.isDebugEnabled()) {
							LOG.debug("send offline Message " + packet.getConversationId()
									+ " " + m.getUserId());
						}

						return true;

					} else {

						lastFailureTime.set(System
								.currentTimeMillis());

						if (LOG.isDebugEnabled()) {
							LOG.debug("can not send offline Message "
									+ packet.getConversationId() + " " + m.getUserId());
						}

					}

				}

			} else {

				if (LOG.isDebugEnabled()) {
					LOG.debug("not allowd to send offline " + m.getUserId());
				}

			}

		} else {

			if (LOG.isDebugEnabled()) {
				LOG.debug("can not send offline " + m.getUserId());
			}

		}
		// False covers every case where nothing was sent: disabled, backing off, no allowed
		// certificate, no packet, or a send failure.
		return false;
	}

	public void startOffline() {
		connect();
		sendPingIfReady();
		if (LOG.isDebugEnabled())
			LOG.info("Offline started");
	}

	public void stop() {
	}

	@Override
	public void onAck(PingPacket packet) {

		try {
			packet = core.getParser().decode(packet);

			if (LOG.isTraceEnabled()) {
				LOG.trace("got offline ack " + packet.getConversationId() + " "
				        + packet.getUserId());
			}

			if (packet.getConversationId().equals("") || packet.getUserId().equals("")
			        || packet.getType() != 4) {
				LOG.warn("wrong ack type from offline service " + packet.getType()  + " convid " + packet.getConversationId() + " userid " + packet.getUserId());
				core.logError("wrong ack type from offline service " + packet.getType()  + " convid " + packet.getConversationId() + " userid " + packet.getUserId());
			} else {
				Conversation conv = (Conversation) core.getConversationMap().get(packet.getConversationId());
				if (conv != null && conv.isReady()) {

					if (LOG.isDebugEnabled()) {
						LOG.debug("got offline ack to conversation " + packet.getConversationId() + " "
						        + packet.getUserId());
					}

					Member m = (Member) conv.getMembers().get(packet.getUserId());
                    AckResult ack = new AckResult(packet.getPayload());

					// The ack is passed on only when its status is "ok" and the member has an ack
					// handler; other acks are dropped.
					if (ack.status.equals("ok") && m != null
							&& m.getAckHandler() != null) {
						m.getAckHandler().handleAck(ack);
					}

				} else {

					if (LOG.isDebugEnabled()) {
						LOG.warn(packet.getConversationId() + " converstation not ready from " + packet.getUserId());
					}
					core.logInfo(packet.getConversationId() + " converstation not ready from " + packet.getUserId());
				}

			}

		} catch (Exception e) {
			core.logError("error offline from : " + packet.getSender() + " " + e.getMessage());
			LOG.error("error offline from : " + packet.getSender() + " " + e.getMessage());
		}

	}

	/**
	 * Backoff example: after a failure at time T, pings resume only once the clock is past T +
	 * 60000 ms.
	 */
	public boolean shouldPing(Member m) {
		return isOfflineReady(m)
				&& System.currentTimeMillis() - lastFailureTime.get() > 60 * 1000;
	}

}
