final class ViewportScale {
	static int scale;
}
