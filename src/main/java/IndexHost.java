/**
 * Shared idx8 archive, which InterfaceDefinition reads sprites and font glyphs from, plus a world
 * map holder.
 */
final class IndexHost {
	static OpcodeCache idx8;
	static WorldMapCacheHolder worldMap;
}
