/**
 * Material slot 9: as slot 8 with the detail texture made by a shader; falls back to slot 8.
 */
final class ProgramSlot extends MaterialSlot {
	private final TerrainTextureLoader textures;

	ProgramSlot(AcceleratedToolkit toolkit, TerrainTextureLoader textures) {
		super(toolkit, true, false, null);
		this.textures = textures;
	}

	@Override
	final boolean isReady(boolean check) {
		// Needs the third terrain texture and at least three texture units; otherwise slot 8 is
		// used.
		return textures.textureC != null && displayTarget.textureUnitCount >= 3;
	}
}
