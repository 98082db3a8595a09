/**
 * An emitter of a particle system: the type, where it sits (model units) and its live particles.
 */
final class ParticleEmitter {
	ModelEffects manager;
	EmitterType type;
	ParticleList particles = new ParticleList();
	int x;
	int y;
	int z;
	// Fractional particles carried to the next tick (1/65536).
	int pending;

	ParticleEmitter(ModelEffects manager, EmitterType type) {
		this.manager = manager;
		this.type = type;
	}

	/**
	 * Emits the particles due after delta ticks, taking pooled particles first.
	 */
	final void emit(int delta) {
		pending += type.emissionRate * delta;
		for (; pending >= 65536; pending -= 65536) {
			double angle = Math.random() * 2.0 * Math.PI;
			int spread = type.spreadMin + (int) (Math.random() * (type.spreadMax - type.spreadMin + 1));
			int speed = type.speedMin + (int) (Math.random() * (type.speedMax - type.speedMin + 1));
			int velX = (int) (Math.sin(angle) * spread);
			int velZ = (int) (Math.cos(angle) * spread);
			int life = type.minLife + (int) (Math.random() * (type.maxLife - type.minLife + 1));
			Particle pooled = ParticlePool.take();
			if (pooled == null) {
				new Particle(this, x, y, z, velX, -type.riseSpeed, velZ, speed, life, type.colour, type.size, 0, false, false);
			} else {
				pooled.reset(this, x, y, z, velX, -type.riseSpeed, velZ, speed, life, type.colour, type.size, 0, false, false);
			}
		}
	}
}
