/** One loaded map entry (ViewportEntries.entries, ResourceReference.appendMapData). */
class MapEntry {
}
