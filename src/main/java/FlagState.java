final class FlagState {
	static boolean flagFlipped;
	static int flagY;
}
