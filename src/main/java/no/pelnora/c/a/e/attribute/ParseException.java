/*
 * Signals malformed attribute bytes; as an AttributeException, it is checked.
 */
package no.pelnora.c.a.e.attribute;

public class ParseException extends AttributeException {

	public ParseException(String message) {
		super(message);
	}

}
