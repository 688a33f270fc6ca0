package no.pelnora.p2p.peer.license;

/**
 * A granted licence: the namespace it is for and how many nodes it allows.
 */
public class LicenseInfo {

    private final String namespace;
    private final int count;

    public LicenseInfo(String namespace, int count) {
        this.namespace = namespace;
        this.count = count;
    }

    public String getNamespace() {
        return namespace;
    }

    public int getCount() {
        return count;
    }
}
