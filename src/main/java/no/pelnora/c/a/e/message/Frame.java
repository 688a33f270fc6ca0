package no.pelnora.c.a.e.message;

/**
 * Marker for an element of data framing for the low level transport.
 */
public interface Frame {
}
