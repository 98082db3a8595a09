final class SceneCacheHolder {
	static ConfigKeyTableN cache;
}
