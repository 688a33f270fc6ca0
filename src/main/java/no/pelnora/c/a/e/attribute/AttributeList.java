package no.pelnora.c.a.e.attribute;

import java.util.Iterator;
import java.util.Vector;

import no.pelnora.net.peer.message.EncodingException;
import no.pelnora.net.peer.message.ShortCodec;

/**
 * List of attribute types, encoded as an UnknownAttribute.
 */
public class AttributeList extends Attribute {

	/**
	 * Entries are AttributeType values, kept in insertion order; encode writes them in that order.
	 */
	Vector attributes = new Vector();

	public AttributeList() {
		super(AttributeType.UnknownAttribute);
	}

	/**
	 * Convert from byte array.
	 * 
	 * @param data
	 *            byte array.
	 * @return parsed attribute list object.
	 * @throws ParseException
	 *             if error occurs during parsing.
	 */
	public static AttributeList parse(final byte[] data)
			throws ParseException {
		int i = 0;
		try {
			final AttributeList tmp = new AttributeList();
			// encode pads the list to a multiple of 4 bytes by repeating the first type, so any
			// other length is rejected before copying; an empty array yields an empty list.
			if (data.length % 4 != 0)
				throw new ParseException("Data array too short");

			while (i < data.length) {
				final byte[] code = new byte[2];
				System.arraycopy(data, i, code, 0, 2);
				tmp.addAttribute(Attribute.typeFromCode(ShortCodec.decodeShort(code)));
				i += 2;
			}
			return tmp;
		} catch (final EncodingException e) {
			throw new ParseException("Parsing error");
		}
	}

	/**
	 * Add attribute to list.
	 * 
	 * @param type
	 *            attribute type to add.
	 */
	public void addAttribute(final AttributeType type) {
		attributes.add(type);
	}

	/**
	 * Return byte array form.
	 * 
	 * @return the encoded attribute object in byte array form.
	 * @throws EncodingException
	 *             when encoding error occurs.
	 */
	@Override
	public byte[] encode() throws EncodingException {
		int allocate;
		// An odd count is rounded up to even so the body stays a multiple of 4 bytes; 3 types give
		// (3+1)*2+4 = 12 bytes.
		if (attributes.size() % 2 == 1) {
			allocate = (attributes.size() + 1) * 2 + 4;
		} else {
			allocate = attributes.size() * 2 + 4;
		}
		final byte[] tmp = new byte[allocate];
		System.arraycopy(ShortCodec.encodeShort(typeCode(type)), 0, tmp, 0, 2);
		// The length field counts only the body, never the 4-byte type and length prefix.
		final int length = allocate - 4;
		System.arraycopy(ShortCodec.encodeShort(length), 0, tmp, 2, 2);
		int offset = 4;
		for (final Iterator i = attributes.iterator(); i.hasNext();) {
			final AttributeType t = (AttributeType) i.next();
			System.arraycopy(ShortCodec.encodeShort(typeCode(t)), 0, tmp, offset, 2);
			offset += 2;
		}
		// Reads element 0, which exists because an odd size is at least 1.
		if (attributes.size() % 2 == 1) {
			// repeat one type so the list ends on a 4-byte boundary
			System.arraycopy(ShortCodec.encodeShort(typeCode((AttributeType) attributes.elementAt(0))), 0,
					tmp, offset, 2);
		}
		return tmp;
	}

}
