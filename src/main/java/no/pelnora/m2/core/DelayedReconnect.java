/*
 * Restarts the listener's peer service with its alias, base port and peer id after a five-second
 * sleep; an interrupt cuts the wait short, but the restart still runs.
 */
package no.pelnora.m2.core;

/**
 * Waits five seconds and then starts the peer service again.
 *
 */
class DelayedReconnect implements Runnable {

    final EventListener listener;

    DelayedReconnect(final EventListener parent) {
        this.listener = parent;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000L);
        } catch (final InterruptedException e) {
        }
        listener.service.getPeerServer().startPeerService(listener.service.getAlias(),
                listener.service.getBasePort(), listener.service.getPeerId());
    }

}
