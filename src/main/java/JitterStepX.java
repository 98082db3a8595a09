final class JitterStepX {
	/** Step of the x camera jitter, +2 or -2 (ClientState.defaultLevel is the angle's). */
	static int step = 2;
}
