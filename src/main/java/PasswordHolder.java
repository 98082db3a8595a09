/**
 * Holds one shared static String, starting as an empty string rather than null.
 */
final class PasswordHolder {
	static String loginPassword = "";
}
