package no.pelnora.c.a.e.attribute;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IPv4 address and port; value: 0, family 1, 2-byte port, 4-byte address.
 */
public abstract class AddressAttribute extends Attribute {
	private String address = "0.0.0.0";
	private int port;

	public AddressAttribute(AttributeType type) {
		super(type);
	}

	public static void parseInto(AddressAttribute a, byte[] data) throws ParseException {
		if (data.length < 8 || data[1] != 1)
			throw new ParseException("Not an IPv4 address");
		a.setPeerName(((data[2] & 0xff) << 8) | (data[3] & 0xff));
		a.setAddress((data[4] & 0xff) + "." + (data[5] & 0xff) + "." + (data[6] & 0xff) + "." + (data[7] & 0xff));
	}

	/** The IP text. */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** The port. */
	public int getPeerName() {
		return port;
	}

	public void setPeerName(int port) {
		this.port = port;
	}

	@Override
	public byte[] encode() throws no.pelnora.net.peer.message.EncodingException {
		if (encodedBytes == null) {
			byte[] ip;
			try {
				ip = InetAddress.getByName(address).getAddress();
			} catch (UnknownHostException e) {
				throw new no.pelnora.net.peer.message.EncodingException("Bad address " + address);
			}
			if (ip.length != 4)
				throw new no.pelnora.net.peer.message.EncodingException("Not IPv4 " + address);
			encodedBytes = no.pelnora.util.BinaryCodec.concat(
					no.pelnora.net.peer.message.ShortCodec.encodeShort(typeCode(type)),
					no.pelnora.net.peer.message.ShortCodec.encodeShort(8), new byte[] { 0, 1 },
					no.pelnora.net.peer.message.ShortCodec.encodeShort(port), ip);
		}
		return encodedBytes;
	}
}
