/*
 * Drives particles through a ModelEffects system by hand. Particles are built directly or emitted
 * by a ParticleEmitter whose SequenceFrame holds the settings, then Particle.update and
 * ModelEffects.update are called with explicit times. Dead particles go into the shared
 * ParticlePool and a later emission takes from it, so each test starts with the pool drained and a
 * fresh system. The system's particle array is a ring of 8192 slots that evicts its oldest
 * particle into the pool.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Particles are emitted, age, change and die (Particle.update) in their system (ModelEffects). */
class ParticleLifeTest {
	private ModelEffects system;
	private SequenceFrame type;
	private ParticleEmitter emitter;

	@BeforeEach
	void emptyPool() {
		// The pool is drained so that take() below returns only particles this test put there.
		while (ParticlePool.take() != null) {
		}
		system = ModelEffects.create(GameClock.defaultCounter, false);
		type = new SequenceFrame();
		emitter = new ParticleEmitter(system, type);
	}

	@Test
	void aParticleMovesEachTickAndDiesWhenItsLifeRunsOut() {
		// Direction 8192 at speed 4096: 8192 * 16384 >> 23 = 16 fixed-point units a tick.
		Particle particle = new Particle(emitter, 3, 0, 0, 8192, 0, -8192, 4096, 3, 0xff000000, 256, 0, false, false);
		// Position is fixed point with 12 fractional bits, so x 3 is stored as 3 << 12.
		assertEquals(3 << 12, particle.x);
		particle.update(0L, 1);
		particle.update(0L, 1);
		assertEquals((3 << 12) + 32, particle.x);
		// Two ticks at 16 units each: +32 on x, and -32 on z from direction -8192.
		assertEquals(-32, particle.z);
		assertSame(particle, system.particles[0]);
		assertSame(particle, emitter.particles.sentinel.next);
		// The life of 3 ends on this third update: the particle leaves its system slot and the
		// emitter's list, and it does not move on that tick.
		particle.update(0L, 1);
		assertNull(system.particles[0]);
		assertSame(emitter.particles.sentinel, emitter.particles.sentinel.next);
		assertEquals((3 << 12) + 32, particle.x);
		// The dead particle is pooled and reused by the next emission.
		type.emissionRate = 65536;
		emitter.emit(1);
		// With this rate, emit(1) makes one particle and puts it in the next slot, 1.
		assertSame(particle, system.particles[1]);
		// The pool is empty again, so the emission reused the dead particle.
		assertNull(ParticlePool.take());
	}

	@Test
	void colourAlphaSpeedAndSizeChangeOnlyWithinTheirDurations() {
		type.tintColor = 1;
		type.blueColourMult = 2;
		type.redStep = 0x80; // half a high-byte step a tick
		type.blueStep = -0x300;
		type.redColourMult = 1;
		type.greenColourMult = -0x200;
		type.rotateSpan = 0;
		type.rotateStep = 10;
		type.rotateSteps = 1;
		Particle particle = new Particle(emitter, 0, 0, 0, 0, 0, 0, 0, 10, 0xff100002, 100, 0, false, false);
		particle.update(0L, 1);
		assertEquals(0xfd100000, particle.color); // red carries the half step, blue clamps at 0
		// Size rises by 10 on the first tick only, because its change lasts one tick.
		assertEquals(110, particle.size);
		particle.update(0L, 1);
		assertEquals(0xfd110000, particle.color); // the two halves make a whole step; alpha stopped
		assertEquals(110, particle.size);
		particle.update(0L, 1);
		assertEquals(0xfd110000, particle.color);
	}

	@Test
	void theRingEvictsTheOldestAndAnUnusedSystemIsDropped() {
		// With nextSlot at the last index, the next particle lands in slot 8191 and nextSlot wraps
		// to 0.
		system.nextSlot = 8191;
		Particle last = new Particle(emitter, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 0, false, false);
		assertEquals(0, system.nextSlot);
		Particle first = new Particle(emitter, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 0, false, false);
		system.nextSlot = 8191;
		// Slot 8191 is filled again, so its previous particle, last, is evicted into the pool,
		// while slot 0 keeps first.
		Particle evicting = new Particle(emitter, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 0, false, false);
		assertSame(evicting, system.particles[8191]);
		assertSame(last, ParticlePool.take());
		assertSame(first, system.particles[0]);

		// The shared clock is moved 501 ahead so that update finds the system unused, returns
		// false and clears its slots. The finally block puts the clock back because other tests
		// read it.
		GameClock.defaultCounter += 501;
		try {
			assertFalse(system.update(null, 0L));
			assertTrue(system.expired);
			assertNull(system.particles[0]);
			assertNull(system.particles[8191]);
		} finally {
			GameClock.defaultCounter -= 501;
		}
	}

	@Test
	void anEmitterLoadedFromTheParticleArchiveSpawnsParticlesAtAModelAttachment(@TempDir File dir) throws Exception {
		StreamBuffer out = new StreamBuffer(64);
		out.writeByte(3); // speed range
		out.writeInt(100);
		out.writeInt(100);
		out.writeByte(7); // life range
		out.writeShort(30);
		out.writeShort(30);
		out.writeByte(31); // size range, 1 << 14 units
		out.writeShort(1);
		out.writeShort(1);
		out.writeByte(6); // colour range
		out.writeInt(0x80402010);
		out.writeInt(0x80402010);
		out.writeByte(22); // target speed, reached after 50% of the life
		out.writeInt(300);
		out.writeByte(23);
		out.writeByte(50);
		out.writeByte(0);
		OpcodeCache old = ClientResources.definitionArchive;
		// The record is served as the shared definition archive, and the old archive is restored
		// in finally.
		ClientResources.definitionArchive = ConfigDecodeTest.archiveWith(dir, ConfigDecodeTest.readBack(out).buffer);
		try {
			PathStep attachment = new PathStep(5, 0, 0, 0, (byte) 0);
			system.attach(null, GameClock.defaultCounter, new PathStep[] {attachment}, null, false);
			assertSame(TileLookup.lookup(49, 5), system.emitters[0].type);
			system.emitters[0].emit(1);
			Particle particle = system.particles[0];
			assertEquals(0x80402010, particle.color);
			assertEquals(1 << 14, particle.size);
			assertEquals((short) 30, ConfigDecodeTest.field(particle, "life"));
			particle.update(0L, 1);
			// Speed goes from 100 toward 300 over 15 ticks, half of the life of 30. That is 200 /
			// 15 = 13 a tick, so speed is 113 after one update.
			assertEquals(100 + (300 - 100) / 15, ConfigDecodeTest.field(particle, "speed"));
		} finally {
			ClientResources.definitionArchive = old;
		}
	}

	@Test
	void leftoverMillisecondsCarryIntoTheNextTick() {
		system.emitters = new ParticleEmitter[] {emitter};
		type.emissionRate = 1; // pending counts the ticks, no particle is made
		system.update(null, 0L); // first pass: one tick
		system.update(null, 30L); // one tick, 10 ms left over
		system.update(null, 40L); // the 10 ms left over and 10 more make a tick
		// One tick comes from the first pass. At 20 ms a tick, 30 ms gives one tick with 10 ms
		// carried, and the 10 ms to 40 completes another, for 3 in all.
		assertEquals(3, emitter.pending);
	}
}
