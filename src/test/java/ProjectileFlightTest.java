/*
 * Checks Projectile motion by reading its private double fields through reflection after
 * setTrajectory and advance. Its life is checked through launch and advanceAll on the shared
 * flying list, LinkedNode.bufferPool. The graphics setup leaves every projectile with a default
 * graphic, so no animation data is needed. The static state touched here (the config cache, two
 * player slots and the game clock) is reset once after all tests.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A projectile's trajectory over ticks (Projectile.setTrajectory / advance) and its life in the flying list (launch / advanceAll). */
class ProjectileFlightTest {
	@BeforeAll
	static void graphics() {
		// An archive with no reference table: every graphic is the default one (no animation).
		OpcodeCache none = new OpcodeCache(new IndexProvider(2, 0, null, null, null, false), false, 0);
		CacheIndexes.configCache = new ConfigCache(null, 0, none, null);
	}

	@AfterAll
	static void clear() {
		CacheIndexes.configCache = null;
		Players.players[1] = Players.players[2] = null;
		GameClock.defaultCounter = 0;
	}

	/**
	 * Reads a private double field by name; a missing field throws and fails the test.
	 */
	private static double at(Projectile projectile, String name) throws Exception {
		Field field = Projectile.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getDouble(projectile);
	}

	// Source at world (1000, 2000), 100 above the (flat, 0) ground, flying 30 ticks.
	private static Projectile launch(int pitch, int initialSpeed) {
		return new Projectile(1, 0, 1000, 2000, 100, 1, 30, pitch, initialSpeed, 0, 2, false);
	}

	@Test
	void anArcClimbsFirstAndLandsOnTheTargetWhateverTheTickSteps() throws Exception {
		Projectile stepped = launch(16, 50);
		Projectile once = launch(16, 50);
		for (Projectile projectile : new Projectile[] {stepped, once}) {
			// The shot is aimed at x 1300, z 2400, height -300. Height grows more negative upward,
			// so the source 100 above the ground starts at -100.
			projectile.setTrajectory(2000 + 400, -300, 1, 59, 1000 + 300);
		}
		// It starts initialSpeed units from the source toward the target.
		assertEquals(1030, at(stepped, "worldX"), 1e-9);
		assertEquals(2040, at(stepped, "worldZ"), 1e-9);
		stepped.advance(256, 1);
		assertTrue(at(stepped, "worldY") < -100, "climbs on the first tick");
		for (int tick = 1; tick < 30; tick++) {
			stepped.advance(256, 1);
		}
		// One 30-tick step must land on the same point as thirty 1-tick steps.
		once.advance(256, 30);
		for (Projectile projectile : new Projectile[] {stepped, once}) {
			assertEquals(1300, at(projectile, "worldX"), 1e-6);
			assertEquals(2400, at(projectile, "worldZ"), 1e-6);
			assertEquals(-300, at(projectile, "worldY"), 1e-6);
		}
		stepped.updateBounds((byte) 48);
		// Bounds are in 512-unit tiles: 1300 / 512 = 2 and 2400 / 512 = 4.
		assertEquals(1300 / 512, stepped.minX);
		assertEquals(2400 / 512, stepped.maxY);
	}

	@Test
	void aStraightShotIsLinearAndReAimingKeepsThePosition() throws Exception {
		Projectile projectile = launch(-1, 0);
		projectile.setTrajectory(2000, -400, 1, 59, 4000);
		projectile.advance(256, 15);
		// Halfway through 30 ticks, x goes from 1000 to 4000, giving 2500, and height from -100 to
		// -400, giving -250.
		assertEquals(2500, at(projectile, "worldX"), 1e-9);
		assertEquals(-250, at(projectile, "worldY"), 1e-9);
		// Heading along +x.
		assertEquals(12288, (int) at(projectile, "horizontalAngle"));
		// Re-aimed at tick 16 (15 ticks left) at a new target: it goes on from where it is.
		projectile.setTrajectory(3500, -100, 16, 59, 2500);
		assertEquals(2500, at(projectile, "worldX"), 1e-9);
		projectile.advance(256, 15);
		// The new target is reached in the remaining 15 ticks: x stays 2500 while z goes from 2000
		// to 3500.
		assertEquals(2500, at(projectile, "worldX"), 1e-9);
		assertEquals(3500, at(projectile, "worldZ"), 1e-9);
		assertEquals(-100, at(projectile, "worldY"), 1e-9);
	}

	@Test
	void aTerrainBoundShotStaysItsOffsetAboveTheGround() throws Exception {
		Projectile projectile = new Projectile(1, 0, 1000, 2000, 40, 1, 10, 16, 0, 0, 2, true);
		projectile.setTrajectory(2000, -900, 1, 59, 3000);
		projectile.advance(256, 5);
		assertEquals(2000, at(projectile, "worldX"), 1e-9);
		// Tied to the terrain, the shot ignores the target height -900 and stays at its offset 40
		// above the flat ground, -40.
		assertEquals(-40, at(projectile, "worldY"), 1e-9);
	}

	@Test
	void aLaunchedProjectileFollowsItsTargetAndLeavesTheListAfterItsEndCycle() throws Exception {
		for (int index = 1; index <= 2; index++) {
			// Player i stands on tile (1, i), so the shot starts one tile away from its target.
			Players.players[index] = new Player();
			Players.players[index].teleport((byte) -102, 1, index);
		}
		GameClock.defaultCounter = 100;
		// player 1 to player 2, graphic 1, 50 above the ground, cycles 101 to 110, straight, from the source
		byte[] data = {(byte) 0x80, 1, (byte) 0x80, 2, 0, 1, 50, 0, 1, 0, 10, -1, 0};
		PacketStreamBuffer buffer = new PacketStreamBuffer(data.length);
		System.arraycopy(data, 0, buffer.buffer, 0, data.length);
		Projectile.launch(buffer);
		// launch put the projectile on the shared flying list, and its first node holds it.
		EntityNode node = (EntityNode) LinkedNode.bufferPool.cursorFirst((byte) 76);
		Projectile projectile = (Projectile) node.target;
		for (int tick = 1; tick <= 10; tick++) {
			GameClock.defaultCounter++;
			if (tick == 5) {
				Players.players[2].teleport((byte) -102, 5, 2); // the target moves: the projectile follows
			}
			Projectile.advanceAll();
		}
		// At cycle 110 it sits on the centre of player 2's new tile (5, 2), 50 above the ground.
		assertEquals((5 << 9) + 256, at(projectile, "worldX"), 1e-6);
		assertEquals((2 << 9) + 256, at(projectile, "worldZ"), 1e-6);
		assertEquals(-50, at(projectile, "worldY"), 1e-6);
		// It is still listed at its end cycle.
		assertSame(node, LinkedNode.bufferPool.cursorFirst((byte) 76));
		GameClock.defaultCounter++;
		Projectile.advanceAll();
		// One cycle past 110, advanceAll drops it and the list is empty.
		assertNull(LinkedNode.bufferPool.cursorFirst((byte) 76));
	}
}
