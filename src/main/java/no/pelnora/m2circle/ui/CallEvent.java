/*
 * Call lifecycle events: incoming and outgoing calls, their busy or rejected endings, hook-up and
 * hang-up.
 */
package no.pelnora.m2circle.ui;

public enum CallEvent {
	CallIn,
	CallInEnd,
	CallOut,
	CallOutEndBusy,
	CallOutEndReject,
	CallHookUp,
	CallHangup
}
