/*
 * Decodes a floor overlay type from an opcode stream and turns its stored RGB colours into packed
 * HSL. The public decode reads unsigned-byte opcodes until a 0, and the private overload reads
 * each opcode's payload into fields. postDecode must run after decoding, because it converts rgb,
 * secondaryRgb and overrideRgb, which only decode sets, into overlayId, underlayId and overrideId.
 * A colour no opcode supplied stays -1 through the conversion.
 */
import java.awt.Color;

/**
 * A floor overlay type: colour, texture per toolkit and how it blends into its neighbours.
 */
final class OverlayDefinition {
	static int yaw;
	static EntryCache positionPool = new EntryCache(64);

	DefinitionCache owner;
	int id;
	// packed HSL colour, -1 for none
	int overlayId = -1;
	// secondary colour, -1 for none
	int underlayId = -1;
	// texture for the hardware and the software toolkit, -1 for none
	int colorHigh = -1;
	int colorLow = -1;
	// minimap colour override, -1 for none
	int overrideId = -1;
	int shadeLevel = 512;
	int priority = 8;
	boolean blended = true;
	boolean lit = true;
	boolean noShadeBlend;
	int decorType;
	int decorSize = 16;
	int decorRot;
	private int rgb = -1;
	private int secondaryRgb = -1;
	private int overrideRgb = -1;

	final void decode(byte guard, StreamBuffer buffer) {
		for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte())
			decode(opcode, buffer);
	}

	private final void decode(int opcode, StreamBuffer buffer) {
		if (opcode == 1)
			rgb = buffer.readMedium(0);
		else if (opcode == 2) {
			int texture = buffer.readUnsignedShort();
			// The unsigned-short 65535 is stored as -1 (no texture), and one id fills both toolkit
			// slots.
			colorHigh = colorLow = texture == 65535 ? -1 : texture;
		} else if (opcode == 3)
			shadeLevel = buffer.readUnsignedShort() << 2;
		else if (opcode == 5)
			blended = false;
		else if (opcode == 7)
			secondaryRgb = buffer.readMedium(0);
		else if (opcode == 8)
			lit = false;
		else if (opcode == 9)
			priority = buffer.readUnsignedByte();
		else if (opcode == 10)
			noShadeBlend = true;
		else if (opcode == 11)
			decorType = buffer.readUnsignedByte();
		else if (opcode == 12)
			decorSize = buffer.readUnsignedByte();
		else if (opcode == 13)
			decorRot = buffer.readUnsignedByte();
		else if (opcode == 14)
			overrideRgb = buffer.readMedium(0);
	}

	final void postDecode(int guard) {
		overlayId = toHsl(rgb);
		underlayId = toHsl(secondaryRgb);
		overrideId = toHsl(overrideRgb);
	}

	private static int toHsl(int rgb) {
		if (rgb == -1)
			return -1;
		float[] hsb = Color.RGBtoHSB(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff, null);
		// HSB brightness V and saturation S give the lightness as V*(2-S)*127.5; pure red (S=1,
		// V=1) gives 127.
		int lightness = (int) (hsb[2] * (2 - hsb[1]) * 127.5F);
		// Hue and saturation are scaled from 0..1 to 0..255 before packing.
		return SceneObjectFactory.packHsl((int) (hsb[0] * 255), (byte) 38, (int) (hsb[1] * 255), lightness);
	}
}
