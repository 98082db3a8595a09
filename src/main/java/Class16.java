/** Number of flag entries found by ResourceCache2. */
final class Class16 {
	static short flagCount;
}
