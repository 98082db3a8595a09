import java.nio.charset.Charset;

/**
 * A world-map element definition, loaded by ActionQueues. Opcodes (0 ends the list): 1 sprite,
 * 2 hover sprite (unsigned shorts, 65535 = none), 3 label, 4 label font size, 5 fill colour,
 * 6 outline colour (ints), 7 polygon (point count, then x and y as shorts), 8 category,
 * 9 selectable, 10 shown only while varbit (or varp when varbit is 65535) lies in [min, max]
 * (ids as unsigned shorts, bounds as ints).
 */
final class WorldMapElementDefinition {
	static IncomingPacket incomingOpcode = new IncomingPacket(18, -2);
	static IncomingPacket secondIncomingOpcode = new IncomingPacket(81, -2);
	static IncomingPacket thirdIncomingOpcode = new IncomingPacket(88, -2);
	/** A quick-chat parameter type resolved through an enum (TextResolver). */
	static LaunchConfig enumConfigB;
	private static final Charset CHARSET = Charset.forName("windows-1252");
	ActionQueues owner;
	int id;
	int spriteId = -1;
	int hoverSpriteId = -1;
	String label;
	int labelFontSize;
	int fillColor;
	int outlineColor;
	int[] polygon;
	int polygonMinX;
	int polygonMaxX;
	int polygonMinY;
	int polygonMaxY;
	int category = -1;
	boolean selectable;
	private int varbit = -1;
	private int varp = -1;
	private int minValue;
	private int maxValue;
	private Sprite icon;
	private Sprite hoverIcon;
	private DisplayTarget iconTarget;

	/** The character of a windows-1252 byte. */
	static final char decodeChar(byte value, int check) {
		// A windows-1252 byte always decodes to a single char.
		return new String(new byte[] {value}, CHARSET).charAt(0);
	}

	final void decode(int check, StreamBuffer buffer) {
		// Opcode 0 ends the list. An opcode not listed here reads no payload.
		for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
			if (opcode == 1) {
				spriteId = buffer.readId();
			} else if (opcode == 2) {
				hoverSpriteId = buffer.readId();
			} else if (opcode == 3) {
				label = buffer.readString();
			} else if (opcode == 4) {
				labelFontSize = buffer.readUnsignedByte();
			} else if (opcode == 5) {
				fillColor = buffer.readInt();
			} else if (opcode == 6) {
				outlineColor = buffer.readInt();
			} else if (opcode == 7) {
				// Points are stored x, y interleaved; a byte count allows at most 255 points.
				polygon = new int[buffer.readUnsignedByte() * 2];
				for (int i = 0; i < polygon.length; i++) {
					polygon[i] = buffer.readShort(2);
				}
			} else if (opcode == 8) {
				category = buffer.readUnsignedShort();
			} else if (opcode == 9) {
				selectable = true;
			} else if (opcode == 10) {
				// Both ids are always read; isReady uses the varbit first.
				varbit = buffer.readId();
				varp = buffer.readId();
				minValue = buffer.readInt();
				maxValue = buffer.readInt();
			}
		}
	}

	/** Computes the polygon's bounds. */
	final void postDecode(byte check) {
		if (polygon == null) {
			return;
		}
		// A zero-point polygon leaves the bounds at MAX_VALUE and MIN_VALUE.
		polygonMinX = polygonMinY = Integer.MAX_VALUE;
		polygonMaxX = polygonMaxY = Integer.MIN_VALUE;
		for (int i = 0; i < polygon.length; i += 2) {
			polygonMinX = Math.min(polygonMinX, polygon[i]);
			polygonMaxX = Math.max(polygonMaxX, polygon[i]);
			polygonMinY = Math.min(polygonMinY, polygon[i + 1]);
			polygonMaxY = Math.max(polygonMaxY, polygon[i + 1]);
		}
	}

	/** True when the element's variable condition holds (or it has none). */
	final boolean isReady(byte check, ConfigLookup varps) {
		int value;
		// The varbit takes precedence over the varp, and the range is inclusive at both ends.
		if (varbit != -1) {
			value = varps.getBits(varbit, -100);
		} else if (varp != -1) {
			value = varps.getRaw(0, varp);
		} else {
			return true;
		}
		return value >= minValue && value <= maxValue;
	}

	/** The element's icon (or hover icon) on target; null while the sprite is not loaded. */
	final Sprite getIconSprite(DisplayTarget target, boolean hovered, byte check) {
		// Icons are built for one target. Switching targets drops both, so they are rebuilt for
		// the new one.
		if (target != iconTarget) {
			icon = hoverIcon = null;
			iconTarget = target;
		}
		Sprite cached = hovered ? hoverIcon : icon;
		if (cached != null) {
			return cached;
		}
		IndexedSprite sprite = IndexedSprite.loadSprite(owner.secondaryStore, hovered ? hoverSpriteId : spriteId, 0);
		// Nothing is cached while the sprite is missing, so the next call tries again.
		if (sprite == null) {
			return null;
		}
		cached = target.createFontBuffer(sprite, true);
		if (hovered) {
			hoverIcon = cached;
		} else {
			icon = cached;
		}
		return cached;
	}
}
