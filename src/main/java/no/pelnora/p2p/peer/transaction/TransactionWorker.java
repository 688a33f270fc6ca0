package no.pelnora.p2p.peer.transaction;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import no.pelnora.c.a.transaction.Channel;
import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.net.peer.status.SendStatus;
import no.pelnora.peer.Client;
import no.pelnora.peer.PeerService;
import no.pelnora.peer.ReceivedMessage;
import no.pelnora.peer.SendResult;
import no.pelnora.peer.SocketListener;
import no.pelnora.peer.core.transaction.TransactionSession;
import no.pelnora.protocol.packet.ConnectPacket;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Named requests and their replies between peers on one channel of a peer service. A request is
 * answered with the payload of the transaction processRequest returns; the transaction is then
 * executed, or cancelled when its reply could not be sent.
 */
public abstract class TransactionWorker {
	static final Logger LOG = LoggerFactory.getLogger(TransactionWorker.class);
	private final Map<String, Pending> pending = new ConcurrentHashMap<String, Pending>();
	protected PeerService peerService;
	private Client client;
	private int serviceId;
	protected int timeout = 15000;
	protected int retries = 0;

	public void init(PeerService service) {
		this.peerService = service;
	}

	/**
	 * Answers requests on the channel while the peer service runs; a stopped service is not
	 * listened to, and the worker stays closed.
	 */
	public void listen(PeerService service, int port) {
		this.peerService = service;
		this.serviceId = port;
		if (service.isRunning()) {
			this.client = service.applyToChannel(port, new Listener());
		}
	}

	public void shutdown() {
		if (client != null) {
			client.close();
			peerService.removeChannel(client);
			client = null;
		}
		for (Pending p : pending.values()) {
			p.done("", null);
		}
		pending.clear();
	}

	public boolean isClosed() {
		return client == null || client.isClosed();
	}

	public int getServiceId() {
		return serviceId;
	}

	public String getDescription() {
		return peerService == null ? "" : peerService.getClientId();
	}

	public Channel openChannel(String peer, int serviceId, MessageCallback callback) {
		return new PeerChannel(peer, callback);
	}

	/**
	 * True for a channel this worker opened while it is still listening.
	 */
	protected boolean isOpenChannel(Object channel) {
		return channel instanceof PeerChannel && ((PeerChannel) channel).worker() == this && !isClosed();
	}

	public TransactionBase processRequest(String peerId, String function, byte[] data) {
		byte[] reply = handleRequest(peerId, function, data);
		return reply == null ? null : new Reply(reply);
	}

	public abstract byte[] handleRequest(String peerId, String function, byte[] data);

	void answer(String from, String key, String function, byte[] data) {
		TransactionBase tx = null;
		try {
			tx = processRequest(from, function, data);
		} catch (Exception e) {
			LOG.warn(getDescription() + " request " + function + " from " + from + " failed " + e.getMessage());
		}
		SendResult result = send(from, 1, key, function, tx == null ? null : tx.getPayload());
		if (tx != null) {
			tx.setResponse(result);
			if (result.isOk()) {
				tx.execute();
			} else {
				tx.cancel();
			}
		}
	}

	SendResult send(String to, int type, String key, String function, byte[] data) {
		Client c = client;
		if (c == null) {
			SendResult result = new SendResult();
			result.setStatus(SendStatus.socket_closed);
			result.setErrorMessage("channel " + serviceId + " is closed");
			return result;
		}
		return c.sendPacket(to, BinaryCodec.pack(BinaryCodec.fromInt(type), StringCodec.encode(key),
				StringCodec.encode(function), data));
	}

	static class Reply extends TransactionBase {
		Reply(byte[] payload) {
			super(payload);
		}

		@Override
		public void execute() {
		}

		@Override
		public void cancel() {
		}
	}

	class Pending {
		final MessageCallback callback;
		final String function;
		final CountDownLatch latch = new CountDownLatch(1);
		byte[] payload;

		Pending(MessageCallback callback, String function) {
			this.callback = callback;
			this.function = function;
		}

		void done(final String from, final byte[] data) {
			payload = data;
			latch.countDown();
			if (callback != null && data != null) {
				peerService.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						callback.forwardMessage(getDescription(), from, function, data);
					}
				});
			}
		}
	}

	class Listener extends SocketListener {
		@Override
		public void onData(byte[] data) {
		}

		@Override
		public void onMessage(ReceivedMessage message) {
			List l = BinaryCodec.unpack(message.getPayload());
			final String from = message.getPeerName();
			final String key = StringCodec.decode((byte[]) l.get(1));
			final String function = StringCodec.decode((byte[]) l.get(2));
			final byte[] data = (byte[]) l.get(3);
			if (BinaryCodec.toInt((byte[]) l.get(0)) == 0) {
				peerService.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						answer(from, key, function, data);
					}
				});
			} else {
				Pending p = pending.remove(key);
				if (p != null) {
					p.done(from, data);
				}
			}
		}
	}

	/**
	 * Requests to one peer; the reply to sendRequest goes to the callback, sendAndAwait waits for it.
	 */
	class PeerChannel implements Channel, TransactionSession {
		final String peer;
		final MessageCallback callback;

		PeerChannel(String peer, MessageCallback callback) {
			this.peer = peer;
			this.callback = callback;
		}

		TransactionWorker worker() {
			return TransactionWorker.this;
		}

		@Override
		public String getName() {
			return peer;
		}

		@Override
		public String getAddress() {
			return peer;
		}

		@Override
		public SendResult sendRequest(String function, byte[] packet) {
			String key = UUID.randomUUID().toString();
			pending.put(key, new Pending(callback, function));
			SendResult result = TransactionWorker.this.send(peer, 0, key, function, packet);
			if (!result.isOk()) {
				pending.remove(key);
			}
			return result;
		}

		@Override
		public SendResult sendAndAwait(String function, byte[] payload) {
			String key = UUID.randomUUID().toString();
			Pending p = new Pending(null, function);
			pending.put(key, p);
			SendResult result = null;
			for (int attempt = 0; attempt <= retries && p.latch.getCount() > 0; attempt++) {
				result = TransactionWorker.this.send(peer, 0, key, function, payload);
				try {
					if (result.isOk() && !p.latch.await(timeout, TimeUnit.MILLISECONDS)) {
						result.setStatus(SendStatus.session_timeout);
						result.setErrorMessage("no reply to " + function + " from " + peer);
					}
				} catch (InterruptedException e) {
					result.setStatus(SendStatus.session_timeout);
					result.setErrorMessage("interrupted");
				}
			}
			pending.remove(key);
			result.setPayload(p.payload);
			return result;
		}

		@Override
		public SendResult send(String method, byte[] payload) {
			return sendAndAwait(method, payload);
		}

		@Override
		public void send(ConnectPacket packet) {
			Client c = client;
			if (c != null) {
				c.sendPacket(peer, packet.toBytes());
			}
		}

		@Override
		public SendResult receive() {
			return peerService.findPeer(peer);
		}

		@Override
		public void close() {
		}
	}
}
