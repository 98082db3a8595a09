final class DefaultDefinitions {
	// Render definition of actors without one.
	static DebugFlag defaultDebugFlag = new DebugFlag();
}
