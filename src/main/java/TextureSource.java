/**
 * Native-side render target/texture slot of the sw3d toolkit (createCamera), also used as a
 * numbered combiner source (index 0 texture, 1 primary colour, 2 previous stage, 3 constant).
 * P is called every frame, ZA when the toolkit is disposed.
 */
final class TextureSource extends ConfigKeyTableAA implements NativeObject {
	/** Filter of a sprite drawn scaled or from a padded texture (GpuSprite). */
	static FilterMode texturedProgram = FilterMode.LINEAR;
	final SoftwareRasterizer renderer;
	final int index;
	long nativeid;

	TextureSource(SoftwareRasterizer renderer, int index) {
		this.renderer = renderer;
		this.index = index;
	}

	final native void P();

	final native void ZA();

	@Override
	public final native void H(boolean flag);
}
