package no.pelnora.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import no.pelnora.p2p.peer.license.LicenseCodes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the licence server (BufferSizes.LICENSE_HOST:LICENSE_PORT, default
 * 127.0.0.1:8435). It always refuses: every request line is answered "ERR 97" (no licence
 * available). Start: LicenseServer.start(port), or main [port].
 */
public class LicenseServer implements Runnable {

    static final Logger LOG = LoggerFactory.getLogger(LicenseServer.class);

    private final ServerSocket socket;

    private LicenseServer(ServerSocket socket) {
        this.socket = socket;
    }

    public static LicenseServer start(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        LicenseServer server = new LicenseServer(socket);
        Thread thread = new Thread(server, "licence server " + server.getPort());
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8435);
        LOG.info("licence server running");
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                try {
                    String request = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine();
                    LOG.debug("licence request refused: " + request);
                    OutputStream out = client.getOutputStream();
                    out.write(("ERR\t" + LicenseCodes.NO_LICENSE + "\n").getBytes("UTF-8"));
                    out.flush();
                } finally {
                    client.close();
                }
            } catch (IOException e) {
                if (!socket.isClosed()) LOG.warn("licence server: " + e.getMessage());
            }
        }
    }
}
