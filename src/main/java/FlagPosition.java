final class FlagPosition {
	static int flagY;
}
