/** Native-backed objects whose release (H) may be deferred to the callback queue. */
interface Callback {
	void H(boolean flag);
}
