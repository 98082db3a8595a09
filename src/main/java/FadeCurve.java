final class FadeCurve {
	static int[] values;
}
