/**
 * The texture coordinate transforms of a stage (ChatHistoryManager is their token type): none,
 * a matrix over 1 to 4 coordinates, or a projected one.
 */
final class TextureTransform {
	/**
	 * Each is a separate instance, so they differ only by identity.
	 */
	static final ChatHistoryManager NONE = new ChatHistoryManager();
	static final ChatHistoryManager COUNT1 = new ChatHistoryManager();
	static final ChatHistoryManager COUNT2 = new ChatHistoryManager();
	static final ChatHistoryManager COUNT3 = new ChatHistoryManager();
	static final ChatHistoryManager COUNT4 = new ChatHistoryManager();
	static final ChatHistoryManager PROJECTED = new ChatHistoryManager();

	private TextureTransform() {
	}
}
