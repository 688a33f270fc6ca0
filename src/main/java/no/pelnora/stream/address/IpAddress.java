/*
 * IpAddress holds the four octets of an IPv4 address that AddressFilter decodes from bytes, and
 * prints them as dotted decimal.
 */
package no.pelnora.stream.address;

import no.pelnora.util.BinaryCodec;

public class IpAddress {

	byte first = 0;
	byte second = 0;
	byte third = 0;
	byte fourth = 0;
	
	final AddressFilter owner;
	
	/**
	 * The array needs at least four entries; only the first four are read.
	 */
	public IpAddress(AddressFilter owner, byte[] bytes) {
		super();
		this.owner = owner;
		first = bytes[0];
		second = bytes[1];
		third = bytes[2];
		fourth = bytes[3];
	}
	
	private int unsignedOctet(byte bite) {
		byte[] buffer = new byte[2];
		buffer[1] = bite;
		return BinaryCodec.toInt(buffer);
	}
	
	@Override
	public int hashCode() {
		// The octets are signed bytes, so an octet like (byte)200 adds -56 to this sum.
		return (first << 24) + (second << 16) + (third << 8) + fourth;
	}
	
	@Override
	public String toString() {
		
		return 
		String.valueOf(unsignedOctet(first)) + "." +
		String.valueOf(unsignedOctet(second)) + "." +
		String.valueOf(unsignedOctet(third)) + "." +
		String.valueOf(unsignedOctet(fourth));
	}
	
}
