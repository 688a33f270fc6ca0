/*
 * Encrypted UDP channel for a peer service: outgoing messages are serialized into prioritized
 * outbound queues and incoming ones are read from inbound queues, while a sender thread and a
 * reader thread, started together, move data between the queues and the transport. running records
 * that startChannel opened the channel and it is not yet closed; senderRunning records that the
 * thread pair is up, and isConnected also requires the transport to connect. startChannel must
 * come before sending, since the send methods refuse messages unless both flags are set. Byte,
 * packet and timing counters are shared with the two tasks.
 */
package no.pelnora.channel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import no.pelnora.net.peer.ChatService;
import no.pelnora.peer.PeerService;
import no.pelnora.stream.address.HostEndpoint;
import no.pelnora.net.peer.channel.buffer.TrafficLimiter;
import no.pelnora.transport.OutboundEntry;
import no.pelnora.transport.PacketQueues;
import no.pelnora.transport.Priority;
import no.pelnora.transport.Transport;
import no.pelnora.transport.UdpTransport;
import no.pelnora.c.a.e.message.Message2;
import no.pelnora.util.AddressUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpChannel {

	static final Logger log = LoggerFactory.getLogger(UdpChannel.class);

	Transport protocolHandler;

	private final int bufferSize = 10000;

	AtomicLong totalOut = new AtomicLong();
	AtomicLong windowOut = new AtomicLong();
	AtomicLong totalIn = new AtomicLong();
	AtomicLong windowIn = new AtomicLong();
	AtomicLong lastStatsTime = new AtomicLong();
	AtomicLong packetsOut = new AtomicLong();

	private AtomicLong sentCount = new AtomicLong();

	/**
	 * Set by startChannel and cleared by closeChannel; the sender task restarts the threads only
	 * while it is set.
	 */
	AtomicBoolean running = new AtomicBoolean();
	AtomicBoolean senderRunning = new AtomicBoolean();
	
	AtomicLong lastReceiveTime = new AtomicLong();
	AtomicLong lastSendTime = new AtomicLong();

	/**
	 * Counts thread starts since the last successful send or receive; the sender stops restarting
	 * at 10.
	 */
	AtomicInteger errorCount = new AtomicInteger(0);

	private TrafficLimiter trafficLimiter = new TrafficLimiter();
	private String address;
	private int port;

	PeerService channel;

	PacketQueues queue;

	public UdpChannel(PeerService channel, String fixedAddress, int port, int outboundCapacity,
			int inboundCapacity, int maxConcurrentStreams) {

		this.address = fixedAddress;
		this.port = port;
		this.channel = channel;

		running.set(false);

		this.queue = new PacketQueues(inboundCapacity, outboundCapacity);

		setProtocolHandler(new UdpTransport(this));

	}

	final boolean startThreads() {
		// getAndSet lets only one caller start the threads; the flag is cleared again if they do
		// not come up or when the sender exits.
		if (!senderRunning.getAndSet(true)) {

			queue.flush();

			this.errorCount.incrementAndGet();

			if (log.isDebugEnabled()){
				log.debug(channel.getClientId() + " start sender and reader");
			}

			final AtomicBoolean senderRunning = new AtomicBoolean();
			senderRunning.set(false);

			final AtomicBoolean readerRunning = new AtomicBoolean();
			readerRunning.set(false);

			final AtomicInteger senderErrorCount = new AtomicInteger();
			senderErrorCount.set(0);

			this.channel.getExecutorFor("com sender").execute(new SenderTask(this, senderRunning, senderErrorCount, readerRunning));

			int i = 0;

			// Polls every 100 ms, for up to 5000 ms (50 polls), until both tasks report that they
			// have started.
			while (i < 5000 && (!readerRunning.get() || !senderRunning.get())) {
				try {
					Thread.sleep(100);
					i += 100;
				} catch (final InterruptedException e) {
				}
			}

			if (!readerRunning.get() || !senderRunning.get()) {
				this.senderRunning.set(false);
				closeChannel();
			}
		}

		return isConnected();
	}

	public Transport getProtocolHandler() {
		return protocolHandler;
	}

	public void send(Message2 m) {

		try {

			if (isRunning()) {

				// send queues at high priority, sendData at medium and sendStream at low.
				if (queue.addOutbound(
						new OutboundEntry(queue, m.getType(), m.toBytes(), m.getConnection()), Priority.high)) {
					sentCount.incrementAndGet();
				}

			} else {
				log.warn(channel.getClientId() + " UDPSendEncrypt: comchannel not running when send " + m.getType() + " " + m.getConnection().getEndpoint());
			}
		} catch (final Exception ex) {
			log.error(channel.getClientId() + " UDPSendEncrypt: exception when send udp " + ex.getMessage());
		}
	}	

	public void setProtocolHandler(Transport protocolHandler) {
		this.protocolHandler = protocolHandler;

	}

	public boolean isRunning() {
		return running.get() && senderRunning.get();
	}

	public boolean sendStream(Message2 m) {
		boolean accepted = false;

		try {

			if (isRunning()) {

				if (queue.addOutbound(
						new OutboundEntry(queue, m.getType(), m.toBytes(), m.getConnection()), Priority.low)) {
					accepted = true;
					sentCount.incrementAndGet();
				}
			} else {
				log.warn(channel.getClientId() + " UDPSendEncrypt_Stream: comchannel not running when send " + m.getType() + " " + m.getConnection().getEndpoint());
			}

		} catch (final InterruptedException ex) {

		}

		return accepted;
	}

	public HostEndpoint getLocalAddress() {
		return getProtocolHandler().getAddress() != null ?
				getProtocolHandler().getAddress() : new HostEndpoint();
	}

	public boolean sendData(Message2 m) {
		try {
			boolean accepted = true;

			if (isRunning()) {

				// A traffic limit of zero or below turns limiting off.
				if (ChatService.trafficLimit > 0) {
					boolean exceeded = getTrafficLimiter().tryConsume(m.toBytes().length);                    
					// over the limit: not queued, still reported as accepted
					if (exceeded) return accepted;
				}

				if (queue.addOutbound(

						new OutboundEntry(queue, m.getType(), m.toBytes(), m.getConnection()), Priority.medium)) {
					sentCount.incrementAndGet();
					accepted = true;
				}
				else {
					accepted = false;
				}

			} else {
				accepted = false;
				log.warn(channel.getClientId() + " UDPSendEncrypt_Data: comchannel not running when send " + m.getType() + " " + m.getConnection().getEndpoint());
			}
			return accepted;
		} catch (final InterruptedException ex) {

		}
		return false;
	}

	public boolean isHealthy() {
		// Being healthy also requires a received message within the last 60 seconds.
		return running.get() && senderRunning.get() && System.currentTimeMillis() - lastReceiveTime.get() < 60000;
	}

	public PacketQueues getQueue() {
		return queue;
	}

	public void wakeup() {
		try {

			if (log.isDebugEnabled()){
				log.debug(channel.getClientId() + " execute wakeup");
			}

			int i = 0;

			// Waits at most about 100 ms, in 10 ms steps, for the outbound queue to drain, and
			// returns silently either way.
			while (i < 100 && getQueue().outboundSize() > 0) {
				Thread.sleep(10);
				i += 10;
			}

		} catch (final InterruptedException e) {
		}
	}

	public void startChannel() {

		if (!running.getAndSet(true)) {

			List<String> addrList = new ArrayList<String>();

			if (log.isDebugEnabled()){
				log.debug("startChannel");}

			// An empty fixed address means the local interface addresses are used; only the first
			// address in the list is bound.
			if (address.length() > 0) {
				if (log.isDebugEnabled()){
					log.debug("use fixed address " + address);
				}
				addrList.clear();
				addrList.add(address);
			} else {
				addrList = AddressUtil.localAddresses();
				if (log.isDebugEnabled()){
					log.debug("use addresses from network interfaces, num of addresses " + addrList.size());
				}
			}

			if (addrList.size() > 0 ) {

				getProtocolHandler().setAddress(new HostEndpoint(addrList.get(0), port));
				getProtocolHandler().wakeWaiters();
				// If the threads do not come up, the channel is closed again, which clears
				// running.
				if (!startThreads()) closeChannel();
			} else {
				log.warn(channel.getClientId() + " no addresses availiable ");			
			}
		}
	}

	public void closeChannel() {

		// Only the caller that flips running from true to false carries out the shutdown.
		if (running.getAndSet(false)) {

			if (log.isDebugEnabled()){
				log.debug(channel.getClientId() + " closeChannel, rest message " + String.valueOf(queue.inboundSize() + queue.outboundSize()));
			}

			queue.signalAll();

			int i = 0;

			// Gives the sender up to 5 seconds to drain the queue and clear senderRunning.
			while (i < 5000 && senderRunning.get()) {
				try {
					Thread.sleep(100);
					i += 100;
				} catch (final InterruptedException e) {
				}
			}

			if (log.isDebugEnabled()){
				log.debug("channel closed");
			}

		}
	}

	public boolean isConnected() {
		return senderRunning.get() && getProtocolHandler().connect();			 
	}

	public Message2 receive() {
		if (isConnected()) {
			try {
				return queue.takeInbound();
			} catch (final InterruptedException e) {
			}
		} else {
			// When not connected nothing is dequeued, and the caller gets null after the transport
			// wait, as it also does on interruption.
			getProtocolHandler().awaitData();
		}
		return null;
	}

	public TrafficLimiter getTrafficLimiter() {
		return trafficLimiter;
	}

	public boolean isQueueEmpty() {
		// A channel that is not running reports an empty queue.
		return isRunning() ? queue.isOutboundEmpty() : true;

	}

}
