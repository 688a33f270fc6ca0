package no.pelnora.c.a.e.attribute;

/** A mandatory attribute type this side does not understand: the message is refused. */
public class UnknownMandatoryAttributeException extends ParseException {
	private final AttributeType type;

	public UnknownMandatoryAttributeException(String message, AttributeType type) {
		super(message);
		this.type = type;
	}

	public AttributeType getType() {
		return type;
	}
}
