package no.pelnora.keystore;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import no.pelnora.crypto.AppException;
import no.pelnora.m2.Circles;
import no.pelnora.m2.core.directory.UserStore;
import no.pelnora.m2.core.message.MessageCache;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

import org.junit.Test;

public class CredentialsTest {

	/** the seal-to-key cache the message codec keeps */
	private static MessageCache cache() {
		final Map map = new HashMap();
		return () -> map;
	}

	/** A message sealed to the public certificate, as MessageCodec sends it: wrapped key, then the data. */
	private static byte[][] seal(Certificate to, String text) {
		byte[] key = to.wrapKey();
		return new byte[][] { key, to.encrypt(StringCodec.encode(text)) };
	}

	@Test
	public void keyPairOpensItsOwnSealsOnly() {
		Credentials alice = new Credentials("Alice");
		byte[][] m = seal(new Certificate(alice.serializePublic()), "hello circle");
		assertFalse(Arrays.equals(StringCodec.encode("hello circle"), m[1]));
		assertEquals("hello circle", StringCodec.decode(alice.decryptMessage(m[1], m[0], cache())));
		try {
			new Credentials("mallory").decryptMessage(m[1], m[0], cache());
			fail("opened with the wrong private key");
		} catch (AppException expected) {
			assertTrue(expected.getMessage().startsWith("deCrypt"));
		}
		// a record without its private key slot cannot open it either
		Credentials noKey = new Credentials(BinaryCodec.pack(new Certificate(alice.serializePublic()).serialize()));
		try {
			noKey.decryptMessage(m[1], m[0], cache());
			fail("opened without a private key");
		} catch (AppException expected) {
		}
		// no seal: the message passes as it is
		assertArrayEquals(m[1], alice.decryptMessage(m[1], null, cache()));
	}

	@Test
	public void circleRecordWithCredentialsLoadsBack() {
		Credentials user = new Credentials("Bob");
		user.setUserName("bob@example.org");
		user.setPassword(StringCodec.encode("secret"));
		user.setDisplayName("Bob B");
		Profile2 circle = new Profile2("friends");
		circle.setSettings(user);
		circle.setActive(false);
		circle.setShared(true);
		circle.setClientId("app");

		Profile2 back = new Profile2(circle.toBytes());
		assertEquals("friends", back.getName());
		assertEquals(circle.getId(), back.getId());
		assertFalse(back.isActive());
		assertTrue(back.isAllowShareProfile());
		assertEquals("app", back.getAppId());
		// a known circle reloaded from another copy takes its profile part
		Profile2 reloaded = new Profile2();
		reloaded.copyFrom(back);
		assertEquals(circle.getId(), reloaded.getId());
		assertEquals(Provider.manual, reloaded.getProvider());
		Credentials loaded = back.getCredentials();
		assertEquals("bob", loaded.getJid());
		assertEquals("bob@example.org", loaded.getUserName());
		assertEquals("secret", StringCodec.decode(loaded.getPassword()));
		assertEquals("Bob B", loaded.getDisplayName());
		assertTrue(loaded.checkPassword(user.getPasswordHash()));
		// the loaded private key still opens what is sealed to the original's certificate
		byte[][] m = seal(new Certificate(user.serializePublic()), "after reload");
		assertEquals("after reload", StringCodec.decode(loaded.decryptMessage(m[1], m[0], cache())));
	}

	@Test
	public void anAccountOpenedAgainByAMixedCaseNameKeepsItsKeys() throws Exception {
		Circles.dataDir();
		Credentials first = UserStore.openUser("Alice");
		assertArrayEquals(first.serializePublic(), UserStore.openUser("Alice").serializePublic());
	}
}
