package no.pelnora.stream.address;

import java.util.ArrayList;
import java.util.List;

import no.pelnora.util.BinaryCodec;

/**
 * Address filter as a sequence of mask bits, like:
 * 
 * 16#2#1:1:1:1:1:1:1:1:1:1:1:1:1:1:1:0#127.0.0.1:8112,192.168.1.1:8112,10.0.0.2:1000
 *
 */
public class AddressFilter {
	
	/**
	 * Filter id, used for identification.
	 */
	private long id = 0;
	
	/**
	 * Pattern bits, true means the byte must not have its high bit set, false means the byte must have its high bit set (or be zero).
	 */
	private boolean[] pattern = new boolean[0];
	
	/**
	 * Sequence of IP addresses.
	 */
	private ArrayList addresses = new ArrayList();
	
	public AddressFilter() {}
	
	/**
	 * Parse a String value to a new AddressFilter.
	 * 
	 * @param value
	 */
	public AddressFilter(String value) {
		parse(value);
	}
	
	/**
	 * Parse a byte array value to a new AddressFilter.
	 * @param value
	 */
	@SuppressWarnings("unchecked")
	public AddressFilter(byte[] value) {
		// Expects four encoded entries: id, pattern bytes with 1 for on, address count, and 8-byte
		// peers, each made of a 4-byte IP and a 4-byte port.
		if (value != null) {
			List values = BinaryCodec.decodeList(value);
			id = BinaryCodec.toInt(((byte[])values.get(0)));
			
			byte[] patternOnOff = (byte[])values.get(1);
			pattern = new boolean[patternOnOff.length];
			for (int x = 0; x < pattern.length; x++) pattern[x] = patternOnOff[x] == 1;
			
			addresses = new ArrayList();
			int addressCount = BinaryCodec.toInt(((byte[])values.get(2)));
			List peers = BinaryCodec.split(((byte[])values.get(3)), 8);
			
			for (int p = 0; p < addressCount; p++) {
				List address = BinaryCodec.split((byte[])peers.get(p), 4);
				
				IpAddress ip = new IpAddress(this, (byte[])address.get(0));
				int port = BinaryCodec.toInt((byte[])address.get(1));
				addresses.add(new HostEndpoint(ip.toString(), port));
			}
		}
	}
	
	/**
	 * Creates a new AddressFilter with a bit pattern and an address list.
	 * The address list can be a semicolon- or comma-separated set of addresses and ports, like:
	 * 
	 * 127.0.0.1:8112;192.168.1.1;10.0.0.2:1000
	 * 
	 * Any ports left empty will be set to the default port (8434).
	 * 
	 * 
	 * @param bitFilter 
	 * @param addresses
	 */
	public AddressFilter(boolean[] bitFilter, String addresses) {
		super();
		loadAddresses(bitFilter, addresses);
	}
	
	/**
	 * Fill this AddressFilter from a String value.
	 * @param value 
	 */
	private void parse(String value) {
		// The first field, the pattern length, is ignored. At least an id and a pattern are
		// needed, otherwise nothing changes.
		String[] arr = value.split("#");
		if (arr.length > 2) {
			this.id = Long.valueOf(arr[1]);
			String[] tests = arr[2].split(":");
			
			boolean[] bitFilter = new boolean[tests.length];
			for (int a = 0; a < tests.length; a++) {
				bitFilter[a] = tests[a].trim().equals("1");
			}
			if (arr.length > 3) loadAddresses(bitFilter, arr[3].trim());
		}

	}

	private void loadAddresses(boolean[] bitFilter, String addresses) {
		// 127.0.0.1:8112;192.168.1.1;10.0.0.2:1000
		String[] arr = addresses.split("\\s*[;,]\\s*");
		for (String addressPort : arr) {
			String[] args = addressPort.split(":");
			if (args.length > 0) {
				try {
					// Addresses are appended, so calling this more than once adds to the existing
					// list.
					this.addresses.add(new HostEndpoint(args[0].trim(), args.length > 1 ? Integer.parseInt(args[1]) : 8434));
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
		}
		pattern = bitFilter;
	}
	
	/**
	 * Get length of the on/off bit pattern.
	 * @return
	 */
	public long getPatternLength() {
		return pattern.length;
	}
	
	/**
	 * Check if a digest matches the pattern.
	 * @param digest
	 * @return
	 */
	public boolean matches(byte[] digest) {
		// Each on bit needs a non-negative digest byte at its position, and each off bit needs a
		// byte that is not positive. A digest shorter than the pattern never matches, and an empty
		// pattern always matches.
		boolean yes = false;
		int j = 0;
		for (boolean i : pattern) {
			if (digest.length <= j || 
				(i && digest[j] < 0) ||
				(!i && digest[j] > 0)
			) {
				return yes;
			}
			j++;
		}
		yes = true;
		return yes;
	}
	
	/**
	 * Return list of socket addresses.
	 * @return
	 */
	public ArrayList getAddresses() {
		return addresses;
	}

	/**
	 * Returns the number of addresses in list.
	 * @return
	 */
	public int addressCount() {
		return addresses.size();
	}

	/**
	 * Return this AddressFilter as a String.
	 * 
	 * Format:
	 * "[mask length]#[id]#[pattern bits]#[comma-separated peer addresses]"
	 * 
	 * Possibly returns "0#0#" when pattern or addresses are empty. 
	 * 
	 */
	@Override
	public String toString() {
		// 16#2#1:1:1:1:1:1:1:1:1:1:1:1:1:1:1:0#127.0.0.1:8112,192.168.1.1:8112,10.0.0.2:1000
		StringBuffer buf = new StringBuffer();
		for (boolean b : pattern) {
			buf.append((buf.length() == 0 ? "" : ":") + (b ? "1" : "0"));
		}
		StringBuffer addressString = new StringBuffer();
		for (HostEndpoint address : (ArrayList<HostEndpoint>) addresses) {
			addressString.append((addressString.toString().length() == 0 ? "" : ",") + address.getHost() + ":" + String.valueOf(address.getPort()));
		}
		// The address part, with its '#', is left out when there are no addresses, which keeps the
		// output readable by parse.
		return String.valueOf(getPatternLength()) + 
			"#" + String.valueOf(id) +
			"#" + buf.toString() + 
			(addressString.toString().equals("") ? "" : "#" + addressString.toString());
	}
	
}
