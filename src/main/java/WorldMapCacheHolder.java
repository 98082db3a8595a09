final class WorldMapCacheHolder {
	static IncomingPacket incomingOpcode = new IncomingPacket(21, -2);
	// Next slot of the particle pool ring (ParticlePool.particles).
	static int nextPooledParticle;
	// World map areas and the drawn map, dropped when the area changes.
	static HashTable cachedAreas;
	static Sprite mapCache;

	// As a loader (made at loading stage 21, IndexHost.worldMap): the archive and language.
	final OpcodeCache archive;
	final int language;

	WorldMapCacheHolder(CacheEntry entry, int language, OpcodeCache archive) {
		this.archive = archive;
		this.language = language;
	}
}
