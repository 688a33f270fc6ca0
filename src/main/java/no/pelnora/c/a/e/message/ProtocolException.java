package no.pelnora.c.a.e.message;

/**
 * Exception thrown in case of protocol violations.
 */
public class ProtocolException extends Exception
{
    /**
     * Base for protocol errors; the message text is carried unchanged.
     */
    public ProtocolException(String s) {
            super(s);
    }
}
