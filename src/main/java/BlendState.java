/**
 * Holds shared statics only; there is no instance state.
 */
final class BlendState {
	static IncomingPacket incomingOpcode = new IncomingPacket(10, -2);
	/** Texture-coordinate transform of sprite quads (2 coordinates). */
	static ChatHistoryManager defaultFactor = TextureTransform.COUNT2;
	/** Font of the AWT loading bar. */
	static java.awt.Font loadingFont;
}
