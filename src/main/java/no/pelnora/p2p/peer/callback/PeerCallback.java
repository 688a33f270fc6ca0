package no.pelnora.p2p.peer.callback;

import no.pelnora.channel.PeerConnection;
import no.pelnora.net.peer.status.LicenseStatus;
import no.pelnora.net.peer.status.SendStatus;
import no.pelnora.p2p.peer.license.LicenseInfo;
import no.pelnora.peer.PeerService;
import no.pelnora.stream.address.HostEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Events of a peer service. Every hook does nothing unless overridden; the plain text reports
 * (info, warn, error) are logged and handed on as messages.
 */
public abstract class PeerCallback {

    static final Logger LOG = LoggerFactory.getLogger(PeerCallback.class);

    static int threadPoolSize = 0;

    protected int sessionId = 0;

    public PeerCallback() {
    }

    public PeerCallback(int sessionId) {
        this.sessionId = sessionId;
    }

    public void info(String message) {
        LOG.info(message);
        onMessage(message);
    }

    public void warn(String message) {
        LOG.warn(message);
        onMessage(message);
    }

    public void error(String message) {
        LOG.error(message);
        onError(message);
    }

    public void debug(String message) {
        LOG.debug(message);
        onLog(message);
    }

    public void logInfo(String message) {
        LOG.info(message);
    }

    public void logWarning(String message) {
        LOG.warn(message);
    }

    public void setThreadPoolSize(int size) {
        threadPoolSize = size;
    }

    public void onInfo(String message) {
        onMessage(message);
    }

    public void onError(String message) {
        onMessage(message);
    }

    public void onDisconnected(String message) {
        onMessage(message);
    }

    public void onTraffic(float kbpsIn, float kbpsOut, long totalIn, long totalOut) {
        onTrafficUpdate(kbpsIn, kbpsOut, totalIn, totalOut);
    }

    /**
     * A licence event means the licence is no longer valid; it is reported with its status.
     */
    public void onLicenseEvent(LicenseEvent event, LicenseInfo license) {
        onLicenseInvalid(event.status, license != null ? license.getNamespace() : event.name());
    }

    public void onProgress(float percentage, float bytesPerSecond, long readBytes, long totalBytes) {
    }

    public void onTrafficUpdate(float kbpsIn, float kbpsOut, long totalIn, long totalOut) {
    }

    public void onKeepAliveConnected(HostEndpoint mapped, HostEndpoint server) {
    }

    public void onKeepAliveDisconnected(HostEndpoint server) {
    }

    public void onKeepAliveRejected(HostEndpoint server, String message) {
    }

    public void onKeepAliveStatus(HostEndpoint server, int code) {
    }

    public void onEndpointStatus(HostEndpoint endpoint, int code) {
    }

    public void onPeerDisconnected(HostEndpoint endpoint) {
    }

    public void onPeerChanged(HostEndpoint previous, HostEndpoint current) {
    }

    public void onRejected(HostEndpoint server, String message) {
    }

    public void onServiceStarted(String address) {
    }

    public void onServiceStopped(String address) {
    }

    public void onServiceMessage(PeerService service, String message) {
    }

    public void onUserChanged(String userId) {
    }

    public void onLog(String message) {
    }

    public void onMessage(String message) {
    }

    public void onPeer(String peer) {
    }

    public void onMessage(PeerConnection peer, String message) {
    }

    public void onConnectionReplaced(PeerConnection previous, PeerConnection current) {
    }

    public void onData(PeerDataType type, String data) {
    }

    public void onError(PeerConnection peer, SendStatus status, String message) {
    }

    public void onLicenseInvalid(LicenseStatus status, String message) {
    }
}
