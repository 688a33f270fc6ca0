/*
 * Lists the kinds an Address can be; toBytes stores the constant's name.
 */
package no.pelnora.m2.social;

public enum AddressType {
	EmailAddress,
	PhoneNumber,
	Private
}
