final class WorldMapState {
	/** Key events of this frame; KeyQueue.eventCount of them are in use. */
	static KeyInput[] keyEvents = new KeyInput[128];
	/** Count of loaded map squares, shown on the debug overlay. */
	static int lsCount;
	/** World map loading step, 0 before it starts. */
	static int loadStage;
	static int selectionState;
}
