/** The renderer id saved while the world map uses its own (-1 none) and the default cursor. */
final class RendererState {
	static int savedRendererId = -1;
	static int defaultCursor = -1;

	/** True while there is no toolkit to ask about graphics levels. */
	static boolean checkState(int guard, int gameState) {
		// Neither gameState nor guard is read. Only whether ComponentDrawer.renderContext is set
		// decides the result.
		return ComponentDrawer.renderContext == null;
	}

	/** Cursor definitions over the config archive. */
	Object context;
	int language;
	OpcodeCache configArchive;
	Object models;

	RendererState(Object context, int language, OpcodeCache configArchive, Object models) {
		this.context = context;
		this.language = language;
		this.configArchive = configArchive;
		this.models = models;
	}
}
