/*
 * Send loop that first starts the reader task, then takes entries from the outbound queue,
 * encrypts them and hands them to the transport, updating byte and packet counters. After the
 * channel is closed it keeps draining queued entries while still connected. When the loop ends it
 * disconnects, clears the queues and clears the channel's senderRunning, which also stops the
 * reader; if the channel is still meant to run, it waits on the transport and restarts both
 * threads.
 */
package no.pelnora.channel;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import no.pelnora.transport.OutboundEntry;

class SenderTask implements Runnable {

	final UdpChannel channel;
	/**
	 * The per-start flag created in startThreads, not the channel's own senderRunning field.
	 */
	private final AtomicBoolean senderRunning;
	private final AtomicInteger senderErrorCount;
	private final AtomicBoolean readerRunning;

	SenderTask(UdpChannel channel, AtomicBoolean senderRunning,
			AtomicInteger senderErrorCount,
			AtomicBoolean readerRunning) {
		this.channel = channel;
		this.senderRunning = senderRunning;
		this.senderErrorCount = senderErrorCount;
		this.readerRunning = readerRunning;
	}

	@Override
	public void run() {

		this.channel.lastSendTime.set(System.currentTimeMillis());

		if (UdpChannel.log.isDebugEnabled()){
			UdpChannel.log.debug(channel.channel.getClientId() + " sender: started");
		}

		if (this.channel.isConnected()) this.channel.errorCount.set(0);

		this.channel.channel.getExecutorFor("com reader").execute(new ReaderTask(this, readerRunning, senderErrorCount));

		senderRunning.set(true);

		while (this.channel.isConnected() &&

				(this.channel.running.get() || !this.channel.running.get() && this.channel.queue.outboundSize() > 0)) {

			try {

				final OutboundEntry entry = this.channel.queue.takeOutbound();

				if (entry != null) {

					if (this.channel.getProtocolHandler().send(channel.channel.getCipher().encrypt(entry.data), entry.address)) {

						if (UdpChannel.log.isDebugEnabled()){
							UdpChannel.log.debug(channel.channel.getClientId() + " " + this.channel.getProtocolHandler().getAddress().getEndpoint() + " " +
									String.valueOf(entry.packet) + " data out " + entry.address.getEndpoint() + ", length  " + String.valueOf(entry.data.length));
						}

						senderErrorCount.set(0);
						this.channel.errorCount.set(0);
						this.channel.lastSendTime.set(System.currentTimeMillis());
						this.channel.windowOut.addAndGet(entry.data.length);
						this.channel.packetsOut.incrementAndGet();

					} else {
						// More than 20 failed sends in a row end the loop; any success resets the
						// count.
						if (senderErrorCount.incrementAndGet() > 20) {

							UdpChannel.log.warn(channel.channel.getClientId() + " sender error " + this.channel.getProtocolHandler().getState());
							break;
						}
					}
				} else {
					UdpChannel.log.warn(channel.channel.getClientId() + " empty packet ");
				}
			} catch (final Exception ex) {
				UdpChannel.log.warn(channel.channel.getClientId() + " Send: Exception : " + ex.getMessage() + " " + this.channel.getProtocolHandler().getAddress().getEndpoint());

				ex.printStackTrace();

			}
		}

		this.channel.getProtocolHandler().disconnect();

		this.channel.queue.clear();

		this.channel.senderRunning.set(false);

		if (UdpChannel.log.isDebugEnabled()){
			UdpChannel.log.debug(channel.channel.getClientId() + " sender and reader stopped");
		}

		if (this.channel.running.get()) {
			UdpChannel.log.warn(channel.channel.getClientId() + " restart for reader / sending error, wait for 15 seconds " + this.channel.getProtocolHandler().getState());
			this.channel.getProtocolHandler().awaitData();
			// errorCount rises once per startThreads and returns to 0 on any successful send or
			// receive, so after ten starts with no traffic between them the restarts stop.
			if (this.channel.errorCount.get() < 10) {
				this.channel.startThreads();
			} else {
				UdpChannel.log.warn(channel.channel.getClientId() + " restart for reader / sending to many trials, give up permanently");
			}
		}


	}
}
