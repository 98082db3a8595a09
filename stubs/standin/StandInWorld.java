package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the server's world of one game connection: where the local player stands and the
 * npcs it was shown, stepped one tile a tick (600 ms) toward their targets, in a straight line
 * (no collision). The player walks to the tile of the client's walk request (packet 25, the
 * client's WalkRequest: absolute x and y shorts); an npc placed by GET /game/npc walks 3 tiles
 * east and back again and again. It writes the player update (SceneModule.gpiUpdate) and the npc
 * update (NpcUpdate.read) of each tick; the client's public chat comes back in the player update,
 * and so does a hit from GET /game/hit (mask 0x40: damage 12, type 1, health 160 of 255).
 */
final class StandInWorld {
	/** The client's walk request (TileRenderTarget.outgoingOpcode). */
	static final int WALK = 25;
	/** The worlds of the open game connections, for /game/npc. */
	static final Set<StandInWorld> OPEN = ConcurrentHashMap.newKeySet();
	/** Player directions (ActorBase.updateInScreenPlayers) and npc directions (Npc.walkStep) by dx + 1, dy + 1. */
	private static final int[][] PLAYER_DIRECTIONS = {{0, 3, 5}, {1, -1, 6}, {2, 4, 7}};
	private static final int[][] NPC_DIRECTIONS = {{5, 6, 7}, {4, -1, 0}, {3, 2, 1}};

	/** An npc shown to the client: its index, tile, walk target and home tile. */
	private static final class Mover {
		final int index;
		int x, y, targetX, targetY;
		final int homeX;
		boolean added;

		Mover(int index, int x, int y) {
			this.index = index;
			this.x = targetX = homeX = x;
			this.y = targetY = y;
		}

		/** One tile toward the target; the direction code from the table, -1 when there. */
		int step(int[][] directions) {
			int dx = Integer.signum(targetX - x);
			int dy = Integer.signum(targetY - y);
			x += dx;
			y += dy;
			return directions[dx + 1][dy + 1];
		}
	}

	/**
	 * The local player's appearance block (mask 0x20, Player.readAppearence): its length, then
	 * each byte + 128: male, no icons, item 0 (PlaceholderActors) in the body slot, colours 0, no
	 * render/stand/move animation, name "Player", combat levels 3, skill total 30, no level range, team 0.
	 */
	private static final byte[] APPEARANCE;
	static {
		Buf look = new Buf(64).writeByte(0).writeByte(-1).writeByte(-1);
		for (int slot = 0; slot < 12; slot++)
			if (slot == 4)
				look.writeShort(0x8000);
			else
				look.writeByte(0);
		look.writeBytes(new byte[5], 0, 5).writeShort(65535).writeShort(65535).writeShort(65535).writeString("Player")
				.writeByte(3).writeByte(3).writeShort(30).writeByte(-1).writeByte(0);
		APPEARANCE = new byte[look.position + 1];
		APPEARANCE[0] = (byte) (look.position + 128);
		for (int i = 0; i < look.position; i++)
			APPEARANCE[i + 1] = (byte) (look.data[i] + 128);
	}

	private final Mover player = new Mover(GameSession.PLAYER_INDEX, GameSession.HOME_X, GameSession.HOME_Y);
	private final List<Mover> npcs = new ArrayList<Mover>();
	private int updates;
	/** The chat text the client said, shown back in the next update (mask 0x400), or null. */
	private String chat;
	/** A spot animation (graphic 0, mask 0x1000), a forced move (mask 0x8000) and a hit (mask 0x40) for the next update. */
	private boolean spot, forced, hit;
	private int spotHeight;

	/** The client's walk request: the player walks to (x, y). */
	synchronized void walk(byte[] payload) {
		player.targetX = (payload[0] & 0xff) << 8 | payload[1] & 0xff;
		player.targetY = (payload[2] & 0xff) << 8 | payload[3] & 0xff;
		StandInServer.log("walk to " + player.targetX + ", " + player.targetY);
	}

	/** The client's public chat: the player says it in the next update. */
	synchronized void say(String text) {
		chat = text;
	}

	/** /game/spot: the player shows graphic 0 (PlaceholderActors) at the height in the next update. */
	synchronized void spot(int height) {
		spot = true;
		spotHeight = height;
	}

	/** /game/hit: the player takes a hit in the next update. */
	synchronized void hit() {
		hit = true;
	}

	/** /game/forcemove: the player stops and, in the next update, is moved two tiles east. */
	synchronized void forceMove() {
		forced = true;
		player.targetX = player.x;
		player.targetY = player.y;
	}

	/**
	 * /game/projectile: the projectile packet (Projectile.launch) from the player to the nearest npc
	 * shown: graphic 1, 160 units above the ground, from now for 150 cycles, pitch 8, starting 64
	 * units out; null without an npc.
	 */
	synchronized Buf projectile() {
		Mover nearest = null;
		for (Mover npc : npcs)
			if (npc.added && (nearest == null || distance(npc) < distance(nearest)))
				nearest = npc;
		return nearest == null ? null : new Buf(13).writeShort(32768 + GameSession.PLAYER_INDEX).writeShort(nearest.index).writeShort(1)
				.writeByte(160).writeShort(0).writeShort(150).writeByte(8).writeByte(64);
	}

	private int distance(Mover npc) {
		return Math.max(Math.abs(npc.x - player.x), Math.abs(npc.y - player.y));
	}

	/** Places an npc (definition 0) two tiles north of the player. */
	synchronized void addNpc() {
		npcs.add(new Mover(npcs.size() + 1, player.x, player.y + 2));
	}

	/**
	 * The player update, following the client's two player lists: the first leaves both lists
	 * empty (the client then lists every index out of scene), the second adds the local player
	 * from the out-of-scene list (at its offset in its region), every later one steps it (walk,
	 * direction, or a run of two tiles east with a forced move) or skips it; update blocks: the
	 * appearance when it is added, the forced move, the spot animation, the chat text it sent, a hit.
	 */
	synchronized Buf playerUpdate() {
		Buf buf = new Buf(8);
		int update = updates++;
		if (update == 0)
			return buf;
		buf.startBits();
		String said = null; // the chat, shown once the client has the local player
		int mask = 0;
		if (update > 1) {
			said = chat;
			chat = null;
			int direction = forced ? -1 : player.step(PLAYER_DIRECTIONS);
			mask = (forced ? 0x8000 : 0) | (spot ? 0x1000 : 0) | (said == null ? 0 : 0x400) | (hit ? 0x40 : 0);
			if (direction == -1 && mask == 0)
				skip(buf, 1); // the local player, the one in-scene player
			else {
				buf.writeBits(1, 1); // it changes
				buf.writeBits(1, mask == 0 ? 0 : 1); // update blocks
				buf.writeBits(2, forced ? 2 : direction == -1 ? 0 : 1); // a forced move runs 2 tiles east, else stays or walks
				buf.writeBits(forced ? 4 : direction == -1 ? 0 : 3, forced ? 8 : direction);
			}
		}
		buf.startBits();
		if (update == 1) {
			if (GameSession.PLAYER_INDEX > 1)
				skip(buf, GameSession.PLAYER_INDEX - 1);
			buf.writeBits(1, 1); // this one changes
			buf.writeBits(2, 0); // added
			buf.writeBits(1, 0); // no region change first
			buf.writeBits(6, player.x & 63);
			buf.writeBits(6, player.y & 63);
			buf.writeBits(1, 1); // an update block: its appearance
			skip(buf, 2047 - GameSession.PLAYER_INDEX);
			buf.writeByte(0x20).writeBytes(APPEARANCE, 0, APPEARANCE.length);
		} else {
			skip(buf, 2046);
		}
		if (mask != 0)
			buf.writeByte(mask & 0x40 | 0x01).writeByte(mask >> 8); // 0x1: a second mask byte follows
		// 0x8000: from 2 tiles west of the tile run to, to that tile, cycles 10 and 60 from now, facing east
		if (forced)
			buf.writeByte(-2 + 128).writeByte(0).writeByte(128).writeByte(128).writeByte(10 + 128).writeByte(0).writeByte(60).writeByte(0).writeByte(1);
		if (spot)
			buf.writeShort(128).writeInt(spotHeight << 16).writeByte(0); // 0x1000: graphic 0 (short, low byte + 128), height << 16 | delay 0, flags
		if (said != null)
			buf.writeString(said); // 0x400
		if ((mask & 0x40) != 0)
			buf.writeByte(12).writeByte(1).writeByte(160);
		if (forced)
			player.x = player.targetX += 2;
		forced = spot = hit = false;
		return buf;
	}

	/** Skips count entries of a player list: a 0 bit, then count - 1 in 0/5/8/11 bits. */
	private static void skip(Buf buf, int count) {
		int more = count - 1;
		buf.writeBits(1, 0);
		int type = more == 0 ? 0 : more < 32 ? 1 : more < 256 ? 2 : 3;
		buf.writeBits(2, type);
		if (type > 0)
			buf.writeBits(type == 1 ? 5 : type == 2 ? 8 : 11, more);
	}

	/**
	 * The npc update (NpcUpdate.read): the npcs listed before, each stepped (walk, direction) or
	 * unchanged; then the new ones (index, definition 0, offset from the player), index 32767 last.
	 * Sent after the player update, so offsets are from the player's new tile.
	 */
	synchronized Buf npcUpdate() {
		Buf buf = new Buf(8);
		buf.startBits();
		int listed = 0;
		for (Mover npc : npcs)
			if (npc.added)
				listed++;
		buf.writeBits(8, listed);
		for (Mover npc : npcs) {
			if (!npc.added)
				continue;
			if (npc.x == npc.targetX)
				npc.targetX = npc.x == npc.homeX ? npc.homeX + 3 : npc.homeX;
			buf.writeBits(1, 1);
			buf.writeBits(2, 1);
			buf.writeBits(3, npc.step(NPC_DIRECTIONS));
		}
		for (Mover npc : npcs) {
			if (npc.added || updates < 2) // added once the client has the local player
				continue;
			npc.added = true;
			buf.writeBits(15, npc.index);
			buf.writeBits(14, 0);
			buf.writeBits(5, npc.x - player.x);
			buf.writeBits(5, npc.y - player.y);
		}
		buf.writeBits(15, 32767);
		return buf;
	}
}
