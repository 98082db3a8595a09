/**
 * Material slot 2: lit, shaded ground (modes 4, 8 and 9 without culling).
 */
final class ShadedSlot extends MaterialSlot {
	private final TerrainTextureLoader textures;

	ShadedSlot(AcceleratedToolkit toolkit, TerrainTextureLoader textures) {
		super(toolkit, true, false, null);
		this.textures = textures;
	}
}
