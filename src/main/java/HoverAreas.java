/** The hover areas collected while drawing this frame. */
final class HoverAreas {
	static BufferPool list = new BufferPool();
}
