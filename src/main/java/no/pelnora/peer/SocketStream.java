/*
 * Sends and receives data for one stream to a peer address. send resolves a peer connection,
 * caching it in peer and in the peers map keyed by the address book hash, then sendData encrypts
 * the bytes and sends them as a StreamData Message2 under sendLock with a rising sequence number.
 * Incoming RawDataAttribute packets arrive through receive, are decrypted and queued as Frames,
 * and readBuffer polls that queue, waiting on bufferMonitor when it is empty. close switches open
 * off once, clears the queue and peers, wakes a waiting reader and removes the session from the
 * manager.
 */
package no.pelnora.peer;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import no.pelnora.channel.PeerConnection;
import no.pelnora.c.a.e.attribute.RawDataAttribute;
import no.pelnora.c.a.e.message.Message2;
import no.pelnora.c.a.e.message.MessageType;
import no.pelnora.net.peer.ChatService;
import no.pelnora.net.peer.status.SendStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketStream {

	private static final Logger	LOG					= LoggerFactory.getLogger(SocketStream.class);

	/**
	 * Seeded from the clock when the class loads and shared by all streams for their ids.
	 */
	private static Random		random				= new Random(System.currentTimeMillis());

	/**
	 * Raw map from the address book hash hex to PeerConnection, filled by connectPeer and emptied
	 * by close.
	 */
	private ConcurrentHashMap	peers				= new ConcurrentHashMap();

	private int					streamId			= 0;

	/**
	 * Advanced once for each packet built inside sendLock, starting at 0.
	 */
	private long				sequence			= 0;

	private String				address				= "";

	private PeerConnection		peer			= null;

	private String				addressKey			= "";

	private int					streamNumber		= 0;

	private int					socketId			= 0;

	private AtomicBoolean		open				= new AtomicBoolean();

	private ReentrantLock		sendLock			= new ReentrantLock();

	/**
	 * findingPeer is true while a FindPeerTask is pending or running; lastFindTime holds, in
	 * milliseconds, when the last lookup finished without an exception.
	 */
	AtomicBoolean				findingPeer			= new AtomicBoolean();
	AtomicLong					lastFindTime		= new AtomicLong();

	private ConcurrentLinkedQueue buffers			= new ConcurrentLinkedQueue();

	// wait monitor for new buffers
	private Object				bufferMonitor		= new Object();

	private PeerService		manager;

	public SocketStream(PeerService manager, String address, int socketId, int streamNumber) {

		this.streamId = nextRandomId();
		this.address = address;
		// Same key form that connectPeer uses for the peers map.
		this.addressKey = manager.getAddressBook().hashFor(address).hex;
		this.streamNumber = streamNumber;
		this.socketId = socketId;
		this.manager = manager;

		this.open.set(true);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Stream socket created " + socketId + "/" + this.streamNumber);
		}

	}



	public static int nextRandomId() {
		// nextInt with this bound yields 0 to Integer.MAX_VALUE - 1, so ids are never negative.
		return random.nextInt(Integer.MAX_VALUE);
	}

	/**
	 * encrypt data and send it as stream data to the peer of the result
	 * 
	 * @param socket result holding the peer, receives the outcome
	 * @return the same result
	 */
	private SendResult sendData(SendResult socket, int streamNumber, int offset, byte[] data) {

		// Checks run in order: closed stream, stopped service, disconnected peer, encryption not
		// ready; data is sent only when all of them pass.
		if (this.open.get()) {

			if (!this.getManager().isRunning()) {
				socket.setStatus(SendStatus.service_not_running);
				socket.setErrorMessage("server not running");
			} else if (!socket.getPeer().isConnected()) {
				findPeer(socket);
				// reset restores the ok status, so the returned result reports ok although this
				// call sent nothing.
				socket.reset();

				if (LOG.isDebugEnabled()) {
					LOG.debug(streamNumber + " peer not connected " + socket.getPeer().getPeerId());
				}

			} else if (!socket.getPeer().getEncryption().isReady()) {
				socket.getPeer().initEncryption();
				// As above, the result stays ok while only encryption setup was started.
				socket.reset();

				if (LOG.isDebugEnabled()) {
					LOG.debug(streamNumber + " peer no encryption " + socket.getPeer().getPeerId());
				}
			} else {

				// if a packet of this flow is allready sending, we dont want to allow concurrent sends
				this.sendLock.lock();

				try {

					// Null data or more than ChatService.maxDataSize bytes fails; a payload of
					// exactly maxDataSize bytes is accepted.
					if (data == null || data.length > ChatService.maxDataSize) {

						socket.setStatus(SendStatus.data_exceed_size);
						socket.setErrorMessage("data buffer is over max size of " + ChatService.maxDataSize);
						socket.setPeer(null);

					} else {

						socket.getPeer().updateLastUsed();

						byte[] payload = socket.getPeer().getEncryption().encrypt(data);

						Message2 streamData = new Message2(MessageType.StreamData);
						// The random stream id is carried in the type code field.
						streamData.setTypeCode(this.getStreamId());
						streamData.setConnection(socket.getPeer().getConnectionId());
						// sequence++ passes the current number and then advances it, so the first
						// packet gets 0 and the next gets 1.
						streamData.addAttribute(new RawDataAttribute(streamNumber, this.sequence++, offset, payload));

						this.getManager().getConnection().send(streamData);
						Thread.yield();
					}
				} catch (Exception e) {
					LOG.error("socket sending error " + e.getMessage());

					socket.setStatus(SendStatus.sending_error);
					socket.setErrorMessage("socket sending error " + e.getMessage());
					// reportError runs before setPeer(null) because it needs the peer reference.
					socket.getPeer().reportError("socket sending error");
					socket.setPeer(null);

				} finally {
					this.sendLock.unlock();
				}
			}

		} else {
			socket.setStatus(SendStatus.socket_closed);
			socket.setErrorMessage("socket closed " + this.getAddress());
			socket.setPeer(null);
		}
		return socket;
	}

	private void findPeer(SendResult socket) {
		// A lookup starts only if the peer is still disconnected, more than 10000 ms have passed
		// since the last completed lookup, and none is pending; getAndSet claims the flag
		// atomically, so concurrent senders start at most one task. With lastFindTime at 0, the
		// first check passes.
		if (socket.getPeer().isConnected() == false &&
				System.currentTimeMillis() - this.lastFindTime.get() > 10000 &&
				!this.findingPeer.getAndSet(true)) {

			socket.getPeer().getService().getExecutorFor("run find").execute(new FindPeerTask(this, socket));

		}
	}

	public SendResult send(SendResult socket, int offset, byte[] data) {

		/**
		 * drop the cached peer connection when it is no longer active
		 */
		if (this.peer != null && !this.peer.isActive()) {
			this.peer = null;
		}

		if (this.peer == null && !this.getAddress().isEmpty()) {
			socket = connectPeer(socket, this.getAddress());
			if (socket.isOk()) {
				// Caching the resolved peer lets later sends skip connectPeer until it goes
				// inactive.
				this.peer = socket.getPeer();
			} else {
				return socket;
			}
		} else {
			socket.setPeer(this.peer);
		}

		socket = sendData(socket, this.getStreamNumber(), offset, data);

		return socket;
	}

	public SendResult connectPeer(SendResult result, String address) {

		if (this.open.get()) {

			String addressKey = this.getManager().getAddressBook().hashFor(address).hex;

			// An active peer from the map is reused and the result keeps its status; otherwise the
			// manager connects, and the map entry is replaced only on success.
			PeerConnection peer = (PeerConnection) this.getPeers().get(addressKey);
			result.setPeer(peer);

			if (peer == null || peer.isActive() == false) {
				result = this.getManager().connectToPeer(result, address, false);
				if (result.isOk()) {
					this.getPeers().put(addressKey, result.getPeer());
				} else {
					result.setPeer(null);
				}
			}
		} else {
			result.setStatus(SendStatus.socket_closed);
			result.setErrorMessage("Socket is closed");
			result.setPeer(null);
		}

		return result;
	}

	public Frame readBuffer(long timeoutMS) {

		// Waits only when the queue is empty and the timeout is positive; a timeout of 0 or less
		// polls at once. A notify, a spurious wakeup or the timeout all lead to the poll, which
		// returns null if the queue is still empty.
		if (buffers.size() == 0 && timeoutMS > 0) {
			if (LOG.isTraceEnabled()) {
				LOG.trace("waiting to read buffer ");
			}
			synchronized (bufferMonitor) {
				try {
					bufferMonitor.wait(timeoutMS);
				} catch (InterruptedException e) {
					// interrupted, no biggi
				}
			}
		}

		Object buffer = buffers.poll();

		return (Frame) buffer;

	}

	public void setStreamNumber(int streamNumber) {
		this.streamNumber = streamNumber;
	}

	/**
	 * decrypt an incoming packet and queue it for reading; packets are dropped while 100 frames are queued
	 * 
	 * @param peer
	 * @param stream
	 * @param attr
	 */
	public void receive(PeerConnection peer, int stream, RawDataAttribute attr) {

		// handle buffers
		try {

			// Once 100 frames are queued, further packets are dropped without being decrypted.
			if (buffers.size() < 100) {
				byte[] data = peer.getEncryption().decrypt(attr.getData());

				buffers.add(new Frame(this, peer.getAddress().getEndpoint(), peer.getPeerId(), stream, attr.getSequence(), attr.getOffset(), data));

				// notify waiting read call
				synchronized (bufferMonitor) {
					// notify wakes a single reader waiting in readBuffer.
					bufferMonitor.notify();
				}

			}
		} catch (Exception e) {
			// A decryption or queueing failure resets the peer's encryption state, and the packet
			// is lost.
			peer.getEncryption().reset();
			LOG.warn(getManager().getClientId() + " error got data " + getSocketId() + " " + e.getMessage());
		}

		Thread.yield();
	}

	public PeerService getManager() {
		return this.manager;
	}

	public ConcurrentHashMap getPeers() {
		return this.peers;
	}

	public int getStreamId() {
		return this.streamId;
	}

	public String getAddress() {
		return this.address;
	}

	public boolean isOpen() {
		return this.open.get();
	}

	public int getSocketId() {
		return this.socketId;
	}

	public int getStreamNumber() {
		return this.streamNumber;
	}

	public void close() {

		// getAndSet makes the cleanup run only once, even if close is called repeatedly or
		// concurrently.
		if(this.open.getAndSet(false)) {
			buffers.clear();
			synchronized (bufferMonitor) {
				// Wakes a reader blocked in readBuffer so it polls the cleared queue instead of
				// waiting out its timeout.
				bufferMonitor.notify();
			}


			getPeers().clear();
			peer = null;

			if (getManager() != null) {
				getManager().removeSession(this);
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug(getManager().getClientId() + " Stream socket closed " + this.getSocketId());
			}
		}
	}

}
