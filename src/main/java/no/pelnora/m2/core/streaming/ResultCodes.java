package no.pelnora.m2.core.streaming;

/**
 * Result codes reported by peer at start speaker or media session.
 */
public class ResultCodes {
    /** unknown result. */
    public static int unknownResult = -1;
    /** wrong command param in message. */
    public static int wrongCommandResult = -2;
    /** success reply. */
    public static int successResult = 100;
    /** error reply. */
    public static int errorResult = 99;
    /** request is not accepted on other side. */
    public static int notAcceptedResult = 98;
    /** request is declined. */
    public static int declinedResult = 97;
    /** speaker is not available */
    public static int unavailableResult = 96;
    /** request is rejected */
    public static int rejectedResult = 95;

    /** ack reply. */
    public static int ackResult = 200;

    /** busy on this peer, e.g. already in another call */
    public static int busyResult = 400;
    
    /** pending request expired */
    public static int expiredResult = 600;
}
