package no.pelnora.m2.core.streaming;

/**
 * Command codes to identify streaming message between peers.
 */
public class CommandCodes {
    /**
     * Travels in ControlMessage.commandType. Speaker requests accept only 10; terminate requests
     * accept 10 or 20.
     */
    public static int speakerCommand = 10;
    public static int terminateMediaCommand = 20;
}
