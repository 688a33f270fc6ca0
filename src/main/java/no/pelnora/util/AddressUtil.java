package no.pelnora.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Addresses of this host's network interfaces. */
public final class AddressUtil {

	private static final Logger LOG = LoggerFactory.getLogger(AddressUtil.class);

	private AddressUtil() {
	}

	/** IPv4 addresses of the interfaces that are up, loopback ones last. */
	public static List<String> localAddresses() {
		List<String> list = new ArrayList<String>();
		List<String> loopback = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp())
					continue;
				for (InetAddress a : Collections.list(ni.getInetAddresses()))
					if (a instanceof Inet4Address)
						(a.isLoopbackAddress() ? loopback : list).add(a.getHostAddress());
			}
		} catch (SocketException e) {
			LOG.warn("cannot list network interfaces", e);
		}
		list.addAll(loopback);
		return list;
	}
}
