package no.pelnora.stream.address;

import java.net.InetAddress;
import java.net.UnknownHostException;

import no.pelnora.c.a.e.attribute.AddressAttribute;

/**
 * This class is used to describe a host and port. 
 *
 */
public class HostEndpoint {

	/**
	 * The host of the endpoint.
	 */
	private String host = "";
	
	/**
	 * The IP address of the endpoint.
	 */
	private InetAddress address = null;
	
	/**
	 * The port of the endpoint.
	 */
	private int port = 0;
	
	/** An internal cached version of the host and port. */
	private String cached = "";
	
	/**
	 * Default constructor.
	 */
	public HostEndpoint() {
	}
	
	/**
	 * Constructor requiring a host and a port.
	 * 
	 * @param host
	 * @param port
	 */
	public HostEndpoint(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Constructor copying another endpoint, resolving its host to an IP address.
	 * 
	 * @param hostEndpoint
	 * @throws UnknownHostException 
	 */
	public HostEndpoint(HostEndpoint hostEndpoint) throws UnknownHostException {
		// Resolves the name now, which can block on a DNS lookup. The stored host is the numeric
		// IP text.
		this.host = InetAddress.getByName(hostEndpoint.getHost()).getHostAddress();
		this.port = hostEndpoint.getPort();
	}

	/**
	 * Constructor for a host and port taken from an address attribute.
	 * 
	 * @param msg
	 */
	public HostEndpoint(AddressAttribute msg) {
		this.host = msg.getAddress().toString();
		this.port = msg.getPeerName();
	}

	/**
	 * Retrieve the host name or IP.
	 * 
	 * @return
	 */
	public String getHost() {
		return host;
	}
	
	/**
	 * Set the port of the endpoint.
	 * 
	 * @param port
	 */
	public void setPort(int port) {
		this.address = null;
		this.cached = "";
		this.port = port;
	}
	
	/**
	 * Retrieve the port of the endpoint.
	 * 
	 * @return
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Return a the endpoint as a printable String.
	 * 
	 * @return
	 */
	public String getEndpoint() { 
		// Built on first use and then kept, so changes made later are not reflected.
		if (cached.length() == 0) {
			cached = host != null ? host + ":" + String.valueOf(port) : "";
		}
		return cached;
	}

}
