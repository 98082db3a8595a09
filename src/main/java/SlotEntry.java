// Element type of NetworkState.slots; no member is read yet.
final class SlotEntry {
}
