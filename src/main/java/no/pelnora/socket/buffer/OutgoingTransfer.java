/*
 * Sending side of a transfer, labelled "outgoing" in describe(). Subclasses supply reset, reply
 * handling, chunk sending and abort, and the public lock lets callers coordinate access to one
 * transfer.
 */
package no.pelnora.socket.buffer;

import java.util.concurrent.locks.ReentrantLock;

import no.pelnora.peer.Client;
import no.pelnora.peer.SendResult;
import no.pelnora.channel.PeerConnection;
import no.pelnora.c.a.e.attribute.DataReplyPacketAttribute;
import no.pelnora.c.a.e.message.Message2;

public abstract class OutgoingTransfer extends AbstractTransfer {
    
    public ReentrantLock lock = new ReentrantLock();

    public OutgoingTransfer(PeerConnection connection, SendResult listener,
            Client pool) {
        super("outgoing", connection, listener, pool);
    }

    @Override
    public abstract void reset();

    public abstract void handleReply(Message2 message,
            DataReplyPacketAttribute reply);

    public abstract boolean sendChunks();

    public abstract void abort();
}
