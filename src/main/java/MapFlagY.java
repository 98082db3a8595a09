final class MapFlagY {
	static int flagY;
}
