final class ShaderState {
	/** The QA test environment (server host www-wtqa). */
	static DisplayModeFlags qaBuild = new DisplayModeFlags("WTQA", 2);
	/** Texture-stage argument: the constant factor colour. */
	static TextureArgument slotC = TextureArgument.FACTOR;
}
