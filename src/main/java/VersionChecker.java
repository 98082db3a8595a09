import java.io.File;

final class VersionChecker {
	/**
	 * Progress of making native library name available, as loading stages 14 to 19 read it. The
	 * server serves no natives here: the library counts as there (100) when its file is on
	 * java.library.path or in the cache folder, and is then registered in LibraryFileHolder.files
	 * for LayeredModelTarget.loadNativeLibrary; otherwise -1, and the stage goes on without it.
	 */
	static final int queryScore(String name, byte guard) {
		// A name found once stays registered, so later stages skip the file search.
		if (LibraryFileHolder.files.containsKey(name))
			return 100;
		// This is the platform's file name for the library, such as "lib" + name + ".so" on Linux
		// or name + ".dll" on Windows.
		String fileName = System.mapLibraryName(name);
		// The cache folder is searched last. An empty java.library.path leaves an empty first
		// entry, which the length check below skips.
		String[] dirs = (System.getProperty("java.library.path", "") + File.pathSeparator + IndexOpener.cacheFolder().getPath()).split(File.pathSeparator);
		for (String dir : dirs) {
			File file = new File(dir, fileName);
			if (dir.length() > 0 && file.isFile()) {
				LibraryFileHolder.files.put(name, file);
				return 100;
			}
		}
		return -1;
	}
}
