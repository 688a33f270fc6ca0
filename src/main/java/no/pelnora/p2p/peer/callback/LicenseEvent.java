package no.pelnora.p2p.peer.callback;

import no.pelnora.net.peer.status.LicenseStatus;

/**
 * Licence events reported by the licence client, each with the status it stands for.
 */
public enum LicenseEvent {
    LiceneExpired(LicenseStatus.expired),
    LicenseError(LicenseStatus.invalid),
    KeyExpired(LicenseStatus.key_expired),
    keyError(LicenseStatus.key_invalid);

    public final LicenseStatus status;

    LicenseEvent(LicenseStatus status) {
        this.status = status;
    }
}
