package no.pelnora.m2.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.Circles;
import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.social.ActionType;
import no.pelnora.m2.social.Address;
import no.pelnora.m2.social.AddressCache;
import no.pelnora.m2.social.AddressType;
import no.pelnora.stubs.DirectoryPeer;
import no.pelnora.util.StringCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Signing in to an organization circle through the directory stand-in.
 */
public class NetspaceServiceTest {
	static final String CIRCLE = "c-org";
	DirectoryPeer directory;
	Circles.Manager manager;
	NetspaceService service;
	Circles.Handler handler = new Circles.Handler();

	@BeforeClass
	public static void network() throws Exception {
		Circles.network();
	}

	@Before
	public void setUp() throws Exception {
		Circles.dataDir();
		directory = DirectoryPeer.start(CIRCLE);
		manager = new Circles.Manager();
		manager.loadNetspace(Circles.circle(CIRCLE, "Org", Provider.organization), true);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.stopService();
		}
		manager.getSettings().stopAll();
		directory.stop();
	}

	Credentials user(String id, String password) throws Exception {
		Credentials user = new Credentials(id);
		user.setUserName(id);
		user.setPassword(StringCodec.encode(password));
		user.setEnabled(true);
		return user;
	}

	String signIn(Credentials user, ActionType action, String code) throws Exception {
		handler.events.clear();
		service = Circles.start(manager, CIRCLE, user, handler, new ActionRequest(action, code, ""));
		String result = Circles.await(handler.events, "", 15000);
		assertNotNull(Circles.await(handler.events, "cleanup", 15000));
		return result;
	}

	boolean running() throws Exception {
		return Circles.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return service.isRunning();
			}
		}, 5000);
	}

	@Test
	public void signInWithTheRightPasswordRunsTheCircleAndAWrongOneFailsWithTheDirectoryCode() throws Exception {
		directory.addAccount("alice", StringCodec.encode("secret"));
		assertEquals("open", signIn(user("alice", "secret"), ActionType.LOGIN, ""));
		assertTrue(running());

		service.stopService();
		assertFalse(service.isRunning());
		assertEquals("fail 3", signIn(user("alice", "guess"), ActionType.LOGIN, "").substring(0, 6));
		assertFalse(service.isRunning());
	}

	@Test
	public void aNewAccountAsksForACodeAndTheCodeCompletesIt() throws Exception {
		Credentials bob = user("bob@mail.example", "pw");
		AddressCache.save(new Address("bob@mail.example", "bob@mail.example", AddressType.EmailAddress));
		assertEquals("close", signIn(bob, ActionType.REGISTER, ""));
		String code = directory.codeFor("bob@mail.example");
		assertNotNull(code);

		assertEquals("fail 4", signIn(bob, ActionType.REGISTER, "000").substring(0, 6));
		assertEquals("open", signIn(bob, ActionType.REGISTER, code));
		assertTrue(running());
	}

	@Test
	public void aPasswordResetWithACodeSetsTheNewPassword() throws Exception {
		directory.addAccount("carol", StringCodec.encode("old"));
		assertEquals("close", signIn(user("carol", "new"), ActionType.RESETPASSWORD, ""));
		assertEquals("open", signIn(user("carol", "new"), ActionType.RESETPASSWORD, directory.codeFor("carol")));
		service.stopService();
		assertEquals("open", signIn(user("carol", "new"), ActionType.LOGIN, ""));
	}

	@Test
	public void searchFindsARegisteredUserAndNotAnUnknownOne() throws Exception {
		directory.addAccount("alice", StringCodec.encode("secret"));
		directory.addAccount("dave", StringCodec.encode("x"));
		assertEquals("open", signIn(user("alice", "secret"), ActionType.LOGIN, ""));
		List found = service.getSyncManager().search("dav", 0, 10, null);
		assertEquals(1, found.size());
		assertEquals("dave", ((Contact) found.get(0)).getJid());
		assertTrue(service.getSyncManager().search("zed", 0, 10, null).isEmpty());
	}

	@Test
	public void signInOrRegistrationWhileTheDirectoryIsDownFailsAndTheCircleDoesNotRun() throws Exception {
		directory.stop();
		assertEquals("fail 99", signIn(user("alice", "secret"), ActionType.LOGIN, "").substring(0, 7));
		assertFalse(service.isRunning());
		assertEquals("fail 99", signIn(user("bob@mail.example", "pw"), ActionType.REGISTER, "").substring(0, 7));
	}
}
