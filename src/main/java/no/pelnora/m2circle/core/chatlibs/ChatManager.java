/*
 * Connects the peer networking layer (NetspaceManager) to the Android app. Network events arrive
 * as overridden callbacks and are forwarded, mostly one-to-one, to a MessageCallbacks listener;
 * getCallbacks falls back to an EmptyListener when no listener is set. One shared instance comes
 * from getInstance, and its constructor reads system services through AppContext.getInstance, so
 * the Application must exist first. reloadAll loads preferences, sets static Config values by
 * AppType, moves older data folders into the current data directory and then starts the base class
 * loading. stop shuts down audio and the executor and drops the instance. Audio streaming goes
 * through SoundStreamHandler, and peer callbacks go through DelegatingListener.
 */
package no.pelnora.m2circle.core.chatlibs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import no.pelnora.util.FileUtil;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.MessageCallbacks;
import no.pelnora.m2circle.core.audio.MicRecorder;
import no.pelnora.m2circle.core.audio.SpeakerPlayer;
import no.pelnora.m2circle.core.image.ImageUtil;
import no.pelnora.m2circle.core.services.ServiceConfig;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.streaming.SpeakerRequestHandler;
import no.pelnora.m2.core.streaming.StreamingService;
import no.pelnora.m2.core.streaming.sound.AudioConfig;
import no.pelnora.m2.netspace.Dispatcher;
import no.pelnora.m2.netspace.NetspaceManager;
import no.pelnora.m2.transport.model.Packet;
import no.pelnora.m2.social.TwitterConnector;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.peer.BufferSizes;
import no.pelnora.peer.PeerServiceRegistry;
import no.pelnora.p2p.peer.callback.PeerCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatManager extends NetspaceManager {
	private static final Logger LOG = LoggerFactory
			.getLogger(ChatManager.class);

	String tag = ChatManager.class.getName();
	MessageCallbacks callbacks;
	/**
	 * Created lazily by getSettings.
	 */
	ServiceConfig serverPool;
	Conversation currentSession;
	/**
	 * Raw map from sender to StringBuilder, filled by appendBuffer.
	 */
	public Map buffers = new HashMap();
	private Conversation lastSession;
	/**
	 * stop calls shutdownNow on this pool; a manager built by getInstance after stop gets a new
	 * pool.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Set by saveState and cleared by stop; read through isStarted.
	 */
	private AtomicBoolean started = new AtomicBoolean();
	AudioManager audioManager;
	private static ChatManager instance;
	private boolean active;

	private PowerManager.WakeLock wakeLock;

	public ChatManager() {
		super();
		started.set(false);
		audioManager = ((AudioManager) AppContext.getInstance()
				.getSystemService(Context.AUDIO_SERVICE));
		// Partial wake lock tagged with a random UUID, so each manager gets a distinct tag.
		wakeLock = ((PowerManager) AppContext.getInstance().getSystemService(
				Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, UUID.randomUUID().toString());
	}

	/**
	 * Reads a static int field by name through reflection, for example a field of R.raw; for a
	 * static field, getInt ignores its argument. A missing field becomes a RuntimeException naming
	 * the field and the class.
	 */
	public static int getResourceId(String pVariableName, Class pClass) {
		try {
			Field field = pClass.getDeclaredField(pVariableName);
			return field.getInt(field);
		} catch (Exception e) {
			throw new RuntimeException("No resource ID found for: "
					+ pVariableName + " / " + pClass, e);
		}
	}

	/**
	 * Lazy creation, synchronized so that two threads never build two managers; stop() clears the
	 * instance, so the next call builds a new manager.
	 */
	public static synchronized ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	@Override
	public PeerCallback wrapConnection(PeerCallback listener) {
		return new DelegatingListener(this, listener);
	}

	@Override
	public PeerServiceRegistry getSettings() {
		try {
			// The callbacks field is cast to Context here. If the cast or the constructor throws,
			// a fresh no-argument ServiceConfig is returned without being cached, so the next call
			// tries again.
			if (serverPool == null)
				serverPool = new ServiceConfig((Context) callbacks);
			return serverPool;
		} catch (Exception e) {
			LOG.warn("getServerPool", e);
			return new ServiceConfig();
		}
	}

	@Override
	public SpeakerRequestHandler createStreamHandler(
			StreamingService streamingService) {
		return new SoundStreamHandler(this, streamingService);
	}

	public void setContext(Context context) {

	}

	@Override
	public void onPeer(Conversation p2pSession) {
		this.getCallbacks().onCallRinging(p2pSession);
	}

	@Override
	public void onPeerMessage(Conversation p2pSession, String error) {
		this.getCallbacks().onCallFailed(p2pSession, error);
	}

	@Override
	public void onPeerProgress(Conversation p2pSession, String status,
			int progress) {
		getCallbacks().onCallProgress(p2pSession, status, progress);
	}

	@Override
	public void onContact(Contact contact) {
		this.getCallbacks().onMemberUpdated(contact);
		super.onContact(contact);

	}

	@Override
	public void onEvent(Certificate certificate) {
		this.getCallbacks().onMessageEvent(certificate);

		super.onEvent(certificate);

	}

	public void setCallbacks(MessageCallbacks callback) {
		this.callbacks = callback;
	}

	public void setActive(boolean active) {
		this.active = active;

	}

	@Override
	public void sendInviteMail(String[] recipients, String senderName,
			String senderEmail, String[] deletedFiles, String baseUrl) {

		// The result of deliverMail decides which callback receives the status text; the failure
		// text goes to onUserJoined.
		if (deliverMail(recipients, senderName, senderEmail, deletedFiles))
			this.getCallbacks().onCircleInvite("Invitation sent");
		else
			this.getCallbacks().onUserJoined(
					"Can not send email due to server error");

	}

	@Override
	protected byte[] readResource(String name) {
		// Needs the callbacks object to be a Context in order to reach resources. The name is
		// mapped to an R.raw field name through FileUtil.toResourceName, and an IOException while
		// reading yields null.
		InputStream is = ((Context) this.getCallbacks()).getResources()
				.openRawResource(
						getResourceId(FileUtil.toResourceName(name), R.raw.class));
		byte[] readFile = null;
		try {
			readFile = ImageUtil.readBytes(is);
		} catch (IOException e) {
		}
		return readFile;
	}

	@Override
	public void onChannelAdded(Packet chl) {

	}

	@Override
	public void onPeerRemoved(Conversation peerSession) {
		this.getCallbacks().onCallHeld(peerSession);
	}

	@Override
	public void onPeerStatus(Conversation peerSession, String status) {
		this.getCallbacks().onCallTransferred(peerSession, status);

	}

	/**
	 * Copies a file or directory tree. At each level the files are copied first, then each
	 * subdirectory recursively into the matching path under toDir; a plain file is written into
	 * toDir under its own name.
	 */
	void copyFiles(String fromDir, String toDir) throws IOException {

		if (new File(fromDir).isDirectory()) {
			FileUtil.createDirectory(toDir);
			for (File f : FileUtil.listFiles(fromDir)) {
				byte[] file = FileUtil.readFile(f.getPath());
				FileUtil.writeFile(file, toDir, f.getName());
			}

			for (File f : FileUtil.listDirectories(fromDir)) {
				copyFiles(f.getPath(), toDir + "/" + f.getName());
			}
		} else {
			byte[] file = FileUtil.readFile(fromDir);
			FileUtil.writeFile(file, toDir, new File(fromDir).getName());

		}
	}

	@Override
	public void onPeerAdded(Conversation conversation) {
		this.getCallbacks().onCallEnded(conversation);
	}

	@Override
	public void onPeerTyping(Conversation session, String sessionStatus) {
		// Switches audio to in-call mode before notifying the listener; onPeerLeft switches it
		// back to normal.
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		this.getCallbacks().onCallDialing(session, sessionStatus);

	}

	@Override
	public void onCircleOpened(NetspaceService netspace) {
		this.getCallbacks().onCircleJoined(netspace);
		Log.d(tag, "onInitNetSpace: " + netspace.getCircleName());

	}

	/**
	 * Keeps each sender's text bounded: once a buffer holds 10000 or more characters, it is
	 * replaced by an empty one before the append. For example, 9990 characters plus 20 appended
	 * gives 10010, and the next append starts fresh.
	 */
	public void appendBuffer(String sender, String append) {

		if (!buffers.containsKey(sender)) {
			buffers.put(sender, new StringBuilder());
		}
		if (((StringBuilder) buffers.get(sender)).length() >= 10000) {
			buffers.put(sender, new StringBuilder());
		}

		((StringBuilder) buffers.get(sender)).append(append);

	}

	@Override
	public void onPeerPing(Conversation session) {
		this.getCallbacks().onCallResumed(session);

	}

	@Override
	public void onPeerTimeout(Conversation session, String error) {
		this.getCallbacks().onCallIncoming(session, error);

	}

	@Override
	public void onCircleClosed(NetspaceService netspace) {
		Log.d(tag, "onCloseNetSpace: " + netspace.getCircleName());
	}

	@Override
	@SuppressLint("NewApi")
	public void reloadAll() {
		Log.i(tag, "M2 startApp()");
		LOG.info("M2 startApp()");
		AppContext.getInstance().loadPreferences();
		// loadPreferences must run first so that the ChatSettings values read below reflect the
		// stored preferences.
		BufferSizes.debug = ChatSettings.debugLogging;
		// tweetprivate gets a single port and its own callback URL and app name; the other types
		// share a port range.
		if (AppContext.getInstance().getAppType() == AppType.tweetprivate) {
			TwitterConnector.callbackUrl = "m2://tweetprivate_oauth";
			Config.portRange = "8435:8435";
			Config.appName = "m2tweetprivate";
		} else {
			TwitterConnector.callbackUrl = "m2://m2circle_oauth";
			Config.portRange = "8436:8444";
			Config.appName = "m2circles";
		}

		if (AppContext.getInstance().getAppType() == AppType.discreet) {
			ChatSettings.dataDir = "/sdcard/m2Discreet/";
		}
		// For each app type's /sdcard folder other than the current data directory, copies the
		// folder's contents into dataDir and then deletes it; a failure is logged and leaves the
		// folder in place. With dataDir "/sdcard/m2Discreet/", an existing "/sdcard/m2circle/" is
		// copied over and then removed.
		for (AppType ct : AppType.values()) {
			String s = "/sdcard/" + ct.toString() + "/";
			if (!s.equals(ChatSettings.dataDir))
				if (FileUtil.exists(s)) {
					try {
						copyFiles(s, ChatSettings.dataDir);
						FileUtil.delete(new File(s));
					} catch (Exception e) {
						LOG.warn("move home ", e);
					}
				}
		}
		Config.dataDir = ChatSettings.dataDir;

		// Only the literal default path is replaced by the DCIM folder, and only when that folder
		// exists.
		if (ChatSettings.downloadDir.equals("/sdcard/download")) {
			try {
				File downloadDirectory = getDcimDirectory();
				if (downloadDirectory.exists()) {
					ChatSettings.downloadDir = downloadDirectory.getPath();
				}
			} catch (Exception e) {
				Log.w(tag, "error finding DCIM catalog ", e);
				LOG.warn("error finding DCIM catalog ", e);
			}
		}

		try {
			// Any exception is logged and leaves Config.username unchanged.
			Config.username = ((TelephonyManager) AppContext.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			Log.i(tag, "setting deviceid " + Config.username);
		} catch (Exception e) {
			Log.w(tag, "error finding DeviceID ", e);
			LOG.warn("error finding DeviceID ", e);

		}

		BufferSizes.noEncryption = !ChatSettings.encryptionEnabled;
		// tweetprivate loads a single netspace by a fixed id instead of reloading everything.
		if (AppContext.getInstance().getAppType() == AppType.tweetprivate) {
			super.loadAllNetspaces("0e4bb898-18ae-4df0-b098-d1bbf389ff4c");
		} else {
			Log.i(tag, "Run super.startApp()");
			super.reloadAll();
		}

	}

	@Override
	public void onStatus(String status) {
		this.getCallbacks().onCircleEvent(status);

	}

	public void setLastSession(Conversation lastSession) {
		this.lastSession = lastSession;

	}

	@Override
	public void onPeerState(Conversation session, String nick) {
		this.getCallbacks().onCallQueued(session, nick);

	}

	@Override
	public boolean canActivate(NetspaceService netspace) {
		this.getCallbacks().onCircleUpdated(netspace);
		Log.d(tag, "onStartNetSpace: " + netspace.getCircleName());
		return true;
	}

	@Override
	public void saveState() {

		Log.d(tag, "onInitApp");
		// Marked as started before the listener is notified, so onInitApp already sees isStarted
		// as true.
		started.set(true);

		this.getCallbacks().onInitApp();
	}

	@Override
	public void deleteNetspace(String netspaceId) {
		this.getCallbacks().onCircleLeft(netspaceId);

	}

	public void setCurrentSession(Conversation currentSession) {
		this.currentSession = currentSession;
	}

	@Override
	public void onPeerLeft(Conversation peer, String status) {
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);

		this.getCallbacks().onCallHold(peer, status);

	}

	@Override
	public void onCircleChanged(NetspaceService netspace) {
		this.getCallbacks().onCircleSynced(netspace);

	}

	@Override
	public void stop() {
		started.set(false);
		MicRecorder.unregister((AudioConfig) null).stop();
		SpeakerPlayer.unregister((AudioConfig) null).stop();
		// shutdownNow interrupts running tasks and drops queued ones.
		getExecutor().shutdownNow();

		this.getCallbacks().onStopApp();
		Log.i(tag, "stopped app compleatly");
		// Clearing the static instance makes the next getInstance call build a new manager.
		instance = null;
	};

	@Override
	public void onPeerAck(Conversation session, String status) {
		this.getCallbacks().onCallRecord(session, status);

	}

	@Override
	public boolean canLeave(NetspaceService netspace) {
		this.getCallbacks().onCircleRemoved(netspace);
		Log.d(tag, "onStopNetSpace: " + netspace.getCircleName());
		return true;
	}

	@Override
	public Dispatcher createListener(NetspaceService netspace) {
		return new ChatBridge(netspace, this);
	}

	/**
	 * Removes a contact that left, from every circle's directory that holds it.
	 */
	public void removeContact(String jid) {
		// The values are raw objects and are cast to NetspaceService; a circle without the jid is
		// skipped.
		for (Object item : getNetspaces().values()) {
			NetspaceService circle = (NetspaceService) item;
			Contact contact = circle.getContactManager().findEntry(jid);
			if (contact != null) {
				circle.getContactManager().removeEntry(contact);
			}
		}
	}

	public void showNotice(String notice) {
		this.getCallbacks().onNotice(notice);
	}

	public ExecutorService getExecutor() {
		return this.executor;

	}

	public void closeSession(NetspaceService networkPeer) {
		networkPeer.restart();

	}

	/**
	 * Lazy no-op listener, so the forwarding methods can call the listener without a null check;
	 * setCallbacks replaces it.
	 */
	public MessageCallbacks getCallbacks() {
		if (callbacks == null) {
			callbacks = new EmptyListener(this);
		}
		return callbacks;
	}

	public File getDcimDirectory() {
		File directory;
		// The public DCIM API is used from SDK 8 on; older builds fall back to <external
		// storage>/DCIM.
		if (Build.VERSION.SDK_INT >= 8) {
			directory = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		} else {
			File sd = Environment.getExternalStorageDirectory();
			directory = new File(sd.getAbsolutePath() + "/DCIM");
		}
		return directory;
	}

	public boolean isStarted() {
		return started.get();
	}

	public Conversation getLastSession() {
		return lastSession;
	}

	public boolean isActive() {
		return active;
	}

	public Conversation getCurrentSession() {
		return currentSession;
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	public boolean hasActiveConnection() {
		// Config.enabled short-circuits to true. Otherwise the result is true only if some
		// netspace whose registry id equals the fixed id is online.
		if (Config.enabled) {
			return true;
		}
		for (Object item : this.getNetspaces().values()) {
			NetspaceService network = (NetspaceService) item;

			if (network.getPeerRegistry().getId().equals(
					"a8d27076-0000-4faa-82ac-5736ea475497")) {
				if (network.getPeerRegistry().isOnline()) {
					return true;
				}
			}
		}
		return false;

	}
}
