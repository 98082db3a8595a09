final class ParticlePool {
	// Released particles for reuse, a ring of 1024 (WorldMapCacheHolder.nextPooledParticle).
	static Particle[] particles = new Particle[1024];

	// The newest pooled particle, taken out of the pool, or null.
	static final Particle take() {
		// The slot just before the index, wrapping through the 1024 slots. An index of 0 looks at
		// slot 1023. The & 0x3ff works because the size is a power of two.
		int slot = WorldMapCacheHolder.nextPooledParticle - 1 & 0x3ff;
		Particle particle = particles[slot];
		// On success the index steps back, so the next take looks one slot earlier. An empty slot
		// gives null even if other slots hold particles.
		if (particle != null) {
			particles[slot] = null;
			WorldMapCacheHolder.nextPooledParticle = slot;
		}
		return particle;
	}
}
