/**
 * Holds two shared static ints, toolkitType and featureMask, both starting at zero.
 */
final class RenderSettings {
	static int toolkitType;
	static int featureMask;
}
