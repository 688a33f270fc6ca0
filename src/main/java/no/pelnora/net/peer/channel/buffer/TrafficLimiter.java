package no.pelnora.net.peer.channel.buffer;

import no.pelnora.net.peer.ChatService;

/**
 * Counts bulk bytes per second against ChatService.trafficLimit.
 */
public class TrafficLimiter {

    private long windowStart = 0;
    private long used = 0;

    /**
     * Counts the bytes when they fit in this second's allowance; true when they do not.
     */
    public synchronized boolean tryConsume(int bytes) {
        long now = System.currentTimeMillis();
        if (now - windowStart >= 1000) {
            windowStart = now;
            used = 0;
        }
        if (used + bytes > ChatService.trafficLimit) return true;
        used += bytes;
        return false;
    }
}
