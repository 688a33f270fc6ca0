/*
 * Read-only view of a synchronous transaction: its request, retry and timeout settings, status,
 * key, result and transaction id matching.
 */
package no.pelnora.c.a.transaction;

import no.pelnora.peer.Client;
import no.pelnora.peer.PeerService;

/**
 * Features needed from transaction by interacting classes.
 */
public interface SyncTransaction {
	int getRetryCount();

	Client getRequest();

	boolean isReady();

	int getStatus();

	int getTimeoutMillis();

	String getKey();

	PeerService getResult();

	boolean matches(final String tid);

	boolean isDone();
}
