/** An identity token (the three holders compare and release it); id tells them apart. */
final class PixelCache {
	/**
	 * Final, so a token's id never changes after construction.
	 */
	final int id;

	PixelCache(int id) {
		this.id = id;
	}
}
