/**
 * The operations a texture stage applies to its arguments (ClientState is their token type).
 */
final class CombineOperation {
	/** Taken by GpuSprite's masked draws for the alpha, whose one argument (ShaderSlotHolder.slotA) is the mask. */
	static final ClientState REPLACE = PlayerListUtils.clientState;
	/** The stages' resting operation, and the colour one of GpuSprite's masked draws. */
	static final ClientState MODULATE = PathStep.clientState;
	/**
	 * Each of these is a fresh instance, distinct from every other token.
	 */
	static final ClientState LERP = new ClientState();
	static final ClientState ADD = new ClientState();
	static final ClientState SUBTRACT = new ClientState();

	/**
	 * No instances are made; the class only holds the tokens.
	 */
	private CombineOperation() {
	}
}
