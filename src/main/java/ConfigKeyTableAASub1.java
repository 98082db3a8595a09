final class ConfigKeyTableAASub1 {
	// Marks the queued change applied now that its tile is in the map.
	static final void updateSubEntry(PendingSubEntry entry, byte check) {
		// Sets state 1 even if the entry was already applied.
		entry.state = 1;
	}
}
