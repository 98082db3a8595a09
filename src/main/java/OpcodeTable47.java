/**
 * Small shared helpers: colour lightness remapping, table and texture sizing, and a few shared
 * values of the targeting menu and the NPC scan.
 */
final class OpcodeTable47 {
	static IncomingPacket incomingOpcode = new IncomingPacket(50, -2);
	/** Verb of the "use ... on" menu entries. */
	static String targetVerb = "";
	/** Text put before the selected item's name while targeting. */
	static String stringPrefix = "";
	static int npcsInScreenCount;

	/**
	 * Scales the lightness (low 7 bits) of an HSL colour by light / 128 and clamps it to 2..126,
	 * keeping hue and saturation.
	 */
	static final short toColourIndex(int light, int hsl) {
		// Lightness is scaled by light / 128, so light 128 keeps it and light 64 halves it. For
		// example, lightness 100 with light 64 gives 6400 >> 7 = 50.
		int lightness = (hsl & 0x7f) * light >> 7;
		// The clamp holds the result to 2..126 whatever light is. A light above 128 can brighten a
		// colour, but never past 126.
		if (lightness < 2)
			lightness = 2;
		else if (lightness > 126)
			lightness = 126;
		// Bits 7..15 (hue and saturation) are kept as they were, and any bits above 15 are
		// dropped. A result with bit 15 set comes back as a negative short, so mask it with 0xffff
		// before using it as an index into Palette.hslToRgb.
		return (short) ((hsl & 0xff80) + lightness);
	}

	/** Bucket count of a hash table for count entries: the smallest power of two >= count. */
	static final int capacityFor(byte check, int count) {
		// The check argument is passed on and otherwise unused.
		return dimension(check, count);
	}

	/** The smallest power of two at least size (1 for size <= 1). */
	static final int dimension(byte check, int size) {
		// Examples: size 5 gives 8, size 8 gives 8, and size 0 or less gives 1. size must not
		// exceed 1 << 30, because beyond that power overflows to a negative and then to 0, and the
		// loop never ends.
		int power = 1;
		while (power < size)
			power <<= 1;
		return power;
	}
}
