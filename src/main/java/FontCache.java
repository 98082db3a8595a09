final class FontCache {
	static ConfigKeyTableN cache;
}
