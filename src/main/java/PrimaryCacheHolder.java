final class PrimaryCacheHolder {
	static ConfigKeyTableN cache = new ConfigKeyTableN(64);
}
