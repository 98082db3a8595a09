final class ViewportOffset {
	static int offset;
}
