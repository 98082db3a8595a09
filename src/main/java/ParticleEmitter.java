/**
 * An emitter of a particle system: the type, where it sits (model units) and its live particles.
 */
final class ParticleEmitter {
	ModelEffects manager;
	SequenceFrame type;
	ParticleList particles = new ParticleList();
	int x;
	int y;
	int z;
	// Fractional particles carried to the next tick (1/65536).
	int pending;

	ParticleEmitter(ModelEffects manager, SequenceFrame type) {
		this.manager = manager;
		this.type = type;
	}

	/**
	 * Emits the particles due after delta ticks, taking pooled particles first. Life, speed, size
	 * and each colour channel are drawn from the type's ranges, whose midpoints its change steps
	 * start from (SequenceFrame.computeInterpolation).
	 */
	final void emit(int delta) {
		// pending counts in 1/65536 of a particle. For example, rate 32768 over 3 ticks adds
		// 98304, which emits one particle and carries 32768. pending plus rate × delta must stay
		// below 2^31.
		pending += type.emissionRate * delta;
		for (; pending >= 65536; pending -= 65536) {
			// The angle is uniform over a full turn. velX and velZ split spread across the two
			// horizontal axes, so the horizontal speed is spread, and speed is drawn separately.
			double angle = Math.random() * 2.0 * Math.PI;
			int spread = between(type.spreadMin, type.spreadMax);
			int speed = between(type.rangeBottom, type.rangeTop);
			int velX = (int) (Math.sin(angle) * spread);
			int velZ = (int) (Math.cos(angle) * spread);
			int life = between(type.frameWidth, type.frameHeight);
			int size = between(type.clipStart, type.clipEnd);
			// Each channel is drawn on its own. base + delta must stay in 0..255, or a channel
			// spills into its neighbour's byte.
			int colour = between(type.alphaBase, type.alphaBase + type.alphaDelta) << 24
					| between(type.redBase, type.redBase + type.redDelta) << 16
					| between(type.greenBase, type.greenBase + type.greenDelta) << 8
					| between(type.blueBase, type.blueBase + type.blueDelta);
			// A pooled particle is reused before a new one is made. Both paths pass this emitter
			// and the same values, and the new particle is not kept here.
			Particle pooled = ParticlePool.take();
			if (pooled == null) {
				new Particle(this, x, y, z, velX, -type.riseSpeed, velZ, speed, life, colour, size, 0, false, false);
			} else {
				pooled.reset(this, x, y, z, velX, -type.riseSpeed, velZ, speed, life, colour, size, 0, false, false);
			}
		}
	}

	/**
	 * Both ends are included, so between(3, 5) gives 3, 4 or 5. low must not be above high.
	 */
	private static int between(int low, int high) {
		return low + (int) (Math.random() * (high - low + 1));
	}
}
