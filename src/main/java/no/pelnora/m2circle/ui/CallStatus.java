/*
 * Package-private call states, from none through calling and ringing to busy or hung up.
 */
package no.pelnora.m2circle.ui;

enum CallStatus {

	NONE,
	BUSY,
	CALLING,
	HANGUP,
	RINGING
};
