/** Element type of EntryReleaseException.entries (34 slots) only; none is stored or read. */
final class EntryRecord {
}
