/*
 * Address attribute with the PublicAddress type; parse fills a new instance through
 * AddressAttribute.parseInto.
 */
package no.pelnora.c.a.e.attribute;

/**
 * ATTRIBUTE: 0x0002
 */
public class PublicAddressAttribute extends AddressAttribute {

	public PublicAddressAttribute() {
		super(AttributeType.PublicAddress);
	}
	
	public static Attribute parse(byte[] data) throws ParseException {
		PublicAddressAttribute a = new PublicAddressAttribute();
		
		AddressAttribute.parseInto(a, data);
		
		return a;
	}

}
