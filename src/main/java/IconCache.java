final class IconCache {
	static ConfigKeyTableN sprites = new ConfigKeyTableN(64);
}
