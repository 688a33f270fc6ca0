/*
 * Carries one peer username, trimmed on every set and get, and encoded as the name bytes padded
 * with zeros to a multiple of four.
 */
package no.pelnora.c.a.e.attribute;

/**
 * ATTRIBUTE: 0x000c
 */
public class PeerUsernameAttribute extends Attribute {
	/**
	 * The no-argument constructor leaves this null, so it must be set before encode or getUsername
	 * is called.
	 */
	String username;

	public PeerUsernameAttribute() {
		super(AttributeType.PeerUsername);
	}
	
	public PeerUsernameAttribute(String username) {
		super(AttributeType.PeerUsername);
		setUsername(username);
	}
	
	public static PeerUsernameAttribute parse(byte[] data) {
		PeerUsernameAttribute obj = new PeerUsernameAttribute();
		// The whole value is the name; String.trim in setUsername strips characters up to U+0020,
		// including any NUL characters at the ends.
		obj.setUsername(no.pelnora.util.StringCodec.fromBytes(data));
		return obj;
	}

	public String getUsername() {
		return this.username.trim();
	}

	public void setUsername(String string) {
		this.username = string.trim();
	}

	@Override
	public byte[] encode() throws no.pelnora.net.peer.message.EncodingException {
		if(encodedBytes == null) {
			username = this.username.trim();
			int l = no.pelnora.util.StringCodec.toBytes(username).length;
			if(l%4 != 0) {
				l += 4 - (l%4);
			}
			// The 4 header bytes are added after padding: a 5-byte name gives 8 + 4 = 12 bytes,
			// with a length field of 8.
			l += 4;
			byte[] ret = new byte[l]; //denne blir sikkert paddet
			byte[] wTypeCode = no.pelnora.net.peer.message.ShortCodec.intToBytes(typeCode(type));
			System.arraycopy(wTypeCode, 0, ret, 0, 2);
			byte[] wLength = no.pelnora.net.peer.message.ShortCodec.intToBytes((int)(l-4));
			System.arraycopy(wLength, 0, ret, 2, 2);
			
			byte[] wVal = (no.pelnora.util.StringCodec.toBytes(username));
			System.arraycopy(wVal, 0, ret, 4, wVal.length);
			
			encodedBytes = ret;
		}
	
		return encodedBytes;
	}

}
