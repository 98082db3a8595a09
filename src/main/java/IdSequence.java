/**
 * One shared static int counter, unusedStartCounter, starting at zero.
 */
final class IdSequence {
	static int unusedStartCounter;
}
