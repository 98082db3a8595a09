final class ConsoleScroll {
	static int frameCounter;
}
