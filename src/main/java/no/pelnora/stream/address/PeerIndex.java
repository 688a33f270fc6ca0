/*
 * PeerIndex maps routes within a domain to SHA-1 based HashKeys and finds peer addresses for a key
 * through a FilterTable. hashFor prefixes the domain, digests the result and caches one HashKey
 * per combined string. The domain and table come from init, so findPeers returns an empty list
 * until init has run.
 */
package no.pelnora.stream.address;

import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.pelnora.util.StringCodec;
import no.pelnora.net.peer.ChatService;

public class PeerIndex {

	public static String toHex(byte[] ibuf) {
		String sonuc = "";
		if (ibuf == null || ibuf.length < 1)
			return "";
		StringBuffer buf = new StringBuffer();
		int i;
		for (i = 0; i < ibuf.length; i++) {
			// Each byte gives two lowercase hex digits, high nibble first. The mask undoes sign
			// extension, so 0xAB gives "ab".
			int b1 = (ibuf[i] >>> 4) & 0x0F;
			int j = 0;
			// Runs exactly twice, first for the high nibble and then for the low one.
			do {
				if (b1 >= 0 && b1 <= 9)
					b1 += 0x30;
				else
					b1 += (0x61 - 10);
				buf.append((char) b1);
				b1 = ibuf[i] & 0x0F;
			} while (j++ < 1);

		}
		sonuc = buf.toString();
		return sonuc;
	}

	private static ConcurrentHashMap digestCache = new ConcurrentHashMap();
	
	public static byte[] digestOf(String key) {
		if (key == null || key.equals("")) {
			return new byte[0];
		}
		if (!digestCache.containsKey(key)) {
			try {
				MessageDigest md = MessageDigest.getInstance("SHA1");
				byte[] keyData = StringCodec.toBytes(key);
				// Each key byte is followed by the low byte of its index, so "ab" hashes a,0,b,1.
				// The digest is therefore not the plain SHA-1 of the string.
				byte[] keys = new byte[keyData.length * 2];
				for (int i = 0; i < keyData.length; i++) {
					keys[(i*2)] = keyData[i];
					keys[(i*2) + 1] = (byte)i;	
				}
				md.update(keys, 0, keys.length);
				digestCache.put(key, md.digest());
			} catch (NoSuchAlgorithmException e) {
				// Returns null without caching anything.
				return null;
			}
		}
		
		return (byte[])digestCache.get(key);
	}

	private FilterTable filterTable = null;
	public boolean useFilter = false;
	public String domain;
	public String key;
	public HashKey root;
	private Map hashByKey = new ConcurrentHashMap();

	public boolean init(String domain, String key, String root, String address, String clusterKey) throws FileNotFoundException {
		if (domain == null || domain.equals("")) {
			return false;
		}
		this.domain = domain;
		this.key = key;
		
		this.root = hashFor(root);
		this.filterTable = new FilterTable(address);
		this.filterTable.load();
		// A loaded table below version 1000 is replaced. The replacement uses the given
		// clusterKey, or else ChatService's test or normal key, depending on testMode.
		if (this.filterTable.getVersion() < 1000) {
			if (clusterKey == null || clusterKey.equals(""))
				this.filterTable = new FilterTable(address, ChatService.testMode ? ChatService.testClusterKey : ChatService.clusterKey);
			else
				this.filterTable = new FilterTable(address, clusterKey);
		}
		
		return true;
	}
	
	public int getHeaderLength() {
		// 4 plus one per filter address; with 3 addresses this gives 7, and the trailer gives 5.
		return 4 + (filterTable != null ? filterTable.getFilter().addressCount() : 0);
	}
	
	public int getTrailerLength() {
		return 2 + (filterTable != null ? filterTable.getFilter().addressCount() : 0);
	}
	
	public HashKey hashFor(String route) {
		// An empty route gives an uncached key whose empty digest makes isEmpty() true.
		if (route.length() == 0) {
			return new HashKey("");
		} else {
			String key2 = domain + route;
			if (!hashByKey.containsKey(key2)) {
				HashKey hv = new HashKey(digestOf(key2));
				hashByKey.put(key2, hv);
			}
			return (HashKey)hashByKey.get(key2);
		}
	}

	public FilterTable getFilterTable() {
		return filterTable;
	}

	public List findPeers(HashKey key) {
		// With useFilter set, every address is returned whatever the key; otherwise addresses are
		// looked up by the key's digest.
		return filterTable != null 
			? (useFilter ? filterTable.getAllAddresses() : filterTable.findAddresses(key.digest)) 
			: new ArrayList();
	}
	
}
