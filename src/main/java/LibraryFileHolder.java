import java.util.Hashtable;

final class LibraryFileHolder {
	/** The file each loaded native library came from, by library name. */
	static Hashtable<String, java.io.File> files = new Hashtable<String, java.io.File>();
}
