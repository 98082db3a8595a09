final class ClientArrays {
	/** The last 32 varbits changed, as a ring. */
	static int[] changedVarbits = new int[32];
	/** Key presses of this tick for the key packet; KeyRecorder.keyCount of them are in use. */
	static KeyInput[] keyInputs = new KeyInput[128];
	/** Step of the z camera jitter, +1 or -1. */
	static int version = 1;
}
