final class WindowHolder {
	static java.awt.Frame frame;
}
