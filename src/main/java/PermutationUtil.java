import java.util.Random;

final class PermutationUtil {
	/** A uniform index in 0..slot (inclusive) for a shuffle step. */
	static int randomIndex(byte guard, int slot, Random random) {
		// nextInt excludes its bound, hence slot + 1; slot must not be negative.
		return random.nextInt(slot + 1);
	}
}
