/**
 * Material slot 4: lit and textured with the terrain detail textures.
 */
final class TexturedSlot extends MaterialSlot {
	private final TerrainTextureLoader textures;

	TexturedSlot(AcceleratedToolkit toolkit, TerrainTextureLoader textures) {
		super(toolkit, true, false, null);
		this.textures = textures;
	}

	@Override
	final boolean isReady(boolean check) {
		// Either loaded texture form is enough; the check flag is not read.
		return textures.textureA != null || textures.textureSetA != null;
	}
}
