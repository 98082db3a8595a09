import java.util.Random;

/** Random source of the seeded (wavy) text effects. */
final class RandomHolder {
	/**
	 * One shared instance, so reseeding it affects every effect that uses it.
	 */
	static Random random = new Random();
}
