package no.pelnora.net.peer;

import no.pelnora.c.a.e.message.Message2;
import no.pelnora.stream.address.HostEndpoint;

/**
 * Settings of the peer layer, and the node's session with its keep-alive server.
 */
public abstract class ChatService {

    /** ms between pings to the server and to each peer */
    public static int pingInterval = 5000;
    /** ms between checks of a peer session */
    public static int checkInterval = 1000;
    /** bytes a second of bulk data; 0 is no limit */
    public static int trafficLimit = 0;
    /** largest stream frame in bytes */
    public static int maxDataSize = 8192;
    public static boolean testMode = false;
    /** keep-alive servers: "ip:port,..." or filters "len#id#bits#ip:port,..." separated by '|' */
    public static String clusterKey = "127.0.0.1:8434";
    public static String testClusterKey = "127.0.0.1:8434";

    public abstract void startConnect();

    public abstract boolean isConnected();

    public abstract boolean isRejected();

    public abstract boolean isActive();

    public abstract void stop();

    public abstract void flush();

    /** The node's address as the server saw it, null before the first answer. */
    public abstract HostEndpoint getPublicAddress();

    /** Takes a message from the keep-alive server; false when it is not one. */
    public abstract boolean handle(Message2 message);
}
