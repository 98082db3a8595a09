/** The loading-screen message. */
final class StatusOutputStream {
	static String loadingMessage;
}
