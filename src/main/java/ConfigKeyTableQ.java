final class ConfigKeyTableQ {
	static OpcodeCache idx21;
}
