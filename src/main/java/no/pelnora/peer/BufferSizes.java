package no.pelnora.peer;

/**
 * Sizes, timeouts (ms) and switches of the peer layer, shared by every service.
 */
public class BufferSizes {

    /** bytes of one data packet on the wire; the payload of a chunk is 46 less */
    public static int packet_size = 1446;
    /** chunks sent as one group and acknowledged together */
    public static int group_size = 16;
    public static int PACKETS_PER_CHUNK = 16;
    public static int max_retries = 5;
    /** idle time after which a transfer is stale */
    public static int TIMEOUT = 30000;
    /** idle time after which an incoming transfer is given up */
    public static int RECEIVE_TIMEOUT = 10000;
    public static int CONNECT_TIMEOUT = 5000;

    public static int DEFAULT_SIZE = 1400;
    /** first wait for a group's reply before it fails */
    public static int MAX_SIZE = 5000;
    /** first wait for a group's reply before it is sent again */
    public static int MIN_SIZE = 300;
    public static int CAPACITY = 1000;
    public static int max_speed = 2000;
    public static int min_limit = 300;
    public static int max_window = 10000;

    public static int maxPacketSize = 1500;
    public static int maxMessageSize = 16384;
    public static int WINDOW_SIZE = 64;

    public static final boolean LICENSE_DISABLED = false;
    public static final boolean LICENSE_DISABLED_DEFAULT = false;
    public static String LICENSE_HOST = "127.0.0.1";
    public static int LICENSE_PORT = 8435;
    public static String LICENSE_NAME = "m2circle";

    public static boolean debug = false;
    public static boolean noEncryption = false;
}
