final class ShaderSlotHolder {
	/** Texture-stage argument: the current (previous stage) colour. */
	static TextureArgument slotA = TextureArgument.CURRENT;
}
