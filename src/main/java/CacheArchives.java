/**
 * Keeps one static OpcodeCache, modelArchive, which starts as null.
 */
final class CacheArchives {
	static OpcodeCache modelArchive;
}
