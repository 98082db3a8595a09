final class ConfigKeyTableAASub2 {
	static int flags;
}
