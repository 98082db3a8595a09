/**
 * A map scene sprite definition (a loc's picture on the minimap). Opcodes (0 ends the list):
 * 1 sprite id, 2 source id (unsigned shorts, 65535 = none), 3 tint colour (24-bit), 4 scaled to
 * the loc's footprint, 5 frame sprite ids (count, then ids). owner is the sprite archive its
 * loader reads from. Sprites are made per target and orientation (quarter turns, mirrored).
 */
final class SpriteAnimationDef {
	/** The client info of a pending browser request. */
	static ClientInfo pendingClientInfo;
	OpcodeCache owner;
	int spriteId = -1;
	int sourceId = -1;
	int tintColor;
	boolean scaled;
	int[] frameIds;
	private Sprite[] sprites = new Sprite[8];
	private DisplayTarget spriteTarget;

	final void decode(StreamBuffer buffer) {
		for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
			if (opcode == 1) {
				spriteId = buffer.readId();
			} else if (opcode == 2) {
				sourceId = buffer.readId();
			} else if (opcode == 3) {
				// 24-bit tint colour.
				tintColor = buffer.readMedium(127);
			} else if (opcode == 4) {
				scaled = true;
			} else if (opcode == 5) {
				// Count is an unsigned byte, so there are at most 255 frames. A count of 0 leaves
				// an empty array, which hasNoFrames still reports as having no frames.
				frameIds = new int[buffer.readUnsignedByte()];
				for (int i = 0; i < frameIds.length; i++) {
					frameIds[i] = buffer.readUnsignedShort();
				}
			}
		}
	}

	/** True when the definition has no animation frames. */
	final boolean hasNoFrames(int check) {
		// check is not read.
		return frameIds == null || frameIds.length == 0;
	}

	/** The sprite turned by orientation quarter turns (and mirrored); null while not loaded. */
	final Sprite getSprite(byte check, boolean mirrored, DisplayTarget target, int orientation) {
		// Cached sprites belong to the target that made them, so all eight are dropped when the
		// target changes.
		if (target != spriteTarget) {
			sprites = new Sprite[8];
			spriteTarget = target;
		}
		// Slots 0..3 hold the unmirrored quarter turns and 4..7 the mirrored ones; orientation 6
		// mirrored uses slot 2 + 4 = 6.
		int slot = (orientation & 3) + (mirrored ? 4 : 0);
		if (sprites[slot] != null) {
			return sprites[slot];
		}
		IndexedSprite source = owner == null ? null : IndexedSprite.loadSprite(owner, spriteId, 0);
		if (source == null) {
			return null;
		}
		// rotate assumes a full-size sprite, so padding is folded in first. The image is flipped
		// before it is turned, and both changes are made in place on source.
		source.normalizeToFullSize();
		if (mirrored) {
			source.flipHorizontal();
		}
		for (int turn = 0; turn < (orientation & 3); turn++) {
			rotate(source);
		}
		sprites[slot] = target.createFontBuffer(source, true);
		return sprites[slot];
	}

	/** Turns a full-size sprite a quarter turn clockwise. */
	private static void rotate(IndexedSprite sprite) {
		int w = sprite.width;
		int h = sprite.height;
		byte[] pixels = new byte[w * h];
		byte[] alpha = sprite.alphaPixels == null ? null : new byte[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Source (x, y) lands on row x, column h-1-y of the h-wide result. With w=3, h=2,
				// the pixel at (0,0) goes to index 0*2+1 = 1, the top-right, which is a clockwise
				// turn.
				int to = x * h + (h - 1 - y);
				pixels[to] = sprite.pixels[x + y * w];
				if (alpha != null) {
					alpha[to] = sprite.alphaPixels[x + y * w];
				}
			}
		}
		sprite.pixels = pixels;
		sprite.alphaPixels = alpha;
		// Width and height swap after a quarter turn.
		sprite.width = h;
		sprite.height = w;
	}
}
