/*
 * Resolves cache files on disk by joining a home directory candidate, a cache search suffix, an
 * optional game subdirectory and a file name, and remembers each resolved File in a shared table
 * keyed by file name alone. init must run first: it stores the game subdirectory, suffix index and
 * home directory, then sets the flag that locateFile checks. getFile calls locateFile with the
 * stored values, and when that throws it falls back to findNativeLibrary before rethrowing.
 */
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class CacheFileLocator {
	private static boolean initialised = false;
	private static int suffixIndex;
	private static String gameName;
	private static String homeDir;
	private static Hashtable filesByName = new Hashtable(16);

	/**
	 * Any code other than -3 overwrites the stored suffix index with -100; that value then reaches
	 * both locateFile and the native-library fallback.
	 */
	public static File getFile(int code, String s) {
		if (code != -3)
			suffixIndex = -100;
		try {
			return locateFile(gameName, (byte) 75, s, suffixIndex);
		} catch (RuntimeException runtimeexception) {
			File file = findNativeLibrary(s);
			if (file != null)
				return file;
			throw runtimeexception;
		}
	}

	public static void init(byte b, int suffix, String game) {
		// A null or empty name, or that name in any letter case, yields a null gameName, so no
		// subdirectory is inserted into built paths.
		if (game != null && ("Runescape".equalsIgnoreCase(game) || game.length() == 0))
			CacheFileLocator.gameName = null;
		else
			CacheFileLocator.gameName = game;
		if (b != -5)
			getFile(43, null);
		// Stored after the optional getFile call, so it replaces the -100 that call would have
		// written.
		CacheFileLocator.suffixIndex = suffix;
		try {
			String[] homeCandidates = cachedir.getHomeCandidates();
			homeDir = homeCandidates.length > 0 ? homeCandidates[0] : null;
			// A trailing separator is added so the search suffix appends as a child path: "/h"
			// becomes "/h/".
			if (homeDir != null && !homeDir.endsWith("/") && !homeDir.endsWith("\\"))
				homeDir = new StringBuilder().append(homeDir).append("/").toString();
		} catch (Exception exception) {
			/* empty */
		}
		if (homeDir == null)
			homeDir = "~/";
		initialised = true;
	}

	/**
	 * A cached hit returns at once, whatever subdir and suffix are passed, because the table is
	 * keyed by fileName only.
	 */
	public static File locateFile(String subdir, byte b, String fileName, int suffix) {
		if (!initialised)
			throw new RuntimeException("");
		File file = (File) filesByName.get(fileName);
		if (file != null)
			return file;
		String[] homeCandidates = cachedir.getHomeCandidates();
		if (b != 75)
			locateFile(null, (byte) -105, null, -85);
		String[] cacheSearchSuffixes = cachedir.getCacheSearchSuffixes(suffix);
		// first pass only accepts existing files, second pass may create them
		for (int i1 = 0; i1 < 2; i1++) {
			for (int i2 = 0; cacheSearchSuffixes.length > i2; i2++) {
				for (int i3 = 0; homeCandidates.length > i3; i3++) {
					String path = new StringBuilder().append(homeCandidates[i3]).append(cacheSearchSuffixes[i2]).append("/").append((subdir != null) ? new StringBuilder().append(subdir).append("/").toString() : "")
							.append(fileName).toString();
					RandomAccessFile raf = null;
					try {
						File candidate = new File(path);
						if (i1 == 0 && !candidate.exists())
							continue;
						String home = homeCandidates[i3];
						// On the second pass, new files are created only under a home that exists;
						// an empty home gives a relative path and is allowed.
						if (i1 == 1 && (home.length() > 0 && !new File(home).exists()))
							continue;
						File parentFile = candidate.getParentFile();
						if (parentFile != null && !parentFile.exists())
							parentFile.mkdirs();
						// Reading and rewriting the first byte proves the file opens for read and
						// write; on an empty file read returns -1 and write stores its low byte,
						// so the file gains one byte.
						raf = new RandomAccessFile(candidate, "rw");
						int read = raf.read();
						raf.seek(0L);
						raf.write(read);
						raf.seek(0L);
						raf.close();
						filesByName.put(fileName, candidate);
						return candidate;
					} catch (Exception exception) {
						try {
							if (raf != null) {
								raf.close();
								raf = null;
							}
						} catch (Exception exception1) {
							/* empty */
						}
					}
				}
			}
		}
		// Reached when no combination across both passes succeeded.
		throw new RuntimeException();
	}

	/**
	 * Only names ending in .dll, .so or .jnilib, in any case, are searched, and only existing
	 * readable regular files are returned and cached.
	 */
	private static File findNativeLibrary(String s) {
		if (s == null)
			return null;
		String lower = s.toLowerCase();
		if (!lower.endsWith(".dll") && !lower.endsWith(".so") && !lower.endsWith(".jnilib"))
			return null;
		String[] homeCandidates = cachedir.getHomeCandidates();
		String[] cacheSearchSuffixes = cachedir.getCacheSearchSuffixes(suffixIndex);
		for (int i = 0; i < cacheSearchSuffixes.length; i++) {
			for (int j = 0; j < homeCandidates.length; j++) {
				String home = homeCandidates[j];
				if (home != null) {
					File file = (new File(new StringBuilder().append(home).append(cacheSearchSuffixes[i]).append("/").append(gameName != null ? new StringBuilder().append(gameName).append("/").toString() : "")
							.append(s).toString()));
					if (file.exists() && file.isFile() && file.canRead()) {
						filesByName.put(s, file);
						return file;
					}
				}
			}
		}
		return null;
	}
}
