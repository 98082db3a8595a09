final class ConfigValueCache {
	static int[] configValues;
}
