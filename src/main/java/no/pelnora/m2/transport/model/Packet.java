package no.pelnora.m2.transport.model;

import java.util.UUID;

/**
 * Natural ordering is by creation time only, so two packets made in the same millisecond compare
 * equal even when their uuids differ.
 */
public class Packet implements Comparable<Object> {
	private String uuid;
	private ChannelType type;
	private String sender = "";
	private String recipient = "";
	private String body = "";
	private long timestamp = 0;
	private String route = "";

	public Packet(String route, String recipient, String sender, String body, ChannelType type) {
		// Each packet gets a fresh random uuid; setUuid can overwrite it later.
		this.setUuid(UUID.randomUUID().toString());
		this.sender = sender;
		this.body = body;
		this.recipient = recipient;
		this.setType(type);
		this.setRoute(route);
		timestamp = System.currentTimeMillis();

	}

	public int compareTimestamp(Packet end) {
		long thisDate = timestamp;
		long anotherDate = end.timestamp;

		return (thisDate < anotherDate ? -1 : (thisDate == anotherDate ? 0 : 1));
	}

	public String describe() {
		// Fields are joined with no separator, so different type/route/sender splits can yield the
		// same text.
		return new StringBuilder().append(type).append(route).append(sender).toString();
	}

	/**
	 * @param uuid
	 *            the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(ChannelType type) {
		this.type = type;
	}

	/**
	 * @param route
	 *            the route to set
	 */
	public void setRoute(String route) {
		this.route = route;
	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException when compared with anything but a Packet.
		Packet pac = (Packet)o;
		return this.compareTimestamp(pac);
	}

}
