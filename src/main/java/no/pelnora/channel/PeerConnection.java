package no.pelnora.channel;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import no.pelnora.c.a.e.attribute.AddressAttribute;
import no.pelnora.c.a.e.attribute.AttributeType;
import no.pelnora.c.a.e.attribute.PeerUsernameAttribute;
import no.pelnora.c.a.e.attribute.PublicKeyAttribute;
import no.pelnora.c.a.e.attribute.RawDataAttribute;
import no.pelnora.c.a.e.message.Message2;
import no.pelnora.c.a.e.message.MessageType;
import no.pelnora.net.peer.ChatService;
import no.pelnora.net.peer.status.SendStatus;
import no.pelnora.peer.BufferSizes;
import no.pelnora.peer.PeerService;
import no.pelnora.scheduler.TaskContext;
import no.pelnora.stream.address.HashKey;
import no.pelnora.stream.address.HostEndpoint;
import no.pelnora.util.StringCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session with one peer. The peer is looked up at the keep-alive servers (PeerRequest), then both
 * sides exchange PingPeer/PingPeerResponse carrying their client id and public key; the session key
 * agreed from those keys encrypts everything sent to the peer. Pings go on while the session lives.
 */
public class PeerConnection {

    static final Logger LOG = LoggerFactory.getLogger(PeerConnection.class);

    final AtomicBoolean active = new AtomicBoolean(true);
    final AtomicLong lastPing = new AtomicLong();
    final AtomicLong lastData = new AtomicLong();
    final AtomicLong lastPingSent = new AtomicLong();
    private final AtomicBoolean connected = new AtomicBoolean();
    private final AtomicBoolean notFound = new AtomicBoolean();
    private final Object monitor = new Object();
    private final PeerService service;
    private final HashKey channel;
    private final Encryption encryption = new Encryption();
    private final SessionTimerTask timer;
    private final int priority = 1;
    private volatile String clientId;
    private volatile HostEndpoint remote;
    private long sequence = 0;

    public PeerConnection(PeerService service, HashKey channel, String clientId) {
        this.service = service;
        this.channel = channel;
        this.clientId = clientId;
        lastPing.set(System.currentTimeMillis());
        lastData.set(System.currentTimeMillis());
        this.timer = new SessionTimerTask(this, priority);
        if (service.getLocalStore() != null) service.getLocalStore().getScheduler().add(timer);
    }

    public boolean isAlive() {
        return active.get();
    }

    public boolean isActive() {
        return active.get();
    }

    public boolean isConnected() {
        return active.get() && connected.get();
    }

    /**
     * Looks the peer up when its address is not known yet, else pings it.
     */
    public void startSession() {
        if (remote == null) {
            lookup();
        } else {
            sendPing();
        }
    }

    private void lookup() {
        for (HostEndpoint server : (List<HostEndpoint>) service.getAddressBook().findPeers(channel)) {
            Message2 m = new Message2(MessageType.PeerRequest);
            m.randomizeType();
            m.addAttribute(new PeerUsernameAttribute(channel.hex));
            m.setConnection(server);
            service.getConnection().send(m);
        }
    }

    public void sendPing() {
        send(MessageType.PingPeer);
    }

    /** Under the monitor, so nothing is sent once kill has ended the session. */
    private void send(MessageType type) {
        synchronized (monitor) {
            if (!isAlive()) return;
            if (remote == null) {
                lookup();
                return;
            }
            Message2 m = new Message2(type);
            m.randomizeType();
            m.addAttribute(new PeerUsernameAttribute(service.getClientId()));
            if (type != MessageType.PingClose) m.addAttribute(new PublicKeyAttribute(encryption.publicKey()));
            m.setConnection(remote);
            lastPingSent.set(System.currentTimeMillis());
            service.getConnection().send(m);
        }
    }

    /** Connected peers that were silent for three ping intervals. */
    public boolean isPingTimedOut() {
        return isConnected() && System.currentTimeMillis() - lastPing.get() > 3L * ChatService.pingInterval;
    }

    /** Peers that did not answer in time after the session started or went quiet. */
    public boolean isDataTimedOut() {
        return !isConnected() && System.currentTimeMillis() - lastData.get() > BufferSizes.CONNECT_TIMEOUT;
    }

    /**
     * Starts the session if needed and waits up to CONNECT_TIMEOUT until the peer answers or the
     * servers say it is unknown.
     */
    public boolean find() {
        if (!isConnected() && isAlive()) {
            notFound.set(false);
            startSession();
            long end = System.currentTimeMillis() + BufferSizes.CONNECT_TIMEOUT;
            synchronized (monitor) {
                while (isAlive() && !connected.get() && !notFound.get() && System.currentTimeMillis() < end) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) break;
                    try {
                        monitor.wait(left);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        return isConnected();
    }

    public void updateLastUsed() {
        lastData.set(System.currentTimeMillis());
    }

    /** Binds the session to the peer's client id and finds the peer when not connected. */
    public void bind(String clientId) {
        this.clientId = clientId;
        if (!isConnected()) find();
    }

    /** Ends the session without telling the peer. */
    public void kill(String reason) {
        boolean ended;
        synchronized (monitor) {
            ended = active.getAndSet(false);
            monitor.notifyAll();
        }
        if (ended) {
            connected.set(false);
            timer.remove();
            if (service.getPeers().get(channel.hex) == this) service.getPeers().remove(channel.hex);
            if (LOG.isDebugEnabled()) LOG.debug(service.getClientId() + " session to " + clientId + " ended: " + reason);
        }
    }

    /** Ends the session, telling the peer first when its address is known. */
    public void close(String reason) {
        if (isAlive() && remote != null) send(MessageType.PingClose);
        if (isConnected()) service.getCallback().onPeerDisconnected(remote);
        kill(reason);
    }

    public void closeWith(String reason) {
        close(reason);
    }

    public void failWith(String reason) {
        service.getCallback().onError(this, SendStatus.peer_timeout, reason);
        kill(reason);
    }

    public void reportError(String reason) {
        service.getCallback().onError(this, SendStatus.sending_error, reason);
    }

    /**
     * Where the servers know the peer: its local address when it sits behind the same public
     * address as this node, else the public one. An error code means it is not registered.
     */
    public void onPeerResponse(Message2 m) {
        AddressAttribute address = (AddressAttribute) m.getAttribute(AttributeType.PublicAddress);
        if (m.getAttribute(AttributeType.ErrorCode) != null || address == null) {
            notFound.set(true);
            synchronized (monitor) {
                monitor.notifyAll();
            }
            return;
        }
        HostEndpoint found = new HostEndpoint(address);
        AddressAttribute local = (AddressAttribute) m.getAttribute(AttributeType.LocalAddress);
        HostEndpoint mapped = service.getDispatcher().getPublicAddress();
        if (local != null && mapped != null && mapped.getHost().equals(found.getHost())) found = new HostEndpoint(local);
        remote = found;
        sendPing();
    }

    /**
     * A ping or its answer from the peer: takes its address and key, answers a ping, and marks the
     * session connected.
     */
    public void onPing(Message2 m) {
        remote = m.getConnection();
        lastPing.set(System.currentTimeMillis());
        lastData.set(System.currentTimeMillis());
        PublicKeyAttribute key = (PublicKeyAttribute) m.getAttribute(AttributeType.PublicKey);
        if (key != null) encryption.agree(key.getPublicKey());
        if (m.getType() == MessageType.PingPeer) send(MessageType.PingPeerResponse);
        if (!connected.getAndSet(true)) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            if (LOG.isDebugEnabled()) LOG.debug(service.getClientId() + " connected to " + clientId + " at " + remote.getEndpoint());
        }
    }

    /** The peer ended the session. */
    public void onClose() {
        if (isConnected()) service.getCallback().onPeerDisconnected(remote);
        kill("closed by peer");
    }

    /** Sends a text to the peer. */
    public void send(String text) {
        if (remote == null) return;
        Message2 m = new Message2(MessageType.nudge);
        m.randomizeType();
        m.addAttribute(new RawDataAttribute(0, sequence++, 0, encryption.encrypt(StringCodec.encode(text))));
        m.setConnection(remote);
        updateLastUsed();
        service.getConnection().send(m);
    }

    /** A text from the peer. */
    public void onText(Message2 m) {
        RawDataAttribute text = (RawDataAttribute) m.getAttribute(AttributeType.RawData);
        updateLastUsed();
        try {
            service.getCallback().onMessage(this, StringCodec.decode(encryption.decrypt(text.getData())));
        } catch (IllegalStateException e) {
            LOG.warn(service.getClientId() + " unreadable text from " + clientId + " " + e.getMessage());
        }
    }

    public Encryption getEncryption() {
        return encryption;
    }

    public void initEncryption() {
        sendPing();
    }

    public Encryption getCodec() {
        return encryption;
    }

    public PeerConnection getNode() {
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public int getTaskPriority() {
        return priority;
    }

    public TaskContext getServices() {
        return service.getLocalStore();
    }

    public String getId() {
        return clientId;
    }

    public String getPeerId() {
        return clientId;
    }

    public HashKey getChannel() {
        return channel;
    }

    /** The peer's address, empty while it is not known. */
    public HostEndpoint getRemote() {
        return remote != null ? remote : new HostEndpoint();
    }

    public HostEndpoint getConnectionId() {
        return getRemote();
    }

    public HostEndpoint getAddress() {
        return getRemote();
    }

    public PeerService getService() {
        return service;
    }

    /**
     * The session key, agreed by elliptic-curve Diffie-Hellman from both sides' public keys; data
     * is sealed with AES-GCM under a fresh nonce. With BufferSizes.noEncryption data pass as they
     * are. Failures are thrown as IllegalStateException.
     */
    public static class Encryption {

        private static final SecureRandom random = new SecureRandom();
        private KeyPair pair;
        private byte[] remoteKey;
        private volatile SecretKeySpec key;

        synchronized byte[] publicKey() {
            try {
                if (pair == null) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                    generator.initialize(256);
                    pair = generator.generateKeyPair();
                }
                return pair.getPublic().getEncoded();
            } catch (Exception e) {
                throw new IllegalStateException("no key pair: " + e.getMessage());
            }
        }

        synchronized void agree(byte[] peerKey) {
            if (key != null && Arrays.equals(peerKey, remoteKey)) return;
            try {
                KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
                publicKey();
                agreement.init(pair.getPrivate());
                agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(peerKey)), true);
                key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), 0, 16, "AES");
                remoteKey = peerKey;
            } catch (Exception e) {
                LOG.warn("session key not agreed: " + e.getMessage());
            }
        }

        public boolean isReady() {
            return BufferSizes.noEncryption || key != null;
        }

        public synchronized void reset() {
            key = null;
            remoteKey = null;
        }

        public byte[] encrypt(byte[] data) {
            if (BufferSizes.noEncryption) return data;
            try {
                byte[] nonce = new byte[12];
                random.nextBytes(nonce);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, sessionKey(), new GCMParameterSpec(128, nonce));
                byte[] sealed = cipher.doFinal(data);
                byte[] out = new byte[12 + sealed.length];
                System.arraycopy(nonce, 0, out, 0, 12);
                System.arraycopy(sealed, 0, out, 12, sealed.length);
                return out;
            } catch (IllegalStateException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("encrypt: " + e.getMessage());
            }
        }

        public byte[] decrypt(byte[] data) {
            if (BufferSizes.noEncryption) return data;
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, sessionKey(), new GCMParameterSpec(128, data, 0, 12));
                return cipher.doFinal(data, 12, data.length - 12);
            } catch (IllegalStateException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("decrypt: " + e.getMessage());
            }
        }

        public byte[] encode(byte[] data) {
            return encrypt(data);
        }

        public byte[] decode(byte[] data) {
            return decrypt(data);
        }

        private SecretKeySpec sessionKey() {
            SecretKeySpec k = key;
            if (k == null) throw new IllegalStateException("no session key");
            return k;
        }
    }
}
