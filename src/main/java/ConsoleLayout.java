final class ConsoleLayout {
	static int phaseOffset;
}
