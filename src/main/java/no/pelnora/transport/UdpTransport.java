/*
 * Moves raw byte arrays over one UDP DatagramChannel bound to the endpoint given by setAddress.
 * receive calls connect first, so the socket opens on first use and is reopened after a close;
 * connect then wakes threads waiting in awaitData. Each failure is caught, recorded in state as
 * the matching ConnectionError, and reported as false or an empty array instead of being thrown.
 * After each received datagram, remoteAddress holds its sender, which getHost, getPort and
 * getEndpoint report.
 */
package no.pelnora.transport;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.pelnora.peer.BufferSizes;
import no.pelnora.stream.address.HostEndpoint;
import no.pelnora.channel.UdpChannel;

public class UdpTransport extends AbstractTransport {

	private static final Logger log = LoggerFactory.getLogger(UdpTransport.class);
	private InetSocketAddress remoteAddress;
	private DatagramChannel channel = null;
	/**
	 * Sized to the larger of the two limits plus 512 spare bytes, e.g. limits 1000 and 1500 give
	 * 2012 bytes; every receive call reuses this one buffer.
	 */
	private ByteBuffer receiveBuffer = ByteBuffer.allocate((BufferSizes.maxPacketSize > BufferSizes.maxMessageSize ? BufferSizes.maxPacketSize : BufferSizes.maxMessageSize) + 512);
	/**
	 * Reused by every send; an array longer than its capacity makes put throw
	 * BufferOverflowException, which the generic catch turns into false.
	 */
	private ByteBuffer sendBuffer = ByteBuffer.allocate((BufferSizes.maxPacketSize > BufferSizes.maxMessageSize ? BufferSizes.maxPacketSize : BufferSizes.maxMessageSize) + 512);

	public UdpTransport(UdpChannel listener) {
		super(listener);
	}

	public boolean send(byte[] array, HostEndpoint raddress) {
		try {
			if (log.isTraceEnabled()) log.trace("send: UDP packet");

			// clear resets position and limit before the copy, and flip then limits the buffer to
			// the bytes written, so exactly the array is sent.
			sendBuffer.clear();
			sendBuffer.put(array);
			sendBuffer.flip();
			// Needs a channel opened by connect; the destination comes from the shared address
			// cache.
			channel.send(sendBuffer, toSocketAddress(raddress));

			return true;
		} catch (ClosedByInterruptException cbi) {
			// Each handler stores the failure in state for getState and falls through to return
			// false.
			state = ConnectionError.ClosedByInterruptException;
			log.info("Send: closeinterupt should never happend when send " + raddress.getEndpoint());
		} catch (AsynchronousCloseException ac) {
			state = ConnectionError.AsynchronousCloseException;
			log.info("Send: AsynchronousCloseException (is closed) " + raddress.getEndpoint());
		} catch (ClosedChannelException cce) {
			state = ConnectionError.ClosedChannelException;
			log.info("Send: ClosedChannelException " + raddress.getEndpoint());
		} catch (SocketException se) {
			state = ConnectionError.SocketException;
			log.warn("Send: SocketException : " + se.getMessage() + " " + raddress.getEndpoint());
		} catch (IOException io) {
			state = ConnectionError.IOException;
			log.warn("Send: IOException : " + io.getMessage() + " " + raddress.getEndpoint());
		} catch (Exception e) {
			state = ConnectionError.Exception;
			log.warn("Send: Exception : " + e.getMessage() + " " + raddress.getEndpoint());
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Open UDP socket
	 */
	public synchronized boolean connect() {
		// Returns true at once when the channel is already open, so receive can call this before
		// every read.
		boolean connected = true;
		if ((channel == null) || !channel.isOpen()) {
			// Without an address there is nothing to bind; state is left unchanged.
			if (getAddress() == null) return false;

			try {
				if (log.isDebugEnabled()) log.debug("Channel: Connect: connect address " + address.getEndpoint());

				// A channel that exists but is closed is notified and closed again before being
				// replaced, with any error ignored.
				if (channel != null) {
					try {
						synchronized (channel) {
							channel.notifyAll();
						}

						channel.disconnect();
						channel.close();
					} catch (Exception ex) {}
				}

				// remoteAddress starts as the local bind address, so getHost and getPort report it
				// until the first datagram arrives.
				remoteAddress = new InetSocketAddress(address.getHost(), address.getPort());
				channel = DatagramChannel.open();
				// Address reuse must be set before bind to take effect.
				channel.socket().setReuseAddress(true);
				channel.socket().bind(remoteAddress);
				// Blocking mode makes receive wait for a datagram instead of returning null at
				// once.
				channel.configureBlocking(true);

				// When the address asks for port 0 the system picks a free port, and writing it
				// back makes address show the real one, e.g. 0 becomes 50123.
				if (channel.socket().getLocalPort() > 0)
					address.setPort(channel.socket().getLocalPort());

				if (log.isDebugEnabled()) log.debug("UDP socket connected with local IP address " + address.getEndpoint() + " open " + channel.isOpen());

				// Wakes threads parked in awaitData now that reads can proceed.
				wakeWaiters();
				return channel.isOpen();
			} catch (BindException be) {
				state = ConnectionError.BindException;
				log.warn("Connect: BindException: peer service can't start on address " + address.getEndpoint() + " " + be.getMessage());
			} catch (SocketException se) {
				state = ConnectionError.SocketException;
				log.warn("Connect: SocketException: peer service can't start on address " + address.getEndpoint() + " socket error " + se.getMessage());
			} catch (UnknownHostException ue) {
				state = ConnectionError.UnknownHostException;
				log.warn("Connect: UnknownHostException: peer service can't start on address " + address.getEndpoint() + " host error " + ue.getMessage());
			} catch (IOException ie) {
				state = ConnectionError.IOException;
				log.error("Connect: IOException: peer service can't start on address " + address.getEndpoint() + " IO error " + ie.getMessage());
			} catch (Exception e) {
				state = ConnectionError.Exception;
				log.error("Connect: General execption " + e.getMessage());
				e.printStackTrace();
			}

			// After any failure the partly opened channel is closed, so the next call starts over.
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException ex) {}
			}
			connected = false;
		}

		return connected;
	}

	/**
	 * Close socket
	 */
	public void disconnect() {
		// Does nothing when no channel exists; afterwards channel is null, so the next connect
		// opens a new one.
		if (channel != null) {
			try {
				synchronized (channel) {
					channel.notifyAll();
				}

				// closing first ends a receive in progress, which disconnect would wait for
				channel.close();
				channel.disconnect();
				channel = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public byte[] receive() {
		byte[] buffer;

		try {
			// Opens the socket on first use or after a close; if that fails, control reaches the
			// empty-array return.
			if (connect()) {
				InetSocketAddress in;

				receiveBuffer.clear();
				// Blocks until a datagram arrives; one larger than the buffer is cut to its
				// capacity by the channel.
				if ((in = (InetSocketAddress)channel.receive(receiveBuffer)) != null) {
					if (log.isTraceEnabled()) log.trace("Read: UDP packet");
					receiveBuffer.flip();
					// Records the sender, so getHost, getPort and getEndpoint describe the peer of
					// the latest datagram.
					remoteAddress = in;
					// Copies out exactly the received bytes, e.g. a 300-byte datagram gives a
					// 300-byte array, leaving the shared buffer free for the next read.
					buffer = new byte[receiveBuffer.remaining()];
					receiveBuffer.get(buffer, 0, buffer.length);

					return buffer;
				} else {
					if (log.isDebugEnabled()) log.debug("Read: empty input");
				}
			}
		} catch (ClosedByInterruptException cbi) {
			state = ConnectionError.ClosedByInterruptException;
			log.info("Read: ClosedByInterruptException (should never happend when read)");
		} catch (AsynchronousCloseException ac) {
			state = ConnectionError.AsynchronousCloseException;
			log.info("Read: AsynchronousCloseException");
		} catch (ClosedChannelException cE) {
			state = ConnectionError.ClosedChannelException;
			log.info("Read: ClosedChannelException");
		} catch (SocketException se) {
			state = ConnectionError.SocketException;
			log.warn("Read: socket channel SocketException: " + se.getMessage());
		} catch(IOException io) {
			state = ConnectionError.IOException;
			log.warn("Read: IOException: " + io.getMessage());
		} catch (Exception e) {
			state = ConnectionError.Exception;
			log.error("Read: Exception: " + e.getMessage());
			e.printStackTrace();
		}

		// Failures and a null receive both end here with an empty array, never null.
		buffer = new byte[0];
		return buffer;
	}

	public String getHost() {
		return remoteAddress.getAddress().getHostAddress();
	}

	public int getPort() {
		return remoteAddress.getPort();
	}

	public String getEndpoint() {
		// Formats the peer as host, a colon, then port.
		return new StringBuilder(getHost()).append(":").append(getPort()).toString();
	}

}
