package standin;

/**
 * Stands in for the game's actor content, so the players and npcs the stand-in places are drawn: model
 * 0 (index 7, ModelTemplate's mesh format) a plain upright box, seen from both sides; npc definition
 * 0 (index 18, ObjectDefinition opcodes 1: its models, 2: name "Npc", 30: option "Talk-to", for the
 * menu), item 0 (index 19, ItemDefinition opcodes 1: name "Item", 7: its worn models) and location 0
 * (index 16, LocDefinition opcode 1: the model for shape 10, an object) all made of it. The local
 * player wears item 0 (StandInWorld's appearance). Graphic 0 (index 21, ComponentRegistry opcodes
 * 1: model, 2: sequence, 4/5: scale, 40: colour swap, Model.UA), the spot animation, is the box 1.25
 * times as large, red, for sequence 0 (index 20, LocRouteDef opcode 1: one frame of 150 cycles, of
 * no frame set; 13: the placeholder sound effect on that frame, PlaceholderAudio); graphic 1, the
 * projectile, the box at half size, blue.
 * The box's corners all carry vertex label 0, so sequence 1 (the same group's file 1) slides it:
 * frames 0..3 of frame set 0 (index 0, FrameSet's format) move label 0 by 0, 96, 192 and 288 in x
 * through base 0 (index 1: one translate slot on label 0), STEP client cycles each, then it starts again.
 */
final class PlaceholderActors {
	/** Half the box's width and its height (world units, 512 a tile; up is -y). */
	private static final int HALF = 96, HEIGHT = 320;
	/** The box's colour (hue 6 bits, saturation 3, lightness 7). */
	private static final int COLOUR = 8 << 10 | 6 << 7 | 70;
	/** Client cycles (20 ms) each frame of sequence 1 is shown. */
	private static final int STEP = 25;

	static void groups(int index, PlaceholderMap.Sink sink) {
		if (index == 7)
			sink.add(0, null, box());
		else if (index == 18)
			sink.add(0, null, new Buf(32).writeByte(1).writeByte(1).writeShort(0).writeByte(2).writeString("Npc").writeByte(30)
					.writeString("Talk-to").writeByte(0).toArray());
		else if (index == 19)
			sink.add(0, null, new byte[] {1, 'I', 't', 'e', 'm', 0, 7, 1, 0, 0, 0});
		else if (index == 16)
			sink.add(0, null, new byte[] {1, 1, 10, 0, 0, 0});
		else if (index == 20)
			sink.add(0, null, new Buf(16).writeByte(1).writeShort(1).writeShort(150).writeShort(0).writeShort(0)
					.writeByte(13).writeShort(1).writeByte(1).writeShort(PlaceholderAudio.EFFECT).writeByte(0).toArray(),
					new byte[] {1, 0, 4, 0, STEP, 0, STEP, 0, STEP, 0, STEP, 0, 0, 0, 1, 0, 2, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		else if (index == 0) {
			byte[][] frames = new byte[4][];
			for (int frame = 0; frame < 4; frame++)
				frames[frame] = new Buf(8).writeShort(0).writeByte(1).writeByte(0).writeByte(1).writeShort(frame * 96).toArray();
			sink.add(0, null, frames);
		} else if (index == 1)
			sink.add(0, null, new byte[] {1, 1, 1, 0});
		else if (index == 21)
			sink.add(0, null, graphic(true, 160, 7 << 7 | 60), graphic(false, 64, 43 << 10 | 7 << 7 | 50));
	}

	/** A graphic of the box: with sequence 0 or none, scaled by scale / 128, colour swapped to colour. */
	private static byte[] graphic(boolean sequence, int scale, int colour) {
		Buf data = new Buf(32).writeByte(1).writeShort(0);
		if (sequence)
			data.writeByte(2).writeShort(0);
		return data.writeByte(4).writeShort(scale).writeByte(5).writeShort(scale).writeByte(40).writeByte(1).writeShort(COLOUR).writeShort(colour)
				.writeByte(0).toArray();
	}

	/**
	 * Version 13 (older ones are scaled up by 4 when npcs are built), counts, no textures, flag 16
	 * (vertex labels), priority 0; 8 corners, each side's two triangles both ways round; label 0 for
	 * each corner.
	 */
	private static byte[] box() {
		int[][] sides = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
		Buf data = new Buf(256).writeByte(13).writeShort(8).writeShort(sides.length * 4).writeByte(0).writeByte(16).writeByte(0);
		for (int corner = 0; corner < 8; corner++)
			data.writeShort((corner & 1) == 0 ? -HALF : HALF).writeShort((corner & 2) == 0 ? 0 : -HEIGHT)
					.writeShort((corner & 4) == 0 ? -HALF : HALF);
		for (int[] side : sides)
			for (int[] face : new int[][] {{side[0], side[1], side[2]}, {side[0], side[2], side[3]}, {side[2], side[1], side[0]},
					{side[3], side[2], side[0]}})
				data.writeShort(face[0]).writeShort(face[1]).writeShort(face[2]).writeShort(COLOUR);
		return data.writeBytes(new byte[8], 0, 8).toArray();
	}
}
