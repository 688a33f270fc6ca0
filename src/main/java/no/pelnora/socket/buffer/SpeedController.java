/*
 * Adapts a link's sending speed, resend limit and window from per-chunk reply statistics.
 * addSentBytes and recordChunk keep running totals under the lock, and update, at most once per
 * historyLimit, turns them into a new speed on the stats snapshot, then clamps the limit and grows
 * the window. flush sets the paused flag and drops the totals, while reset clears the flag and
 * runs update. Because isActive reports that flag, start sets the window to max_window and the
 * limit to min_limit only after a flush.
 */
package no.pelnora.socket.buffer;

import java.util.concurrent.atomic.AtomicLong;

import no.pelnora.peer.BufferSizes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeedController extends TransferMonitor {

	private static final Logger log = LoggerFactory.getLogger(SpeedController.class);

	/**
	 * Reply and sent byte totals since the last resetStats; their ratio drives the speed decision.
	 */
	private long bytesReplied;
	private long bytesSent;

	private long bytesInFlight;
	/**
	 * chunksInFlight and bytesInFlight are raised by addSentBytes and lowered by recordChunk.
	 */
	private int replyCount;
	private int chunksInFlight;
	/**
	 * totalReplyDelay sums the delays of replies flagged delayed, which update averages over
	 * replyCount.
	 */
	private double totalReplyDelay;
	/**
	 * Sums reply time minus send time, only for replies whose reply time is positive.
	 */
	private double totalSendTime;
	private AtomicLong lastAdjust = new AtomicLong();

	/**
	 * Speed chosen on the last good update; failSpeed holds the speed in force at the last bad
	 * one, and together they select the gentler smoothingFactor growth after a failure.
	 */
	private int maxReachedSpeed = 0;
	private int failSpeed = 0;

	private boolean paused = false;
	
	private double lastRatio = 0.0;

	public SpeedController(TransferStats stats) {
		super(stats);

	}

	private void resetStats() {
		this.replyCount = 0;
		this.totalReplyDelay = 0;
		this.totalSendTime = 0;
		bytesReplied = 0;
		bytesSent = 0;
	}

	@Override
	public void reset() {
		lock.lock();
		try {
			paused = false;
			update();
		} finally {
			lock.unlock();
		}

	}

	/**
	 * Records one more chunk in flight of the given size.
	 */
	@Override
	public void addSentBytes(int bytes) {
		lock.lock();
		try {
			chunksInFlight++;
			bytesInFlight += bytes;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void recordChunk(long sentTime, long replyTime, int bytes, int replyBytes, boolean delayed) {
		lock.lock();
		try {
			bytesReplied += replyBytes;
			bytesSent += bytes;
			// A reply time of 0 or less adds bytes but no send time.
			if (replyTime > 0) {
				totalSendTime += (replyTime - sentTime);
			}
			if (delayed) {
				replyCount++;
				totalReplyDelay += (System.currentTimeMillis() - replyTime);
			}
			// In-flight counters drop for every recorded chunk, whether or not it was delayed.
			chunksInFlight--;
			bytesInFlight -= bytes;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void start() {
		lock.lock();
		try {
			if (isActive()) {
				stats.setWindow(BufferSizes.max_window);
				stats.setLimit(BufferSizes.min_limit);
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void update() {
		lock.lock();
		try {
			// Adjustments happen at most once per historyLimit since lastAdjust.
			if (System.currentTimeMillis() - lastAdjust.get() > BufferConfig.historyLimit) {

				// With more than 5 chunks out and no reply bytes, delay =
				// speed/(chunksInFlight*10), e.g. 6000/(6*10) = 100; lastAdjust is left unchanged,
				// so the next call checks again.
				if (chunksInFlight > 5 && bytesReplied == 0) {
					this.stats.getSnapshot().setDelay(this.stats.getSnapshot().getSpeed() / (chunksInFlight * 10));

					if (log.isDebugEnabled()) {
						log.debug("DELAY " + String.valueOf(chunksInFlight) + " speed original " + String.valueOf(this.stats.getSnapshot().getSpeed()) + " speed " + String.valueOf(this.stats.getSnapshot().getMeasuredSpeed()));
					}

				} else {
					// Adds a throughput sample of bytes replied per unit of send time.
					if (totalSendTime > 0) {
						addSample(bytesReplied / totalSendTime);
					}

					this.stats.getSnapshot().setDelay(0);
					lastAdjust.set(System.currentTimeMillis());

					if (bytesSent > 0) {
						// current_rate averages the snapshot speed with the value addSample
						// returns for -1.
						int current_rate = (int) ((stats.getSnapshot().getSpeed() + addSample(-1)) / 2);
						addDelaySample(totalReplyDelay * 1.0 / replyCount);

						if (log.isDebugEnabled()) {
							log.debug("CURRENT Sent " + String.valueOf(bytesSent) + " Reply " + String.valueOf(bytesReplied) + " send time " + String.valueOf(totalSendTime));
						}

						double success_ratio = (1.0 * bytesReplied) / (1.0 * bytesSent);

						int current_speed = 0;
						// Below 98% delivery the speed is cut to the mean of rate and rate*ratio,
						// e.g. rate 1000 and ratio 0.9 give (900 + 1000)/2 = 950.
						if (success_ratio < 0.98) { // bad sign stop incrementing, start decrease
							failSpeed = this.stats.getSnapshot().getSpeed();
							current_speed = (int) ((current_rate * success_ratio + current_rate) / 2);

							if (log.isTraceEnabled()) {
								log.trace("REDUSE SPEED " + "factor " + String.valueOf(success_ratio));
							}
						} else {

							// After a failure, once a later good speed has passed it, growth uses
							// smoothingFactor, otherwise growthFactor, each scaling the gap
							// between current_rate and max_speed.
							if (maxReachedSpeed > failSpeed && failSpeed > 0) {

								failSpeed = maxReachedSpeed;
								int delta = (int) ((BufferSizes.max_speed - current_rate) * BufferConfig.smoothingFactor);
								if (log.isTraceEnabled()) {
									log.trace("decrease speed " + String.valueOf(delta) + " current speed " + String.valueOf(current_rate) + " max speed " + String.valueOf(BufferSizes.max_speed));
								}
								current_speed = current_rate + delta;

							} else {

								int delta = (int) ((BufferSizes.max_speed - current_rate) * BufferConfig.growthFactor);
								if (log.isTraceEnabled()) {
									log.trace("increase speed " + String.valueOf(delta) + " current speed " + String.valueOf(current_rate) + " max speed " + String.valueOf(BufferSizes.max_speed));
								}
								current_speed = current_rate + delta;

							}

							maxReachedSpeed = current_speed;

						}

						if (log.isTraceEnabled()) {
							log.trace("Fail speed " + String.valueOf(failSpeed) + " Success speed " + String.valueOf(maxReachedSpeed) + " max speed " + String.valueOf(BufferSizes.max_speed));
						}

						this.stats.getSnapshot().setSpeed(current_speed);

						if (log.isDebugEnabled()) {
							log.debug("current speed " + String.valueOf(current_speed) + " reply speed " + String.valueOf(addSample(-1)));
						}

						// Totals restart only after a speed decision, and chunksInFlight and
						// bytesInFlight carry over.
						resetStats();

					}

					// The limit is the value addDelaySample returns for -1.0, times retryLimit,
					// clamped between min_limit and min_limit*retryLimit.
					this.stats.setLimit((int) (addDelaySample(-1.0) * BufferConfig.retryLimit));

					if (this.stats.getLimit() < BufferSizes.min_limit) {
						this.stats.setLimit(BufferSizes.min_limit);
					} else if (this.stats.getLimit() > BufferSizes.min_limit * BufferConfig.retryLimit) {
						this.stats.setLimit(BufferSizes.min_limit * BufferConfig.retryLimit);
					}

					// The window is multiplied by minSamples on each adjustment and capped at
					// max_window.
					this.stats.setWindow(this.stats.getWindow() * BufferConfig.minSamples);
					if (this.stats.getWindow() > BufferSizes.max_window) {
						this.stats.setWindow(BufferSizes.max_window);
					}

					if (log.isDebugEnabled()) {
						log.debug("ORIGINAL speed " + String.valueOf(this.stats.getSnapshot().getMeasuredSpeed()));
					}

				}
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void flush() {
		lock.lock();
		try {
			paused = true;
			resetStats();
		} finally {
			lock.unlock();
		}

	}

	@Override
	public boolean isActive() {
		lock.lock();
		try {
			return paused;
		} finally {
			lock.unlock();
		}
	}

}
