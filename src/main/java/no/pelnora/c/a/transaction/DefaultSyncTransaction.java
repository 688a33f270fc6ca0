/*
 * Abstract transaction that stores a node message as its payload and, through its second
 * constructor, an explicit failure flag.
 */
package no.pelnora.c.a.transaction;

import no.pelnora.util.StringCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultSyncTransaction extends TransactionBase {

	private final static Logger log = LoggerFactory.getLogger(DefaultSyncTransaction.class);
	/**
	 * @param payload
	 *            node repsonse message.
	 */
	public DefaultSyncTransaction(final byte[] payload) {
		// The guard skips decoding the payload to text unless trace logging is on.
		if (log.isTraceEnabled()) {
			log.trace("ISyncDefaultTrans: set retur message " + StringCodec.decode(payload));
		}
		setPayload(payload);
	}

	/**
	 * @param payload
	 *            node request message.
	 */
	public DefaultSyncTransaction(final byte[] payload, final boolean failed) {
		setPayload(payload);
		this.failed = failed;
	}


}
