final class ConsoleAnimation {
	static int progress;
}
