/**
 * Made once the config index (2) is loaded, for the game's language. The statics are camera and
 * text holders.
 */
final class CameraZoom {
	/** Text colour restored by </col> and reset calls. */
	static int defaultColor;
	static int zoom;
	static int zoomValue;
	static int jitter;
	static int minHeight;
	static int spriteIdB;
	static Object activeView;
	final CacheEntry game;
	final int language;
	final OpcodeCache configIndex;

	/**
	 * Keeps the three arguments as given; nothing is loaded here.
	 */
	CameraZoom(CacheEntry game, int language, OpcodeCache configIndex) {
		this.game = game;
		this.language = language;
		this.configIndex = configIndex;
	}
}
