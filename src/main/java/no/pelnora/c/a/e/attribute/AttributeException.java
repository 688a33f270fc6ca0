/*
 * Checked exception that carries only a message; ParseException extends it.
 */
package no.pelnora.c.a.e.attribute;

public class AttributeException extends Exception {
	public AttributeException(String message) {
		super(message);
	}
}
