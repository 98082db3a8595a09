/**
 * Material slot 8: lit, two-texture blend; needs the volume terrain textures and two units.
 */
final class BlendSlot extends MaterialSlot {
	private final TerrainTextureLoader textures;

	BlendSlot(AcceleratedToolkit toolkit, TerrainTextureLoader textures) {
		super(toolkit, true, false, null);
		this.textures = textures;
	}

	@Override
	final boolean isReady(boolean check) {
		// Checked on each call, so a toolkit with fewer than two texture units never reports this
		// slot ready.
		return textures.useGpuTextures && displayTarget.textureUnitCount >= 2;
	}
}
