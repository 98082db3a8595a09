/** Reloads the sprite groups of the sprite index for a toolkit (CacheBaseSub1.loadResourceTables; kept as a name of it until ResourceReference can point there). */
final class ArchiveLoader {
	static final void load(DisplayTarget toolkit, OpcodeCache spriteIndex, byte variant) {
		CacheBaseSub1.loadResourceTables(toolkit, spriteIndex, variant);
	}
}
