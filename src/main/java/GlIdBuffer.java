/**
 * Scratch array for the GL name calls (glGen*, glDelete*), one name at a time.
 */
final class GlIdBuffer {
	/**
	 * Shared by all callers: read ids[0] right after each GL call, before the next one overwrites
	 * it.
	 */
	static final int[] ids = new int[1];

	private GlIdBuffer() {
	}
}
