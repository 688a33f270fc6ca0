package no.pelnora.m2.netspace;

/**
 * Wraps one Record so it can be passed or swapped by reference; the field may be null if
 * constructed with null.
 */
public class RecordHolder {
	NetspaceManager packet;

	public RecordHolder(NetspaceManager pack) {
		this.packet = pack;
	}
}
