/**
 * Holds a shared count of varp changes that starts at zero.
 */
final class VarpChanges {
	static int changeCount;
}
