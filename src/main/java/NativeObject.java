/** A native-backed object; H(true) releases its native side (queued through CallbackQueue). Same role as Callback. */
interface NativeObject extends Callback {
	/**
	 * Same signature as NativeResource.H; both types extend Callback.
	 */
	void H(boolean flag);
}
