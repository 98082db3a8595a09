/**
 * One shared timestamp, zero until the first sample.
 */
final class MouseTimes {
	/** Time of the last mouse sample taken. */
	static long lastSampleTime;
}
