/**
 * The particle system of one entity: emitters at the model's emitter attachments (PathStep),
 * effectors at its effector attachments (CameraBlendState), up to 8192 live particles in a ring,
 * and the tile box and plane the particles are sorted against. Systems not refreshed for 500
 * cycles are dropped by update.
 */
final class ModelEffects extends LinkedNode {
	// Every live system; ParticleManager-style passes walk it.
	static BufferPool systems = new BufferPool();
	/**
	 * A null slot holds no particle; update and reset skip nulls.
	 */
	Particle[] particles = new Particle[8192];
	int nextSlot;
	BufferPool effectors = new BufferPool();
	ParticleEmitter[] emitters = new ParticleEmitter[0];
	ClientSceneFlags sceneFlags = new ClientSceneFlags();
	int plane;
	int minX;
	int maxX;
	int minZ;
	int maxZ;
	boolean expired;
	private int lastUsed;
	private long lastUpdate = -1;

	static final ModelEffects create(int cycle, boolean register) {
		ModelEffects system = new ModelEffects();
		system.lastUsed = cycle;
		if (register) {
			// Only registered systems join the shared list walked by the particle passes.
			systems.addLast(system, 31316);
		}
		return system;
	}

	// Keeps the system alive this cycle.
	final void update(int cycle) {
		lastUsed = cycle;
	}

	/**
	 * Places the emitters and effectors at the attachments of the model just drawn (their
	 * positions come from Model.updateAttachments); new attachments get new emitters.
	 */
	final void attach(DisplayTarget target, int cycle, PathStep[] steps, CameraBlendState[] blends, boolean check) {
		lastUsed = cycle;
		int count = steps == null ? 0 : steps.length;
		// Emitters are kept by index, so attachment k keeps its emitter. Extra ones are dropped
		// and new slots start null.
		if (emitters.length != count) {
			ParticleEmitter[] resized = new ParticleEmitter[count];
			System.arraycopy(emitters, 0, resized, 0, Math.min(count, emitters.length));
			emitters = resized;
		}
		for (int k = 0; k < count; k++) {
			PathStep step = steps[k];
			if (emitters[k] == null) {
				SequenceFrame type = step.resolveTarget(true);
				// An attachment without a type gets no emitter now and is tried again on the next
				// attach.
				if (type == null) {
					continue;
				}
				emitters[k] = new ParticleEmitter(this, type);
			}
			emitters[k].x = step.nodeX;
			emitters[k].y = step.nodeY;
			emitters[k].z = step.nodeZ;
		}
		// Effectors are rebuilt on every attach, while emitters persist across calls.
		effectors.clear(0);
		if (blends != null) {
			for (int k = 0; k < blends.length; k++) {
				// A linked state supplies the position, but the effector id always comes from the
				// original entry.
				CameraBlendState state = blends[k].linked != null ? blends[k].linked : blends[k];
				AnimationDefinition type = ObjectDefinitionLoader2.loadDefinition((byte) -110, blends[k].effectorId);
				effectors.addLast(new ParticleEffector(type, state.worldX, state.worldY, state.worldZ), 31316);
			}
		}
	}

	// Tile box (inclusive) and plane of the entity.
	final void setBounds(int plane, int minZ, int maxZ, int minX, int maxX) {
		this.plane = plane;
		this.minZ = minZ;
		this.maxZ = maxZ;
		this.minX = minX;
		this.maxX = maxX;
	}

	/**
	 * Emits and moves the particles for the time since the last pass (20 ms a tick) and sorts them
	 * into the scene; false once the system has expired and is dropped.
	 */
	final boolean update(DisplayTarget target, long time) {
		// The system releases itself after more than 500 idle cycles; the caller drops it on
		// false.
		if (expired || GameClock.defaultCounter - lastUsed > 500) {
			release();
			return false;
		}
		// This counts whole 20 ms ticks, and the first pass counts as one. For example, 45 ms
		// gives 2 ticks, and lastUpdate moves on by 40 ms, so the 5 ms left over carries into the
		// next pass.
		int delta = lastUpdate < 0 ? 1 : (int) ((time - lastUpdate) / 20L);
		// Under 20 ms nothing moves, and lastUpdate stays put, so the time keeps adding up.
		if (delta <= 0) {
			return true;
		}
		lastUpdate = lastUpdate < 0 ? time : lastUpdate + delta * 20L;
		for (int k = 0; k < emitters.length; k++) {
			if (emitters[k] != null) {
				emitters[k].emit(delta);
			}
		}
		// The scene list is emptied before the surviving particles publish themselves again.
		sceneFlags.particles.clear(true);
		for (int k = 0; k < particles.length; k++) {
			Particle particle = particles[k];
			if (particle != null) {
				particle.update(time, delta);
				// Publishing is skipped when update has removed or replaced the particle in its
				// slot.
				if (particles[k] == particle) {
					particle.publish();
					particle.updateMovement(target, time);
				}
			}
		}
		return true;
	}

	// Drops all particles but keeps the system.
	final void reset() {
		for (int k = 0; k < particles.length; k++) {
			if (particles[k] != null) {
				particles[k].release();
			}
		}
	}

	final ClientSceneFlags getSceneFlags() {
		return sceneFlags;
	}

	final void release() {
		// The particles go first. Expired also makes every later update return false.
		reset();
		expired = true;
		unlink(30604);
	}
}
