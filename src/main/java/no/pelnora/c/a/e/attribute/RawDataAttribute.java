/*
 * Carries a chunk of raw data with flags, a sequence number and an offset. encode writes the flags
 * as 2 bytes, the sequence and offset as 8 bytes each, then the data, all packed behind the type
 * and length header. parse splits the value and reads the four parts back in that order. copy,
 * which clone uses, carries all four fields across.
 */
package no.pelnora.c.a.e.attribute;

import java.util.List;

/**
 * ATTRIBUTE: 0x0016
 */
public class RawDataAttribute extends Attribute {
	byte[] data = null;
	int flags = 0;
	long sequence = 0;
	long offset = 0;

	public RawDataAttribute() {
		super(AttributeType.RawData);
		
	}
	
	/**
	 * The int offset is widened to long when stored.
	 */
	public RawDataAttribute(int flags, long seq, int offset, byte[] data) {
		super(AttributeType.RawData);
		setFlags(flags);
		setSequence(seq++);
		setData(data);
		setOffset(offset);
	}
	
	public static RawDataAttribute parse(byte[] data) {
		RawDataAttribute a = new RawDataAttribute();
		// Four parts are required; with fewer, d.get throws.
		List<byte[]> d = no.pelnora.util.BinaryCodec.split(data);
		a.setFlags(no.pelnora.util.BinaryCodec.toInt(d.get(0)));
		a.setSequence(no.pelnora.util.BinaryCodec.toLong(d.get(1)));
		a.setOffset(no.pelnora.util.BinaryCodec.toLong(d.get(2)));
		a.setData(d.get(3));
		
		return a;
	}

	
	public void setFlags(int flags) {
		this.flags = flags;
		
	}


	public void setSequence(long sequence) {
		this.sequence = sequence;
		
	}


	public void setData(byte[] data) {
		this.data = data;
	}
	
	public byte[] getData() {
		return this.data;
	}


	public long getSequence() {
		return this.sequence;
	}


	public void setOffset(long offset) {
		this.offset = offset;
	}


	@Override
	public byte[] encode() {
		if(encodedBytes == null) {
			byte[] tFlags = no.pelnora.util.BinaryCodec.toFixedBytes(flags, 2);
			byte[] tSequence = no.pelnora.util.BinaryCodec.toFixedBytes(sequence, 8);
			byte[] tOffset = no.pelnora.util.BinaryCodec.toFixedBytes(offset, 8);
			byte[] body = no.pelnora.util.BinaryCodec.pack(tFlags, tSequence, tOffset, data);
			byte[] tType = no.pelnora.util.BinaryCodec.toFixedBytes(typeCode(type), 2);
			byte[] tLength = no.pelnora.util.BinaryCodec.toFixedBytes(body.length, 2);
			encodedBytes = no.pelnora.util.BinaryCodec.concat(new byte[][]{tType, tLength, body});
		}
		return encodedBytes;
	}
	
	

	@Override
	public Object clone() {
		return this.copy();
	}
	
	public int getFlags() {
		return this.flags;
	}

	public long getOffset() {
		
		return this.offset;
	}

	public RawDataAttribute copy() {
		RawDataAttribute a = new RawDataAttribute();
		a.setFlags(this.getFlags());
		a.setSequence(this.getSequence());
		a.setOffset(this.getOffset());
		// The data array is shared with the copy, not duplicated.
		a.setData(this.getData());
		return a;
	}

	

}
