package no.pelnora.peer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import no.pelnora.channel.PeerConnection;
import no.pelnora.net.peer.ChatService;
import no.pelnora.net.peer.status.LicenseStatus;
import no.pelnora.net.peer.status.SendStatus;
import no.pelnora.p2p.peer.callback.PeerCallback;
import no.pelnora.stream.address.HostEndpoint;
import no.pelnora.stubs.KeepAliveServer;
import no.pelnora.stubs.LicenseServer;
import no.pelnora.transport.ConnectionError;
import no.pelnora.transport.Transport;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Nodes on loopback, started behind the licence check, meeting through the keep-alive stand-in.
 */
public class PeerServiceTest {

    static KeepAliveServer keepAlive;
    static String clusterKey;
    final List<PeerService> nodes = new ArrayList<PeerService>();

    static class Events extends PeerCallback {
        final BlockingQueue<String> texts = new LinkedBlockingQueue<String>();
        final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
        volatile HostEndpoint mapped, server;
        volatile String rejected;
        volatile LicenseStatus licence;

        @Override
        public void onKeepAliveConnected(HostEndpoint mapped, HostEndpoint server) {
            this.mapped = mapped;
            this.server = server;
        }

        @Override
        public void onMessage(PeerConnection peer, String text) {
            texts.add(peer.getPeerId() + ": " + text);
        }

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onRejected(HostEndpoint server, String reason) {
            rejected = reason;
        }

        @Override
        public void onLicenseInvalid(LicenseStatus status, String message) {
            licence = status;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        keepAlive = KeepAliveServer.start(0);
        clusterKey = ChatService.clusterKey;
        ChatService.clusterKey = "127.0.0.1:" + keepAlive.getPort();
    }

    @AfterClass
    public static void stopServer() {
        keepAlive.stop();
        ChatService.clusterKey = clusterKey;
    }

    @After
    public void stopNodes() {
        for (PeerService node : nodes) node.stopPeer();
    }

    PeerService node(String device, String clientId, Events events) throws Exception {
        PeerService node = new PeerService("testnet", "m2test", device, "", "", events);
        nodes.add(node);
        node.startService("127.0.0.1", 0, clientId);
        return node;
    }

    @Test
    public void nodeRegistersAndReportsItsMappedAddress() throws Exception {
        Events events = new Events();
        PeerService a = node("a", "A", events);
        assertTrue(a.isReady());
        assertEquals("127.0.0.1:" + a.getConnectionInfo().getPort(), events.mapped.getEndpoint());
        assertEquals(keepAlive.getPort(), events.server.getPort());
    }

    @Test
    public void textGoesToThePeerFoundByClientIdAndTheAnswerComesBack() throws Exception {
        Events eventsA = new Events();
        PeerService a = node("a", "A", eventsA);
        Events eventsB = new Events() {
            @Override
            public void onMessage(PeerConnection peer, String text) {
                super.onMessage(peer, text);
                peer.getService().sendToPeer("hello A", peer.getPeerId());
            }
        };
        node("b", "B", eventsB);
        assertEquals(SendStatus.ok, a.findPeer("B").getStatus());
        a.sendToPeer("hello B", "B");
        assertEquals("A: hello B", eventsB.texts.poll(5, TimeUnit.SECONDS));
        assertEquals("B: hello A", eventsA.texts.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void chunkedMessageArrivesWholeWhenAPacketIsDroppedOnce() throws Exception {
        PeerService a = node("a", "A", new Events());
        PeerService b = node("b", "B", new Events());
        DroppingTransport drop = new DroppingTransport(a.getConnection().getProtocolHandler(), 3);
        a.getConnection().setProtocolHandler(drop);
        Client channelB = b.getOrCreateChannel(5500);
        byte[] data = new byte[60000];
        new Random(1).nextBytes(data);

        SendResult result = a.getOrCreateChannel(5500).sendPacket("B", data);

        assertEquals(result.getErrorMessage(), SendStatus.ok, result.getStatus());
        ReceivedMessage message = channelB.readMessage(5000);
        assertNotNull(message);
        assertEquals("A", message.getPeerName());
        assertArrayEquals(data, message.getPayload());
        assertEquals(2, drop.sendsOfDropped.get());
        assertEquals("only the dropped packet is sent again", drop.ids.size() + 1, drop.dataSent.get());
    }

    @Test
    public void channelCarriesRepliesWhileItsOwnSendsAreUnderway() throws Exception {
        PeerService a = node("a", "A", new Events());
        final PeerService b = node("b", "B", new Events());
        final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        b.applyToChannel(5000, new SocketListener() {
            @Override
            public void onData(byte[] data) {
            }

            @Override
            public void onMessage(final ReceivedMessage message) {
                b.getExecutor().execute(new Runnable() {
                    public void run() {
                        b.getChannel(5000).sendPacket(message.getPeerName(), message.getPayload());
                    }
                });
            }
        });
        a.applyToChannel(5000, new SocketListener() {
            @Override
            public void onData(byte[] data) {
                replies.add(StringCodec.decode(data));
            }

            @Override
            public void onMessage(ReceivedMessage message) {
            }
        });
        for (int i = 0; i < 10; i++) {
            assertTrue(a.getChannel(5000).sendPacket("B", StringCodec.encode("m" + i)).isOk());
        }
        Set<String> got = new HashSet<String>();
        for (int i = 0; i < 10; i++) got.add(replies.poll(5, TimeUnit.SECONDS));
        assertEquals(10, got.size());
    }

    @Test
    public void mediaStreamCarriesFramesInOrder() throws Exception {
        PeerService a = node("a", "A", new Events());
        PeerService b = node("b", "B", new Events());
        final BlockingQueue<Frame> frames = new LinkedBlockingQueue<Frame>();
        new StreamBase() {
            @Override
            public void onFrame(Frame frame) {
                frames.add(frame);
            }

            @Override
            public void onIdle() {
            }
        }.start(b.createSession("A", 7002, 7001));
        SocketStream stream = a.createSession("B", 7001, 7002);
        assertTrue(a.findPeer("B").isOk());

        for (int i = 0; i < 10; i++) {
            assertTrue(stream.send(new SendResult(), i, StringCodec.encode("frame " + i)).isOk());
            Thread.sleep(20);
        }

        // a late frame is dropped rather than delivered late, so what arrives is in order
        long last = -1;
        int count = 0;
        for (Frame frame; (frame = frames.poll(2, TimeUnit.SECONDS)) != null; count++) {
            assertTrue(frame.getSeq() > last);
            last = frame.getSeq();
            assertEquals("frame " + last, StringCodec.decode(frame.getPayload()));
            if (last == 9) break;
        }
        assertTrue("frames arrived: " + count, count >= 8);
    }

    @Test
    public void sendToAStoppedPeerFailsAsNotFound() throws Exception {
        PeerService a = node("a", "A", new Events());
        PeerService b = node("b", "B", new Events());
        assertTrue(a.findPeer("B").isOk());
        b.stopPeer();
        for (int i = 0; i < 100 && !a.getPeers().isEmpty(); i++) Thread.sleep(20);
        assertTrue("A heard B close the session", a.getPeers().isEmpty());

        SendResult result = a.getOrCreateChannel(5500).sendPacket("B", new byte[] { 1, 2, 3 });

        assertEquals(SendStatus.peer_not_found, result.getStatus());
    }

    @Test
    public void licenceRefusedStartsNoNodeAndTheCallbackHearsWhy() throws Exception {
        LicenseServer licence = LicenseServer.start(0);
        int port = BufferSizes.LICENSE_PORT;
        BufferSizes.LICENSE_PORT = licence.getPort();
        try {
            Events events = new Events();
            PeerService c = new PeerService("testnet", "m2test", "c", "", "", events);
            nodes.add(c);

            c.startPeerService("127.0.0.1", 0, "C");

            assertFalse(c.isRunning());
            assertEquals(LicenseStatus.invalid, events.licence);
            assertTrue(events.messages.contains("C service not started, no license availiable"));
        } finally {
            BufferSizes.LICENSE_PORT = port;
            licence.stop();
        }
    }

    @Test
    public void registeringFromAnotherDeviceRejectsTheFirst() throws Exception {
        Events first = new Events();
        node("phone", "A", first);
        node("tablet", "A", new Events());
        for (int i = 0; i < 100 && first.rejected == null; i++) Thread.sleep(20);
        assertEquals("logged in elsewhere", first.rejected);
        assertTrue(nodes.get(0).getDispatcher().isRejected());
    }

    /** Drops the given Data datagram (1-based) once, and counts the data packets sent. */
    static class DroppingTransport implements Transport {
        final Transport inner;
        final int dropAt;
        final AtomicInteger dataSent = new AtomicInteger();
        final AtomicInteger sendsOfDropped = new AtomicInteger();
        final Set<Integer> ids = Collections.synchronizedSet(new HashSet<Integer>());
        volatile int droppedId = -1;

        DroppingTransport(Transport inner, int dropAt) {
            this.inner = inner;
            this.dropAt = dropAt;
        }

        public boolean send(byte[] data, HostEndpoint address) {
            if (data.length > 20 && data[0] == 0 && data[1] == 23) {
                int packetId = BinaryCodec.toInt(Arrays.copyOfRange(data, 16, 20));
                ids.add(packetId);
                if (dataSent.incrementAndGet() == dropAt) droppedId = packetId;
                if (packetId == droppedId && sendsOfDropped.incrementAndGet() == 1) return true;
            }
            return inner.send(data, address);
        }

        public HostEndpoint getAddress() { return inner.getAddress(); }
        public void setAddress(HostEndpoint address) { inner.setAddress(address); }
        public boolean connect() { return inner.connect(); }
        public void disconnect() { inner.disconnect(); }
        public byte[] receive() { return inner.receive(); }
        public String getHost() { return inner.getHost(); }
        public int getPort() { return inner.getPort(); }
        public String getEndpoint() { return inner.getEndpoint(); }
        public ConnectionError getState() { return inner.getState(); }
        public void wakeWaiters() { inner.wakeWaiters(); }
        public void awaitData() { inner.awaitData(); }
    }
}
