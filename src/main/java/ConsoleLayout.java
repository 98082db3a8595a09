/** Lines held in the developer console's log (BitMasks.messageLog). */
final class ConsoleLayout {
	/**
	 * The count of log lines held; ConsoleInit sets it back to 0 with each new log.
	 */
	static int phaseOffset;
}
