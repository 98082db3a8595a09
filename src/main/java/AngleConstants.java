final class AngleConstants {
	/** Camera angle offset of the minimap and map icons. */
	static int angleOffset;
	/** Angle jitter (±60), stepped by ClientState.defaultLevel every 500 ticks. */
	static int jitter;
	/** A file of index 7 the loading stage waits for; -1 for none. */
	static int angle = -1;
}
