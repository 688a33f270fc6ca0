package no.pelnora.c.a.e.message;

import static org.junit.Assert.*;

import org.junit.Test;

import no.pelnora.c.a.e.attribute.AttributeList;
import no.pelnora.c.a.e.attribute.AttributeType;
import no.pelnora.c.a.e.attribute.DataPacketAttribute;
import no.pelnora.c.a.e.attribute.DataReplyPacketAttribute;
import no.pelnora.c.a.e.attribute.PeerInfoAttribute;
import no.pelnora.c.a.e.attribute.PeerUsernameAttribute;
import no.pelnora.c.a.e.attribute.PublicAddressAttribute;
import no.pelnora.c.a.e.attribute.UnknownMandatoryAttributeException;
import no.pelnora.util.BinaryCodec;

public class Message2Test {

	private static Message2 roundTrip(Message2 m) throws Exception {
		byte[] b = m.toBytes();
		Message2 r = Message2.parse(b);
		r.decode(b);
		return r;
	}

	@Test
	public void messageWithSeveralAttributesParsesBack() throws Exception {
		Message2 m = new Message2(MessageType.Data);
		m.setTypeCode(7);
		DataPacketAttribute p = new DataPacketAttribute();
		p.setMessageId(3);
		p.setChunkNumber(10);
		p.setChunkCount(17);
		p.setChunkIndex(2);
		p.setChunkNo(1);
		p.setPacketsPerChunk(8);
		p.setData(new byte[] { 9, 8, 7 });
		m.addAttribute(p);
		PublicAddressAttribute a = new PublicAddressAttribute();
		a.setAddress("192.168.1.250");
		a.setPeerName(50123);
		m.addAttribute(a);
		m.addAttribute(new PeerUsernameAttribute("Øyvind"));
		m.addAttribute(new PeerInfoAttribute(1, 2));
		AttributeList list = new AttributeList();
		list.addAttribute(AttributeType.MapFile);
		list.addAttribute(AttributeType.PeerInfo);
		m.addAttribute(list);

		Message2 r = roundTrip(m);
		assertEquals(MessageType.Data, r.getType());
		assertEquals(Integer.valueOf(7), r.getHeaderInt());
		DataPacketAttribute rp = (DataPacketAttribute) r.getAttribute(AttributeType.DataPacket);
		assertEquals(10, rp.getPacketId());
		assertEquals(17, rp.getTotalPackets());
		assertEquals(2, rp.getWindowIndex());
		assertEquals(8, rp.getChunkSize());
		assertEquals(3, rp.getChunkCount());
		assertArrayEquals(new byte[] { 9, 8, 7 }, rp.getData());
		PublicAddressAttribute ra = (PublicAddressAttribute) r.getAttribute(AttributeType.PublicAddress);
		assertEquals("192.168.1.250", ra.getAddress());
		assertEquals(50123, ra.getPeerName());
		assertEquals("Øyvind", ((PeerUsernameAttribute) r.getAttribute(AttributeType.PeerUsername)).getUsername());
		assertEquals(2, ((PeerInfoAttribute) r.getAttribute(AttributeType.PeerInfo)).getMinorVersion());
		assertArrayEquals(list.encode(), r.getAttribute(AttributeType.UnknownAttribute).encode());
		assertArrayEquals(m.toBytes(), new Message2(MessageType.Data) {
			{
				setHeader(BinaryCodec.fromInt(7));
				for (AttributeType t : AttributeType.values())
					if (r.getAttribute(t) != null)
						addAttribute(r.getAttribute(t));
			}
		}.toBytes());
	}

	@Test
	public void nackListsMissingPacketsAndCompleteReplyHasNone() throws Exception {
		DataReplyPacketAttribute nack = new DataReplyPacketAttribute();
		nack.setChunkIndex(4);
		nack.setChunkTotal(5);
		nack.addMissing(26);
		nack.addMissing(31);
		Message2 m = new Message2(MessageType.DataReply);
		m.addAttribute(nack);
		DataReplyPacketAttribute r = (DataReplyPacketAttribute) roundTrip(m).getAttribute(AttributeType.DataReplyPacket);
		assertEquals(4, r.getChunkNumber());
		assertArrayEquals(new int[] { 26, 31 }, r.getMissing());
		assertFalse(r.isComplete());
		Message2 ack = new Message2(MessageType.DataReply);
		ack.addAttribute(new DataReplyPacketAttribute());
		assertTrue(((DataReplyPacketAttribute) roundTrip(ack).getAttribute(AttributeType.DataReplyPacket)).isComplete());
	}

	/** A message with one extra attribute of the given code after a PeerInfo attribute. */
	private static byte[] withAttribute(int code) {
		byte[] known = new PeerInfoAttribute(1, 0).encode();
		byte[] extra = BinaryCodec.concat(BinaryCodec.toFixedBytes(code, 2), BinaryCodec.toFixedBytes(4, 2), new byte[4]);
		return BinaryCodec.concat(BinaryCodec.toFixedBytes(Message2.typeCode(MessageType.PingPeer), 2),
				BinaryCodec.toFixedBytes(known.length + extra.length, 2), new byte[4], extra, known);
	}

	@Test
	public void unknownAttributesOptionalSkippedMandatoryRefused() throws Exception {
		// 0x19 (Aeskey) has no parser: skipped like any optional one, not read as PeerInfo
		Message2 m = Message2.parse(withAttribute(0x19));
		m.decode(withAttribute(0x19));
		assertEquals(1, ((PeerInfoAttribute) m.getAttribute(AttributeType.PeerInfo)).getMajorVersion());
		try {
			Message2.parse(withAttribute(1)).decode(withAttribute(1));
			fail("unknown mandatory attribute accepted");
		} catch (UnknownMandatoryAttributeException expected) {
		}
	}
}
