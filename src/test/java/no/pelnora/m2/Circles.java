package no.pelnora.m2;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Profile2;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.ChatHandler;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.cache.CachedFile;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.ConversationInfo;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2.core.call.SecurityMode;
import no.pelnora.m2.netspace.ConversationListener;
import no.pelnora.m2.netspace.Dispatcher;
import no.pelnora.m2.netspace.NetspaceManager;
import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.transport.model.Packet;
import no.pelnora.net.peer.ChatService;
import no.pelnora.peer.PeerService;
import no.pelnora.stubs.KeepAliveServer;

/**
 * Test circles on loopback: a data folder, the keep-alive stand-in, managers that record what the
 * engine tells the app, and nodes started behind the licence check.
 */
public class Circles {
	static KeepAliveServer keepAlive;

	public static synchronized void network() throws Exception {
		if (keepAlive == null) {
			keepAlive = KeepAliveServer.start(0);
		}
		ChatService.clusterKey = "127.0.0.1:" + keepAlive.getPort();
	}

	public static File dataDir() throws Exception {
		File dir = Files.createTempDirectory("m2test").toFile();
		Config.dataDir = dir.getPath();
		Config.portRange = "";
		return dir;
	}

	public static Profile2 circle(String id, String name, Provider provider) {
		Profile2 circle = new Profile2(name);
		circle.setId(id);
		circle.setProvider(provider);
		return circle;
	}

	/**
	 * Signs the user in to the loaded circle: its node starts behind the licence check, then the
	 * service starts with the request.
	 */
	public static NetspaceService start(Manager manager, String circleId, Credentials user, ChatHandler handler,
			ActionRequest request) throws Exception {
		NetspaceService service = manager.getNetspace(circleId);
		service.getPeerRegistry().setSettings(user);
		startNode(service.getPeerServer(), user.getName());
		service.start(handler, request);
		return service;
	}

	public static void startNode(PeerService node, String clientId) throws Exception {
		Method start = PeerService.class.getDeclaredMethod("startService", String.class, int.class, String.class);
		start.setAccessible(true);
		start.invoke(node, "127.0.0.1", 0, clientId);
	}

	/** Waits up to ms for an event starting with the prefix; returns it, or null. */
	public static String await(BlockingQueue<String> events, String prefix, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		for (String e; (e = events.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null;) {
			if (e.startsWith(prefix)) {
				return e;
			}
		}
		return null;
	}

	public static boolean waitFor(java.util.concurrent.Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return done.call();
	}

	/** Records the callbacks of a sign-in. */
	public static class Handler implements ChatHandler {
		public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

		public void onOpen() {
			events.add("open");
		}

		public void onFail(int fault, String msg) {
			events.add("fail " + fault + " " + msg);
		}

		public void onClose() {
			events.add("close");
		}

		public void onCleanup() {
			events.add("cleanup");
		}
	}

	/** A conversation listener recording the calls the engine makes as "name [args]". */
	public static class Recorder extends ConversationListener {
		final BlockingQueue<String> events;

		public Recorder(Dispatcher dispatcher, BlockingQueue<String> events) {
			super(dispatcher);
			this.events = events;
		}

		void record(String name, Object... args) {
			events.add(name + " " + Arrays.deepToString(args));
		}

		public void onReceive(String name, SecurityMode mode, String text, long createdAt, boolean fromMe, boolean verified, String id) {
			record("onReceive", name, mode, text, createdAt, fromMe, verified, id);
		}

		public void onReceiveFile(String name, SecurityMode mode, byte[] data, String type, long createdAt, boolean fromMe, boolean verified, String id, byte kind) {
			record("onReceiveFile", name, type, id);
		}

		public void onAlert(CachedFile file) {
			record("onAlert", file.fileName, file.getLoadedCount(), file.getPageCount());
		}

		public void onAlert(ConversationInfo info) {
			record("onAlertInfo");
		}

		public void onDelivered(CacheItem item) {
			record("onDelivered", item.getIdentity());
		}

		public void onRead(CacheItem item) {
			record("onRead", item.getIdentity(), item.getOwner() == null ? "" : item.getOwner().fileName);
		}

		public void onSent(CacheItem item) {
			record("onSent", item.getIdentity());
		}

		public void onProgress(CacheItem item) {
			record("onProgress", item.getOwner().entries.size(), item.getOwner().getPageCount());
		}

		public void onContact(Member member) {
			record("onContact", member.getMemberId());
		}

		public void onContactAdded(Member member) {
			record("onContactAdded", member.getMemberId());
		}

		public void onContactRemoved(Member member) {
			record("onContactRemoved", member.getMemberId());
		}

		public void onContactUpdated(Member member) {
			record("onContactUpdated", member.getMemberId());
		}

		public void onConversationChanged(Conversation conversation) {
			record("onConversationChanged", conversation.getConversationId());
		}

		public void onReceipt(CacheItem item) {
			record("onReceipt", item.getIdentity());
		}

		public void onTyping(CacheItem item) {
		}

		public void onGroup(CacheItem item) {
		}

		public void onCall(CacheItem item) {
		}

		public void onUpload(CacheItem item) {
		}

		public void notifyCall(String text) {
		}

		public void notifyCallEnd(String text) {
		}

		public void notifyUpload(String id) {
			record("notifyUpload", id);
		}

		public void refresh() {
		}

		public void reload() {
		}

		public void clear() {
		}
	}

	/**
	 * A manager whose dispatchers record each call as "name args", with recording conversation
	 * listeners.
	 */
	public static class Manager extends NetspaceManager implements InvocationHandler {
		public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("equals") ? proxy == args[0]
						: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "recorder";
			}
			if (method.getName().equals("getManager")) {
				return this;
			}
			if (method.getName().equals("createListener")) {
				return new Recorder((Dispatcher) proxy, events);
			}
			events.add(method.getName() + (args == null ? "" : " " + Arrays.deepToString(args)));
			return null;
		}

		@Override
		public Dispatcher createListener(NetspaceService space) {
			return (Dispatcher) Proxy.newProxyInstance(Dispatcher.class.getClassLoader(), new Class[] { Dispatcher.class }, this);
		}

		public void onPeer(Conversation peer) {
		}

		public void onChannelAdded(Packet packet) {
		}

		public void onCircleOpened(NetspaceService space) {
		}

		public void onCircleClosed(NetspaceService space) {
		}

		public void onStatus(String status) {
		}

		public boolean canActivate(NetspaceService space) {
			return true;
		}

		public void saveState() {
		}

		public void deleteNetspace(String id) {
		}

		public void onCircleChanged(NetspaceService space) {
		}

		public void stop() {
		}

		public boolean canLeave(NetspaceService space) {
			return true;
		}
	}
}
