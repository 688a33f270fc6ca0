package no.pelnora.c.a.e.attribute;

/**
 * ATTRIBUTE: 0x0004
 */
public class LocalAddressAttribute extends AddressAttribute {

	public LocalAddressAttribute() {
		super(AttributeType.LocalAddress);
	}

	public static Attribute parse(byte[] data) throws ParseException {
		LocalAddressAttribute a = new LocalAddressAttribute();
		AddressAttribute.parseInto(a, data);
		return a;
	}
}
