/**
 * A terrain material slot of RenderModeController: the render state one kind of material is
 * drawn with. enable applies it, updateTarget undoes it, setVisible switches blending, applyState
 * scrolls the texture coordinates (in 1/128 texture units).
 */
abstract class MaterialSlot extends RenderSlot {
	private final boolean lit;
	private final boolean alphaTested;
	private final BlendFunction blend;
	AngleConstants material;

	MaterialSlot(AcceleratedToolkit toolkit, boolean lit, boolean alphaTested, BlendFunction blend) {
		super(toolkit);
		this.lit = lit;
		this.alphaTested = alphaTested;
		this.blend = blend;
	}

	@Override
	boolean isReady(boolean check) {
		return true;
	}

	@Override
	void setEnabled(boolean blended, byte check) {
		displayTarget.setLighting(lit);
		displayTarget.setAlphaTest(-32, alphaTested);
	}

	@Override
	void updateTarget(int check) {
		// Resets everything enable, setVisible and applyState may have set, so the next slot
		// starts unlit and unblended, with no alpha test and no texture transform.
		displayTarget.setLighting(false);
		displayTarget.setAlphaTest(-32, false);
		displayTarget.setAlphaBlend(false, BlendFunction.ALPHA);
		displayTarget.clearTextureTransform(-9396);
	}

	@Override
	void setVisible(boolean blended, int check) {
		// A slot with its own blend function always blends with it. Other slots blend with plain
		// alpha only when asked.
		displayTarget.setAlphaBlend(blended || blend != null, blend != null ? blend : BlendFunction.ALPHA);
	}

	@Override
	void applyState(int scrollX, boolean check, int scrollY) {
		// Zero scroll needs no transform, so the texture matrix is cleared instead of loaded.
		if (scrollX == 0 && scrollY == 0) {
			displayTarget.clearTextureTransform(-9396);
			return;
		}
		TransformMatrix matrix = displayTarget.getTextureMatrix((byte) -26);
		matrix.Y();
		matrix.G(scrollX, scrollY, 0);
		// The 1/128 factors turn scroll units into texture units, so a scroll of 64 moves the
		// texture by half its size.
		matrix.setScale(1.0F / 128, 1.0F, (byte) 123, 1.0F / 128);
		displayTarget.setTextureTransform(TextureTransform.COUNT2, (byte) -6);
	}

	@Override
	void drawScene(byte check, AngleConstants material, int tick) {
		this.material = material;
	}
}
