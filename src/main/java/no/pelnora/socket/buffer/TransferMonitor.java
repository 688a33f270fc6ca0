/*
 * Base for rate controllers tied to a TransferStats. It keeps sliding-window averages over two
 * separate synchronized sample lists, and subclasses define the lifecycle and the hooks that
 * record bytes and chunks. TransferStats calls reset when a transfer starts, then isActive and
 * start when it ends.
 */
package no.pelnora.socket.buffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class TransferMonitor {
    
    protected ReentrantLock lock = new ReentrantLock();
    protected TransferStats stats;
    protected List samples;
    protected List wrappedSamples;
    protected List rawSamples;

    public TransferMonitor(TransferStats context) {
        this.stats = context;
        this.samples = Collections.synchronizedList(new ArrayList());
        this.wrappedSamples = Collections.synchronizedList(new ArrayList());
        this.rawSamples = Collections.synchronizedList(new ArrayList());
    }

    // keeps the last windowSize values and returns their average
    public double addSample(double newValue) {
        double average = 0d;
        // Locking the list makes add, evict and sum one step for concurrent callers, since a
        // synchronized list guards only single calls and its iteration needs the lock held.
        synchronized (this.rawSamples) {
            // A negative value is not stored, but the average of the existing samples is still
            // returned; an empty list gives 0.
            if (newValue >= 0) {
                this.rawSamples.add(Double.valueOf(newValue));
                if (this.rawSamples.size() > BufferConfig.windowSize) {
                    this.rawSamples.remove(0);
                }
            }
            int numSamples = this.rawSamples.size();
            if (numSamples > 0) {
                double totalValue = 0d;
                double value;
                // The loop's update clause adds each value after the body reads it, so every
                // stored sample is summed; for example, samples 2, 4 and 9 give 15 / 3 = 5.
                for (Iterator localIterator = this.rawSamples.iterator(); localIterator.hasNext(); totalValue = value
                        + totalValue) {
                    value = ((Double) localIterator.next()).doubleValue();
                }
                average = totalValue / numSamples;
            }
            return average;
        }
    }

    /**
     * Same sliding average as addSample but over wrappedSamples; the argument is unboxed, so it
     * must not be null.
     */
    public double addDelaySample(Double newValue) {
        double average = 0d;
        synchronized (this.wrappedSamples) {
            if (newValue.doubleValue() >= 0) {
                this.wrappedSamples.add(newValue);
                if (this.wrappedSamples.size() > BufferConfig.windowSize) {
                    this.wrappedSamples.remove(0);
                }
            }
            int numSamples = this.wrappedSamples.size();
            if (numSamples > 0) {
                double totalValue = 0;
                double value;
                for (Iterator localIterator = this.wrappedSamples.iterator(); localIterator.hasNext(); totalValue = value
                        + totalValue) {
                    value = ((Double) localIterator.next()).doubleValue();
                }
                average = totalValue / numSamples;
            }
            return average;
        }
    }

    public abstract void reset();

    public abstract void addSentBytes(int bytes);

    public abstract void recordChunk(long sendTime, long replyTime, int bytes, int packets,
            boolean resend);

    public abstract void start();

    public abstract void update();

    public abstract void flush();

    public abstract boolean isActive();
}
