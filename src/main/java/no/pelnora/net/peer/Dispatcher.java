package no.pelnora.net.peer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import no.pelnora.c.a.e.attribute.AddressAttribute;
import no.pelnora.c.a.e.attribute.AttributeType;
import no.pelnora.c.a.e.attribute.DeviceIdAttribute;
import no.pelnora.c.a.e.attribute.ErrorCodeAttribute;
import no.pelnora.c.a.e.attribute.LocalAddressAttribute;
import no.pelnora.c.a.e.attribute.UsernameAttribute;
import no.pelnora.c.a.e.message.Message2;
import no.pelnora.c.a.e.message.MessageType;
import no.pelnora.peer.PeerService;
import no.pelnora.scheduler.RepeatingTask;
import no.pelnora.stream.address.HostEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session with the keep-alive server: asks for the mapped address (MapRequest), registers the node
 * (PingService), keeps the registration alive (PingAlive) and ends it (PingClose). A PingService or
 * PingClose answer carrying an error code means the registration was refused or taken over.
 */
public class Dispatcher extends ChatService {

    static final Logger LOG = LoggerFactory.getLogger(Dispatcher.class);

    private final PeerService service;
    private final AtomicBoolean connected = new AtomicBoolean();
    private final AtomicBoolean rejected = new AtomicBoolean();
    private final AtomicLong lastReply = new AtomicLong();
    private final AtomicInteger attempts = new AtomicInteger();
    private volatile HostEndpoint server;
    private volatile HostEndpoint publicAddress;
    private RepeatingTask pinger;

    public Dispatcher(PeerService service) {
        this.service = service;
    }

    /**
     * Picks the next server for the node's id (each call tries the next one) and asks it for the
     * mapped address; registering follows the answer.
     */
    @Override
    public void startConnect() {
        connected.set(false);
        rejected.set(false);
        List servers = service.getAddressBook().findPeers(service.getLocalPeer());
        if (servers.isEmpty()) {
            LOG.warn(service.getClientId() + " no keep-alive server for this node");
            return;
        }
        server = (HostEndpoint) servers.get(attempts.getAndIncrement() % servers.size());
        send(new Message2(MessageType.MapRequest));
        if (pinger == null || !pinger.isActive()) {
            pinger = new PingTask(this);
            service.getLocalStore().getScheduler().add(pinger);
        }
    }

    @Override
    public boolean isConnected() {
        return connected.get() && !rejected.get();
    }

    @Override
    public boolean isRejected() {
        return rejected.get();
    }

    /**
     * Active while the server answered within three ping intervals.
     */
    @Override
    public boolean isActive() {
        return isConnected() && System.currentTimeMillis() - lastReply.get() < 3L * pingInterval;
    }

    @Override
    public void stop() {
        if (connected.getAndSet(false)) {
            send(new Message2(MessageType.PingClose));
            service.getConnection().wakeup();
        }
        if (pinger != null) pinger.remove();
    }

    @Override
    public void flush() {
        if (isConnected()) send(new Message2(MessageType.PingAlive));
    }

    @Override
    public HostEndpoint getPublicAddress() {
        return publicAddress;
    }

    public HostEndpoint getServer() {
        return server;
    }

    @Override
    public boolean handle(Message2 m) {
        HostEndpoint from = m.getConnection();
        if (server == null || !server.getEndpoint().equals(from.getEndpoint())) return false;
        ErrorCodeAttribute error = (ErrorCodeAttribute) m.getAttribute(AttributeType.ErrorCode);
        if (m.getType() == MessageType.MapResponse) {
            HostEndpoint mapped = new HostEndpoint((AddressAttribute) m.getAttribute(AttributeType.PublicAddress));
            HostEndpoint previous = publicAddress;
            publicAddress = mapped;
            if (previous != null && !previous.getEndpoint().equals(mapped.getEndpoint())) {
                service.getCallback().onPeerChanged(previous, mapped);
            }
            register();
        } else if (m.getType() == MessageType.PingService) {
            if (error != null) {
                reject(error.getReason());
            } else {
                lastReply.set(System.currentTimeMillis());
                if (!connected.getAndSet(true)) {
                    service.getCallback().onKeepAliveConnected(publicAddress, server);
                    service.onConnected();
                }
            }
        } else if (m.getType() == MessageType.PingAlive) {
            lastReply.set(System.currentTimeMillis());
        } else if (m.getType() == MessageType.PingClose) {
            if (connected.getAndSet(false)) {
                reject(error != null ? error.getReason() : "closed by server");
            }
        } else {
            return false;
        }
        return true;
    }

    private void register() {
        Message2 m = new Message2(MessageType.PingService);
        UsernameAttribute user = new UsernameAttribute();
        user.setUsername(service.getLocalPeer().hex);
        m.addAttribute(user);
        DeviceIdAttribute device = new DeviceIdAttribute();
        device.setUsername(service.getDeviceId());
        m.addAttribute(device);
        HostEndpoint local = service.getConnectionInfo();
        LocalAddressAttribute address = new LocalAddressAttribute();
        address.setAddress(local.getHost());
        address.setPeerName(local.getPort());
        m.addAttribute(address);
        send(m);
    }

    private void reject(String reason) {
        rejected.set(true);
        LOG.warn(service.getClientId() + " rejected by " + server.getEndpoint() + ": " + reason);
        service.getCallback().onKeepAliveRejected(server, reason);
        service.getCallback().onRejected(server, reason);
    }

    private void send(Message2 m) {
        m.randomizeType();
        m.setConnection(server);
        service.getConnection().send(m);
    }

    /**
     * Pings the server each interval while registered; asks again while not. A server silent for
     * three intervals is reported lost and the service reconnects.
     */
    static class PingTask extends RepeatingTask {

        final Dispatcher owner;

        PingTask(Dispatcher owner) {
            super(0, pingInterval);
            this.owner = owner;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onExecute() {
            if (!owner.service.isRunning() || owner.rejected.get()) {
                remove();
            } else if (owner.isConnected() && !owner.isActive()) {
                owner.connected.set(false);
                owner.service.getCallback().onKeepAliveDisconnected(owner.server);
                owner.service.reconnect();
            } else if (owner.isConnected()) {
                owner.send(new Message2(MessageType.PingAlive));
            } else if (owner.server != null) {
                owner.send(new Message2(MessageType.MapRequest));
            }
        }

        @Override
        public void onFinish() {
        }
    }
}
