/*
 * Attribute kinds; wire codes come from Attribute.typeCode, not from ordinal position.
 */
package no.pelnora.c.a.e.attribute;

public enum AttributeType {
	PublicAddress,
	LocalAddress,
	Username,
	Deviceid,
	ErrorCode,
	UnknownAttribute,
	PeerUsername,
	Dummy,
	DataPacket,
	DataDestination,
	MapFile,
	DataReplyPacket,
	MiddleManRequire,
	MiddleManPeerRequest,
	MiddleManPeerRequestForward,
	MiddleManInfo,
	RawData,
	PublicKey,
	SessionKey,
	PeerInfo,
	Aeskey
	
}
