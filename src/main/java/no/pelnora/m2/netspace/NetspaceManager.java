/*
 * Loads circle profiles from the storage directory, bundled resources and the data directory into
 * NetspaceService instances, then joins the ones marked active. It also handles invites, port
 * assignment and shutdown. loadNetspace is the single entry point: it either refreshes the
 * existing service for a profile id or builds, registers and opens a new one. loadAllNetspaces
 * fills the port pool from Config.portRange before any loading, so activateCircle has ports to
 * draw. Subclasses supply the activation and leave policy, listener creation and state saving, and
 * the on-peer hooks are empty by default.
 */
package no.pelnora.m2.netspace;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.pelnora.crypto.AppException;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.config.CountryCodes;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2.core.directory.UserStore;
import no.pelnora.m2.core.streaming.SpeakerRequestHandler;
import no.pelnora.m2.core.streaming.StreamingService;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Profile;
import no.pelnora.keystore.Profile2;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.transport.model.Packet;
import no.pelnora.m2.transport.model.PacketListener;
import no.pelnora.m2.transport.task.MailSender;
import no.pelnora.m2.persist.FilePersistStore;
import no.pelnora.m2.social.CircleClient;
import no.pelnora.peer.PeerServiceRegistry;
import no.pelnora.p2p.peer.callback.PeerCallback;
import no.pelnora.util.FileUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for the circle managers. It keeps every loaded netspace by profile id, keeps the active
 * circles by circle id, and keeps a pool of free port numbers that activateCircle draws
 * from and deactivateCircle returns to.
 */
public abstract class NetspaceManager {
    private static final Logger logger = LoggerFactory.getLogger(NetspaceManager.class);
    /**
     * Created on first use by getSettings as a ChatService and reused after that.
     */
    PeerServiceRegistry settings;
    /**
     * Holds the first profile that loadNetspace registers as a new service; it is never replaced
     * afterwards.
     */
    Profile2 defaultSpace;
    private PacketListener listener;
    private RecordHolder helper = new RecordHolder(this);
    /**
     * Keyed by profile id; activateCircle adds entries, and deactivateCircle and removeNetspace
     * take them out.
     */
    private Map activeCircles = new HashMap();
    private Map netspaces = new HashMap();
    /**
     * Holds Integer ports in FIFO order: poll takes from the head, add returns ports to the tail,
     * and deactivateCircle checks contains so that no port is pooled twice.
     */
    private LinkedList freeIds = new LinkedList();
    private boolean portsPooled = false;
    /**
     * Keyed by each packet's describe() text, so a later packet with the same text replaces the
     * earlier one.
     */
    protected ConcurrentHashMap channels = new ConcurrentHashMap();
    private boolean ready = false;

    /**
     * Cached after the first successful match; while it stays empty, every call repeats the
     * lookup.
     */
    private static String countryCode = "";

    /**
     * Each CountryCodes entry is split on commas, and its second field is compared
     * case-insensitively with the user.country property. On a match, the first field, lower-cased,
     * is cached. The loop does not stop at a match, so the last matching entry wins.
     */
    public static String getCountryCode() {
        if (countryCode.equals("")) {
            String code = System.getProperty("user.country");
            if (code != null) {
                Integer[] countries = new Integer[CountryCodes.codes.length];

                for (int i = 0; i < CountryCodes.codes.length; i++) {
                    countries[i] = new Integer(i);
                    String[] values = CountryCodes.codes[i].split(",");
                    if (values[1].trim().toLowerCase().trim().equals(code.toLowerCase()))
                        countryCode = values[0].trim().toLowerCase();

                }
            }
        }
        return countryCode;
    }

    /**
     * mergeWith builds the Profile whose description and code go into the link. shortenLink
     * returns the link unchanged if it fails. The result is a title line, a CRLF, and the install
     * line.
     */
    public String createInviteText(Profile2 space, String inviteType) {
        Profile profile = space.mergeWith(this);
        // The description is URL encoded; the type and code go into the query string as they are.
        String link = "http://install-host.example/install?type=" + inviteType + "&id=" + encodeParam(profile.getDescription()) + "&c=" + profile.getCode();
        link = shortenLink(link);
        String m = ("M2 secure messaging invitation");
        m += "\r\nInstall app from link: " + link;
        return m;
    }

    /**
     * The JVM always supports UTF-8, so the branch that returns the raw value is not reached in
     * practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public PeerCallback wrapConnection(PeerCallback callback) {
        return callback;
    }

    public PeerServiceRegistry getSettings() {
        // Built on first use and reused after that.
        if (settings == null) settings = new ChatService(this);
        return settings;
    }

    /**
     * create netspace
     *
     * @return NetspaceService, or null if id or name is empty
     */

    public NetspaceService createNetspace(NetspaceService netspace, byte[] data, String id, String name, byte[] key,
                                          String description, boolean enable, boolean archive, boolean host,
                                          boolean shared, boolean open, boolean locked, String location,
                                          Provider provider, String appName, String appSecret, String login,
                                          boolean pin, String code, String pass) {
        Profile2 profile = null;

        // An empty id or name returns null without touching any state.
        if (id.length() > 0 && name.length() > 0) {
            NetspaceService space = netspace;
            if (netspace == null) {
                profile = new Profile2(id);
                // With no service passed in, a new profile with a fresh uuid is built and loaded;
                // the id argument becomes its name and the name argument its owners.
                if (loadNetspace(profile, true)) {
                    space = (NetspaceService) netspaces.get(profile.getId());
                    logger.info("create netspace: " + profile.getName());
                }
            } else profile = netspace.getPeerRegistry();

            // When a service is passed in, its existing registry is updated in place with the same
            // fields.
            if (profile != null) {
                profile.setName(id);
                profile.setTags(name);
                profile.setPublicKey(key);
                // A null certificate leaves the stored one as it was; every other field is
                // overwritten, even with empty values.
                if (data != null)
                    profile.setCertificate(data);
                profile.setDescription(description);
                profile.setEnabled(enable);
                profile.setArchived(archive);
                profile.setHidden(host);
                profile.setShared(shared);
                profile.setPublic(open);
                profile.setLocked(locked);
                profile.setLabel(location);
                profile.setProvider(provider);

                if (provider == Provider.whydah) {
                    profile.setClientId(appName);
                    profile.setClientSecret(appSecret);
                    profile.setServerUrl(!login.contains("://") ? "https://" + login : login);
                }
                if (space != null)
                    space.getMessageLog().save();
                // With at least one user id, the first one's credentials are opened and attached,
                // the log is synced, and onCircleOpened and the sink's onCircle fire. Any
                // exception there is printed, and the service is still returned.
                if (profile.getUserIds().size() > 0) {
                    try {
                        profile.setSettings(UserStore.openUser(((String[]) profile.getUserIds().toArray(new String[]{}))[0]));
                        space.getMessageLog().sync();
                        space.getMessageLog().sync();
                        onCircleOpened(space);
                        if (space.getStatusSink() != null)
                            space.getStatusSink().onCircle(space);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The upload with code and pass runs after local setup, whether or not that setup
                // threw.
                if (pin) {
                    CircleClient.uploadCircle(profile, code, pass);
                }
                // Null when no service was passed in and the new profile failed to load.
                return space;
            }
        }

        return null;
    }

    /**
     * Parses the bytes as a Profile2 and loads it, with update acting as loadNetspace's notify
     * flag. It then joins the circle with the credentials for group's peer id unless the service
     * is running or starting. It returns the service only when those credentials exist; a parse
     * error, missing credentials or any exception gives null.
     */
    public NetspaceService addNetspace(byte[] data, boolean update, NetspaceService group) {
        NetspaceService ret;
        try {
            Profile2 profile = new Profile2(data);
            loadNetspace(profile, update);

            ret = (NetspaceService) getNetspaces().get(profile.getId());
            try {
                Credentials cr = UserStore.openUser(group.getPeerId());
                if (cr != null) {
                    if (!ret.isRunning() && !ret.isStarting()) {
                        ret.joinCircle(cr, true);

                    }
                    return ret;
                }
            } catch (Exception e) {
                logger.error("addNetspace :" + e.getMessage());
            }
        } catch (AppException e) {
            logger.error("addNetspace :" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public SpeakerRequestHandler createStreamHandler(StreamingService broker) {
        return new SpeakerRequestHandler(broker);
    }

    /**
     * A missing or empty resource is skipped. A non-empty filter admits a space only when the
     * filter contains its id as a substring: with filter "a1,b2", ids a1 and b2 load, and so does
     * id "1".
     */
    protected void openDefaultSpace(String defaultSettingsFile, String filter) {
        try {
            byte[] data = readResource(defaultSettingsFile);
            if (data != null && data.length > 0) {
                Profile2 space = new Profile2(data);
                if (filter != null && !filter.equals("")) {
                    if (filter.contains(space.getId()))
                        loadNetspace(space, true);
                } else loadNetspace(space, true);
            }
        } catch (Exception e) {
            logger.error("error open default space " + defaultSettingsFile + " " + e.getMessage());
        }
    }

    /**
     * Stores the packet, calls the subclass hook, then passes the packet to the channel listener
     * if one is set.
     */
    public void addChannel(Packet channel) {
        channels.put(channel.describe(), channel);
        onChannelAdded(channel);
        if (getChannelListener() != null)
            getChannelListener().onPacket(channel);
    }

    public abstract void onPeer(Conversation peer);

    public void onPeerMessage(Conversation peer, String message) {
    }

    public void onPeerProgress(Conversation peer, String progress, int percentage) {
    }

    public void onContact(Contact contact) {
    }

    public void onEvent(Certificate certificate) {
    }

    /**
     * memberMail becomes the cc list of the mail.
     */
    public void sendInviteMail(String[] circleMail, String subject, String message, String[] memberMail, String from) {
        deliverMail(circleMail, subject, message, memberMail);
    }

    /**
     * The body is content followed by a fixed signature block. The result tells only whether an
     * exception was thrown, since sendInviteMail does not pass on deliverMail's boolean.
     */
    public boolean sendNetspaceInvite(String content, String note, Profile2 profile, String from) {
        boolean ret;
        try {
            String p = content + "\r\n";
            p += "\r\nBest regards";
            p += "\r\nm2 team";
            p += "\r\nhttp://www.product-site.example";
            p += "\r\n";
            p += "\r\nThis application is designed for discreet and secure messaging";
            p += "\r\n";
            p += "\r\nFor additional information, contact:";
            p += "\r\nJane Doe, designer of M2";
            p += "\r\nPhone: +4700000000, Email: jane.doe@mail.example";

            String[] cc = null;
            // Recipients are split on a space, carriage return, semicolon or comma, with optional
            // whitespace around it; "a, b;c" gives a, b and c.
            String[] emails = note.split("\\s*[ \r;,]\\s*");

            sendInviteMail(emails, "Join M2 circles", p, cc, from);
            ret = true;
        } catch (Exception e) {
            logger.warn("can not send invite mail to " + note + " for net space " + profile.getName() + " error : " + e.getMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * Only the first circle whose registry name equals note is considered; every other outcome
     * returns false.
     */
    public boolean sendCircleInvite(String note, Conversation peer) {
        try {
            if (peer != null) {
                Iterator i = netspaces.values().iterator();
                while (i.hasNext()) {
                    NetspaceService space = (NetspaceService) i.next();
                    if (space.getPeerRegistry().getName().equals(note)) {
                        // The circle must list its own settings name as a member. For any provider
                        // other than organization, an idle circle is first joined with the peer
                        // service's credentials.
                        if (space.getPeerRegistry().isMember(space.getPeerRegistry().getSettingsName())) {
                            if (space.getPeerRegistry().getProvider() != Provider.organization) {
                                if (!space.isRunning() && !space.isStarting()) {
                                    space.joinCircle(UserStore.openUser(peer.getService().getPeerId()), true);
                                }
                            }
                            // After a successful invite, setAlternateAlias is called with each
                            // member's address in turn; a refused invite returns false.
                            if (peer.sendCircleInvite(space.getPeerRegistry().mergeWith(this))) {
                                Iterator im = peer.getMembers().values().iterator();
                                while (im.hasNext()) {
                                    Member member = (Member) im.next();
                                    space.setAlternateAlias(member.getAddress().getAddress());
                                }
                                return true;
                            }
                            return false;
                        }
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.warn("Can not send invite for circle " + note + " error : " + e.getMessage());
        }

        // Reached when no circle matched, when peer is null, or when an exception was thrown.
        return false;
    }


    /**
     * Assigns the next two pooled ports as the alternate port and then the main port, then
     * registers the space if the subclass allows it.
     */
    public boolean activateCircle(NetspaceService space) {
        boolean ret = false;
        ready = true;
        // An empty pool gives 0 for either port.
        int seq = freeIds.size() > 0 ? ((Integer) freeIds.poll()).intValue() : 0;
        space.setAlternatePort(seq);
        seq = freeIds.size() > 0 ? ((Integer) freeIds.poll()).intValue() : 0;
        space.setPort(seq);

        // A main port of 1, or one equal to a nonzero base port, moves to base port plus one; base
        // 6000 with a drawn port of 6000 becomes 6001.
        if (space.getPort() == 1 || (space.getBasePort() != 0 && space.getBasePort() == space.getPort()))
            space.setPort(space.getBasePort() + 1);

        // Ports stay assigned even when canActivate refuses. A circle that is already active keeps
        // its map entry and still returns true.
        if (ready && canActivate(space)) {
            if (!activeCircles.containsKey(space.getPeerRegistry().getId()))
                activeCircles.put(space.getPeerRegistry().getId(), space);
            ret = true;
        }
        return ret;
    }

    /**
     * Returns false for an empty id, and for any exception, which is logged with the id.
     */
    public boolean loadNetspace(Profile2 profile, boolean notify) {
        try {
            if (profile.getId().length() > 0) {
                // For an existing id, the stored registry copies the new profile, contacts reload
                // and the message log starts again. onCircleOpened is not called on this path, and
                // notify has no effect.
                if (netspaces.containsKey(profile.getId())) {

                    logger.info("reload netspace " + profile.getName() + " current user " + (profile.getSettingsName().length() > 0 ? profile.getSettingsName() : "has not been set"));

                    NetspaceService service = (NetspaceService) netspaces.get(profile.getId());
                    service.getPeerRegistry().copyFrom(profile);
                    service.loadContacts();
                    service.getMessageLog().start();
                    if (service.getStatusSink() != null)
                        service.getStatusSink().onCircle(service);

                    return true;
                } else {
                    // For a new id, the service is put in the map before its contacts and log
                    // start, so getNetspace already finds it during onCircleOpened.
                    NetspaceService space = new NetspaceService(this, profile, "", 0);
                    if (space != null) {
                        netspaces.put(profile.getId(), space);

                        logger.info("open netspace " + profile.getName() + " current user " + (profile.getSettingsName().length() > 0 ? profile.getSettingsName() : "has not been set"));

                        if (this.defaultSpace == null)
                            this.defaultSpace = profile;
                        space.loadContacts();
                        space.getMessageLog().start();
                        onCircleOpened(space);

                        if (space.getStatusSink() != null)
                            space.getStatusSink().onCircle(space);
                        // notify only decides whether pending contacts are loaded for a newly
                        // created service.
                        if (notify) {
                            space.getContactManager().loadPending();
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("error initate circle " + profile.getId());
            e.printStackTrace();
        }

        return false;
    }

    public boolean deliverMail(String[] emails, String subject, String content, String[] cc) {
        return MailSender.sendMail(emails, subject, content, cc);
    }

    /**
     * Any failure, including a missing resource, gives null, which openDefaultSpace treats the
     * same as empty data.
     */
    protected byte[] readResource(String filename) {
        byte[] data = null;
        try {
            data = FileUtil.readAll(getClass().getResourceAsStream("/" + filename));
        } catch (Exception e) {
        }

        return data;
    }

    public Map getNetspaces() {
        return netspaces;
    }

    public void openSpace(String resid) {
        openDefaultSpace(resid, (String) null);
    }

    public abstract void onChannelAdded(Packet packet);

    public void onPeerRemoved(Conversation peer) {
    }

    public void onPeerStatus(Conversation peer, String state) {
    }

    /**
     * Returns true when the file exists and parses, even if the filter skips it or loadNetspace
     * fails. A missing file or a read or parse error returns false.
     */
    public boolean loadNetspaceFile(String filename, String filter) {
        boolean ret = true;
        try {
            File archive = new File(filename);

            if (archive.exists()) {
                byte[] data = FileUtil.readBytes(filename);

                Profile2 space = new Profile2(data);

                logger.info("loaded net space " + space.getId() + " name " + space.getName() + " from file " + filename);

                if (filter != null && !filter.equals("")) {
                    if (filter.contains(space.getId()))
                        loadNetspace(space, true);
                } else loadNetspace(space, true);
            } else {
                logger.debug("can not find net space file info file " + filename);
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
            logger.warn("can not load circle from file " + filename);
        }
        return ret;
    }


    /**
     * When canLeave refuses, nothing changes and false is returned. Otherwise the circle leaves
     * the active map, and a nonzero base port and a main port other than 0 or 1 go back to the
     * pool unless they are already in it. Both assigned ports are then reset to 0.
     */
    public boolean deactivateCircle(NetspaceService space) {
        boolean ret = true;

        if (canLeave(space)) {
            activeCircles.remove(space.getPeerRegistry().getId());
            if (space.getBasePort() != 0 && !freeIds.contains(space.getBasePort()))
                freeIds.add(Integer.valueOf(space.getBasePort()));
            if (space.getPort() != 0 && space.getPort() != 1 && !freeIds.contains(space.getPort()))
                freeIds.add(Integer.valueOf(space.getPort()));

            space.setAlternatePort(0);
            space.setPort(0);
        } else ret = false;

        return ret;
    }

    public void onPeerAdded(Conversation peer) {
    }

    public void onPeerTyping(Conversation peer, String data) {
    }

    public abstract void onCircleOpened(NetspaceService space);

    public PacketListener getChannelListener() {
        return listener;
    }

    /**
     * Each subdirectory is expected to hold an info.dat; where it is missing, a debug line is
     * logged and the directory is skipped.
     */
    public void loadNetspaceDir(String filter) {
        File[] files = FileUtil.listDirectories(FilePersistStore.getStorageDir());

        for (int i = 0, l = files.length; i < l; i++) {
            loadNetspaceFile(files[i] + "/info.dat", filter);
        }
    }

    public void loadAllNetspaces(String filter) {
        // portRange has the form "start:end" or a single "start"; "6000:6002" pools 6000, 6001 and
        // 6002. A non-numeric value throws NumberFormatException. The pool is filled only once,
        // so reloadAll does not add the ports again.
        if (!portsPooled && Config.portRange.length() > 0) {
            portsPooled = true;
            String[] range = Config.portRange.split(":");

            int id = Integer.valueOf(range[0]);
            int max = (range.length > 1 ? Integer.valueOf(range[1]) : id);

            while (id <= max) freeIds.add(Integer.valueOf(id++));
        }


        // Loading order is stored directories, the bundled public circle, the anonymous circle
        // when Config.enabled is set, then .circle files in the data directory. A later source
        // with an id already loaded refreshes that service instead of adding another.
        loadNetspaceDir(filter);

        openDefaultSpace("public_circle.circle", filter);

        if (Config.enabled)
            openDefaultSpace("anonymous_circle.circle", filter);

        for (String filename : FileUtil.listNames(Config.dataDir, ".circle")) {
            try {
                byte[] data = FileUtil.readBytes(Config.dataDir + "/" + filename);
                if (data != null && data.length > 0) {
                    Profile2 space = new Profile2(data);

                    if (filter != null && !filter.equals("")) {
                        if (filter.contains(space.getId()))
                            loadNetspace(space, true);
                    } else loadNetspace(space, true);
                }
            } catch (Exception e) {
                // A bad file is printed and skipped, and the loop goes on.
                e.printStackTrace();
            }
        }

        // join circles that are active and have stored settings
        Iterator i = getNetspaces().values().iterator();
        while (i.hasNext()) {
            NetspaceService space = (NetspaceService) i.next();

            // Joining happens only after every source has loaded, and only for circles that are
            // active, have stored settings and are not monitoring.
            if (space.getPeerRegistry().isActive() && space.getPeerRegistry().getSettings() != null && !space.isMonitoring())
                space.joinCircle(space.getPeerRegistry().getSettings(), true);
        }

        saveState();
    }

    public abstract void onCircleClosed(NetspaceService space);

    public void onPeerPing(Conversation peer) {
    }

    public void onPeerTimeout(Conversation peer, String data) {
    }

    public void reloadAll() {
        loadAllNetspaces(null);
    }

    public abstract void onStatus(String status);

    public abstract boolean canActivate(NetspaceService space);

    public void onPeerState(Conversation peer, String data) {
    }

    public abstract void saveState();

    public abstract void deleteNetspace(String id);

    public void onPeerLeft(Conversation peer, String data) {
    }

    public abstract void onCircleChanged(NetspaceService space);

    /**
     * Posts the link as a form field named link to the peer server's shortcut path.
     */
    public String shortenLink(String link) {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            String url = Config.peerUrl + "/shortcut";

            HttpPost httpost = new HttpPost(url);

            BasicHttpContext httpContext = new BasicHttpContext();

            MailMessage post = new MailMessage();

            post.addText("link", link);

            httpost.addHeader(post.getContentType());
            httpost.setEntity(post);

            HttpResponse response = httpClient.execute(httpost, httpContext);

            String ret = EntityUtils.toString(response.getEntity());

            // A reply shorter than ten characters is taken as a short code, and the link becomes
            // the peer URL plus /l/ and that code. A longer reply or any failure leaves the link
            // as it was.
            if (ret.length() < 10)
                link = Config.peerUrl + "/l/" + ret;

        } catch (Exception e) {
            e.printStackTrace();
            logger.warn("can not get shortcut link " + e.getMessage());
        }

        return link;
    }

    public abstract void stop();

    public void onPeerAck(Conversation peer, String info) {
    }

    public abstract boolean canLeave(NetspaceService space);

    public abstract Dispatcher createListener(NetspaceService space);

    /**
     * Loops over a copy of the active circles, so closeService may change activeCircles without
     * breaking the iteration. It then calls stopAll on the settings registry, creating it if
     * needed, and finally the subclass stop.
     */
    public void shutdown() {
        Iterator i = (new ArrayList(activeCircles.values())).iterator();
        while (i.hasNext()) {
            NetspaceService space = (NetspaceService) i.next();
            space.closeService();
        }

        getSettings().stopAll();

        stop();
    }


    /**
     * Matches on the registry name, not the id, across every loaded netspace, active or not.
     */
    public boolean hasCircle(String name) {
        boolean ret;
        Iterator i = netspaces.values().iterator();
        while (i.hasNext()) {
            NetspaceService space = (NetspaceService) i.next();
            if (space.getPeerRegistry().getName().equals(name)) {
                ret = true;
                return ret;
            }
        }
        ret = false;
        return ret;
    }

    public NetspaceService getNetspace(String id) {
        return (NetspaceService) netspaces.get(id);
    }

    /**
     * The service is restarted and its log stopped before it is dropped from both maps.
     */
    public void removeNetspace(NetspaceService service) {
        service.restart();
        service.getMessageLog().stop();

        netspaces.remove(service.getPeerRegistry().getId());
        activeCircles.remove(service.getPeerRegistry().getId());
    }

    public Map getCircles() {
        return activeCircles;
    }
}
