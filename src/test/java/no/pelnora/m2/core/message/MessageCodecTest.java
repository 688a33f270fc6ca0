package no.pelnora.m2.core.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Profile2;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.Circles;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.ReplyMessage;
import no.pelnora.m2.core.call.AckResult;
import no.pelnora.m2.core.call.SecurityMode;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How a member's message envelope is read: the id key is checked against the sender's
 * certificate when one is sent.
 */
public class MessageCodecTest {
	static NetspaceService service;
	static Credentials sender;

	@BeforeClass
	public static void setUp() throws Exception {
		Circles.dataDir();
		Profile2 circle = Circles.circle("c-codec", "Codec", Provider.manual);
		circle.setSettings(new Credentials("me"));
		Circles.Manager manager = new Circles.Manager();
		manager.loadNetspace(circle, true);
		service = manager.getNetspace("c-codec");
		sender = new Credentials("sender");
		service.getContactManager().addMember(new Certificate(sender.serializePublic()));
	}

	static byte[] envelope(byte[] idKey, int mode, byte[] payload) {
		return BinaryCodec.pack(BinaryCodec.pack(idKey, null, BinaryCodec.encodeInt(mode), StringCodec.encode("conv-1")), payload);
	}

	@Test
	public void theSendersOwnKeyIsCheckedAndAWrongOneIsRefused() {
		ReplyMessage right = service.getParser().decrypt("sender", envelope(sender.getOwnKey(), 2, StringCodec.encode("hi")));
		assertFalse(right.failed);
		assertEquals(SecurityMode.Check_Id, right.getMode());
		assertEquals("conv-1", right.getConversationId());
		assertEquals("hi", StringCodec.decode(right.getPayload()));

		ReplyMessage wrong = service.getParser().decrypt("sender", envelope(StringCodec.encode("not me"), 2, StringCodec.encode("hi")));
		assertEquals("wrongtoken", new AckResult(wrong.getPayload()).status);
	}

	@Test
	public void aMessageWithoutAnIdKeyIsReadInSimpleMode() {
		ReplyMessage simple = service.getParser().decrypt("sender", envelope(null, 2, StringCodec.encode("call")));
		assertFalse(simple.failed);
		assertEquals(SecurityMode.Simple, simple.getMode());
		assertEquals("call", StringCodec.decode(simple.getPayload()));
	}

	@Test
	public void anEmptyOrMalformedEnvelopeIsNotHandled() {
		assertEquals("nothandled", new AckResult(service.getParser().decrypt("sender", new byte[0]).getPayload()).status);
		assertTrue(new AckResult(service.getParser().decrypt("sender", BinaryCodec.pack(StringCodec.encode("x"))).getPayload()).message
				.startsWith("99:"));
	}
}
