final class ModelCaches {
	static ConfigKeyTableN coloredModelCache = new ConfigKeyTableN(50);
}
