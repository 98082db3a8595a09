/**
 * How a drawn fragment is blended into the frame: by its alpha, added, or multiplied.
 */
final class BlendFunction {
	static final BlendFunction ALPHA = new BlendFunction();
	static final BlendFunction ADDITIVE = new BlendFunction();
	static final BlendFunction MULTIPLY = new BlendFunction();

	/**
	 * Private, so the three constants are the only instances; compare them by identity.
	 */
	private BlendFunction() {
	}
}
