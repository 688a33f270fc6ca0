package no.pelnora.p2p.peer.license;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import no.pelnora.util.StringCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the licence server whether this application may run in a namespace. One TCP line a
 * request, fields split by tabs: "VERIFY name namespace application key", answered by
 * "OK namespace count key", "ERR code" or "KEYERR code"; "STATUS id status" reports a status.
 */
public class LicenseClient {

    static final Logger LOG = LoggerFactory.getLogger(LicenseClient.class);

    public String licenseName = "";
    public boolean disabled = false;
    private final String application;
    private String namespace;
    private final String host;
    private final int port;
    private volatile String key;
    private volatile LicenseObserver observer;
    private volatile LicenseInfo license;
    private volatile boolean running = false;

    public LicenseClient(String application, String namespace, String host, int port, String key, LicenseObserver observer) {
        this.application = application;
        this.namespace = namespace;
        this.host = host;
        this.port = port;
        this.key = key == null ? "" : key;
        this.observer = observer;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /**
     * True only when the server grants a licence; every answer is told to the observer.
     */
    public boolean verify(String namespace, String application, LicenseObserver observer) {
        this.observer = observer;
        observer.onRequestLicense();
        if (key.length() == 0) observer.onWaitingForKey();
        String[] reply = ask("VERIFY", licenseName, namespace, application, key);
        if (reply == null) {
            observer.onLicenseError(LicenseCodes.UNREACHABLE);
            return false;
        }
        try {
            if ("OK".equals(reply[0])) {
                LicenseParams params = new LicenseParams(reply[3]);
                if (!params.getKey().equals(key)) {
                    key = params.getKey();
                    observer.onNewKey(params);
                }
                observer.onLicenseParams(params);
                license = new LicenseInfo(reply[1], Integer.parseInt(reply[2]));
                observer.onLicenseInfo(license);
                observer.onLicenseValid(license);
                return true;
            } else if ("KEYERR".equals(reply[0])) {
                observer.onKeyError(Integer.parseInt(reply[1]));
            } else {
                observer.onLicenseError(Integer.parseInt(reply[1]));
            }
        } catch (RuntimeException e) {
            observer.onLicenseError(LicenseCodes.BAD_ANSWER);
        }
        return false;
    }

    /** Reports a status of this node to the server. */
    public void send(String id, String status) {
        if (running) ask("STATUS", id, status);
    }

    public void setKey(String key) {
        this.key = key == null ? "" : key;
    }

    /** Asks again with the current key, away from the caller's thread. */
    public void refresh() {
        final LicenseObserver o = observer;
        if (running && o != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    verify(namespace, application, o);
                }
            }, "licence refresh").start();
        }
    }

    public LicenseInfo getLicense() {
        return license;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /** One request line and its answer split in fields; null when the server cannot be asked. */
    private String[] ask(String... fields) {
        StringBuilder line = new StringBuilder();
        for (String f : fields) line.append(line.length() == 0 ? "" : "\t").append(f == null ? "" : f);
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 3000);
            socket.setSoTimeout(3000);
            OutputStream out = socket.getOutputStream();
            out.write(StringCodec.encode(line.append("\n").toString()));
            out.flush();
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
            return answer == null ? null : answer.split("\t");
        } catch (Exception e) {
            LOG.warn("licence server " + host + ":" + port + " " + e.getMessage());
            return null;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }
}
