package no.pelnora.m2.core.directory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.pelnora.crypto.AppException;
import no.pelnora.util.FileUtil;
import no.pelnora.util.StringCodec;
import no.pelnora.keystore.Credentials;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.social.Address;
import no.pelnora.m2.social.AddressCache;
import no.pelnora.m2.social.AddressType;

/**
 * User management class
 * 
 */
public class UserStore {

	/**
	 * Shared cache of credentials by jid, refilled from the .usr files on every loadUsers call;
	 * entries removed from disk stay here until deleteUser.
	 */
	private static Map users = new HashMap();

	/**
	 * List logins which has user names.
	 * 
	 * @return the credentials having a user name and a jid
	 */
	public static List listNamed() {

		List users = new ArrayList();
		List ulist = loadUsers();
		for (Object o : ulist) {
			Credentials user = (Credentials) o;
			try {
				if (!user.getUserName().equals("")
						&& user.getJid().length()>0) {
					users.add(user);
				}

			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		return users;

	}
	
	/**
	 * List accounts by connection state.
	 * @param enabled
	 */
	public static List listByState(boolean enabled) {
		
		List users = new ArrayList();
		List ulist = loadUsers();
		for(Object o : ulist) {
			Credentials user = (Credentials) o;
			try {
				if(user.isEnabled()==enabled && user.getJid().length()>0) {
					users.add(user);
				}
				
			} catch (Exception x)  {
				x.printStackTrace();
			}
		}
		return users;
	}

	/**
	 * Open credentials for jid, create new credential file if it does not
	 * exist.
	 * 
	 * @param jid
	 * @return the credentials, or null for an empty jid
	 * @throws AppException
	 */
	public static Credentials openUser(String jid) throws AppException {
		// An empty jid returns null; a null jid throws.
		if (!jid.equals("")) {
			for (Object o : loadUsers()) {
				Credentials user = (Credentials) o;
				if (user.getJid().equalsIgnoreCase(jid)) {
					return user;
				}
			}
			// New credentials use the lower-cased jid; lookups above ignore case.
			Credentials newUser = new Credentials(jid.toLowerCase());
			newUser.setDisplayName(jid.toLowerCase());
			newUser.save();
			users.put(newUser.getJid(), newUser);
			return newUser;
		}
		return null;
	}

	/**
	 * Creates or updates the stored credentials for jid.
	 * 
	 * @param jid
	 * @param displayName
	 * @param userName
	 * @param password
	 * @return the saved credentials, or null for an empty jid
	 * @throws AppException
	 */
	public static Credentials saveUser(String jid, String displayName,
			String userName, String password) throws AppException {
		if (!jid.equals("")) {
			Credentials cc = null;
			for (Object o : loadUsers()) {
				Credentials user = (Credentials) o;
				if (user.getJid().equals(jid)) {
					cc = user;

					break;
				}
			}
			if (cc == null) {
				cc = new Credentials(jid);
			}

			// An empty display name falls back to the jid.
			cc.setDisplayName(!displayName.equals("") ? displayName : jid);
			// Saving a user always clears the remember flag.
			cc.setRemember(false);
			cc.setUserName(userName);
			cc.setPassword(StringCodec.encode(password));
			cc.save();
			users.put(cc.getJid(), cc);
			return cc;
		}
		return null;
	}

	/**
	 * Opens the credentials for jid and stores the given key data in them.
	 * 
	 * @param jid
	 * @param ba
	 * @return the credentials, or null for an empty jid
	 * @throws AppException
	 */
	public static Credentials importUser(String jid, byte[] ba)
			throws AppException {
		Credentials user = openUser(jid);
		if (user != null) {
			user.setPublic(true);
			user.setKeyData(ba);
			// Imported key data is marked public and cannot be used for login.
			user.setLoginAllowed(false);
			user.setRemember(false);
			user.save();
		}
		return user;
	}

	public static Credentials importFromContact(Address cachedAddress)
			throws AppException {
		Credentials user = openUser(cachedAddress.getDisplayAddress());
		if (user != null) {
			user.setKeyData(cachedAddress.getKeyHash());
			// Only private addresses are stored as non-public.
			if (cachedAddress.getType() == AddressType.Private) {
				user.setPublic(false);
			} else {
				user.setPublic(true);
			}

			user.save();
		}
		return user;
	}

	public static Credentials updateUser(Address cachedAddress,
			String displayName, boolean loginAllowed, boolean remember)
			throws AppException {

		// Reimports the key data before the flags are applied, then stores the address in the
		// address cache.
		Credentials user = importFromContact(cachedAddress);
		if (user != null) {
			if (displayName != null && !displayName.equals(""))
				user.setDisplayName(displayName);
			user.setLoginAllowed(loginAllowed);
			user.setRemember(remember);
			user.save();
			AddressCache.save(cachedAddress);
		}
		return user;

	}

	public static List loadUsers() {
		String dataDir = Config.dataDir;
		String[] files = FileUtil
				.listFileNames(dataDir, ".usr");
		for (String s : files) {
			try {
				Credentials user = new Credentials(
						FileUtil.readFile(dataDir + "/" + s));
				// Files whose credentials have an empty jid are not cached.
				if (user.getJid().length()>0) {
					users.put(user.getJid(), user);
				}

			} catch (AppException x) {
				x.printStackTrace();
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		return new ArrayList(users.values());
	}

	public static void deleteUser(String jid) {
		Credentials user = (Credentials) users.get(jid);
		if (user != null) {
			user.delete();
			users.remove(jid);
		}

		// The address cache entry is removed even when no credentials were found.
		AddressCache.delete(jid);

	}

	/**
	 * @param email
	 * @return true if a user file exists for the name
	 */
	public static boolean hasUserFile(String email) {
		return FileUtil.exists(Config.dataDir + "/" + email
				+ ".usr");
	}

}
