/**
 * A player's look: 12 equipment slots, 5 body colours and the gender. A slot value with bit
 * 0x8000 set is an item id (value & 0x7fff) drawn with the item's worn models; other non-zero
 * values are body kits, which need a kit loader the client does not have, so they add nothing.
 * tileRadius is the scene view radius in tiles (25 gives a 51 by 51 visible grid).
 */
final class PlayerModel {
	static int tileRadius = 25;
	int[] equipment;
	int[] colours;
	boolean female;

	final void set(int[] equipment, int[] colours, boolean female) {
		this.equipment = equipment;
		this.colours = colours;
		this.female = female;
	}

	/** The body model from the worn items, recoloured and, when given, animated; null if not ready. */
	final Model buildModel(Object kitLoader, int check, SequenceLoader sequences, int secondaryFrame, byte guard, int tick, Object extraA, Object extraB, Object renderLoader, Object baseLoader, DisplayTarget toolkit, LocRouteDef animation, int rotation, int flags, int frame, Object paletteLoader, LocLoader itemLoader, boolean recolour, int nextFrame) {
		if (equipment == null) {
			return null;
		}
		// Sized for every slot, but only the first count entries are filled.
		ModelTemplate[] parts = new ModelTemplate[equipment.length];
		int count = 0;
		for (int slot = 0; slot < equipment.length; slot++) {
			if ((equipment[slot] & 0x8000) != 0) {
				ItemDefinition item = itemLoader.getItemDefinition(-1, equipment[slot] & 0x7fff);
				// One item that is not ready makes the whole body wait (null) rather than drawing
				// part of it.
				if (!item.isWornModelReady(female, 0)) {
					return null;
				}
				ModelTemplate part = item.getWornModel(108, female);
				// Items without a worn model are skipped.
				if (part != null) {
					parts[count++] = part;
				}
			}
		}
		// No worn items gives null, the same as not ready.
		if (count == 0) {
			return null;
		}
		int modelFlags = flags | (recolour ? 0x4000 : 0);
		if (animation != null) {
			modelFlags |= animation.computeFlags(-87, nextFrame, false, frame);
		}
		Model model = toolkit.createModel(new ModelTemplate(parts, count), modelFlags, 64, 64, 850);
		if (recolour && colours != null && LocationData.shortGrid != null) { // the kit colour table, never filled
			// Bounded by both lengths, so a shorter table leaves the later colours unchanged.
			for (int k = 0; k < colours.length && k < LocationData.shortGrid.length; k++) {
				// A colour index past the end of its row is ignored.
				if (colours[k] < LocationData.shortGrid[k].length) {
					model.UA(KitColours.originalColours[k], LocationData.shortGrid[k][colours[k]]);
				}
			}
		}
		if (animation == null) {
			return model;
		}
		return animation.buildModel(modelFlags, false, (byte) 1, model, frame, rotation, nextFrame, tick);
	}
}
