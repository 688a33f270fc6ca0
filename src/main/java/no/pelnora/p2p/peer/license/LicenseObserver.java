package no.pelnora.p2p.peer.license;

/**
 * Hears what the licence server answers.
 */
public interface LicenseObserver {

    void onWaitingForKey();

    void onLicenseError(int status);

    void onNewKey(LicenseParams params);

    void onLicenseValid(LicenseInfo info);

    void onRequestLicense();

    void onKeyError(int status);

    void onLicenseParams(LicenseParams params);

    void onLicenseInfo(LicenseInfo info);
}
