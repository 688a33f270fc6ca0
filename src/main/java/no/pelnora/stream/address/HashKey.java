package no.pelnora.stream.address;

import java.util.Arrays;

public class HashKey {
	
	/**
	 * Hex version of the hash key.
	 */
	public String hex = "";
	
	/**
	 * Raw digest bytes of the hash key.
	 */
	public byte[] digest = new byte[0];
	
	/**
	 * A key built from hex text alone has an empty digest, so isEmpty reports true even when hex
	 * is not empty.
	 */
	public HashKey(String hex) {
		this.hex = hex;
	}
	
	public HashKey(byte[] digest) {
		this.digest = digest;
		this.hex = PeerIndex.toHex(this.digest);
	}

	public boolean isEmpty() {
		return digest.length == 0;
	}
	
	/**
	 * Compares digests when this key has one, otherwise compares hex.
	 */
	public boolean sameAs(HashKey key) {
		return digest != null && digest.length > 0
				? Arrays.equals(digest, key.digest)
				: hex.equals(key.hex);
	}

}
