/**
 * Holds one shared ArchiveCache2 in a static field, null until assigned.
 */
final class ArchiveHolder2 {
	static ArchiveCache2 archives;
}
