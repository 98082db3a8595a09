/**
 * Holds one shared OpcodeCache in a static field, spriteArchive, null until set.
 */
final class ArchiveRegistry {
	static OpcodeCache spriteArchive;
}
