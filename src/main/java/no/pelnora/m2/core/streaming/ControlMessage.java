/*
 * Holds a control message exchanged between peers, with a codec to and from bytes. toBytes writes
 * ten fields in a fixed order through BinaryCodec.join, and the byte constructor reads them back
 * by position, so both sides must keep the same order.
 */
package no.pelnora.m2.core.streaming;

import java.util.List;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

public class ControlMessage {
    public byte[] payload = new byte[0];
    public int commandType = 0;
    public int resultCode = 0;
    public String peerId = "";
    public int localPort = 0;
    public int remotePort = 0;
    public byte[] extra = new byte[0];
    public long timestamp = 0;
    public String senderName = "";
    public String channelId = "";

    /**
     * Builds an outgoing message. The fields not passed here keep their defaults: empty strings
     * and arrays, and zeros.
     */
    public ControlMessage(String peerId, byte[] data, int commandType) {
        this.peerId = peerId;
        this.payload = data;
        this.commandType = commandType;
    }

    public ControlMessage(byte[] data) {
        // Null data, or a split giving ten or fewer parts, leaves every field at its default
        // instead of failing. Index 9 (the timestamp) is the last one read.
        if( data!=null ) {
            List l = BinaryCodec.split(data);
            if( l.size()>9 ) {
                peerId = StringCodec.decode((byte[]) l.get(0));
                senderName = StringCodec.decode((byte[]) l.get(1));
                localPort = BinaryCodec.toInt((byte[]) l.get(2));
                remotePort = BinaryCodec.toInt((byte[]) l.get(3));
                commandType = BinaryCodec.toInt((byte[]) l.get(4));
                resultCode = BinaryCodec.toInt((byte[]) l.get(5));
                payload = (byte[]) l.get(6);
                channelId = StringCodec.decode((byte[]) l.get(7));
                extra = (byte[]) l.get(8);
                timestamp = BinaryCodec.toLong((byte[]) l.get(9));
            }
        }
    }

    public byte[] toBytes() {
        // The order here is peerId, senderName, localPort, remotePort, commandType, resultCode,
        // payload, channelId, extra, timestamp. It must match the indexes in the byte constructor.
        return BinaryCodec.join(StringCodec.encode(peerId), StringCodec.encode(senderName),
                BinaryCodec.toBytes(localPort, 4), BinaryCodec.toBytes(remotePort, 4), BinaryCodec.intToBytes(commandType),
                BinaryCodec.intToBytes(resultCode), payload, StringCodec.encode(channelId),
                extra, BinaryCodec.longToBytes(timestamp));
    }

}
