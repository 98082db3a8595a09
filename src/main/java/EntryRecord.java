/** Element type of EntryReleaseException.entries (34 slots) only; nothing in the tree stores or reads one. */
final class EntryRecord {
}
