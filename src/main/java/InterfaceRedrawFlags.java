/**
 * Statics: the interface redraw flags and the overlay blend mask. An instance is a config loader of index 2
 * with its sprites in index 8, made at loading stage 22 (FlagHolder.interfaceFlags); nothing queries it yet.
 */
final class InterfaceRedrawFlags {
	static int redrawFlags; // set by RenderSlot.clearSyncState
	// [shape][point]: the point belongs to the overlay part
	static boolean[][] blendMask = ShapeFaceSides.pointMask(false);
	final CacheEntry game;
	final int language;
	final OpcodeCache configIndex;
	final OpcodeCache spriteIndex;

	/**
	 * Only stores its arguments and reads nothing from the archives.
	 */
	InterfaceRedrawFlags(CacheEntry game, int language, OpcodeCache configIndex, OpcodeCache spriteIndex) {
		this.game = game;
		this.language = language;
		this.configIndex = configIndex;
		this.spriteIndex = spriteIndex;
	}
}
