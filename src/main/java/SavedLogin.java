/**
 * Holds the shared storedName string, which starts empty rather than null.
 */
final class SavedLogin {
	static String storedName = "";
}
