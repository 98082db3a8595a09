final class ResourceTables {
	static ConfigKeyTableN keyTable = new ConfigKeyTableN(64);
}
