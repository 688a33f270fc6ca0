package no.pelnora.c.a.e.attribute;

/**
 * ATTRIBUTE: 0x0006, encoded as PeerUsernameAttribute.
 */
public class UsernameAttribute extends PeerUsernameAttribute {

	public UsernameAttribute() {
		setType(AttributeType.Username);
	}

	public static UsernameAttribute parse(byte[] data) {
		UsernameAttribute obj = new UsernameAttribute();
		obj.setUsername(no.pelnora.util.StringCodec.fromBytes(data));
		return obj;
	}
}
