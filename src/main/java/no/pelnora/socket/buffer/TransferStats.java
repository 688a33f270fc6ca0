/*
 * Collects per-endpoint transfer statistics: bytes split into compressed and plain, latency
 * minimum, maximum and total, counts of true and false flags, active and inactive transfers, and
 * total duration. recordBytes opens a timing span on its first call after a reset and extends it
 * on every call. endTransfer adds that span to totalDuration, classifies the transfer by the
 * monitor's isActive, zeroes the span and calls monitor.start. startTransfer adds queued bytes and
 * resets the monitor. limit and window hold sizes set from outside, and getRateKbps derives
 * throughput from the totals.
 */
package no.pelnora.socket.buffer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import no.pelnora.peer.BufferSizes;
import no.pelnora.stream.address.HostEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferStats {
    
    private static final Logger logger = LoggerFactory.getLogger(TransferStats.class);
    
    public int minSize = 0;
    public int maxSize = 0;
    public int capacity = 1000;
    public int defaultSize = 0;
    public int halfCapacity = 0;
    private AtomicLong startTime = new AtomicLong();
    private AtomicLong lastTime = new AtomicLong();
    private AtomicLong totalDuration = new AtomicLong();
    private AtomicLong inactiveCount = new AtomicLong();
    private AtomicLong activeCount = new AtomicLong();
    private AtomicLong bytesQueued = new AtomicLong();
    private AtomicLong falseCount = new AtomicLong();
    private AtomicLong trueCount = new AtomicLong();
    
    private AtomicLong plainCount = new AtomicLong();
    private AtomicLong compressedCount = new AtomicLong();
    private AtomicLong plainBytes = new AtomicLong();
    private AtomicLong compressedBytes = new AtomicLong();
    
    private AtomicInteger totalLatency = new AtomicInteger();
    private AtomicInteger maxLatency = new AtomicInteger();
    private AtomicInteger minLatency = new AtomicInteger();
    private AtomicLong latencyCount = new AtomicLong();
    private AtomicInteger limit = new AtomicInteger();
    private AtomicInteger window = new AtomicInteger();
    
    private HostEndpoint context;
    private TransferMonitor monitor;
    private StatsSnapshot snapshot;

    public TransferStats(HostEndpoint context) {
        this.context = context;
        this.startTime.set(0);
        // Starting at Integer.MAX_VALUE makes the first recorded latency the minimum.
        this.minLatency.set(Integer.MAX_VALUE);
        
        this.defaultSize = BufferSizes.DEFAULT_SIZE;
        // Half of the configured capacity, which is assigned to capacity below.
        if (this.halfCapacity == 0)
            this.halfCapacity = (BufferSizes.CAPACITY / 2);

        this.maxSize = BufferSizes.MAX_SIZE;
        this.minSize = BufferSizes.MIN_SIZE;
        this.capacity = BufferSizes.CAPACITY;

        this.monitor = new SpeedController(this);
        // limit starts at the minimum buffer size and window at the maximum until setLimit or
        // setWindow changes them.
        this.limit.set(BufferSizes.MIN_SIZE);
        this.window.set(BufferSizes.MAX_SIZE);
        
        this.snapshot = new StatsSnapshot();
    }

    public TransferMonitor getMonitor() {
        return this.monitor;
    }

    public void setLimit(int limit) {
        this.limit.set(limit);
    }

    public void recordBytes(int bytes, boolean compressed) {
        if (compressed){
            this.compressedCount.incrementAndGet();
            this.compressedBytes.addAndGet(bytes);
        }
        else {
            this.plainCount.incrementAndGet();
            this.plainBytes.addAndGet(bytes);
        }
        this.lastTime.set(System.currentTimeMillis());
        // A startTime of zero means no span is open, so the first recordBytes after construction
        // or endTransfer sets it to this call's time.
        if (this.startTime.get() == 0)
            this.startTime.set(this.lastTime.get());
    }

    public void recordLatency(long sendTime) {
        // A non-positive sendTime means there is no timestamp, and the sample is ignored.
        if (sendTime <= 0){
            return;
        }
        // Latency is in milliseconds, truncated to int. For example, a sendTime 120 ms ago adds
        // 120 to totalLatency and 1 to latencyCount, and raises maxLatency if 120 is the largest
        // so far.
        int latency = (int) (System.currentTimeMillis() - sendTime);
        if (this.maxLatency.get() < latency)
            this.maxLatency.set(latency);

        if (this.minLatency.get() > latency)
            this.minLatency.set(latency);

        this.totalLatency.addAndGet(latency);
        this.latencyCount.incrementAndGet();
    }

    public void recordFlag(boolean success) {
        if (!success)
            this.falseCount.incrementAndGet();
        else
            this.trueCount.incrementAndGet();
    }

    public int getLimit() {
        return this.limit.get();
    }

    public void setWindow(int limit) {
        this.window.set(limit);
    }

    public int getWindow() {
        return this.window.get();
    }

    public void startTransfer(int bytes) {
        this.bytesQueued.addAndGet(bytes);
        this.monitor.reset();
    }

    public StatsSnapshot getSnapshot() {
        return this.snapshot;
    }

    public void endTransfer() {
        if (this.monitor.isActive())
            this.activeCount.incrementAndGet();
        else
            this.inactiveCount.incrementAndGet();

        // Adds the span from the first to the last recordBytes since the previous end; for
        // example, a first call at 1000 ms and a last at 4000 ms add 3000. If no bytes were
        // recorded both times are 0, and nothing is added.
        this.totalDuration.addAndGet((int) (this.lastTime.get() - this.startTime.get()));
        
        this.startTime.set(0);
        this.lastTime.set(0);
        this.monitor.start();
    }

    public long getPlainBytes() {
        return this.plainBytes.get();
    }

    public long getCompressedBytes() {
        return this.compressedBytes.get();
    }

    public long getTotalBytes() {
        return getCompressedBytes() + getPlainBytes();
    }

    public long getTotalDuration() {
        return this.totalDuration.get();
    }

    /**
     * Total bytes are divided by 1024 with long division, then by the duration in seconds, and
     * rounded. For example, 2,097,152 bytes over 4000 ms give 2048 / 4.0 = 512. A zero duration
     * returns 0 instead of dividing.
     */
    public double getRateKbps() {
        return getTotalDuration() > 0 ? Math.round(
                (this.plainBytes.get() + this.compressedBytes.get()) / 1024L / (getTotalDuration() / 1000d)) : 0;
    }
}
