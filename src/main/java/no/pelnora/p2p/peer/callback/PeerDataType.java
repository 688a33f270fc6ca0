package no.pelnora.p2p.peer.callback;

/**
 * Kind of data a peer delivered to onData.
 */
public enum PeerDataType {
    text
}
