/*
 * Binds a peer transaction service to the DirectoryClient that created it on a given channel, with
 * super.init attaching it to the peer service. Both hooks return null, so incoming requests get no
 * reply payload and no transactions are built here.
 */
package no.pelnora.m2.social;

import no.pelnora.peer.PeerService;
import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.peer.core.transaction.TransactionService;

class DirectorySession extends TransactionService {

	final DirectoryClient owner;
	
	public DirectorySession(DirectoryClient client, PeerService peerService, int channelId) {
		owner = client;
		super.init(peerService, channelId);
	}

	@Override
	public byte[] handleRequest(String get, String identity, byte[] payload2) {
		return null;		
	}

	@Override
	public TransactionBase createTransaction(String result, String payload, byte[] get) {
		return null;
	}
	
}
