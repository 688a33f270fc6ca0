package no.pelnora.m2.transport.model;

/**
 * Kind of channel a Packet travels on.
 */
public enum ChannelType {
	/** The conversation. */
	conversation, /** The other. */
	other, /** The netspace. */
	netspace,
}
