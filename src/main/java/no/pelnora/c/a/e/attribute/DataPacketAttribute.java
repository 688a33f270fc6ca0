package no.pelnora.c.a.e.attribute;

import no.pelnora.util.BinaryCodec;

/**
 * ATTRIBUTE: 0x000d, one piece of a chunked message. The pieces are numbered 1..total (packet
 * id) and sent in chunks (windows) of packetsPerChunk pieces; chunkNo counts send attempts.
 * Value: messageId 4, packetId 4, total 4, chunkIndex 4, chunkNo 2, packetsPerChunk 2, data.
 */
public class DataPacketAttribute extends Attribute {
	private static final int FIXED = 20;
	private int messageId;
	private int packetId;
	private int total;
	private int chunkIndex;
	private int chunkNo;
	private int packetsPerChunk;
	private byte[] data = new byte[0];

	public DataPacketAttribute() {
		super(AttributeType.DataPacket);
	}

	public static DataPacketAttribute parse(byte[] value) throws ParseException {
		if (value.length < FIXED)
			throw new ParseException("Data array too short");
		DataPacketAttribute a = new DataPacketAttribute();
		a.messageId = BinaryCodec.toInt(sub(value, 0, 4));
		a.packetId = BinaryCodec.toInt(sub(value, 4, 4));
		a.total = BinaryCodec.toInt(sub(value, 8, 4));
		a.chunkIndex = BinaryCodec.toInt(sub(value, 12, 4));
		a.chunkNo = BinaryCodec.toInt(sub(value, 16, 2)) & 0xffff;
		a.packetsPerChunk = BinaryCodec.toInt(sub(value, 18, 2)) & 0xffff;
		a.data = sub(value, FIXED, value.length - FIXED);
		return a;
	}

	static byte[] sub(byte[] b, int from, int len) {
		byte[] r = new byte[len];
		System.arraycopy(b, from, r, 0, len);
		return r;
	}

	@Override
	public byte[] encode() {
		if (encodedBytes == null) {
			encodedBytes = BinaryCodec.concat(BinaryCodec.toFixedBytes(typeCode(type), 2),
					BinaryCodec.toFixedBytes(FIXED + data.length, 2), BinaryCodec.fromInt(messageId),
					BinaryCodec.fromInt(packetId), BinaryCodec.fromInt(total), BinaryCodec.fromInt(chunkIndex),
					BinaryCodec.toFixedBytes(chunkNo, 2), BinaryCodec.toFixedBytes(packetsPerChunk, 2), data);
		}
		return encodedBytes;
	}

	public DataPacketAttribute copy() {
		DataPacketAttribute a = new DataPacketAttribute();
		a.messageId = messageId;
		a.packetId = packetId;
		a.total = total;
		a.chunkIndex = chunkIndex;
		a.chunkNo = chunkNo;
		a.packetsPerChunk = packetsPerChunk;
		a.data = data;
		return a;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	/** The number of this piece in the message (1-based), i.e. its packet id. */
	public void setChunkNumber(int number) {
		this.packetId = number;
	}

	/** The number of pieces in the message. */
	public void setChunkCount(int count) {
		this.total = count;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setChunkIndex(int chunkIndex) {
		this.chunkIndex = chunkIndex;
	}

	public void setChunkNo(int chunkNo) {
		this.chunkNo = chunkNo;
	}

	public void setPacketsPerChunk(int packetsPerChunk) {
		this.packetsPerChunk = packetsPerChunk;
	}

	public int getPacketId() {
		return packetId;
	}

	/** The id of the message's last piece, its piece count. */
	public int getLastPacketId() {
		return total;
	}

	public int getTotalPackets() {
		return total;
	}

	/** The chunk (window) this piece belongs to, 1-based. */
	public int getChunkNumber() {
		return chunkIndex;
	}

	public int getWindowIndex() {
		return chunkIndex;
	}

	/** The number of chunks in the message. */
	public int getChunkCount() {
		return packetsPerChunk == 0 ? 0 : (total + packetsPerChunk - 1) / packetsPerChunk;
	}

	public int getChunkSize() {
		return packetsPerChunk;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getPayload() {
		return data;
	}
}
