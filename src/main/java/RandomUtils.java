import java.util.Random;

final class RandomUtils {
	/** A uniform value in 0..bound-1 from random. */
	static int nextInt(byte guard, int bound, Random random) {
		// bound must be positive; Random.nextInt throws otherwise.
		return random.nextInt(bound);
	}
}
