package no.pelnora.p2p.peer.license;

/**
 * Status codes of the licence check.
 */
public class LicenseCodes {

    public static final int UNREACHABLE = 1;
    public static final int BAD_ANSWER = 2;
    public static final int NO_LICENSE = 97;
    public static final int EXPIRED = 98;
    public static final int BAD_KEY = 99;

    public static String messageOf(int status) {
        switch (status) {
        case UNREACHABLE:
            return "licence server not reachable";
        case BAD_ANSWER:
            return "licence server answer not understood";
        case NO_LICENSE:
            return "no licence available";
        case EXPIRED:
            return "licence expired";
        case BAD_KEY:
            return "licence key not valid";
        default:
            return "licence refused, code " + status;
        }
    }
}
