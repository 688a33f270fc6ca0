package no.pelnora.m2.core.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.Circles;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.netspace.ConversationListener;
import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.social.ActionType;
import no.pelnora.stubs.DirectoryPeer;
import no.pelnora.stubs.OfflineStore;
import no.pelnora.util.StringCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Members of one circle talking on loopback, each with its own node.
 */
public class ConversationTest {
	static final String CIRCLE = "c-talk";
	DirectoryPeer directory;
	OfflineStore offline;
	final List<Circles.Manager> managers = new ArrayList<Circles.Manager>();

	@BeforeClass
	public static void network() throws Exception {
		Circles.network();
	}

	@Before
	public void setUp() throws Exception {
		Circles.dataDir();
		directory = DirectoryPeer.start(CIRCLE);
		offline = OfflineStore.start(CIRCLE);
	}

	@After
	public void tearDown() {
		for (Circles.Manager manager : managers) {
			for (Object service : manager.getNetspaces().values()) {
				((NetspaceService) service).stopService();
			}
			manager.getSettings().stopAll();
		}
		offline.stop();
		directory.stop();
	}

	NetspaceService join(String name) throws Exception {
		Circles.Manager manager = new Circles.Manager();
		managers.add(manager);
		manager.loadNetspace(Circles.circle(CIRCLE, "Talk", Provider.organization), true);
		Credentials user = new Credentials(name);
		user.setUserName(name);
		user.setPassword(StringCodec.encode(name));
		user.setEnabled(true);
		directory.addAccount(name, StringCodec.encode(name));
		Circles.Handler handler = new Circles.Handler();
		final NetspaceService service = Circles.start(manager, CIRCLE, user, handler, new ActionRequest(ActionType.LOGIN, "", ""));
		assertEquals("open", Circles.await(handler.events, "", 15000));
		assertTrue(Circles.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return service.isRunning();
			}
		}, 10000));
		return service;
	}

	static Circles.Manager events(NetspaceService service) {
		return (Circles.Manager) service.getConfig();
	}

	@Test
	public void textReachesTheOtherMemberTheReplyComesBackAndTheAckMarksItDelivered() throws Exception {
		NetspaceService a = join("a");
		NetspaceService b = join("b");
		Conversation toB = a.openConversation(new Contact("b"));
		assertTrue(toB.sendText("hello B", CacheItem.defaultTtl));
		String received = Circles.await(events(b).events, "onReceive [a", 20000);
		assertNotNull(received);
		assertTrue(received, received.contains("hello B"));
		assertNotNull(Circles.await(events(a).events, "onDelivered", 20000));
		assertTrue(toB.getSortedMessages().size() > 0);

		Conversation toA = b.findConversation("a");
		assertEquals(toB.getConversationId(), toA.getConversationId());
		toA.sendText("hello A", CacheItem.defaultTtl);
		received = Circles.await(events(a).events, "onReceive [b", 20000);
		assertNotNull(received);
		assertTrue(received, received.contains("hello A"));
	}

	@Test
	public void aFileOfSeveralPagesArrivesWholeWithProgress() throws Exception {
		NetspaceService a = join("a");
		NetspaceService b = join("b");
		byte[] data = new byte[250 * 1024];
		new Random(1).nextBytes(data);
		Conversation toB = a.openConversation(new Contact("b"));
		assertTrue(toB.sendFile("photo.bin", "", data));
		CacheItem sent = null;
		for (Object item : toB.getMessages()) {
			sent = ((CacheItem) item).getOwner() != null ? (CacheItem) item : sent;
		}
		String read = "onRead [" + sent.getIdentity() + ", photo.bin]";
		assertNotNull(Circles.await(events(b).events, read, 60000));
		assertNotNull(Circles.await(events(b).events, "onProgress [", 60000));
		assertNotNull(Circles.await(events(b).events, read, 60000));
		assertNotNull(Circles.await(events(a).events, "onAlert [photo.bin, 3, 3]", 60000));
		CacheItem file = b.findConversation("a").getMessage(sent.getIdentity());
		assertArrayEquals(data, file.getSnapshot());
		assertEquals("photo.bin", file.getOwner().fileName);
	}

	@Test
	public void aMemberAddedToTheConversationGetsTheGroupMessageAndItsLeavingIsSeen() throws Exception {
		NetspaceService a = join("a");
		NetspaceService b = join("b");
		NetspaceService c = join("c");
		Conversation toB = a.openConversation(new Contact("b"));
		toB.sendText("just us", CacheItem.defaultTtl);
		assertNotNull(Circles.await(events(b).events, "onReceive [a", 20000));
		a.getContactManager().addEntry(new Contact("c"));
		assertTrue(toB.addMembers("c"));
		Conversation group = toB.subConversation;
		assertEquals(2, group.getMembers().size());
		group.sendText("all of us", CacheItem.defaultTtl);
		assertTrue(Circles.await(events(b).events, "onReceive [a", 20000).contains("all of us"));
		assertTrue(Circles.await(events(c).events, "onReceive [a", 20000).contains("all of us"));

		c.getConversation(group.getConversationId()).leaveAll();
		assertNotNull(Circles.await(events(a).events, "onContactRemoved [c]", 20000));
		assertNotNull(Circles.await(events(b).events, "onContactRemoved [c]", 20000));
	}

	@Test
	public void contactsSharedInAConversationArriveAsContacts() throws Exception {
		NetspaceService a = join("a");
		NetspaceService b = join("b");
		a.getContactManager().addEntry(new Contact("carol"));
		Conversation toB = a.openConversation(new Contact("b"));
		assertTrue(toB.sendContacts("carol"));
		assertTrue(Circles.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the contact is added first, then its conversation opened
				return b.getContactManager().findEntry("carol") != null && b.findConversation("carol") != null;
			}
		}, 20000));
	}

	@Test
	public void aMessageToAStoppedMemberGoesThroughTheOfflineStore() throws Exception {
		NetspaceService a = join("a");
		NetspaceService b = join("b");
		Conversation toB = a.openConversation(new Contact("b"));
		toB.sendText("are you there", CacheItem.defaultTtl);
		assertNotNull(Circles.await(events(b).events, "onReceive [a", 20000));
		b.stopService();

		toB.sendText("while you were away", CacheItem.defaultTtl);
		assertTrue(Circles.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offline.heldFor("b") > 0;
			}
		}, 30000));
		Circles.startNode(b.getPeerServer(), "b");
		b.start(null, null);
		String received = Circles.await(events(b).events, "onReceive [a", 30000);
		assertNotNull(received);
		assertTrue(received, received.contains("while you were away"));
	}

	@Test
	public void theHistoryIsSavedAndReplayedAfterARestart() throws Exception {
		NetspaceService a = join("a");
		NetspaceService b = join("b");
		Conversation toB = a.openConversation(new Contact("b"));
		toB.sendText("remember this", CacheItem.defaultTtl);
		assertNotNull(Circles.await(events(a).events, "onDelivered", 20000));
		a.stopService();
		assertTrue(a.getConversationMap().isEmpty());

		Circles.startNode(a.getPeerServer(), "a");
		a.start(null, null);
		assertTrue(Circles.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findConversation("b") != null && a.findConversation("b").getMessages().size() > 0;
			}
		}, 20000));
		events(a).events.clear();
		((ConversationListener) a.findConversation("b").getListener()).replayHistory();
		assertTrue(Circles.await(events(a).events, "onReceive [a", 1000).contains("remember this"));
	}
}
