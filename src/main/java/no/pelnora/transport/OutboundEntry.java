/*
 * Bundles bytes to send with their message type, destination endpoint and creation time;
 * PacketQueues uses the timestamp to discard entries older than their priority queue's age limit.
 */
package no.pelnora.transport;

import no.pelnora.stream.address.HostEndpoint;
import no.pelnora.c.a.e.message.MessageType;

/**
 * Implements a one of the queue entries
 */
public class OutboundEntry {
    final PacketQueues owner;
    public long timestamp;
    public MessageType packet;
    public byte[] data;
    public HostEndpoint address;

    public OutboundEntry(PacketQueues owner, MessageType mt, byte[] data, HostEndpoint address) {
        this.owner = owner;
        this.timestamp = System.currentTimeMillis();
        this.packet = mt;
        this.data = data;
        this.address = address;
    }
}
