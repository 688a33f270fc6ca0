/*
 * Carries a map id, a 2-byte flags value and an optional file name. In the value, the mapId comes
 * first, the flags take offsets 8 and 9, and the name follows, padded with zero bytes to a
 * multiple of four; parse reads the same offsets and trims the name.
 */
package no.pelnora.c.a.e.attribute;

/**
 * ATTRIBUTE: 0x0010
 */
public class MapFileAttribute extends Attribute{
	private long mapId;
	private int flags;
	/**
	 * Empty by default so encode can trim and test it without a null check.
	 */
	private String fileName = "";

	public MapFileAttribute() {
		super(AttributeType.MapFile);
	}

	public static MapFileAttribute parse(byte[] data) throws ParseException {
		MapFileAttribute obj = new MapFileAttribute();
		try {
			byte[] wTemp;
			//mapId
			if(data.length < 10)
				throw new ParseException("Data array too short");
			
			// A value needs at least ten bytes, for the mapId and flags; the mapId is decoded from
			// the start of the array.
			obj.setMapId(no.pelnora.net.peer.message.ShortCodec.bytesToLong(data));
			
			//flags
			wTemp = new byte[2];
			System.arraycopy(data, 8, wTemp, 0, 2);
			obj.setFlags(no.pelnora.net.peer.message.ShortCodec.bytesToInt(wTemp));
			
			// Anything past byte 10 is the name; a value of exactly 10 bytes leaves the name
			// empty.
			if(data.length > 10) {
				//fileName
				wTemp = new byte[data.length - 10];
				System.arraycopy(data, 10, wTemp, 0, data.length - 10);
				// encode pads the trimmed name with zero bytes, which trim drops again.
				obj.setFileName(no.pelnora.util.StringCodec.fromBytes(wTemp).trim());
			}
			
		} catch (no.pelnora.net.peer.message.EncodingException e) {
			throw new ParseException("Parsing error");
		} catch (AttributeException e) {
			// This also catches the ParseException from the length check above and rethrows it
			// with a generic message.
			throw new ParseException("Parsing error");
		} 
		
		return obj;
	}

	public long getMapId() {
		return mapId;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setMapId(long mapId) {
		this.mapId = mapId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return this.fileName;
	}

	@Override
	public byte[] encode() throws no.pelnora.net.peer.message.EncodingException {
		if(encodedBytes == null) {
			// Trimming here also rewrites the stored name, and the trimmed bytes are what get
			// measured and written.
			fileName = fileName.trim();
			int s = 0;
			if(!fileName.isEmpty()) {
				s = no.pelnora.util.StringCodec.toBytes(fileName).length;
			}
			// Pads the name length up to a multiple of four, then adds 4 header, 8 mapId and 2
			// flags bytes; a 5-byte name gives 8 + 14 = 22 bytes, with a length field of 18.
			if(s%4 != 0) { s += 4-(s%4); }
			s += 14;
			
			int w = 0;
			// A new array is zero-filled, so the padding after the name is zeros.
			byte[] ret = new byte[s];
			byte[] wTypeCode = no.pelnora.net.peer.message.ShortCodec.intToBytes(typeCode(type));
			System.arraycopy(wTypeCode, 0, ret, 0, 2);
			w += 2;
			
			byte[] wLength = no.pelnora.net.peer.message.ShortCodec.intToBytes((int)(s-4));
			System.arraycopy(wLength, 0, ret, w, 2);
			w += 2;
			
			//mapId
			byte[] wMapId = no.pelnora.net.peer.message.ShortCodec.longToBytes(this.mapId);
			System.arraycopy(wMapId, 0, ret, w, wMapId.length);
			w += wMapId.length;
			
			//flags
			byte[] wFlags = no.pelnora.net.peer.message.ShortCodec.intToBytes(flags);
			System.arraycopy(wFlags, 0, ret, w, 2);
			w += 2;
			
			//fileName
			if(!fileName.isEmpty()) {
				byte[] wFileName = (no.pelnora.util.StringCodec.toBytes(this.getFileName()));
				System.arraycopy(wFileName, 0, ret, w, wFileName.length);
				w += wFileName.length;
			}
			
			encodedBytes = ret;
		}
		
		return encodedBytes;
	}

}
