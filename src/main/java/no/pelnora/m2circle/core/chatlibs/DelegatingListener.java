/*
 * Wraps a PeerCallback, so that connection events this ChatServiceListener receives go unchanged
 * to the wrapped callback; ChatManager.wrapConnection creates one for each listener it is given.
 * Each of the four overridden methods passes its arguments straight through, and the owner
 * reference is stored but not read here.
 */
package no.pelnora.m2circle.core.chatlibs;

import no.pelnora.m2circle.core.services.ChatServiceListener;
import no.pelnora.channel.PeerConnection;
import no.pelnora.p2p.peer.callback.PeerCallback;
import no.pelnora.p2p.peer.callback.PeerDataType;

class DelegatingListener extends ChatServiceListener {
	final ChatManager owner;
	private final PeerCallback delegate;

	DelegatingListener(ChatManager owner, PeerCallback listener) {
		super();
		this.owner = owner;
		this.delegate = listener;
	}

	@Override
	public void onPeer(String peer) {
		delegate.onPeer(peer);
	}

	@Override
	public void onMessage(PeerConnection identity, String msg) {
		delegate.onMessage(identity, msg);
	}

	@Override
	public void onConnectionReplaced(PeerConnection session, PeerConnection owner) {
		delegate.onConnectionReplaced(session, owner);
	}

	@Override
	public void onData(PeerDataType messageType, String message) {
		delegate.onData(messageType, message);
	}

}
