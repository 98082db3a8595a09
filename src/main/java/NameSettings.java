/**
 * Holds one static flag, hideName, which is false until set.
 */
final class NameSettings {
	static boolean hideName;
}
