package no.pelnora.c.a.e.message;

/** Message kinds; their wire codes are Message2.typeCode. */
public enum MessageType {
	Empty, MapRequest, MapResponse, PingClose, PingAlive, PingService, PingPeer, PingPeerResponse,
	PeerRequest, PeerResponse, Data, DataReply, StreamData, MiddleMan, DirectPeerRequest, nudge
}
