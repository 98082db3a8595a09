/**
 * One shared static int, p12FullId, starting at zero.
 */
final class InputStreamHelper {
	static int p12FullId;
}
