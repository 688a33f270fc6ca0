package no.pelnora.m2.social;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

/**
 * Asks the directory for a member's entry when it is newer than the version held.
 */
public class ImageFetch {
	private final String jid;
	private final long version;

	public ImageFetch(String jid, long version) {
		this.jid = jid;
		this.version = version;
	}

	public byte[] toBytes() {
		return BinaryCodec.pack(StringCodec.encode(jid), BinaryCodec.fromLong(version));
	}
}
