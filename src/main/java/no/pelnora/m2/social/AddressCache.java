/*
 * Looks up and stores Address objects by display name, keeping them in one static HashMap and
 * persisting each as <dataDir>/<name>.private. load checks the map first, then the file; save
 * writes both; delete removes both.
 */
package no.pelnora.m2.social;

import java.util.HashMap;
import java.util.Map;

import no.pelnora.m2.config.Config;
import no.pelnora.util.FileUtil;

public class AddressCache {
	private static Map addressCache = new HashMap();
	
	// returns the cached or stored address for the given name
	public static Address load(String name) {
		Address address = null;
		try {
			// A map hit returns without touching the disk, so a file changed on disk is not
			// reread.
			if (addressCache.containsKey(name)) {
				address = (Address)addressCache.get(name);
			} else if (FileUtil.exists(Config.dataDir + "/" + name + ".private")) {
				address = new Address(FileUtil.readBytes(Config.dataDir + "/" + name + ".private"));
				if (address != null) {
					// The entry is keyed by getDisplayAddress(), which need not equal the
					// requested name; if they differ, later loads of that name read the file
					// again.
					addressCache.put(address.getDisplayAddress(), address);
				}
			}
		} catch (Exception e) {
			// Any failure reading or parsing the file becomes a null result instead of an
			// exception.
			address = null;
		}
		return address;
	}

	public static void save(Address address) {
		if (Config.dataDir.length() > 0) {
			addressCache.put(address.getDisplayAddress(), address);
			FileUtil.writeBytes(Config.dataDir + "/" + address.getDisplayAddress() + ".private", address.toBytes(), false);
		}
	}
	
	public static void delete(String name) {
		if (Config.dataDir.length() > 0) {
			addressCache.remove(name);
			FileUtil.delete(Config.dataDir + "/" + name + ".private");
		}
	}
}
