/*
 * Wraps a received message with its creation time in milliseconds, which PacketQueues compares
 * against per-priority age limits to drop stale entries.
 */
package no.pelnora.transport;

import no.pelnora.c.a.e.message.Message2;

/**
 * Implements a one of the queue entries
 */
public class InboundEntry {

    final PacketQueues owner;
    public long timestamp;
    public Message2 packet;

    public InboundEntry(PacketQueues owner, Message2 packet) {
        this.owner = owner;
        this.timestamp = System.currentTimeMillis();
        this.packet = packet;
    }
}
