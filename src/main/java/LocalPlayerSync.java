final class LocalPlayerSync {
	static IncomingPacket incomingOpcode = new IncomingPacket(73, -2);
	// the third entry of the map data index, kept for reading
	static StreamBuffer mapDataBuffer;

	// drops the soft-held loc models, so a region load starts with free memory
	static final void clearCaches(int guard) {
		ObjectTable.cache.flushSoft(false);
		ObjectTable.objectCache.flushSoft(false);
	}

	static final void wrapBuffer(byte guard, byte[] data) {
		mapDataBuffer = data == null ? null : new StreamBuffer(data);
	}
}
