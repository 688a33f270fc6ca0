package no.pelnora.stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.pelnora.c.a.e.attribute.AddressAttribute;
import no.pelnora.c.a.e.attribute.AttributeType;
import no.pelnora.c.a.e.attribute.DeviceIdAttribute;
import no.pelnora.c.a.e.attribute.ErrorCodeAttribute;
import no.pelnora.c.a.e.attribute.LocalAddressAttribute;
import no.pelnora.c.a.e.attribute.PeerUsernameAttribute;
import no.pelnora.c.a.e.attribute.PublicAddressAttribute;
import no.pelnora.c.a.e.attribute.UsernameAttribute;
import no.pelnora.c.a.e.message.Message2;
import no.pelnora.c.a.e.message.MessageType;
import no.pelnora.peer.BufferSizes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the keep-alive/rendezvous server of the peer network (ChatService.clusterKey,
 * default 127.0.0.1:8434). UDP on loopback with the project's own messages: MapRequest is answered
 * with the address the server saw (MapResponse), PingService registers a node under its user name
 * (a later registration from another device closes the older one with an error code), PingAlive is
 * echoed, PingClose ends the registration, PeerRequest is answered with the public and local
 * address of the node asked for, or an error code when it is not registered.
 * Start: KeepAliveServer.start(port), or main [port].
 */
public class KeepAliveServer implements Runnable {

    static final Logger LOG = LoggerFactory.getLogger(KeepAliveServer.class);

    private final DatagramSocket socket;
    private final Map<String, String[]> nodes = new ConcurrentHashMap<String, String[]>();
    private volatile boolean running = true;

    private KeepAliveServer(DatagramSocket socket) {
        this.socket = socket;
    }

    public static KeepAliveServer start(int port) throws IOException {
        KeepAliveServer server = new KeepAliveServer(new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port)));
        Thread thread = new Thread(server, "keep-alive server " + server.getPort());
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8434);
        LOG.info("keep-alive server running");
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        running = false;
        socket.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[BufferSizes.maxMessageSize + 512];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                handle(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress().getHostAddress(), packet.getPort());
            } catch (Exception e) {
                if (running) LOG.warn("keep-alive server: " + e.getMessage());
            }
        }
    }

    /** A node is kept as {device, seen ip, seen port, local ip, local port}. */
    private void handle(byte[] data, String ip, int port) throws Exception {
        Message2 m = Message2.parse(data);
        m.decode(data);
        Message2 reply = null;
        if (m.getType() == MessageType.MapRequest) {
            reply = answer(MessageType.MapResponse, m);
            reply.addAttribute(address(new PublicAddressAttribute(), ip, port));
        } else if (m.getType() == MessageType.PingService) {
            String name = ((UsernameAttribute) m.getAttribute(AttributeType.Username)).getUsername();
            String device = ((DeviceIdAttribute) m.getAttribute(AttributeType.Deviceid)).getUsername();
            AddressAttribute local = (AddressAttribute) m.getAttribute(AttributeType.LocalAddress);
            String[] old = nodes.put(name, new String[] { device, ip, String.valueOf(port), local.getAddress(), String.valueOf(local.getPeerName()) });
            if (old != null && !old[0].equals(device) && !(old[1] + ":" + old[2]).equals(ip + ":" + port)) {
                Message2 close = answer(MessageType.PingClose, m);
                close.addAttribute(new ErrorCodeAttribute(409, "logged in elsewhere"));
                send(close, old[1], Integer.parseInt(old[2]));
            }
            reply = answer(MessageType.PingService, m);
            reply.addAttribute(address(new PublicAddressAttribute(), ip, port));
        } else if (m.getType() == MessageType.PingAlive) {
            reply = answer(MessageType.PingAlive, m);
        } else if (m.getType() == MessageType.PingClose) {
            for (Map.Entry<String, String[]> node : nodes.entrySet()) {
                if ((node.getValue()[1] + ":" + node.getValue()[2]).equals(ip + ":" + port)) nodes.remove(node.getKey());
            }
        } else if (m.getType() == MessageType.PeerRequest) {
            String name = ((PeerUsernameAttribute) m.getAttribute(AttributeType.PeerUsername)).getUsername();
            String[] node = nodes.get(name);
            reply = answer(MessageType.PeerResponse, m);
            reply.addAttribute(new PeerUsernameAttribute(name));
            if (node != null) {
                reply.addAttribute(address(new PublicAddressAttribute(), node[1], Integer.parseInt(node[2])));
                reply.addAttribute(address(new LocalAddressAttribute(), node[3], Integer.parseInt(node[4])));
            } else {
                reply.addAttribute(new ErrorCodeAttribute(404, "not registered"));
            }
        }
        if (reply != null) send(reply, ip, port);
    }

    private static Message2 answer(MessageType type, Message2 request) {
        Message2 m = new Message2(type);
        m.setTypeCode(request.getHeaderInt());
        return m;
    }

    private static AddressAttribute address(AddressAttribute a, String ip, int port) {
        a.setAddress(ip);
        a.setPeerName(port);
        return a;
    }

    private void send(Message2 m, String ip, int port) throws IOException {
        byte[] bytes = m.toBytes();
        socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ip), port));
    }
}
