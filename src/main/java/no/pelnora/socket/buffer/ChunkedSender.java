/*
 * Sends one message to a peer as numbered chunks and keeps retrying until every chunk group is
 * acknowledged or the transfer fails. The constructor encodes and splits the payload, bundles the
 * chunks into ChunkSender groups and queues them. Only the first sendChunks call runs the sending
 * loop, because sendStarted guards it, and that loop serves the resend queue ahead of the send
 * queue. handleReply retires groups as replies finish them, counting receivedPackets down to zero.
 * checkPendingChunks scans groups already sent and either fails the transfer, queues a next
 * attempt, or pushes a group's start time later; the failed, done and sendStarted flags and the
 * shared lock coordinate these paths.
 */
package no.pelnora.socket.buffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import no.pelnora.peer.BufferSizes;
import no.pelnora.peer.Client;
import no.pelnora.peer.SendResult;
import no.pelnora.channel.PeerConnection;
import no.pelnora.c.a.e.attribute.DataPacketAttribute;
import no.pelnora.c.a.e.attribute.DataReplyPacketAttribute;
import no.pelnora.c.a.e.message.Message2;
import no.pelnora.net.peer.status.SendStatus;
import no.pelnora.p2p.peer.queue.BoundedPacketQueue;
import no.pelnora.util.BinaryCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChunkedSender extends OutgoingTransfer {

	static final Logger log = LoggerFactory.getLogger(ChunkedSender.class);

	/**
	 * Groups not yet finished, keyed by chunk index; handleReply looks groups up here and removes
	 * each one once it is finished.
	 */
	private Map pendingChunks = new ConcurrentHashMap();
	/**
	 * Groups already taken for sending, keyed by chunk index; checkPendingChunks scans these for
	 * timeout or resend.
	 */
	private Map retryChunks = new ConcurrentHashMap();
	/**
	 * Holds the initial groups; its capacity equals the number of groups.
	 */
	private BoundedPacketQueue sendQueue = null;
	/**
	 * Holds next attempts and groups whose send failed; sendChunks polls it before sendQueue.
	 */
	private BoundedPacketQueue resendQueue = null;
	/**
	 * Set by the first sendChunks call, so the sending loop runs at most once.
	 */
	private final AtomicBoolean sendStarted = new AtomicBoolean();
	private AtomicBoolean failed = new AtomicBoolean();
	/**
	 * Becomes true on the first reply with a positive chunk number; on failure it selects
	 * send_timeout rather than send_no_session.
	 */
	private AtomicBoolean replyReceived = new AtomicBoolean();
	/**
	 * Time of the last reply, or of construction if none has come; getIdleTime measures from it.
	 */
	private AtomicLong lastActivity2 = new AtomicLong();
	TransferStats connection2 = null;
	
	/**
	 * Counts checkPendingChunks calls that find a send queue; it is only used in a log line.
	 */
	private int attempts = 0;

	public ChunkedSender(PeerConnection connection, SendResult listener, Client pool, int messageId, byte[] data) {
		super(connection, listener, pool);
		
		connection2 = pool.getService().getOrCreateLink(connection.getAddress());

		// The codec output, not the raw data, is what gets split and what size reports.
		data = connection.getCodec().encode(data);

		List chunks = BinaryCodec.split(data, BufferSizes.packet_size - 46);

		List messageBuffer = new ArrayList();
		
		size = data.length;

		replyReceived.set(false);
		
		lastActivity2.set(System.currentTimeMillis());

		if (log.isDebugEnabled()) {
			log.debug(pool.getService().getClientId() + " send message, size " + size);
		}

		ChunkSender chunkSender = null;

		// Chunks are numbered from 1 and each carries the total count; an empty chunk ends the
		// loop, so no later chunks are queued.
		for (int i = 0; i < chunks.size(); i++) {
			byte[] chunk = (byte[]) chunks.get(i);
			if (chunk.length > 0) {
				DataPacketAttribute chunkData = new DataPacketAttribute();
				chunkData.setMessageId(messageId);
				chunkData.setChunkNumber(i + 1);
				chunkData.setChunkCount(chunks.size());
				chunkData.setData(chunk);

				// With group_size 4, index is 0 at i=0 and at i=4, so chunks 0..3 share the first
				// ChunkSender and chunk 4 opens the second.
				int index = i % BufferSizes.group_size;

				// start a new group every group_size chunks
				if (index == 0) {
					chunkSender = new ChunkSender(pool, this, 0, BufferSizes.group_size, false);
					messageBuffer.add(chunkSender);
				}
				chunkSender.addPacket(chunkData);

			} else {
				break;
			}
		}
		// Both queues are sized to the number of groups.
		sendQueue = new BoundedPacketQueue(messageBuffer.size());
		resendQueue = new BoundedPacketQueue(messageBuffer.size());

		boolean success = true;
		Iterator bufIter = messageBuffer.iterator();
		while (bufIter.hasNext()) {
			ChunkSender chunkOP = (ChunkSender) bufIter.next();

			if (sendQueue.offer(chunkOP)) {
				pendingChunks.put(chunkOP.getChunkIndex(), chunkOP);
			} else {
				// error no buffer space
				success = false;
			}
		}

		// receivedPackets starts at the group count and falls to 0 only when every group has been
		// finished by replies; only a fully queued transfer is registered with the pool, otherwise
		// the partial state is cleared.
		if (success) {
			failed.set(false);
			sendStarted.set(false);
			this.receivedPackets.set(sendQueue.size());
			pool.addTransfer(priority, this);
			lastActivity.set(System.currentTimeMillis());
		} else {
			sendQueue.clear();
			pendingChunks.clear();
		}

	}

	@Override
	public void reset() {
		// Queues are closed before being cleared, and done is set so both checkPendingChunks and
		// the sending loop stop; the transfer is then removed from the pool under its priority.
		retryChunks.clear();
		pendingChunks.clear();
		sendQueue.close();
		resendQueue.close();

		sendQueue.clear();
		resendQueue.clear();
		done.set(true);
		pool.removeTransfer(priority);
		
		if (log.isTraceEnabled()) {
			log.trace("clearing socket buffer");
		}
	}

	@Override
	public void handleReply(Message2 request, DataReplyPacketAttribute reply) {

		// Replies with chunk number 0 or less are ignored entirely and do not refresh the idle
		// time either.
		if (reply.getChunkNumber() > 0) {

			// The lock keeps lookup, removal and the counter decrement in step with
			// checkPendingChunks, which replaces entries under the same key.
			lock.lock();
			try {
				replyReceived.set(true);
				lastActivity2.set(System.currentTimeMillis());
				ChunkSender chunkOP = (ChunkSender) pendingChunks.get(reply.getChunkNumber());
				if (chunkOP != null) {
					boolean ok = chunkOP.handleNack(request, reply);
					if (ok && chunkOP.isFinished()) {
						pendingChunks.remove(chunkOP.getChunkIndex());
						// The last finished group wakes the send queue, so a sender blocked in
						// take sees receivedPackets at 0 and leaves its loop.
						if (this.receivedPackets.decrementAndGet() == 0) {
							sendQueue.wakeUp();
						}
					}
				}
			} finally {
				lock.unlock();
			}

			scheduleTask();
		}

	}

	@Override
	public boolean checkPendingChunks() {
		try {
			if (sendQueue != null) {

				attempts++;

				// Once all groups are finished, or the transfer has failed or is done, the send
				// queue is closed and false is returned.
				if (receivedPackets.get() <= 0 || failed.get() || done.get()) {
					sendQueue.close();
					return false;
				}

				
				onSendStart();

				if (retryChunks.size() > 0) {

					Iterator bufIter = getRetryList().iterator();
					while (bufIter.hasNext()) {
						ChunkSender packet = (ChunkSender) bufIter.next();

						Thread.yield();

						// An unfinished group fails the transfer when no reply has come within the
						// link window, or when its own checkTimeout reports the window or
						// max_retries exceeded.
						if (!packet.isFinished() && (getIdleTime() > getConnection2().getWindow() || packet.checkTimeout(getConnection2().getWindow(), BufferSizes.max_retries))) {
							// exit soon
							if (!packet.isFinished()) {
								// getAndSet lets only the first pass that detects the failure set
								// the listener status and error.
								if (!failed.getAndSet(true)) {
									retryChunks.remove(packet.getChunkIndex());

									if (replyReceived.get()) {
										listener.setStatus(SendStatus.send_timeout);
										listener.setErrorMessage("sending failed, other side rend reply, but not completed, after ms " + String.valueOf(System.currentTimeMillis() - startTime.get()));

									} else {
										listener.setStatus(SendStatus.send_no_session);
										listener.setErrorMessage("sending no connection, no reply from receiver, after ms " + String.valueOf(System.currentTimeMillis() - startTime.get()));
									}
									log.warn(describe() + " " + listener.getErrorMessage());
									sendQueue.wakeUp();
									break;
								}

							}

						} else if (!packet.isFinished() && packet.shouldResend(getConnection2().getLimit() + getWaitingCount() * packet.getPacketCount() * connection2.getSnapshot().getDelay() / 3)) {
							// The resend threshold is limit + waitingCount*packetCount*delay/3,
							// e.g. limit 200, 2 waiting, 4 packets and delay 30 give 200 + 240/3 =
							// 280, so a longer resend queue makes resends wait longer.
							lock.lock();
							try {
								// The attempt from nextAttempt replaces the entry under its chunk
								// index in both maps and is queued ahead of new groups.
								ChunkSender moved = packet.nextAttempt();
								if (!packet.isFinished() && moved.getPacketCount() > 0) {
									pendingChunks.put(moved.getChunkIndex(), moved);

									retryChunks.put(moved.getChunkIndex(), moved);

									try {
										resendQueue.put(moved);
										sendQueue.wakeUp();

										if (log.isTraceEnabled()) {
											log.trace(describe() + " list chunk for resend " + moved.getChunkIndex() + "/" + moved.getChunkNo() + ", number of chunk's waiting reply " + getRetryCount());
										}
									} catch (InterruptedException e) {

									}
								}
							} finally {
								lock.unlock();
							}
						} else {
							// When a group is not yet due, its start time moves to now plus
							// waitingCount*packetCount*delay, e.g. 2*4*30 = 240.
							packet.setStartTime(System.currentTimeMillis() + getWaitingCount() * packet.getPacketCount() * connection2.getSnapshot().getDelay());
						}

						if (packet.isFinished()) {
							retryChunks.remove(packet.getChunkIndex());
						}

						Thread.yield();

						if (sendQueue.size() == 0 && resendQueue.size() > 0) {
							sendQueue.wakeUp();
						}
					}
				}

				// Every branch below wakes the send queue so a blocked take returns and the loop
				// checks again: on failure, on completion, when only resends are waiting, or when
				// groups remain unfinished but nothing is queued or tracked.
				if (failed.get()) {
					sendQueue.wakeUp();
					getConnection2().getMonitor().flush();
					if (log.isDebugEnabled()) {
						log.debug(describe() + " message failed " + attempts + " " + receivedPackets.get());
					}

				} else {

					if (receivedPackets.get() == 0) {
						// complete
						sendQueue.wakeUp();
					} else if (sendQueue.size() == 0 && resendQueue.size() > 0) {
						sendQueue.wakeUp();
					} else if (receivedPackets.get() > 0 && (retryChunks.size() + sendQueue.size() + resendQueue.size()) == 0) {
						sendQueue.wakeUp();
						if (log.isDebugEnabled()) {
							log.debug(describe() + " waiting to complete");
						}
					}

				}

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// exit condition
		return true;
	}

	public void onSendStart() {

	}

	@Override
	public boolean sendChunks() {
		boolean sent = false;

		// The loop runs only when groups are queued and no earlier call has started it; otherwise
		// the listener gets sending_error.
		if (sendQueue.size() > 0 && !sendStarted.getAndSet(true)) {

			startTime.set(System.currentTimeMillis());
			connection2.startTransfer(size);

			if (log.isDebugEnabled()) {
				log.debug(describe() + " send " + String.valueOf(size) + " " + String.valueOf(sendQueue.size()));
			}

			try {
				scheduleTask();

				// socket error limit
				int ioerr = 0;
				// Sending continues while connected, while groups remain unfinished, and while the
				// transfer is neither failed nor done; handleReply, checkPendingChunks and reset
				// end it through those flags and the counter.
				while (getConnection().isConnected() && receivedPackets.get() > 0 && !failed.get() && sendStarted.get() & !done.get()) {
					ChunkSender chunkOP;
					try {

						// Resends are taken first; take blocks until a group arrives or a wakeUp,
						// and a null result falls back to the resend queue.
						chunkOP = (ChunkSender) resendQueue.poll();
						if (chunkOP == null) {
							chunkOP = (ChunkSender) sendQueue.take();

							if (chunkOP == null) {
								chunkOP = (ChunkSender) resendQueue.poll();
							}
						}

						if (chunkOP != null) {
							if (receivedPackets.get() > 0 && !chunkOP.isFinished()) {
								lastActivity.set(System.currentTimeMillis());
								// Each failed send increments ioerr and requeues the group for
								// resend; the eleventh failure marks the transfer failed with
								// channel_io, and no successful send resets ioerr.
								if (!chunkOP.send(priority, connection.getAddress())) {
									ioerr++;

									if (ioerr > 10) {
										log.warn(describe() + " chunk sending " + String.valueOf(chunkOP.getChunkIndex()) + " error, time " + String.valueOf(System.currentTimeMillis() - startTime.get()));
										listener.setStatus(SendStatus.channel_io);
										listener.setErrorMessage("sending udp error from socketbuffer");
										failed.set(true);
										getConnection2().getMonitor().flush();

									} else {
										resendQueue.add(chunkOP);
									}
								}
							}

							// Every taken group is tracked in retryChunks, so checkPendingChunks
							// can time it out or resend it.
							retryChunks.put(chunkOP.getChunkIndex(), chunkOP);
						} else {
							scheduleTask();
						}

					} catch (InterruptedException e) {

					}
				}

				// Leaving the loop with groups still unfinished and no failure recorded, e.g.
				// after a disconnect, becomes a failure, using the same status choice as
				// checkPendingChunks.
				if (!failed.get() && receivedPackets.get() > 0) {

					if (replyReceived.get()) {
						listener.setStatus(SendStatus.send_timeout);
						listener.setErrorMessage("sending failed, other side rend reply, but not completed, after ms " + String.valueOf(System.currentTimeMillis() - startTime.get()));

					} else {
						listener.setStatus(SendStatus.send_no_session);
						listener.setErrorMessage("sending no connection, no reply from receiver, after ms " + String.valueOf(System.currentTimeMillis() - startTime.get()));
					}
					log.warn(describe() + " NB, should not happen: " + listener.getErrorMessage());
					failed.set(true);
				}

				return !failed.get();

			} catch (Exception e) {
				failed.set(true);

				if (!failed.get()) {
					sent = true;
				}

			} finally {

				// Whatever the outcome, done is set, the end time is recorded and the transfer is
				// ended on the link stats.
				done.set(true);
				lastActivity.set(System.currentTimeMillis());
				if (isFailed()) {
					this.connection2.getMonitor().flush();

					if (log.isDebugEnabled()) {
						log.debug(describe() + " failed after " + String.valueOf(lastActivity.get() - startTime.get()) + " speed " + String.valueOf(getConnection2().getRateKbps()) + " sent bytes " + String.valueOf(getConnection2().getTotalBytes()));
					}
				} else {
					if (log.isDebugEnabled()) {
						log.info(describe() + " complete after " + String.valueOf(lastActivity.get() - startTime.get()) + " speed " + String.valueOf(getConnection2().getRateKbps()) + " sent bytes " + String.valueOf(getConnection2().getTotalBytes()));
					}
				}
				
				this.connection2.endTransfer();
			}
		} else {
			listener.setStatus(SendStatus.sending_error);
			listener.setErrorMessage("can not send bugger");
		}

		return sent;
	}

	@Override
	public void abort() {
		failed.set(true);
		this.reset();
	}

	/**
	 * Returns a copy, so checkPendingChunks can remove entries from retryChunks while iterating.
	 */
	public List getRetryList() {
		return new ArrayList(retryChunks.values());
	}

	public int getRetryCount() {
		return retryChunks.size();
	}

	public int getWaitingCount() {
		return resendQueue.size();
	}

	public boolean isFailed() {
		return failed.get();
	}

	/**
	 * Milliseconds since the last reply, or since construction if no reply has come.
	 */
	public long getIdleTime() {
		return System.currentTimeMillis() - lastActivity2.get();
	}

	public TransferStats getConnection2() {
		return connection2;
	}

}
