/*
 * Runs a loop that takes clients from the queue and hands each, with the listener, to the owner's
 * executor as a DispatchTask; a null item or an interrupt ends the loop.
 */
package no.pelnora.c.a.transaction;

import no.pelnora.peer.Client;
import no.pelnora.p2p.peer.queue.BoundedPacketQueue;
import no.pelnora.net.peer.transaction.packet.ResponseListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes queued items and hands each to the owner's executor.
 */
public class ResponseDispatcher {

	/**
	 * Log.
	 */
	static final Logger log = LoggerFactory.getLogger(ResponseDispatcher.class);

	TransactionManager owner;
	BoundedPacketQueue queue;

	public void stop() {
	}

	public void dispatchLoop(final ResponseListener listener) {
		try {
			while (true) {
				// take blocks until an item arrives; owner and queue must be assigned before the
				// loop starts.
				final Client rm = (Client) queue.take();
				if (rm == null) {
					// Likely closing
					break;
				} else {
					// Dispatch
					owner.getContext().getExecutor().execute(new DispatchTask(this, listener, rm));
				}
			}
		} catch (final InterruptedException ignore) {
		}
	}

}
