import java.util.Random;

final class RandomUtil {
	/** Uniform value in 0 .. bound - 1. */
	static final int nextBelow(byte guard, int bound, Random random) {
		// bound must be positive; Random.nextInt throws otherwise.
		return random.nextInt(bound);
	}
}
