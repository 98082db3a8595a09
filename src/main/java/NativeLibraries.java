import java.util.Hashtable;

/**
 * Hashtable methods are synchronized, so threads may share this map.
 */
final class NativeLibraries {
	// Native library name to the class it was loaded for.
	static Hashtable<String, Class> loadedLibraries = new Hashtable<String, Class>();
}
