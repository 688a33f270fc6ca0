package no.pelnora.peer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import no.pelnora.c.a.e.attribute.AttributeType;
import no.pelnora.c.a.e.attribute.DataPacketAttribute;
import no.pelnora.c.a.e.attribute.DataReplyPacketAttribute;
import no.pelnora.c.a.e.message.Message2;
import no.pelnora.channel.PeerConnection;
import no.pelnora.net.peer.status.SendStatus;
import no.pelnora.socket.buffer.AbstractTransfer;
import no.pelnora.socket.buffer.ChunkedSender;
import no.pelnora.socket.buffer.IncomingTransfer;
import no.pelnora.socket.buffer.OutgoingTransfer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One message channel (a port number both peers use) of a peer service. Messages go out as
 * chunked transfers, one at a time; a transfer is known by its id (its priority) on both sides,
 * and its data packets carry the channel id. Complete incoming messages wait for readMessage.
 */
public class Client {

    static final Logger LOG = LoggerFactory.getLogger(Client.class);

    final Map<Integer, AbstractTransfer> incomingTransfers = new ConcurrentHashMap<Integer, AbstractTransfer>();
    final Map<Integer, AbstractTransfer> outgoingTransfers = new ConcurrentHashMap<Integer, AbstractTransfer>();
    String connectionName;
    private final int id;
    private final PeerService service;
    private final int taskPriority;
    private volatile int priority;
    private final AtomicBoolean open = new AtomicBoolean(true);
    private final LinkedBlockingQueue<IncomingTransfer> received = new LinkedBlockingQueue<IncomingTransfer>();
    private SocketCleanupTask cleanup;

    public Client(int id, PeerService service, int priority) {
        this.id = id;
        this.service = service;
        this.taskPriority = priority;
        this.priority = priority;
        this.connectionName = service.getClientId() + " channel " + id;
        startCleanup();
    }

    /** Locks on the transfer map, as sendPacket holds this client's lock while it sends. */
    private void startCleanup() {
        synchronized (incomingTransfers) {
            if (cleanup == null && service.getLocalStore() != null) {
                cleanup = new SocketCleanupTask(this, taskPriority);
                service.getLocalStore().getScheduler().add(cleanup);
            }
        }
    }

    public int getId() {
        return id;
    }

    public int getSocketId() {
        return id;
    }

    public PeerService getService() {
        return service;
    }

    /** The id of the transfer being sent now. */
    public int getPriority() {
        return priority;
    }

    /** Complete messages waiting to be read. */
    public int getSize() {
        return received.size();
    }

    public boolean isOpen() {
        return open.get();
    }

    public boolean isClosed() {
        return !open.get();
    }

    public void close() {
        if (open.getAndSet(false)) {
            if (cleanup != null) cleanup.remove();
            for (AbstractTransfer t : outgoingTransfers.values()) ((OutgoingTransfer) t).abort();
            for (AbstractTransfer t : incomingTransfers.values()) t.reset();
            received.clear();
            service.removeChannel(this);
        }
    }

    /**
     * Sends one message to the peer with that client id and waits until the peer has all of it;
     * the result tells how it went.
     */
    public synchronized SendResult sendPacket(String to, byte[] data) {
        SendResult result = new SendResult();
        if (!isOpen()) {
            result.setStatus(SendStatus.socket_closed);
            result.setErrorMessage("channel " + id + " is closed");
            return result;
        }
        result = service.connectToPeer(result, to, false);
        if (!result.isOk()) return result;
        if (!result.getPeer().isConnected()) {
            result.setStatus(SendStatus.peer_not_found);
            result.setErrorMessage("peer " + to + " not found");
            return result;
        }
        startCleanup();
        priority = Message2.randomInt();
        try {
            new ChunkedSender(result.getPeer(), result, this, id, data).sendChunks();
        } catch (IllegalStateException e) {
            result.setStatus(SendStatus.no_session_encryption);
            result.setErrorMessage(e.getMessage());
        }
        return result;
    }

    /**
     * Waits up to timeout ms for a complete message.
     */
    public ReceivedMessage readMessage(long timeout) {
        try {
            IncomingTransfer t = received.poll(timeout, TimeUnit.MILLISECONDS);
            if (t != null) return new ReceivedMessage(this, t.getConnection(), t.getPriority(), t.getBuffer());
        } catch (InterruptedException e) {
        }
        return null;
    }

    public void addTransfer(int id, OutgoingTransfer transfer) {
        outgoingTransfers.put(id, transfer);
    }

    public void removeTransfer(int id) {
        outgoingTransfers.remove(id);
    }

    /**
     * A transfer is done with; it stays known until it is stale so late packets only get a reply.
     */
    public void release(int id) {
        if (LOG.isTraceEnabled()) LOG.trace(connectionName + " released " + id);
    }

    public void offer(IncomingTransfer transfer) {
        if (isOpen()) received.offer(transfer);
    }

    /** A data packet of a message from the peer. */
    public void accept(PeerConnection peer, Message2 m) {
        if (isClosed()) return;
        startCleanup();
        int transferId = m.getHeaderInt();
        IncomingTransfer t = (IncomingTransfer) incomingTransfers.get(transferId);
        if (t == null) {
            t = new IncomingTransfer(peer, new SendResult(), this, transferId);
            incomingTransfers.put(transferId, t);
        }
        t.accept(m, (DataPacketAttribute) m.getAttribute(AttributeType.DataPacket));
    }

    /** The peer's reply on a chunk of a message sent from here. */
    public void acceptReply(Message2 m) {
        OutgoingTransfer t = (OutgoingTransfer) outgoingTransfers.get(m.getHeaderInt());
        if (t != null) t.handleReply(m, (DataReplyPacketAttribute) m.getAttribute(AttributeType.DataReplyPacket));
    }
}
