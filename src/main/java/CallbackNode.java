/** A queued callback of CallbackQueue. */
final class CallbackNode extends LinkedNode {
	Callback callback;
}
