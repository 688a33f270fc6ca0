/*
 * Base type for message attributes, each written as a 2-byte type code, a 2-byte value length and
 * the value. The static parse reads that header and passes the value bytes to the matching
 * subclass's parse, while each subclass's encode builds the full header-plus-value bytes. typeCode
 * and typeFromCode convert between AttributeType constants and wire codes. Subclasses share
 * encodedBytes as a cache, so an instance's encoding is built once and then reused.
 */
package no.pelnora.c.a.e.attribute;

public abstract class Attribute implements Attributable {
	/**
	 * Set by each shown subclass constructor; typeCode(type) supplies the first two bytes when
	 * encoding.
	 */
	protected AttributeType type;
	
	/**
	 * Filled by encode or getEncodedLength and returned unchanged afterwards; no setter in these
	 * classes clears it, so field changes made after the first encode do not show up in the bytes.
	 */
	protected byte[] encodedBytes;
	
	public Attribute() {
		
	}
	
	public Attribute(AttributeType type) {
		setType(type);
	}
	
	/**
	 * Maps a type to its wire code, giving -1 for null or an unmapped type; PeerInfo uses 0x8FFF,
	 * Dummy uses 0, and every other code lies between 2 and 25.
	 */
	public static int typeCode(AttributeType type) {
		return 	type == AttributeType.PublicAddress?2:
				type == AttributeType.LocalAddress?4:
				type == AttributeType.Username?6:
				type == AttributeType.Deviceid?7:
				type == AttributeType.ErrorCode?9:
				type == AttributeType.UnknownAttribute?10:
				type == AttributeType.PeerUsername?12:
				type == AttributeType.DataPacket?13:
				type == AttributeType.DataDestination?15:
				type == AttributeType.MapFile?16:
				type == AttributeType.DataReplyPacket?17:
				type == AttributeType.Dummy?0:
				type == AttributeType.MiddleManRequire?18:
				type == AttributeType.MiddleManPeerRequest?19:
				type == AttributeType.MiddleManPeerRequestForward?20:
				type == AttributeType.MiddleManInfo?21: 
				type == AttributeType.RawData?22: 
				type == AttributeType.PublicKey?23: 
				type == AttributeType.SessionKey?24: 
				type == AttributeType.PeerInfo?0x8FFF: 
				type == AttributeType.Aeskey?25: 
				
				-1;
	}
	
	/**
	 * Inverse of typeCode: each code produced there maps back to the same constant, and any other
	 * value, including -1, gives null.
	 */
	public static AttributeType typeFromCode(long code) {
		return 	code == 2?AttributeType.PublicAddress:
				code == 4?AttributeType.LocalAddress:
				code == 6?AttributeType.Username:
				code == 7?AttributeType.Deviceid:
				code == 9?AttributeType.ErrorCode:
				code == 10?AttributeType.UnknownAttribute:
				code == 12?AttributeType.PeerUsername:
				code == 13?AttributeType.DataPacket:
				code == 15?AttributeType.DataDestination:
				code == 16?AttributeType.MapFile:
				code == 17?AttributeType.DataReplyPacket: 
				code == 0?AttributeType.Dummy:
				code == 18?AttributeType.MiddleManRequire:
				code == 19?AttributeType.MiddleManPeerRequest:
				code == 20?AttributeType.MiddleManPeerRequestForward:
				code == 21?AttributeType.MiddleManInfo:
				code == 22?AttributeType.RawData:
				code == 23?AttributeType.PublicKey:
				code == 24?AttributeType.SessionKey:
				code == 0x8FFF?AttributeType.PeerInfo:
				code == 25?AttributeType.Aeskey:
				
				null;
	}
	
	
	/**
	 * Reads the 2-byte type code and the 2-byte value length, then hands
	 * the value to the parser of the matching attribute type.
	 */
	public static Attribute parse(byte[] data) throws ParseException {
		Attribute ret = null;
		try {
			// Fewer than four bytes cannot hold the type and length header.
			if(data == null || data.length < 4)
				throw new ParseException("Data array too short");
			byte[] wTemp = new byte[2];
			int p = 0;
			System.arraycopy(data, p, wTemp, 0, 2);
			int w = no.pelnora.net.peer.message.ShortCodec.bytesToInt(wTemp);
			p += 2;
			wTemp = new byte[2];
			System.arraycopy(data, p, wTemp, 0, 2);
			int length = no.pelnora.net.peer.message.ShortCodec.bytesToInt(wTemp);
			p += 2;
			// The value must fit in the bytes after the header, and anything past 4 + length is
			// ignored; for a 10-byte array, a length of 6 takes bytes 4 to 9, while 7 is rejected.
			if(length < 0 || length > data.length - p)
				throw new ParseException("Data array too short");
			wTemp = new byte[length];
			System.arraycopy(data, p, wTemp, 0, length);
			
	
			// Only the value bytes, without the header, reach the subclass parser.
			switch(w) {
				case 0x2: ret = PublicAddressAttribute.parse(wTemp);
					break;
				case 0x4: ret = LocalAddressAttribute.parse(wTemp);
					break;
				case 0x6: ret = UsernameAttribute.parse(wTemp);
					break;
				case 0x7: ret = DeviceIdAttribute.parse(wTemp);
					break;
				case 0x9: ret = ErrorCodeAttribute.parse(wTemp);
					break;
				case 0xa: ret = AttributeList.parse(wTemp);
					break;
				case 0xc: ret = PeerUsernameAttribute.parse(wTemp);
					break;
				case 0xd: ret = DataPacketAttribute.parse(wTemp);
					break;
				case 0xf: ret = UnknownOptionalAttribute.parse(wTemp);
					break;
				case 0x10: ret = MapFileAttribute.parse(wTemp);
					break;
				case 0x11: ret = DataReplyPacketAttribute.parse(wTemp);
					break;
				case 0x12: ret = MiddleManRequireAttribute.parse(wTemp);
					break;
				case 0x13: ret = MiddleManPeerRequestAttribute.parse(wTemp);
					break;
				case 0x14: ret = MiddleManPeerRequestForwardAttribute.parse(wTemp);
					break;
				case 0x15: ret = MiddleManInfoAttribute.parse(wTemp);
					break;
				case 0x16: ret = RawDataAttribute.parse(wTemp);
					break;
				case 0x17: ret = PublicKeyAttribute.parse(wTemp);
					break;
				case 0x18: ret = SessionKeyAttribute.parse(wTemp);
					break;
				case 0x8FFF: ret = PeerInfoAttribute.parse(wTemp);
					break;
				default:
					// Unrecognised codes of 1 or less fail as mandatory, and typeFromCode names
					// them Dummy for 0 and null otherwise; larger unknown codes become
					// UnknownOptionalAttribute instead of failing.
					if(w <= 1) {
						throw (new UnknownMandatoryAttributeException(
							"Unknown mandatory message attribute",
							typeFromCode(w)
						));
					} else {
						ret = UnknownOptionalAttribute.parse(wTemp);
					}
			}
		} catch (no.pelnora.net.peer.message.EncodingException e) {
			// Codec failures reach callers as ParseException, and the original message is dropped.
			throw new ParseException("Parsing error");
		}
		
		return ret;
	}
	
	
	/**
	 * Set the type of this attribute
	 */
	public void setType(AttributeType type) {
		this.type = type;
	}
	
	/**
	 * Encode this attribute as a byte array
	 */
	public abstract byte[] encode() throws no.pelnora.net.peer.message.EncodingException;
	
	public AttributeType getType() {
		return this.type;
	}

	/**
	 * Encodes once and then reuses the cache, so the reported length ignores later field changes.
	 */
	public int getEncodedLength() throws no.pelnora.net.peer.message.EncodingException {
		if(encodedBytes == null) {
			encodedBytes = this.encode();
		}
		return encodedBytes.length;
	}

}
