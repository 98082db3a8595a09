/**
 * Reads the shared clock's time through readTimestamp and counts the calls. releaseStatics nulls
 * its static references.
 */
final class TimedObjectDefinitionLoader extends CheckedObjectDefinitionLoader {
	static int[] flagBits = { 1, 2, 4, 8 };
	static int spareCounter;
	static int timeCount;
	static int startIndex = 0;
	static IncomingPacket incomingOpcode = new IncomingPacket(106, 6);
	static AsyncRequest asyncRequest;
	static int[] sampleBuffer = new int[25];

	public static void releaseStatics(int limit) {
		// The nulling after this test runs for any limit, so the test changes nothing.
		if (limit > -25) {
			sampleBuffer = null;
		}
		sampleBuffer = null;
		asyncRequest = null;
		flagBits = null;
		incomingOpcode = null;
	}

	static final long readTimestamp(boolean z) {
		// A false z drops the packet definition before the time is read.
		if (!z) {
			incomingOpcode = null;
		}

		timeCount++;
		return TimeSource.clock.currentTime(3);
	}
}
