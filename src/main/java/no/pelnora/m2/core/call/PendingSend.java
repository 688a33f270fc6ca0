/*
 * Holds one member's unacknowledged send time; resendTimedOut skips entries whose sentAt is zero.
 */
package no.pelnora.m2.core.call;

import java.util.concurrent.atomic.AtomicLong;

class PendingSend {

	final Member owner;
	AtomicLong sentAt;

	PendingSend(Member owner) {
		this.owner = owner;
		sentAt = new AtomicLong();
	}
}
