final class ConfigNode {
	static int defaultValue;
}
