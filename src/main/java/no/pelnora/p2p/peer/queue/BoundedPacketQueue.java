package no.pelnora.p2p.peer.queue;

import java.util.ArrayDeque;

/**
 * Bounded FIFO shared between threads. take() blocks until an entry arrives, and returns null when
 * the queue is cancelled or a waiting taker is signalled, so the caller can look elsewhere.
 */
public class BoundedPacketQueue {

    private final ArrayDeque<Object> items = new ArrayDeque<Object>();
    private final int capacity;
    private boolean cancelled = false;
    private boolean signalled = false;

    public BoundedPacketQueue(int capacity) {
        this.capacity = capacity;
    }

    public synchronized boolean offer(Object item) {
        if (cancelled || items.size() >= capacity) return false;
        items.add(item);
        notifyAll();
        return true;
    }

    public boolean add(Object item) {
        return offer(item);
    }

    /**
     * Waits for room; gives up silently once the queue is cancelled.
     */
    public synchronized void put(Object item) throws InterruptedException {
        while (!cancelled && items.size() >= capacity) {
            wait();
        }
        if (!cancelled) {
            items.add(item);
            notifyAll();
        }
    }

    public synchronized Object take() throws InterruptedException {
        while (items.isEmpty() && !cancelled && !signalled) {
            wait();
        }
        signalled = false;
        Object item = items.poll();
        if (item != null) notifyAll();
        return item;
    }

    public synchronized Object poll() {
        Object item = items.poll();
        if (item != null) notifyAll();
        return item;
    }

    public synchronized Object peek() {
        return items.peek();
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
        notifyAll();
    }

    public synchronized void reset() {
        cancelled = false;
        signalled = false;
    }

    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Wakes a waiting taker with null; a signal given while nobody waits is kept for the next take.
     */
    public synchronized void signal() {
        signalled = true;
        notifyAll();
    }

    public void wakeUp() {
        signal();
    }

    public void close() {
        cancel();
    }

    public void release() {
        signal();
    }
}
