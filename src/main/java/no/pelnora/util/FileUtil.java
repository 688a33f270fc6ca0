package no.pelnora.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** File helpers. Readers throw IOException; the plain writers log a failure and return false. */
public class FileUtil {

	private static final Logger LOG = LoggerFactory.getLogger(FileUtil.class);

	protected FileUtil() {
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean makeDirs(String dir) {
		File f = new File(dir);
		return f.isDirectory() || f.mkdirs();
	}

	public static boolean createDir(String dir) { return makeDirs(dir); }
	public static boolean createDirectory(String dir) { return makeDirs(dir); }

	/** Deletes a file, or a directory with all it holds. */
	public static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		return f.delete();
	}

	public static boolean delete(String path) { return delete(new File(path)); }

	public static void deleteDirectory(File dir) throws IOException {
		if (dir.exists() && !delete(dir))
			throw new IOException("cannot delete " + dir);
	}

	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/** A file name as an Android resource name: no folder or extension, lower case, [a-z0-9_]. */
	public static String toResourceName(String name) {
		String n = getFileName(name);
		int dot = n.lastIndexOf('.');
		if (dot > 0)
			n = n.substring(0, dot);
		return n.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
	}

	private static File[] list(String dir, boolean directories) {
		List<File> out = new ArrayList<File>();
		File[] all = new File(dir).listFiles();
		if (all != null)
			for (File f : all)
				if (f.isDirectory() == directories)
					out.add(f);
		return out.toArray(new File[out.size()]);
	}

	/** Plain files in dir (none when dir is missing). */
	public static File[] listFiles(String dir) { return list(dir, false); }

	public static File[] listDirectories(String dir) { return list(dir, true); }

	/** Names of the plain files in dir ending with ext. */
	public static String[] listFiles(String dir, String ext) {
		List<String> out = new ArrayList<String>();
		for (File f : listFiles(dir))
			if (f.getName().endsWith(ext))
				out.add(f.getName());
		return out.toArray(new String[out.size()]);
	}

	public static String[] listFileNames(String dir, String ext) { return listFiles(dir, ext); }
	public static String[] listNames(String dir, String ext) { return listFiles(dir, ext); }

	/** Paths of the plain files in dir ending with one of exts. */
	public static String[] listFiles(String dir, String[] exts) {
		List<String> out = new ArrayList<String>();
		for (File f : listFiles(dir))
			for (String ext : exts)
				if (f.getName().endsWith(ext)) {
					out.add(f.getPath());
					break;
				}
		return out.toArray(new String[out.size()]);
	}

	public static byte[] readFile(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	public static byte[] readBytes(String path) throws IOException { return readFile(path); }

	public static byte[] readBytes(InputStream in) throws IOException { return readAll(in); }

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void writeFile(String path, byte[] data, boolean append) throws IOException {
		File parent = new File(path).getParentFile();
		if (parent != null)
			parent.mkdirs();
		FileOutputStream out = new FileOutputStream(path, append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static void writeFile(byte[] data, String dir, String name) throws IOException {
		writeFile(new File(dir, name).getPath(), data, false);
	}

	public static boolean write(String path, byte[] data, boolean append) {
		try {
			writeFile(path, data, append);
			return true;
		} catch (IOException e) {
			LOG.warn("write " + path + " failed", e);
			return false;
		}
	}

	public static boolean writeBytes(String path, byte[] data, boolean append) { return write(path, data, append); }
	public static boolean writeBytes(byte[] data, String dir, String name) { return write(new File(dir, name).getPath(), data, false); }
	public static boolean saveFile(byte[] data, String dir, String name) { return writeBytes(data, dir, name); }
}
