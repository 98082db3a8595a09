/** A range of values from min to max. */
final class ValueRange {
	final int min;
	final int max;

	ValueRange(int min, int max) {
		this.min = min;
		this.max = max;
	}
}
