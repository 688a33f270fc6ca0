package no.pelnora.c.a.e.attribute;

/**
 * ATTRIBUTE: 0x0007, the device id as text (getUsername), encoded as PeerUsernameAttribute.
 */
public class DeviceIdAttribute extends PeerUsernameAttribute {

	public DeviceIdAttribute() {
		setType(AttributeType.Deviceid);
	}

	public static DeviceIdAttribute parse(byte[] data) {
		DeviceIdAttribute obj = new DeviceIdAttribute();
		obj.setUsername(no.pelnora.util.StringCodec.fromBytes(data));
		return obj;
	}
}
