/*
 * Builds, encodes and decodes a protocol message made of a 2-byte type code, a 2-byte attribute
 * length, a 4-byte header id and a run of attributes. parse reads only the type code from a raw
 * packet into a new message, decode fills the header and the length-driven attributes into an
 * existing one, and toBytes writes the same layout back out and caches it. typeCode and the switch
 * in parse are the two directions of one mapping and must be kept in step. Attributes are held in
 * a map keyed by attribute type.
 */
package no.pelnora.c.a.e.message;

import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;

import no.pelnora.stream.address.HostEndpoint;
import no.pelnora.net.peer.message.EncodingException;
import no.pelnora.net.peer.message.ShortCodec;
import no.pelnora.c.a.e.attribute.Attribute;
import no.pelnora.c.a.e.attribute.AttributeType;
import no.pelnora.c.a.e.attribute.ParseException;

/**
 * Protocol message: type, 4-byte header id and attributes.
 */
public class Message2 implements Frame
{
	/**
	 * Shared by all instances and seeded once from System.nanoTime() when the class loads.
	 */
	private static Random random = new Random(System.nanoTime());
	private HostEndpoint connection;
	private MessageType type = MessageType.Empty;

	// 4-byte id written after the type and length
	private byte[] header = new byte[4];
	/**
	 * Keyed by attribute type, so adding a second attribute of the same type replaces the first,
	 * and toBytes writes them in the map's key order.
	 */
	private TreeMap attributes = new TreeMap();
	/**
	 * An empty array means not yet encoded; toBytes fills it once and returns the same array from
	 * then on.
	 */
	private byte[] encoded = new byte[0];

	public Message2()
	{
	}

	public Message2(final MessageType type)
	{
		setType(type);
	}

	/**
	 * Get a random integer.
	 * 
	 * @return integer
	 */
	public static int randomInt()
	{
		// The bound is exclusive, so the result lies in 0 to Integer.MAX_VALUE - 1 and is never
		// negative.
		return random.nextInt(Integer.MAX_VALUE);
	}

	public static int typeCode(final MessageType type)
	{
		// Any type not listed falls through to 0, which parse rejects as unsupported.
		return type == MessageType.MapResponse ? 17 : type == MessageType.MapRequest ? 18
				: type == MessageType.PingClose ? 19 : type == MessageType.PingAlive ? 20
						: type == MessageType.PingService ? 25
								: type == MessageType.PingPeer ? 24
										: type == MessageType.PingPeerResponse ? 33
												: type == MessageType.PeerRequest ? 21
														: type == MessageType.PeerResponse ? 22
																: type == MessageType.Data ? 23
																		: type == MessageType.DataReply ? 26
																				: type == MessageType.StreamData ? 32
																						: type == MessageType.Empty ? 27
																								: type == MessageType.MiddleMan ? 28
																										: type == MessageType.DirectPeerRequest ? 29
																												: type == MessageType.nudge ? 34 : 0;
	}

	public static Message2 parse(final byte ptype[]) throws MessageParseException
	{
		try
		{
			final Message2 tmp = new Message2();
			final byte[] type = new byte[2];
			// An array shorter than 2 bytes makes this copy throw ArrayIndexOutOfBoundsException,
			// which is turned into MessageParseException below.
			System.arraycopy(ptype, 0, type, 0, 2);
			final int t = ShortCodec.decodeShort(type);
			switch (t)
			{
			case 17:
				tmp.setType(MessageType.MapResponse);
				break;
			case 18:
				tmp.setType(MessageType.MapRequest);
				break;
			case 19:
				tmp.setType(MessageType.PingClose);
				break;
			case 20:
				tmp.setType(MessageType.PingAlive);
				break;
			case 21:
				tmp.setType(MessageType.PeerRequest);
				break;
			case 22:
				tmp.setType(MessageType.PeerResponse);
				break;
			case 23:
				tmp.setType(MessageType.Data);
				break;
			case 24:
				tmp.setType(MessageType.PingPeer);
				break;
			case 25:
				tmp.setType(MessageType.PingService);
				break;
			case 26:
				tmp.setType(MessageType.DataReply);
				break;
			case 27:
				tmp.setType(MessageType.Empty);
				break;
			case 28:
				tmp.setType(MessageType.MiddleMan);
				break;
			case 29:
				tmp.setType(MessageType.DirectPeerRequest);
				break;
			case 32:
				tmp.setType(MessageType.StreamData);
				break;
			case 33:
				tmp.setType(MessageType.PingPeerResponse);
				break;
			case 34:
				tmp.setType(MessageType.nudge);
				break;
			default:
				throw new MessageParseException("Message type " + t + " is not supported");
			}
			// Only the type is set here; the header and attributes stay empty until decode is
			// called.
			return tmp;
		}
		// if packet is too short the array coping will fail
		catch (final ArrayIndexOutOfBoundsException e)
		{
			throw new MessageParseException("Parsing error");
		}
		catch (final EncodingException e)
		{
			throw new MessageParseException("Parsing error");
		}
	}

	public Attribute getAttribute(final AttributeType type)
	{
		// Returns null when no attribute of that type was added.
		return (Attribute) attributes.get(type);
	}

	public void setTypeCode(final int code)
	{
		try
		{
			// Writes the code into the 4-byte header id rather than the message type; if encoding
			// fails the header is left unchanged.
			this.setHeader(ShortCodec.encodeInt(code));
		}
		catch (final EncodingException ignore)
		{
		}
	}

	public void setConnection(final HostEndpoint connection)
	{
		this.connection = connection;
	}

	public void addAttribute(final Attribute attribute)
	{
		attributes.put(attribute.getType(), attribute);
	}

	public void setType(final MessageType type)
	{
		this.type = type;
	}

	public void setHeader(final byte[] id)
	{
		// Copies exactly four bytes: a shorter array throws ArrayIndexOutOfBoundsException and a
		// longer one is cut off.
		System.arraycopy(id, 0, header, 0, 4);
	}

	public MessageType getType()
	{
		return type;
	}

	public void decode(final byte[] data) throws ParseException
	{
		try
		{
			final byte[] length = new byte[2];
			System.arraycopy(data, 2, length, 0, 2);
			// Bytes 2-3 give the total attribute length; for example 12 with attributes of 8 and 4
			// bytes runs the loop twice and ends at 0.
			int remaining = ShortCodec.decodeShort(length);
			System.arraycopy(data, 4, header, 0, 4);
			int pos = 8;

			while (remaining > 0)
			{
				// Each pass hands Attribute.parse every remaining byte and then advances by the
				// length it reports; a length of 0 adds no attributes.
				final byte[] tmp = new byte[remaining];
				System.arraycopy(data, pos, tmp, 0, remaining);
				final Attribute attr = Attribute.parse(tmp);
				this.addAttribute(attr);
				remaining -= attr.getEncodedLength();
				pos += attr.getEncodedLength();
			}
		}
		catch (final ArrayIndexOutOfBoundsException e)
		{
			throw new ParseException("Parsing error");
		}
		catch (final EncodingException e)
		{
			throw new ParseException("Parsing error");
		}
	}

	public HostEndpoint getConnection()
	{
		return connection;
	}

	public void randomizeType()
	{
		// Sets a random non-negative header id through setTypeCode.
		setTypeCode(randomInt());
	}

	public Integer getHeaderInt()
	{
		int ret = 0;
		try
		{
			// Yields 0 if decoding fails.
			ret = (int) ShortCodec.decodeInt(header);
		}
		catch (final EncodingException ignore)
		{
		}
		return ret;
	}

	public byte[] toBytes()
	{
		// Encoding happens only once, so attributes added after the first successful call do not
		// appear in the result.
		if (encoded.length == 0)
		{
			try
			{
				// size is 8 (the basic header) + the sum of all attribute
				// headers and lenghts
				int size = 8;
				for (final Iterator it = attributes.keySet().iterator(); it.hasNext();)
				{
					final Attribute att = (Attribute) attributes.get(it.next());
					// With attributes of 8 and 12 bytes, size becomes 28 and the length field
					// written below is 20.
					size = size + att.getEncodedLength();
				}
				final byte[] tmp = new byte[size];
				// type
				System.arraycopy(ShortCodec.encodeShort(typeCode(type)), 0, tmp, 0, 2);
				// length of the attributes
				System.arraycopy(ShortCodec.encodeShort(size - 8), 0, tmp, 2, 2);
				// header
				System.arraycopy(header, 0, tmp, 4, 4);
				int pos = 8;
				for (final Iterator it = attributes.keySet().iterator(); it.hasNext();)
				{
					final Attribute att = (Attribute) attributes.get(it.next());
					System.arraycopy(att.encode(), 0, tmp, pos, att.getEncodedLength());
					pos = pos + att.getEncodedLength();
				}
				encoded = tmp;
			}
			catch (final EncodingException e)
			{
				// On failure encoded stays empty, so the empty array is returned and the next call
				// tries again.
				e.printStackTrace();
			}
		}
		return encoded;
	}
}
