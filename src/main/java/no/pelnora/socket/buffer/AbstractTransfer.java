/*
 * Holds the state shared by both directions of a buffered transfer over a peer connection: the
 * pool's priority and size, activity timestamps, a done flag and a repeating progress task. The
 * constructor builds that task and adds it to the connection node's scheduler. The scheduler then
 * calls the subclass's checkPendingChunks each run until it returns false. Subclasses supply reset
 * and checkPendingChunks, and isStale judges expiry from lastActivity and done.
 */
package no.pelnora.socket.buffer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import no.pelnora.peer.BufferSizes;
import no.pelnora.peer.Client;
import no.pelnora.peer.SendResult;
import no.pelnora.stream.address.HashKey;
import no.pelnora.channel.PeerConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTransfer {
    
    static final Logger logger = LoggerFactory.getLogger(AbstractTransfer.class);
    
    protected int size = 0;
    protected int maxRetries = 0;
    protected AtomicInteger receivedPackets = new AtomicInteger();
    protected int priority = 0;
    protected AtomicLong startTime = new AtomicLong();
    protected AtomicLong lastActivity = new AtomicLong();
    protected AtomicBoolean done = new AtomicBoolean();
    private String name = "";
    protected SendResult listener;
    protected Client pool;
    protected PeerConnection connection;
    protected HashKey channel;
    private ProgressTask task;

    public AbstractTransfer(String name, PeerConnection connection, SendResult listener,
            Client pool) {
        this.priority = pool.getPriority();
        this.listener = listener;
        this.pool = pool;
        this.size = pool.getSize();
        this.connection = connection;
        this.channel = connection.getChannel();
        this.done.set(false);
        this.name = name;
        // The task is built with the node's task priority and a repeat rate of 250, and keeps this
        // transfer so each run can call checkPendingChunks on it.
        this.task = new ProgressTask(this, connection.getNode().getTaskPriority(),250);
        scheduleTask();
    }

    public abstract void reset();

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public PeerConnection getConnection() {
        return this.connection;
    }

    public int getPriority() {
        return this.priority;
    }

    /**
     * A transfer is stale when idle longer than BufferSizes.TIMEOUT, or when it is done and idle
     * over 5000 ms. For example, a finished transfer whose last activity was at t is stale from
     * t+5001, even if TIMEOUT is longer.
     */
    public boolean isStale() {
        return (System.currentTimeMillis() - this.lastActivity.get() > BufferSizes.TIMEOUT)
                || ((this.done.get()) && (System.currentTimeMillis() - this.lastActivity.get() > 5000));
    }

    public boolean isDone() {
        return this.done.get();
    }

    protected String describe() {
        return this.name + " " + this.size + " " + this.priority;
    }

    public SendResult getListener() {
        return this.listener;
    }

    /**
     * Registers the progress task, or runs it now when it is registered already.
     */
    protected void scheduleTask() {
        this.connection.getNode().getServices().getScheduler().add(this.task);
    }

    public abstract boolean checkPendingChunks();
}
