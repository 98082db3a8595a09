final class StateHolder {
	static int offsetX;
}
