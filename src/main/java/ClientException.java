final class ClientException {
	/** Highest map entry id ResourceReference.appendMapData loads (from MapBaseX.minBase); set by the map data decoder. */
	static int maxEntryId;
}
