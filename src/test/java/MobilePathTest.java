/*
 * Tests per-tick movement. moveTo queues tiles with a move type, and stepPath walks them a fixed
 * distance per tick, turning to face each step. Four other behaviours are checked: a distant
 * target teleports, a full path keeps only the newest tiles, updateFacing turns toward an
 * interacting player or a pending direction, and tick drives a forced move against
 * GameClock.defaultCounter. World coordinates are tile << 9 plus 256, the tile's centre, as the
 * asserts show.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The per-tick path step (Mobile.stepPath, Player.moveTo), the forced move (Mobile.tick) and the facing rules (PathStep.updateFacing, Actor turning). */
class MobilePathTest {
	/**
	 * The facing test puts a player in the static Players table, so the slot is emptied after
	 * every test.
	 */
	@AfterEach
	void clear() {
		Players.players[3] = null;
	}

	private static Player playerAt(int x, int y) {
		Player player = new Player();
		// Places the player on the tile's centre, for example tile 10 at world 10 * 512 + 256.
		player.teleport((byte) -102, x, y);
		return player;
	}

	@Test
	void queuedTilesAreWalkedOldestFirstAtTheSpeedOfTheirMoveType() {
		Player player = playerAt(10, 10);
		// A turn speed of 256 per tick, so a quarter turn of 4096 takes 16 ticks.
		player.defaultTurnSpeed = 256;
		player.moveTo(2, 10, (byte) -19, 11); // run north
		player.moveTo(1, 11, (byte) -19, 11); // then walk east
		// Running covers 32 units a tick: 15 ticks cover 480 of the 512 to the next tile, leaving
		// the 32 the assert subtracts.
		for (int tick = 0; tick < 15; tick++) {
			player.stepPath();
		}
		assertEquals(2, player.pathLength);
		assertEquals((11 << 9) + 256 - 32, player.worldZ);
		// Heading north (+z) is 8192.
		assertEquals(8192, player.pose);
		player.stepPath();
		assertEquals(1, player.pathLength);
		assertEquals((11 << 9) + 256, player.worldZ);
		player.stepPath();
		// Walking is 16 units a tick, half the run speed.
		assertEquals((10 << 9) + 256 + 16, player.worldX);
		// East is 12288, reached the short way back from 0.
		assertEquals(-4096, player.pose);
		for (int tick = 1; tick < 32; tick++) {
			player.stepPath();
		}
		assertEquals(0, player.pathLength);
		assertEquals((11 << 9) + 256, player.worldX);
		// 16 running ticks plus 32 walking ticks give 48 ticks spent moving. The idle tick that
		// follows resets the counter to 0.
		assertEquals(32 + 16, player.stepCounter);
		player.stepPath();
		assertEquals(0, player.stepCounter);
	}

	@Test
	void aFarTargetTeleportsAndAFullPathKeepsTheNewestNine() {
		Player player = playerAt(10, 10);
		// The target is nine tiles east, and the player lands on it at once with nothing queued.
		player.moveTo(1, 19, (byte) -19, 10);
		assertEquals(0, player.pathLength);
		assertEquals((19 << 9) + 256, player.worldX);
		// Queues 12 single-tile crawl steps north, from y 11 to y 22.
		for (int step = 1; step <= 12; step++) {
			player.moveTo(0, 19, (byte) -19, 10 + step);
		}
		assertEquals(9, player.pathLength);
		// Only y 14 to 22 survive. Index 8 holds the oldest kept tile, so newer tiles sit at lower
		// indices.
		assertEquals(14, player.posY[8]);
		player.stepPath();
		// Crawl: 8 units a tick toward the oldest kept tile.
		assertEquals((10 << 9) + 256 + 8, player.worldZ);
	}

	@Test
	void facingFollowsTheInteractingPlayerAndAQueuedDirectionOnlyWhenIdle() {
		Player player = playerAt(10, 10);
		Player other = playerAt(12, 10);
		Players.players[3] = other;
		// 32768 + 3 is paired with Players.players slot 3, filled just above with a player two
		// tiles east.
		player.interactingIndex = 32768 + 3;
		player.defaultTurnSpeed = 256;
		assertEquals(-256, PathStep.updateFacing(256, player));
		assertEquals(-4096, player.pose); // east, turning back from 0
		assertEquals(-256, player.heading.current);
		// The first call turned 256 of the way from 0 to -4096. Fifteen more reach -4096, which
		// getAngle reports as 12288, and a further call has nothing left to turn.
		for (int tick = 1; tick < 16; tick++) {
			PathStep.updateFacing(256, player);
		}
		assertEquals(12288, player.heading.getAngle(0));
		assertEquals(0, PathStep.updateFacing(256, player));

		player.interactingIndex = -1;
		player.pendingDirection = 2048;
		player.moveTo(1, 10, (byte) -19, 11);
		PathStep.updateFacing(256, player);
		assertEquals(2048, player.pendingDirection);
		// Empties the path without walking it, so the player counts as idle and the pending
		// direction is applied and cleared.
		player.pathLength = 0;
		PathStep.updateFacing(256, player);
		assertEquals(-1, player.pendingDirection);
		assertEquals(2048, player.pose & 0x3fff);

		// With no turn speed, updateFacing turns nothing and the pending direction stays queued.
		player.defaultTurnSpeed = 0;
		player.pendingDirection = 4096;
		assertEquals(0, PathStep.updateFacing(256, player));
		assertEquals(4096, player.pendingDirection);
	}

	@Test
	void aForcedMoveGoesToItsStartTileByTheStartCycleThenSlidesToItsEndTile() {
		Player player = playerAt(2, 2);
		int now = GameClock.defaultCounter;
		player.forceMoveStartX = 3;
		player.forceMoveStartY = 2;
		player.forceMoveEndX = 5;
		player.forceMoveEndY = 2;
		player.forceMoveStartCycle = now + 3;
		player.forceMoveEndCycle = now + 6;
		player.forceMoveDirection = 1;
		// World x is 1280 at tile 2, 1792 at tile 3 and 2816 at tile 5. The slide covers 1024
		// units over three cycles, about 341 each.
		int[] xs = new int[7];
		for (int tick = 1; tick <= 7; tick++) {
			GameClock.defaultCounter++;
			player.tick();
			xs[tick - 1] = player.worldX;
		}
		// Restores the shared clock so later tests see the counter they started with.
		GameClock.defaultCounter = now;
		// halfway to the start tile, on it at the start cycle, a third of the way on per cycle, then stays
		assertArrayEquals(new int[] {1536, 1792, 1792, 2133, 2474, 2816, 2816}, xs);
		assertEquals((2 << 9) + 256, player.worldZ);
		assertEquals(12288, player.pose);
	}
}
