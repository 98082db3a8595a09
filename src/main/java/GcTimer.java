final class GcTimer {
	/** Time of the last System.gc() asked by loading stage 1. */
	static long lastGcTime;
}
