/** The colours NPC recolour indices select (ObjectDefinition opcode recolorIndices); the palette data is not in the client yet. */
final class LandscapeRenderer {
	static short[] colorPalette = new short[256];
}
