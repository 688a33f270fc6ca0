/*
 * Marker interface with no methods; Attribute implements it as a common supertype.
 */
package no.pelnora.c.a.e.attribute;

public interface Attributable {
}
