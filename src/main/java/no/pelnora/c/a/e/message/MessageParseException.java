package no.pelnora.c.a.e.message;

/**
 * Exception thrown in case of parsing problem.
 */
public class MessageParseException extends ProtocolException
{
    /**
     * Raised when bytes cannot be turned into a message or type.
     */
    public MessageParseException(String s) {
            super(s);
    }
}
