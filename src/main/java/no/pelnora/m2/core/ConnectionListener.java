package no.pelnora.m2.core;

import no.pelnora.p2p.peer.callback.PeerCallback;
import no.pelnora.stream.address.HostEndpoint;

/**
 * Connection callback that reports disconnects from the keep-alive server and
 * from peers; the other events are ignored.
 *
 */
public abstract class ConnectionListener extends PeerCallback {

    /**
     * Creates a callback instance
     *
     * @param sessionId
     */
    public ConnectionListener(final int sessionId) {
        super(sessionId);
    }

    /**
     * These overrides are final, so subclasses cannot react to progress, status, error or user
     * change events.
     */
    @Override
    public final void onProgress(final float percentage, final float bytesPerSecond,
            final long readBytes, final long totalBytes) {
        // Empty implementation
    }

    @Override
    public final void onKeepAliveDisconnected(final HostEndpoint endpoint) {
        onDisconnected("Disconnected from KA " + endpoint.getEndpoint());
    }

    @Override
    public final void onEndpointStatus(final HostEndpoint endpoint, final int code) {
        // Empty implementation
    }

    @Override
    public final void onError(final String error) {
        // Empty implementation
    }

    @Override
    public final void onPeerDisconnected(final HostEndpoint endpoint) {
        onDisconnected("Disconnected from peer " + endpoint.getEndpoint());

    }

    @Override
    public final void onUserChanged(final String userId) {
        // Empty implementation
    }
}
