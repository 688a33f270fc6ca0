package no.pelnora.p2p.peer.callback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One-time set-up of the callback layer, run by every peer service before its first callback.
 */
public class CallbackInit {

    private static final AtomicBoolean done = new AtomicBoolean();

    public static void init() {
        if (!done.getAndSet(true)) {
            PeerCallback.LOG.debug("peer callbacks ready, thread pool size " + PeerCallback.threadPoolSize);
        }
    }
}
