package no.pelnora.net.peer.status;

/**
 * Why the licence is no longer valid.
 */
public enum LicenseStatus {
    expired,
    invalid,
    key_expired,
    key_invalid
}
