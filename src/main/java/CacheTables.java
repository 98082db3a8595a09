final class CacheTables {
	static ConfigKeyTableN keyTable = new ConfigKeyTableN(64);
}
