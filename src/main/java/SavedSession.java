/**
 * Holds the shared storedKey string, which starts empty rather than null.
 */
final class SavedSession {
	static String storedKey = "";
}
