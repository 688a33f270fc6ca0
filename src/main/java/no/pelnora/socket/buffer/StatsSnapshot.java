package no.pelnora.socket.buffer;

import no.pelnora.peer.BufferSizes;

/**
 * Pacing of one endpoint's sends: the speed the controller aims at, the pause (ms) between packets
 * it sets, and the packets a second measured over the last chunk sent.
 */
public class StatsSnapshot {

    private volatile int delay = 0;
    private volatile int speed = BufferSizes.max_speed;
    private volatile int measuredSpeed = 0;
    private long started = 0;
    private int packets = 0;

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getMeasuredSpeed() {
        return measuredSpeed;
    }

    public synchronized void begin() {
        started = System.currentTimeMillis();
        packets = 0;
    }

    /** Counts a packet and pauses for the delay before the next one. */
    public void pace() {
        synchronized (this) {
            packets++;
        }
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }
    }

    public synchronized void end() {
        long elapsed = System.currentTimeMillis() - started;
        if (elapsed > 0) measuredSpeed = (int) (packets * 1000L / elapsed);
    }
}
