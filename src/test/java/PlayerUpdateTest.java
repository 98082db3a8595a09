/*
 * Feeds hand-built update blocks to Projectile.appendUpdateBlock for one player index and checks
 * what each mask bit decodes into. The mask selects which blocks follow, and the bytes must be
 * laid out in the order the decoder reads them. The buffer position is checked against the block
 * length, so any misread length shows. The decoder writes to shared per-index arrays
 * (MovementTypes.moveType, MapBaseY.appearenceStream), which clear() resets after each test. A
 * pending move set on the player beforehand is queued or teleported according to the move-type and
 * override blocks.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The player update-mask decoder (Projectile.appendUpdateBlock) on blocks built here. */
class PlayerUpdateTest {
	private static final int INDEX = 5;

	@AfterEach
	void clear() {
		// These arrays are static, so they are reset to keep one test's move type or stored
		// appearance from leaking into another.
		MovementTypes.moveType[INDEX] = 0;
		MapBaseY.appearenceStream[INDEX] = null;
	}

	private static PacketStreamBuffer packet(byte[] data) {
		PacketStreamBuffer buffer = new PacketStreamBuffer(data.length);
		System.arraycopy(data, 0, buffer.buffer, 0, data.length);
		return buffer;
	}

	private static Player playerAt(int x, int y) {
		Player player = new Player();
		player.teleport((byte) -102, x, y);
		return player;
	}

	@Test
	void moveTypeChatAndAppearanceBlocksAreReadInOrderAndTheMoveIsQueued() {
		ByteArrayOutputStream appearance = new ByteArrayOutputStream();
		appearance.write(1); // female
		appearance.write(0); // pk icon
		appearance.write(0xff); // prayer icon -1
		// Twelve equipment slots: a single zero byte is an empty slot, while slot 4 takes two
		// bytes read as the one value 0x812c.
		for (int slot = 0; slot < 12; slot++) {
			if (slot == 4) {
				appearance.write(0x81);
				appearance.write(0x2c);
			} else {
				appearance.write(0);
			}
		}
		// 0x03 0x28 here is 808, the stand animation asserted below.
		appearance.writeBytes(new byte[] {1, 2, 3, 4, 5, (byte) 0xff, (byte) 0xff, 0x03, 0x28, (byte) 0xff, (byte) 0xff});
		// "Zed" ends at its zero byte. Among the bytes after it, 3 is the combat level, 0x01 0x00
		// is the skill total 256, and the last byte, 2, is the team.
		appearance.writeBytes(new byte[] {'Z', 'e', 'd', 0, 3, 4, 0x01, 0x00, 5, 2});
		byte[] look = appearance.toByteArray();

		ByteArrayOutputStream block = new ByteArrayOutputStream();
		block.write(-2); // 0x10: move type 2 (negated)
		block.writeBytes(new byte[] {'H', 'i', 0}); // 0x400: chat
		// The length byte and every appearance byte are stored plus 128, and the decoder takes the
		// 128 off again.
		block.write(look.length + 128); // 0x20: length, then each byte + 128
		for (byte b : look) {
			block.write(b + 128);
		}
		PacketStreamBuffer buffer = packet(block.toByteArray());

		Player player = playerAt(10, 10);
		player.pendingMove = true;
		player.pendingX = 12;
		player.pendingY = 9;
		Projectile.appendUpdateBlock(player, INDEX, 0x10 | 0x400 | 0x20, 30373, buffer);

		// Ending exactly at the block size shows that all three blocks were read in this byte
		// order.
		assertEquals(block.size(), buffer.position);
		assertEquals("Hi", player.label);
		assertEquals(150, player.textTimer);
		assertTrue(player.female);
		assertEquals(-1, player.prayerIcon);
		assertEquals(0x812c, player.appearance.equipment[4]);
		assertEquals(0, player.appearance.equipment[5]);
		assertEquals(-1, player.renderAnimationId);
		assertEquals(808, player.standAnimationId);
		assertEquals("Zed", player.displayName);
		assertEquals(3, player.combatLevel);
		assertEquals(256, player.skillTotal);
		assertEquals(2, player.team);
		// The raw appearance bytes are kept per index at their built length.
		assertEquals(look.length, MapBaseY.appearenceStream[INDEX].buffer.length);
		// The queued move uses the move type of the 0x10 block: a run to (12, 9).
		assertEquals(2, MovementTypes.moveType[INDEX]);
		assertEquals(1, player.pathLength);
		assertEquals(12, player.posX[0]);
		assertEquals(9, player.posY[0]);
		// The queued step records the move type 2.
		assertEquals(2, player.posZ[0]);
		// The old tile shifts to the second path slot, because the path arrays hold the newest
		// tile first.
		assertEquals(10, player.posX[1]);
	}

	@Test
	void overrideTeleportsAndForcedMoveIsRelativeToThePendingTile() {
		// 0x8000 forced move: start (+1, +2), end (+3, -1), cycles +5/+9, direction 2; 0x2000: override 127.
		byte[] data = {(byte) (1 + 128), -2, (byte) (3 + 128), (byte) (-1 + 128), (byte) (5 + 128), 0, 9, 0, 2, -127};
		Player player = playerAt(10, 10);
		// A queued path is set up so that the teleport can be seen dropping it.
		player.moveTo(1, 11, (byte) -19, 10);
		player.pendingMove = true;
		player.pendingX = 40;
		player.pendingY = 50;
		int now = GameClock.defaultCounter;
		PacketStreamBuffer buffer = packet(data);
		Projectile.appendUpdateBlock(player, INDEX, 0x8000 | 0x2000, 30373, buffer);

		assertEquals(data.length, buffer.position);
		// The offsets are added to the pending tile (40, 50): start (41, 52) and end (43, 49).
		assertEquals(41, player.forceMoveStartX);
		assertEquals(52, player.forceMoveStartY);
		assertEquals(43, player.forceMoveEndX);
		assertEquals(49, player.forceMoveEndY);
		// Both cycles are relative to the clock at the time of decoding.
		assertEquals(now + 5, player.forceMoveStartCycle);
		assertEquals(now + 9, player.forceMoveEndCycle);
		assertEquals(0, player.movementMode);
		// The override 127 teleports: the queued path is dropped.
		assertEquals(0, player.pathLength);
		// The teleport lands on the pending tile, and worldZ is the centre of tile 50: (50 << 9) +
		// 256.
		assertEquals(40, player.posX[0]);
		assertEquals((50 << 9) + 256, player.worldZ);
	}

	@Test
	void withoutAPendingMoveTheForcedMoveIsRelativeToTheCurrentTileAndDirectionWaits() {
		// 0x8000 as above with zero offsets, then 0x4: direction 2048 (little-endian).
		byte[] data = {(byte) 128, 0, (byte) 128, (byte) 128, (byte) 128, 0, 0, 0, 1, 0x00, 0x08};
		Player player = playerAt(10, 10);
		player.defaultTurnSpeed = 256;
		Projectile.appendUpdateBlock(player, INDEX, 0x8000 | 0x4, 30373, packet(data));

		// With no pending move, the zero offsets leave both ends of the forced move on the current
		// tile (10, 10).
		assertEquals(10, player.forceMoveStartX);
		assertEquals(10, player.forceMoveEndY);
		assertEquals(1, player.movementMode);
		// In mode 1 the direction stays queued for the facing step.
		assertEquals(2048, player.pendingDirection);
		assertEquals(0, player.pose);
	}

	@Test
	void theSpotAnimationsHeightIsTheOneItsModelIsPlacedBy() {
		// 0x1000: graphic 7 (short, low byte + 128), settings height 25 << 16 | delay 10, flags 0.
		byte[] data = {0, (byte) (7 + 128), 0, 25, 0, 10, 0};
		Player player = playerAt(10, 10);
		PacketStreamBuffer buffer = packet(data);
		Projectile.appendUpdateBlock(player, INDEX, 0x1000, 30373, buffer);

		assertEquals(data.length, buffer.position);
		// The graphic id 7 becomes queuedAnimation, and the high half of the settings int, 25,
		// becomes secondaryYawOffset.
		assertEquals(7, player.queuedAnimation);
		assertEquals(25, player.secondaryYawOffset);
	}
}
