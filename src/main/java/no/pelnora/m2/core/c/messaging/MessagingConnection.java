/*
 * Keep-alive task that sends ping packets to a peer through the peer service and tracks the
 * replies. Reply callbacks and successful sends all set one shared received flag. isReady combines
 * the global notify switch with the started state.
 */
package no.pelnora.m2.core.c.messaging;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.keepalive.KeepAliveTask;
import no.pelnora.m2.core.keepalive.PingPacket;
import no.pelnora.peer.PeerService;
import no.pelnora.peer.SendResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MessagingConnection extends KeepAliveTask {
	private static final Logger logger = LoggerFactory.getLogger(MessagingConnection.class);
	/**
	 * Last reply code, reply count and received flag, shared between the reply callbacks and the
	 * send methods.
	 */
	private AtomicInteger lastMessage = new AtomicInteger(0);
	private AtomicInteger replyCount = new AtomicInteger(0);
	private AtomicBoolean messageReceived = new AtomicBoolean(false);

	public MessagingConnection(PeerService ps) {
		super(ps, 5500);
	}

	@Override
	public void onReplyCode(int code) {
		messageReceived.set(true);
		if (logger.isDebugEnabled()) {
			logger.debug("got has message # " + String.valueOf(code));
		}
		replyCount.incrementAndGet();
		lastMessage.set(code);
	}

	public boolean sendOfflineMessage(String to) {
		if (isStarted()) {
			PingPacket ping = new PingPacket((short) 0);
			// A null target falls back to the fixed name m2offline, and the ping carries zero.
			SendResult sr = getTask().sendPacket(to == null ? "m2offline" : to, ping.toBytes());
			if (!sr.isOk()) {
				logger.warn("error " + String.valueOf(sr.getStatus() + " " + sr.getErrorMessage()));
			} else {
				pingCount++;
				messageReceived.set(true);
			}
		}
		// Returns the shared flag, not this send's outcome, so an earlier reply or send also makes
		// it true.
		return messageReceived.get();
	}

	public boolean sendMessage(PingPacket packet, String to) {
		if (isStarted()) {
			SendResult sr = getTask().sendPacket(to == null ? "m2offline" : to, packet.toBytes());
			if (!sr.isOk()) {
				logger.warn("error " + String.valueOf(sr.getStatus() + " " + sr.getErrorMessage()));
			} else {
				// Unlike sendOfflineMessage, returns this send's own outcome and leaves the
				// inherited pingCount unchanged.
				messageReceived.set(true);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onPing(PingPacket pp) {
	}

	@Override
	public void onPingReply() {
		messageReceived.set(true);
		logger.debug("got ping reply");
		replyCount.incrementAndGet();
	}

	public boolean isReady() {
		return Config.notifyEnabled && isStarted();
	}
}
