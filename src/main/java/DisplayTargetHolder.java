/**
 * Holds a shared ArchiveCache and DisplayTarget, both null until some code sets them.
 */
final class DisplayTargetHolder {
	static ArchiveCache archiveCache;
	static DisplayTarget displayTarget;
}
