/*
 * Kinds of profile provider; mergeWith exports groups and contacts only for manual.
 */
package no.pelnora.keystore;

public enum Provider {
	manual,
	organization,
	twitter,
	whydah,
	temporary;
	
}
