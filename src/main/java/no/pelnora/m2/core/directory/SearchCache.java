/*
 * Caches contacts as files with random UUID names ending in .cache, grouped in integer-named
 * subfolders under the data directory's search_cache folder. mergeAndStore rewrites one folder
 * from a merge of its stored contacts with new ones. loadAll reads every integer-named folder, and
 * packEntries turns one folder's contacts into packed fetch requests. Unreadable files and folders
 * with non-integer names are logged and skipped.
 */
package no.pelnora.m2.core.directory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.FileUtil;
import no.pelnora.keystore.Contact;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.social.ImageFetch;

/**
 * Folder based search / memberdirectory hybrid cache.
 * 
 */
public class SearchCache {

	private String cacheDir = "";

	public SearchCache() {
		// A slash is added only when dataDir lacks one, so "/data" and "/data/" both give
		// "/data/search_cache/".
		cacheDir = Config.dataDir.endsWith("/") ? Config.dataDir
				+ "search_cache/" : Config.dataDir + "/" + "search_cache/";
		FileUtil.createDirectory(cacheDir);

	}

	/**
	 * @return all entries from all subfolders, in petty much random order.
	 */
	public List loadAll() {
		List all = new LinkedList();

		List<Integer> folders = new ArrayList<Integer>();
		File[] dirs = FileUtil.listDirectories(cacheDir);
		for (File dir : dirs) {
			try {
				// Only integer-named folders are read; a folder named "tmp" throws here and is
				// skipped.
				folders.add(Integer.valueOf(dir.getName()));
			} catch (NumberFormatException x) {
				x.printStackTrace();
			}
		}

		for (int date : folders) {
			String[] files = FileUtil.listFiles(cacheDir + String.valueOf(date),
					new String[] { ".cache" });

			for (String filename : files) {
				try {
					byte[] data = FileUtil.readFile(filename);
					Contact entry = new Contact(data);
					all.add(entry);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		}

		return all;
	}

	/**
	 * @param date
	 * @param entries
	 * @return merge of existing and imported contacts.
	 */
	public List mergeAndStore(long date, List entries) {

		List existing = new ArrayList();

		String[] files = FileUtil.listFiles(cacheDir + String.valueOf(date),
				new String[] { ".cache" });

		for (String filename : files) {
			try {
				byte[] data = FileUtil.readFile(filename);
				Contact entry = new Contact(data);
				existing.add(entry);
			} catch (Exception x) {
				x.printStackTrace();
			}
		}

		Map merged = new LinkedHashMap();

		Map map = new LinkedHashMap();
		for(Object o : entries) {
			Contact entry = (Contact) o;
			// A later entry with the same jid replaces an earlier one but keeps the earlier one's
			// position in the LinkedHashMap.
			map.put(entry.getJid(), entry);
		}
		
		for (Object o : existing) {
			Contact old = (Contact) o;
			if (map.containsKey(old.getJid())) {
				Contact detail = (Contact) map.get(old.getJid());
				// The stored copy is kept when the incoming version is 0 or equal to the stored
				// version; otherwise the incoming contact wins. For example, stored 3 with
				// incoming 0 keeps stored, and incoming 4 keeps incoming. Stored contacts whose
				// jid is not in the incoming list are dropped.
				if (detail.getVersion() == 0L
						|| detail.getVersion() == old.getVersion()) {
					map.put(old.getJid(), old);
				}
			}
		}

		try {
			// The folder is cleared before writing, so only merged contacts are written to it. If
			// this step fails, nothing is written, but the merged list is still returned.
			FileUtil
					.deleteDirectory(new File(cacheDir + String.valueOf(date)));
			FileUtil.createDirectory(cacheDir + String.valueOf(date));

			for (Object o : map.values()) {
				Contact entry = (Contact) o;

				try {
					FileUtil.writeFile(
							entry.toBytes(),
							cacheDir + String.valueOf(date),
							UUID.randomUUID().toString() + ".cache");
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return new LinkedList(map.values());

	}

	/**
	 * Packs a fetch request for every entry cached under the date folder.
	 * 
	 * @param date
	 * @return the packed requests, or null if the folder holds no readable entry
	 */
	public byte[] packEntries(long date) {

		List entries = new ArrayList();

		String[] files = FileUtil.listFiles(cacheDir + String.valueOf(date),
				new String[] { ".cache" });
		byte[] packet = null;

		for (String filename : files) {
			try {
				byte[] data = FileUtil.readFile(filename);
				Contact contact = new Contact(data);
				ImageFetch fetcher = new ImageFetch(contact.getJid(),
						contact.getVersion());

				entries.add(contact);
				// The first request starts the packet and later ones are appended, so null is
				// returned only when no file could be read.
				if (packet == null) {
					packet = BinaryCodec.pack(fetcher.toBytes());
				} else {
					packet = BinaryCodec.concat(packet,
							BinaryCodec.pack(fetcher.toBytes()));
				}

			} catch (Exception x) {
				x.printStackTrace();
			}
		}

		return packet;
	}

}
