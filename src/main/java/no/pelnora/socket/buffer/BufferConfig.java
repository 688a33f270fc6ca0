/*
 * Static, publicly writable tuning values for the buffer code; TransferMonitor reads windowSize as
 * its sample window.
 */
package no.pelnora.socket.buffer;

public class BufferConfig {
    
    public static double smoothingFactor = 0.01D;

    public static double growthFactor = 0.2D;

    public static int historyLimit = 100;

    public static int minSamples = 5;

    public static int retryLimit = 3;

    public static int windowSize = 10;
}
