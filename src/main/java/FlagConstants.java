/**
 * Shared setting flag, a mutable static int that starts at one.
 */
final class FlagConstants {
	static int settingFlag = 1;
}
