/*
 * Periodically scans a client's incoming and outgoing transfer maps and drops transfers that
 * report themselves stale. Each map is handled in two passes: stale transfers are first reset and
 * their getPriority values collected, then those values are removed as keys, so no map is modified
 * while its values are being iterated. lastCleanupTime is updated whenever a map is non-empty,
 * even if nothing in it turns out to be stale.
 */
package no.pelnora.peer;

import java.util.ArrayList;
import java.util.Collection;

import no.pelnora.scheduler.NoopTask;

/*
 * SocketCleanupTask removes stale incoming and outgoing transfers of a client
 */
class SocketCleanupTask extends NoopTask {

	final Client	connection;

	long			lastCleanupTime	= System.currentTimeMillis();

	public SocketCleanupTask(Client p2pEventStreamConnection, int cleanup) {
		super(cleanup, 10000);
		this.connection = p2pEventStreamConnection;
	}

	@Override
	public void onExecute() {

		if (this.connection.incomingTransfers.size() > 0) {

			this.lastCleanupTime = System.currentTimeMillis();
			// cleanup incomming
			ArrayList<Integer> clean = new ArrayList<>();

			for (no.pelnora.socket.buffer.AbstractTransfer incomming : (Collection<no.pelnora.socket.buffer.AbstractTransfer>) this.connection.incomingTransfers.values()) {
				if (incomming.isStale()) {
					clean.add(incomming.getPriority());
					incomming.reset();
				}
			}

			for (Integer messageid : clean) {
				if (Client.LOG.isDebugEnabled()) {
					Client.LOG.debug(this.connection.connectionName + " delete from incomming, messageid " + messageid);
				}
				// Removal uses the collected getPriority value as the key, so only an entry stored
				// under that same key is dropped.
				this.connection.incomingTransfers.remove(messageid);
			}
		}

		if (this.connection.outgoingTransfers.size() > 0) {
			this.lastCleanupTime = System.currentTimeMillis();
			// cleanup outgoing
			ArrayList<Integer> clean = new ArrayList<>();

			for (no.pelnora.socket.buffer.AbstractTransfer outgoing : (Collection<no.pelnora.socket.buffer.AbstractTransfer>) this.connection.outgoingTransfers.values()) {
				if (outgoing.isStale()) {
					clean.add(outgoing.getPriority());
					outgoing.reset();
				}
			}

			for (int messageid : clean) {
				if (Client.LOG.isDebugEnabled()) {
					Client.LOG.debug(this.connection.connectionName + " delete from outgoing, messageid " + messageid);
				}
				this.connection.outgoingTransfers.remove(messageid);
			}

		}

	}
}
