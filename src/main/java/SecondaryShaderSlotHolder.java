final class SecondaryShaderSlotHolder {
	/** Texture-stage argument: the texture colour. */
	static TextureArgument slotB = TextureArgument.TEXTURE;
}
