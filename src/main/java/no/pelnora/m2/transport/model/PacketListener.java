package no.pelnora.m2.transport.model;

/**
 * Callback invoked once per received Packet.
 */
public interface PacketListener {
	public void onPacket(Packet packet);
}
