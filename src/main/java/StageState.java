final class StageState {
	/** The loading stage now running (one of CursorRegistry.containerTypes). */
	static ContainerType stage;
	static OpcodeCache idx2;
}
