/**
 * Material slot 5: lit and alpha tested (foliage and the like).
 */
final class LitSlot extends MaterialSlot {
	LitSlot(AcceleratedToolkit toolkit, TerrainTextureLoader textures) {
		super(toolkit, true, true, null);
	}
}
