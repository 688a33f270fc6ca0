package no.pelnora.p2p.peer.crypto;

/**
 * Datagram cipher of a peer service. No network key exists, so datagrams pass as they are; what a
 * peer sends inside them is sealed with its session key. A one-byte datagram is a middleman ping.
 */
public class Cipher {

    public boolean isEnabled() {
        return false;
    }

    public byte[] encrypt(byte[] data) {
        return data;
    }

    public byte[] decrypt(byte[] data) {
        return data;
    }
}
