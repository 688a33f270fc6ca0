/*
 * Receive loop run on its own executor thread, started by the sender task and sharing the sender's
 * UdpChannel. Each pass may first publish traffic statistics, then pulls one datagram from the
 * transport, decrypts it, parses it into a message tagged with the transport's host and port, and
 * queues it inbound with a priority chosen by type. The loop runs while the channel is running and
 * connected; since isConnected needs the channel's senderRunning flag, it ends once the sender
 * task clears that flag, or after more than 20 short reads in a row.
 */
package no.pelnora.channel;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import no.pelnora.stream.address.HostEndpoint;
import no.pelnora.transport.Priority;
import no.pelnora.c.a.e.attribute.ParseException;
import no.pelnora.c.a.e.message.Message2;
import no.pelnora.c.a.e.message.MessageParseException;
import no.pelnora.c.a.e.message.MessageType;

class ReaderTask implements Runnable {

	final SenderTask sender;
	/**
	 * Set to true just before the loop starts; startThreads polls it to confirm the reader came
	 * up.
	 */
	private final AtomicBoolean readerRunning;
	/**
	 * Shared with the sender task, so short reads and failed sends count against one limit, and
	 * any good receive resets it.
	 */
	private final AtomicInteger senderErrorCount;

	ReaderTask(SenderTask sender, AtomicBoolean readerRunning,
			AtomicInteger senderErrorCount) {
		this.sender = sender;
		this.readerRunning = readerRunning;
		this.senderErrorCount = senderErrorCount;
	}

	@Override
	public void run() {
		if (UdpChannel.log.isDebugEnabled()){
			UdpChannel.log.debug(sender.channel.channel.getClientId() + " reader: started");
		}

		this.sender.channel.lastReceiveTime.set(System.currentTimeMillis());

		readerRunning.set(true);

		while (this.sender.channel.running.get() && this.sender.channel.isConnected()) {

			try {

				// Statistics are published at most every 10 seconds, and the windows are reset
				// only when more than one whole second has passed. Rates use long division before
				// becoming float: windowIn of 2,560,000 bytes over 10 s gives 2,560,000 / 1024 =
				// 2500, times 8 = 20000, divided by 10 = 2000.
				if (this.sender.channel.lastStatsTime.get() < System.currentTimeMillis() - 1000 * 10) {

					final long secs = (System.currentTimeMillis() - this.sender.channel.lastStatsTime.get()) / 1000;

					if (secs > 1) {
						final float kbpsIn = (this.sender.channel.windowIn.get() / 1024 * 8) / secs;
						final float kbpOut = (this.sender.channel.windowOut.get() / 1024 * 8) / secs;
						this.sender.channel.totalIn.getAndAdd(this.sender.channel.windowIn.get());
						this.sender.channel.totalOut.getAndAdd(this.sender.channel.windowOut.get());

						this.sender.channel.channel.getCallback().onTraffic(kbpsIn, kbpOut, this.sender.channel.totalIn.get(), this.sender.channel.totalOut.get());

						if (UdpChannel.log.isDebugEnabled()){
							UdpChannel.log.debug(this.sender.channel.channel.getClientId() + " > traffic: in kbi/s " + String.valueOf(kbpsIn) + " out kbi/s " + String.valueOf(kbpOut) + " in kb " + String.valueOf(this.sender.channel.totalIn.get() / 1024) + " out kb " + String.valueOf(this.sender.channel.totalOut.get() / 1024));
						}

						this.sender.channel.windowIn.set(0);
						this.sender.channel.windowOut.set(0);
						this.sender.channel.lastStatsTime.set(System.currentTimeMillis());
					}
				}

				byte[] channelData = this.sender.channel.getProtocolHandler().receive();

				// Reads of 0 or 1 byte go to the error branch.
				if (channelData.length > 1) {

					sender.channel.windowIn.addAndGet(channelData.length); 

					final byte[] messageData = this.sender.channel.channel.getCipher().decrypt(channelData);						

					// A decrypted message of exactly one byte falls through to the last branch and
					// is only logged.
					if (messageData != null && messageData.length > 1) {

						senderErrorCount.set(0);
						this.sender.channel.errorCount.set(0);

						this.sender.channel.lastReceiveTime.set(System.currentTimeMillis());

						final Message2 m = Message2.parse(messageData);

						m.decode(messageData);

						m.setConnection(new HostEndpoint(
								this.sender.channel.getProtocolHandler().getHost(),
								this.sender.channel.getProtocolHandler().getPort())
								);

						if (UdpChannel.log.isDebugEnabled()){
							UdpChannel.log.debug(this.sender.channel.channel.getClientId() + " packet in " +m.getConnection().getEndpoint()  + " type " + m.getType().toString() +

									", length  " + String.valueOf(channelData.length));
						}

						// Data gets medium, StreamData low and every other type high priority, the
						// same levels UdpChannel uses for outbound sends.
						if (this.sender.channel.running.get()) {
							if (m.getType() == MessageType.Data) {
								this.sender.channel.queue.addInbound(m, Priority.medium);
							}  else if (m.getType() == MessageType.StreamData) {
								this.sender.channel.queue.addInbound(m, Priority.low);
							}
							else {
								this.sender.channel.queue.addInbound(m, Priority.high);
							}						
						} else {
							UdpChannel.log.warn(this.sender.channel.channel.getClientId() + " got data while not running");
						}

					} else if (messageData == null || messageData.length == 0) {

						UdpChannel.log.warn(sender.channel.channel.getClientId() + " should not get here, data empty, could be decrypt trouble");
					} else {
						UdpChannel.log.debug(sender.channel.channel.getClientId() + " got init ping from middleman " + this.sender.channel.getProtocolHandler().getEndpoint());
					}

				} else {
					// The 21st short read in a row ends the loop.
					if (senderErrorCount.incrementAndGet() > 20) {
						UdpChannel.log.warn(sender.channel.channel.getClientId() + " reader error " + String.valueOf(this.sender.channel.getProtocolHandler().getState()));
						break;
					}
				}
			} catch (MessageParseException e) { 
				UdpChannel.log.error(sender.channel.channel.getClientId() + " Read: MessageHeader: " + e.getMessage() + " " + this.sender.channel.getProtocolHandler().getAddress().getEndpoint());

			} catch (ParseException e) {
				UdpChannel.log.error(sender.channel.channel.getClientId() + " Read: messageAttribute: " + e.getMessage() + " " + this.sender.channel.getProtocolHandler().getAddress().getEndpoint());
			} catch (Exception e) {

				UdpChannel.log.error(sender.channel.channel.getClientId() + " Read: Exception: " + e.getMessage() + " " + this.sender.channel.getProtocolHandler().getAddress().getEndpoint());
				e.printStackTrace();

			}

		}

		if (UdpChannel.log.isDebugEnabled()){
			UdpChannel.log.debug(sender.channel.channel.getClientId() + " reader: stopped");
		}

	}
}
