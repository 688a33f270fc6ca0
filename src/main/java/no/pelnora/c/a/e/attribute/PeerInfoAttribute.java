/*
 * Carries a major and a minor version under wire code 0x8FFF. encode writes each as a fixed 2-byte
 * value, packs the pair and adds the type and length header; parse splits the value and reads the
 * first two parts. copy, which clone also uses, builds a new instance with the same versions.
 */
package no.pelnora.c.a.e.attribute;

import java.util.List;

/**
 * ATTRIBUTE: 0x8FFF
 */
public class PeerInfoAttribute extends Attribute {
	int majorVersion = 0; 
	int minorVersion = 0;
	

	public PeerInfoAttribute() {
		super(AttributeType.PeerInfo); 
	}
	
	public PeerInfoAttribute(int majorVersion, int minorVersion) {
		this();
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}
	
	public static PeerInfoAttribute parse(byte[] data) {
		PeerInfoAttribute att = new PeerInfoAttribute(); 
		
		// At least two parts are needed; any further parts are ignored.
		List<byte[]> bins = no.pelnora.util.BinaryCodec.split(data);
		
		att.setMajorVersion(no.pelnora.util.BinaryCodec.toInt(bins.get(0)));
		att.setMinorVersion(no.pelnora.util.BinaryCodec.toInt(bins.get(1)));
		
		
		return att;
	}
	
	public int getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}



	@Override
	public byte[] encode() {
		if(encodedBytes == null) {
			byte[] tMaj = no.pelnora.util.BinaryCodec.toFixedBytes(getMajorVersion(), 2);
			byte[] tMin = no.pelnora.util.BinaryCodec.toFixedBytes(getMinorVersion(), 2);
			byte[] body = no.pelnora.util.BinaryCodec.pack(tMaj, tMin);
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
	
	public PeerInfoAttribute copy() {
		// The new instance has no cached encoding, so it encodes afresh on first use.
		PeerInfoAttribute c = new PeerInfoAttribute(getMajorVersion(), getMinorVersion());
		return c;
	}
}
