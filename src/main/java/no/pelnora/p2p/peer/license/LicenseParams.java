package no.pelnora.p2p.peer.license;

/**
 * Parameters the licence server grants with a licence: the key to use from now on.
 */
public class LicenseParams {

    private final String key;

    public LicenseParams(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
