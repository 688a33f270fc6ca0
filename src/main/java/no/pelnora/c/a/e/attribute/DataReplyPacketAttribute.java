package no.pelnora.c.a.e.attribute;

import no.pelnora.util.BinaryCodec;

/**
 * ATTRIBUTE: 0x0011, the receiver's reply on one chunk: the packet ids still missing, none when
 * the chunk is complete. Value: senderId 4, chunkIndex 4, chunkTotal 4, then 4 bytes a missing id.
 */
public class DataReplyPacketAttribute extends Attribute {
	private int senderId;
	private int chunkIndex;
	private int chunkTotal;
	private int[] missing = new int[0];

	public DataReplyPacketAttribute() {
		super(AttributeType.DataReplyPacket);
	}

	public static DataReplyPacketAttribute parse(byte[] value) throws ParseException {
		if (value.length < 12 || value.length % 4 != 0)
			throw new ParseException("Data array too short");
		DataReplyPacketAttribute a = new DataReplyPacketAttribute();
		a.senderId = BinaryCodec.toInt(DataPacketAttribute.sub(value, 0, 4));
		a.chunkIndex = BinaryCodec.toInt(DataPacketAttribute.sub(value, 4, 4));
		a.chunkTotal = BinaryCodec.toInt(DataPacketAttribute.sub(value, 8, 4));
		a.missing = new int[(value.length - 12) / 4];
		for (int i = 0; i < a.missing.length; i++)
			a.missing[i] = BinaryCodec.toInt(DataPacketAttribute.sub(value, 12 + 4 * i, 4));
		return a;
	}

	@Override
	public byte[] encode() {
		if (encodedBytes == null) {
			byte[][] parts = new byte[5 + missing.length][];
			parts[0] = BinaryCodec.toFixedBytes(typeCode(type), 2);
			parts[1] = BinaryCodec.toFixedBytes(12 + 4 * missing.length, 2);
			parts[2] = BinaryCodec.fromInt(senderId);
			parts[3] = BinaryCodec.fromInt(chunkIndex);
			parts[4] = BinaryCodec.fromInt(chunkTotal);
			for (int i = 0; i < missing.length; i++)
				parts[5 + i] = BinaryCodec.fromInt(missing[i]);
			encodedBytes = BinaryCodec.concat(parts);
		}
		return encodedBytes;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setChunkIndex(int chunkIndex) {
		this.chunkIndex = chunkIndex;
	}

	public void setChunkTotal(int chunkTotal) {
		this.chunkTotal = chunkTotal;
	}

	public void addMissing(int packetId) {
		int[] m = new int[missing.length + 1];
		System.arraycopy(missing, 0, m, 0, missing.length);
		m[missing.length] = packetId;
		missing = m;
	}

	public int[] getMissing() {
		return missing;
	}

	/** True when no packet of the chunk is missing. */
	public boolean isComplete() {
		return missing.length == 0;
	}

	/** The chunk this reply is about. */
	public int getChunkNumber() {
		return chunkIndex;
	}
}
