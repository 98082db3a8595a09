/**
 * The map scene definition loader (ListCursor.displayState), made once the config (2) and sprite
 * (8) indexes are loaded, for the game's language: definitions come from config group
 * MAP_SCENE_GROUP and draw their sprites from the sprite index. The statics are text and debug
 * holders.
 */
final class DisplayState {
	/** Text shadow colour (ARGB, alpha 0 = no shadow); <shad> tags change it. */
	static int shadowColor = -1;
	static boolean showDebugStats;
	final CacheEntry game;
	final int language;
	final OpcodeCache configIndex;
	final OpcodeCache spriteIndex;
	static final int MAP_SCENE_GROUP = 34;
	private final KeyedCache cache = new KeyedCache(64);

	DisplayState(CacheEntry game, int language, OpcodeCache configIndex, OpcodeCache spriteIndex) {
		this.game = game;
		this.language = language;
		this.configIndex = configIndex;
		this.spriteIndex = spriteIndex;
	}

	/** The map scene definition id, decoded once and then cached; an absent file gives a blank one. */
	final SpriteAnimationDef load(int id, byte guard) {
		SpriteAnimationDef definition;
		// The cache and the index are locked separately, never nested, and neither is held while
		// decoding.
		synchronized (cache) {
			definition = (SpriteAnimationDef) cache.get(id, -118);
		}
		if (definition != null)
			return definition;
		byte[] data;
		synchronized (configIndex) {
			data = configIndex.getFile(MAP_SCENE_GROUP, id);
		}
		definition = new SpriteAnimationDef();
		definition.owner = spriteIndex;
		// A missing file still gives a blank definition, and it is cached too, so the index is not
		// asked again.
		if (data != null)
			definition.decode(new StreamBuffer(data));
		synchronized (cache) {
			cache.put(id, true, definition);
		}
		return definition;
	}

	/** World map reset (ClientRenderSettings.resetGameState): drops the cached definitions. */
	final void refresh(int mask, byte guard) {
		synchronized (cache) {
			// Only the cache is cleared; the next load decodes afresh.
			cache.clear(false);
		}
	}
}
