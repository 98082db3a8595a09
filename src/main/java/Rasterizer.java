/** The native sw3d toolkit's handle: H(true) releases its native side (through CallbackQueue). */
interface Rasterizer extends Callback {
	/**
	 * The flag passed when releasing is true.
	 */
	void H(boolean flag);
}
