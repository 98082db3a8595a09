final class SecondaryCacheHolder {
	static ConfigKeyTableN cache = new ConfigKeyTableN(64);
	static CameraMap spriteSetDataC;
}
