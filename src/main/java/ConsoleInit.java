/** Creates the developer console's message log; also holds the reported local x. */
final class ConsoleInit {
	/** The x of the position reported with CoordOpcodes.coords. */
	static int localX;

	static final void init(byte unused) {
		// A fresh 100-line log, so the count of lines held restarts at zero.
		BitMasks.messageLog = new String[100];
		ConsoleLayout.phaseOffset = 0;
	}
}
