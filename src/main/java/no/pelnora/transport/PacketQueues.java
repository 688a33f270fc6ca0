package no.pelnora.transport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.pelnora.c.a.e.message.Message2;
import no.pelnora.p2p.peer.queue.BoundedPacketQueue;

/**
 * The class is thread safe packet queues
 */
public class PacketQueues {

	private final static Logger log = LoggerFactory.getLogger(PacketQueues.class);
    /**
     * Delay in ms between failed offers; with maxRetries 5 a full queue is given up after about 4
     * ms unless a stale head gets dropped.
     */
    private final int pollDelay = 1;
    private final int maxRetries = 5;

    private BoundedPacketQueue outHigh, outMedium, outLow;
    private BoundedPacketQueue inHigh, inMedium, inLow;

    public PacketQueues(int inBoundedCapacity,int outBoundedCapacity) {
        outHigh   = new BoundedPacketQueue(outBoundedCapacity);
        outMedium = new BoundedPacketQueue(outBoundedCapacity);
        outLow    = new BoundedPacketQueue(outBoundedCapacity);

        inHigh   = new BoundedPacketQueue(inBoundedCapacity);
        inMedium = new BoundedPacketQueue(inBoundedCapacity);
        inLow    = new BoundedPacketQueue(inBoundedCapacity);
    }

    public void flush() {
        inHigh.clear();
        inMedium.clear();
        inLow.clear();
        outHigh.clear();
        outMedium.clear();
        outLow.clear();

        // Only the high queues carry the wait state, so resetting those two clears cancellation
        // for each whole direction.
        inHigh.reset();
        outHigh.reset();

        Thread.yield();
    }

    /**
     * Returns false when the queue stays full after the retries or priority is null; the entry is
     * timestamped here, which starts its age limit.
     */
    public boolean addInbound(Message2 m, Priority priority) throws InterruptedException {
    	boolean added = false;
        Thread.yield();
        int retries = 0;
        InboundEntry e = new InboundEntry(this, m);
        if (log.isDebugEnabled()) log.debug("add packet to in queue");

        // Each queue has its own age limit: high 250 ms, medium 500 ms, low 50 ms. An older head
        // is dropped to make room.
        if (priority == Priority.high) {
            while (!inHigh.offer(e) && retries < maxRetries) {
                InboundEntry f = (InboundEntry)inHigh.peek();

                // dump messages which have hang around to long
                if ((f != null) && (f.timestamp + 250 < System.currentTimeMillis())) {
                    inHigh.poll();
                    // The retry count restarts after each drop, so a queue full of stale entries
                    // keeps being emptied until the offer succeeds.
                    retries = 0;
                    continue; // try on the just made empty spot
                }

                retries++;

                if (retries < maxRetries) {
                    Thread.sleep(pollDelay);
                    continue;
                }

                if (log.isDebugEnabled()) log.warn("can not add to input1 queue, size " + inHigh.size());
                return added;
            }

            return true;
        } else if (priority == Priority.medium) {
            while ((retries < maxRetries) && !inMedium.offer(e)) {
                InboundEntry f = (InboundEntry)inMedium.peek();

                // dump messages which have hang around to long
                if ((f != null) && (f.timestamp + 500 < System.currentTimeMillis())) {
                    inMedium.poll();
                    retries = 0;
                    continue; // try on the just made empty spot
                }

                retries++;

                if (retries < maxRetries) {
                    Thread.sleep(pollDelay);
                    continue;
                }

                if (log.isDebugEnabled()) log.warn("can not add to input3 queue, size " + inMedium.size());

                return added;
            }

            // notify if the lower queue is not empty
            if (inMedium.size() > 0) {
                // Readers block on inHigh only, so a medium or low add must signal it or
                // takeInbound could sleep while data waits.
                inHigh.signal();
            }

            return true;
        } else if (priority == Priority.low) {
            while ((retries < maxRetries) && !inLow.offer(e)) {
                InboundEntry f = (InboundEntry)inLow.peek();

                // dump messages which have hang around to long
                if ((f != null) && (f.timestamp + 50 < System.currentTimeMillis())) {
                    inLow.poll();
                    retries = 0;
                    continue; // try on the just made empty spot
                }

                retries++;
                if (retries < maxRetries) {
                    Thread.sleep(pollDelay);
                    continue;
                }

                if (log.isDebugEnabled()) log.warn("can not add to input3 queue, size " + inLow.size());
                return added;
            }

            // notify if the lower queue is not empty
            if (inLow.size() > 0)
                inHigh.signal();

            return true;
        }

        return added;
    }

    /**
     * Same retry and age rules as addInbound; a null entry is refused with false.
     */
    public boolean addOutbound(OutboundEntry m, Priority priority) throws InterruptedException {
    	boolean added = false;
        int retries;

        if (m != null) {
            Thread.yield();

            retries = 0;
            if (priority == Priority.high) {
                while (!outHigh.offer(m) && retries < maxRetries) {
                    OutboundEntry f = (OutboundEntry)outHigh.peek();

                    // dump messages which have hang around to long
                    if ((f != null) && (f.timestamp + 250 < System.currentTimeMillis())) {
                        outHigh.poll();
                        retries = 0;
                        continue; // try on the just made empty spot
                    }

                    retries++;

                    if (retries < maxRetries) {
                        Thread.sleep(pollDelay);
                        continue;
                    }

                    if (log.isDebugEnabled()) log.warn("can not add to output1 queue, size " + outHigh.size());

                    return added;
                }

                return true;
            } else if (priority == Priority.medium) {
                while (!outMedium.offer(m) && retries < maxRetries) {
                    OutboundEntry f = (OutboundEntry)outMedium.peek();

                    // dump messages which have hang around to long
                    if ((f != null) && (f.timestamp + 500 < System.currentTimeMillis())) {
                        outMedium.poll();
                        retries = 0;
                        continue; // try on the just made empty spot
                    }

                    retries++;

                    if (retries < maxRetries) {
                        Thread.sleep(pollDelay);
                        continue;
                    }

                    if (log.isDebugEnabled()) log.warn("can not add to output2 queue, size " + outMedium.size());
                    return added;
                }

                // notify if the lower queue is not empty
                if (outMedium.size() > 0)
                    outHigh.signal(); // signal that this queue is not empty

                return true;
            } else if (priority == Priority.low) {
                while (!outLow.offer(m) && retries < maxRetries) {
                    OutboundEntry f = (OutboundEntry)outLow.peek();

                    // dump messages which have hang around to long
                    if ((f != null) && (f.timestamp + 50 < System.currentTimeMillis())) {
                        outLow.poll();
                        retries = 0;
                        continue; // try on the just made empty spot
                    }

                    retries++;

                    if (retries < maxRetries) {
                        Thread.sleep(pollDelay);
                        continue;
                    }

                    if (log.isDebugEnabled()) log.warn("can not add to output3 queue, size " + outLow.size());
                    return added;
                }

                // notify if the lower queue is not empty
                if (outLow.size() > 0)
                    outHigh.signal(); // signal that this queue is not empty

                return true;
            }
        }

        return added;
    }

    /**
     * Cancel all operations in warten
     */
    public void clear() {
        // clear and notify
        inHigh.clear();
        inMedium.clear();
        inLow.clear();
        outHigh.clear();
        outMedium.clear();
        outLow.clear();

        inHigh.cancel();
        outHigh.cancel();

        Thread.yield();
    }

    /**
     * Signal all queues to notify threads
     */
    public void signalAll() {
        inHigh.signal();
        outHigh.signal();
        Thread.yield();
    }

    public int outboundSize() {
        return outHigh.size() +
                outMedium.size() +
                outLow.size();
    }

    public int inboundSize() {
        return inHigh.size() +
                inMedium.size() +
                inLow.size();
    }

    /**
     * Blocks on outHigh only when the lower queues are empty, so medium or low adds must signal
     * it; entries past their age limit are thrown away and the loop tries again. Returns null once
     * cancelled, or when woken with all queues empty.
     */
    public OutboundEntry takeOutbound() throws InterruptedException {
        OutboundEntry p = null;

        while ((p == null) && !outHigh.isCancelled()) {
            Thread.yield();

            // check other queues first
            if ((outLow.size() == 0) && (outMedium.size() == 0)) {
                p = (OutboundEntry)outHigh.take();
                // An entry older than its age limit is discarded here and never returned.
                if ((p != null) && (p.timestamp + 250 < System.currentTimeMillis())) p = null;
            }

            // check other queues
            if (p == null)
                if (outHigh.size() > 0) {
                    p = (OutboundEntry)outHigh.poll();
                    if ((p != null) && (p.timestamp + 250 < System.currentTimeMillis())) p = null;
                } else if (outMedium.size() > 0) {
                    p = (OutboundEntry)outMedium.poll();
                    if ((p != null) && (p.timestamp + 500 < System.currentTimeMillis())) p = null;
                } else if (outLow.size() > 0) {
                    p = (OutboundEntry)outLow.poll();
                    if ((p != null) && (p.timestamp + 50 < System.currentTimeMillis())) p = null;
                } else {
                    // woken with nothing to send (signalAll on close): the sender looks at its state
                    break;
                }
        }

        return p;
    }

    /**
     * Take packet from the inbound queues, highest priority first
     *
     * @return packet or null in case of failure
     */
    public Message2 takeInbound() throws InterruptedException {
        InboundEntry p = null;

        while ((p == null) && !inHigh.isCancelled()) {
            Thread.yield();

            // check other queues first
            if ((inLow.size() == 0) && (inMedium.size() == 0)) {
                p = (InboundEntry)inHigh.take();
                if ((p != null) && (p.timestamp + 250 < System.currentTimeMillis())) p = null;
            }

            // check other queues
            if (p == null)
                if (inHigh.size() > 0) {
                    p = (InboundEntry)inHigh.poll();
                    if ((p != null) && (p.timestamp + 250 < System.currentTimeMillis())) p = null;
                } else if (inMedium.size() > 0) {
                    p = (InboundEntry)inMedium.poll();
                    if ((p != null) && (p.timestamp + 500 < System.currentTimeMillis())) p = null;
                } else if (inLow.size() > 0) {
                    p = (InboundEntry)inLow.poll();
                    if ((p != null) && (p.timestamp + 50 < System.currentTimeMillis())) p = null;
                }
        }

        if (log.isDebugEnabled()) log.debug("get packet from in queue");
        return (p == null ? null : p.packet);
    }

    /**
     * Looks at the high queue only; medium and low entries are not counted.
     */
    public boolean isOutboundEmpty() {
        return (outHigh.size() == 0);
    }
}
