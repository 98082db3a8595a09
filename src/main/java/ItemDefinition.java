/**
 * An item definition, filled by LocLoader. Opcodes (0 ends the list): 1 name, 2 model id,
 * 3 stackable, 4 members only, 5 value (int), 6 icon view (zoom, x/y/z angle as unsigned shorts,
 * x/y offset as shorts), 7 worn models (count, ids), 8 female worn models (count, ids),
 * 10-14 ground options, 15-19 inventory options ("Hidden" = none), 20 recolour pairs,
 * 21 retexture pairs, 22 noted (link id, template id), 23 lent (link id, template id),
 * 24 stack variants (count, then id and amount each), 25 hidden from search, 26 extra values
 * (count, ints), 27 ambient and contrast (signed bytes), 249 params (as in the other
 * definitions).
 */
final class ItemDefinition {
	static EasingCurve[] easingCurves;
	LocLoader loader;
	int id;
	/**
	 * Without opcode 1 the name is the text "null", not a null reference.
	 */
	String name = "null";
	int modelId;
	int[] modelIds;
	int stackable;
	boolean membersOnly;
	int value = 1;
	int zoom = 2000;
	int xAngle;
	int yAngle;
	int zAngle;
	int xOffset;
	int yOffset;
	int ambient;
	int contrast;
	int[] wornModels;
	int[] femaleWornModels;
	String[] groundOptions;
	String[] inventoryOptions;
	short[] recolourFrom;
	short[] recolourTo;
	short[] retextureFrom;
	short[] retextureTo;
	/**
	 * -1 in these four fields means the item is neither noted nor lent.
	 */
	int templateId = -1;
	int templateLinkId = -1;
	int altTemplateId = -1;
	int altLinkId = -1;
	int[] stackVariantIds;
	int[] stackAmounts;
	int hiddenFlag;
	int[] extraValues;
	boolean extraEnabled;
	int extraCount;
	HashTable paramTable;

	static final void sleep(int check, long millis) {
		try {
			// An interrupt ends the sleep early and is swallowed. Thread.sleep has already cleared
			// the interrupt flag when it throws.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	final void decode(boolean check, StreamBuffer buffer) {
		// Every opcode that carries data needs a branch below. An unlisted opcode reads no bytes.
		for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
			decodeOpcode(opcode, buffer);
		}
	}

	private void decodeOpcode(int opcode, StreamBuffer buffer) {
		if (opcode == 1) {
			name = buffer.readString();
		} else if (opcode == 2) {
			modelId = buffer.readUnsignedShort();
		} else if (opcode == 3) {
			stackable = 1;
		} else if (opcode == 4) {
			membersOnly = true;
		} else if (opcode == 5) {
			value = buffer.readInt();
		} else if (opcode == 6) {
			zoom = buffer.readUnsignedShort();
			xAngle = buffer.readUnsignedShort();
			yAngle = buffer.readUnsignedShort();
			zAngle = buffer.readUnsignedShort();
			// Offsets are signed shorts, unlike the angles above.
			xOffset = buffer.readShort(2);
			yOffset = buffer.readShort(2);
		} else if (opcode == 7 || opcode == 8) {
			// The count is one unsigned byte (0 to 255). A count of 0 gives an empty array, not
			// null.
			int[] ids = new int[buffer.readUnsignedByte()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = buffer.readUnsignedShort();
			}
			if (opcode == 7) {
				wornModels = ids;
			} else {
				femaleWornModels = ids;
			}
		} else if (opcode >= 10 && opcode < 15) {
			if (groundOptions == null) {
				// Made on the first option opcode. Slots with no opcode stay null, meaning no
				// option.
				groundOptions = new String[5];
			}
			// Opcode 10 fills slot 0, up to opcode 14 filling slot 4.
			groundOptions[opcode - 10] = readOption(buffer);
		} else if (opcode >= 15 && opcode < 20) {
			if (inventoryOptions == null) {
				inventoryOptions = new String[5];
			}
			inventoryOptions[opcode - 15] = readOption(buffer);
		} else if (opcode == 20 || opcode == 21) {
			short[][] swaps = LocDefinition.readSwaps(buffer);
			if (opcode == 20) {
				recolourFrom = swaps[0];
				recolourTo = swaps[1];
			} else {
				retextureFrom = swaps[0];
				retextureTo = swaps[1];
			}
		} else if (opcode == 22) {
			templateLinkId = buffer.readUnsignedShort();
			templateId = buffer.readUnsignedShort();
		} else if (opcode == 23) {
			altLinkId = buffer.readUnsignedShort();
			altTemplateId = buffer.readUnsignedShort();
		} else if (opcode == 24) {
			int count = buffer.readUnsignedByte();
			// Always 10 slots, so count must be at most 10. Unused slots keep amount 0, which
			// getStackVariant skips.
			stackVariantIds = new int[10];
			stackAmounts = new int[10];
			for (int i = 0; i < count; i++) {
				stackVariantIds[i] = buffer.readUnsignedShort();
				stackAmounts[i] = buffer.readUnsignedShort();
			}
		} else if (opcode == 25) {
			hiddenFlag = 1;
		} else if (opcode == 26) {
			extraCount = buffer.readUnsignedByte();
			extraValues = new int[extraCount];
			for (int i = 0; i < extraCount; i++) {
				extraValues[i] = buffer.readInt();
			}
			extraEnabled = true;
		} else if (opcode == 27) {
			// Signed bytes. They offset the lighting arguments in buildModel.
			ambient = buffer.readByte(false);
			contrast = buffer.readByte(false);
		} else if (opcode == 249) {
			paramTable = DefinitionNode.decodeParams(paramTable, buffer);
		}
	}

	private static String readOption(StreamBuffer buffer) {
		String option = buffer.readString();
		// The match ignores case. "hidden" also gives null, so the slot shows no option.
		return option.equalsIgnoreCase("Hidden") ? null : option;
	}

	/** Gathers the model ids (inventory and worn) once decoding and templates are done. */
	final void postDecode(int check) {
		// modelId always takes index 0, even when opcode 2 was absent. Example: 2 worn and 1
		// female model give 4 ids.
		int count = 1 + (wornModels == null ? 0 : wornModels.length) + (femaleWornModels == null ? 0 : femaleWornModels.length);
		modelIds = new int[count];
		modelIds[0] = modelId;
		int index = 1;
		for (int i = 0; wornModels != null && i < wornModels.length; i++) {
			modelIds[index++] = wornModels[i];
		}
		for (int i = 0; femaleWornModels != null && i < femaleWornModels.length; i++) {
			modelIds[index++] = femaleWornModels[i];
		}
	}

	/** A noted item: the note's look from template, the name, value and members flag of link. */
	final void applyTemplate(int check, ItemDefinition template, ItemDefinition link) {
		copyLook(template);
		name = link.name;
		value = link.value;
		membersOnly = link.membersOnly;
		// Always stackable, whatever template and link say.
		stackable = 1;
	}

	/** A lent item: the look, name, options and worn models of link; no value. */
	final void applyAltTemplate(ItemDefinition link, ItemDefinition template, byte check) {
		copyLook(link);
		name = link.name;
		membersOnly = link.membersOnly;
		value = 0;
		stackable = link.stackable;
		wornModels = link.wornModels;
		femaleWornModels = link.femaleWornModels;
		groundOptions = link.groundOptions;
		// A fresh array, so writing slot 4 never changes link's options.
		inventoryOptions = new String[5];
		if (link.inventoryOptions != null) {
			// Slots 0 to 3 come from link. Slot 4 comes from the template.
			System.arraycopy(link.inventoryOptions, 0, inventoryOptions, 0, 4);
		}
		inventoryOptions[4] = template.inventoryOptions == null ? null : template.inventoryOptions[4];
		paramTable = link.paramTable;
		// Rebuilds modelIds, since the worn models now come from link.
		postDecode(108);
	}

	private void copyLook(ItemDefinition from) {
		modelId = from.modelId;
		zoom = from.zoom;
		xAngle = from.xAngle;
		yAngle = from.yAngle;
		zAngle = from.zAngle;
		xOffset = from.xOffset;
		yOffset = from.yOffset;
		ambient = from.ambient;
		contrast = from.contrast;
		// These arrays are shared with from, not copied.
		recolourFrom = from.recolourFrom;
		recolourTo = from.recolourTo;
		retextureFrom = from.retextureFrom;
		retextureTo = from.retextureTo;
	}

	/** Blood coins stack like coins and are never dropped on a single click. */
	final void applyBloodCoin() {
		stackable = 1;
		// Slot 4 is cleared only when options exist. An item without options stays without them.
		if (inventoryOptions != null) {
			inventoryOptions[4] = null;
		}
	}

	/** The donor copy of the sword cannot be traded away: it is destroyed instead of dropped. */
	final void applyKorasiDonor() {
		if (inventoryOptions != null) {
			inventoryOptions[4] = "Destroy";
		}
	}

	final String getDisplayNameForAmount(int amount) {
		return name;
	}

	/** The stack variant for amount: the last of the first 10 with a threshold at or below it. */
	final ItemDefinition getStackVariant(boolean check, int amount) {
		// Amounts of 1 or less, or an item without variants, return this item.
		if (stackVariantIds != null && amount > 1) {
			int variantId = -1;
			for (int i = 0; i < 10; i++) {
				// The last qualifying entry wins, not the largest threshold. With amounts {2, 5,
				// 0, ...}, amount 4 picks variant 0 and amount 10 picks variant 1.
				if (stackAmounts[i] <= amount && stackAmounts[i] != 0) {
					variantId = stackVariantIds[i];
				}
			}
			if (variantId != -1) {
				return loader.getItemDefinition(-1, variantId);
			}
		}
		return this;
	}

	final int getIntParam(int key, int check, int fallback) {
		LinkedNode node = paramTable == null ? null : paramTable.get(-1, key);
		// A missing key or a value of the other type gives the fallback.
		return node instanceof IntegerNode ? ((IntegerNode) node).value : fallback;
	}

	final String getStringParam(int check, int key, String fallback) {
		LinkedNode node = paramTable == null ? null : paramTable.get(-1, key);
		return node instanceof StringNode ? ((StringNode) node).text : fallback;
	}

	private int[] worn(boolean female) {
		return female ? femaleWornModels : wornModels;
	}

	final boolean isWornModelReady(boolean female, int check) {
		int[] ids = worn(female);
		// An item with no worn models counts as ready.
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (!loader.secondaryArchive.isEntryReady((byte) 0, ids[i], 0)) {
				return false;
			}
		}
		return true;
	}

	/** The worn models merged into one template, recoloured; null when the item has none. */
	final ModelTemplate getWornModel(int check, boolean female) {
		int[] ids = worn(female);
		if (ids == null || ids.length == 0) {
			return null;
		}
		ModelTemplate[] parts = new ModelTemplate[ids.length];
		for (int i = 0; i < ids.length; i++) {
			parts[i] = SoundEffectDecoder.loadEffect(loader.secondaryArchive, ids[i], 0, 0);
		}
		// A single part is returned as it is, without a merge.
		return parts.length == 1 ? parts[0] : new ModelTemplate(parts, parts.length);
	}

	private Model buildModel(DisplayTarget target, int flags) {
		ModelTemplate template = SoundEffectDecoder.loadEffect(loader.secondaryArchive, modelId, 0, 0);
		if (template == null) {
			return null;
		}
		// The 0x4000 and 0x8000 bits are set only when there is a recolour or retexture table to
		// apply.
		Model model = target.createModel(template, flags | (recolourFrom != null ? 0x4000 : 0) | (retextureFrom != null ? 0x8000 : 0), 64, 64 + ambient, 768 + contrast);
		for (int i = 0; recolourFrom != null && i < recolourFrom.length; i++) {
			model.UA(recolourFrom[i], recolourTo[i]);
		}
		for (int i = 0; retextureFrom != null && i < retextureFrom.length; i++) {
			model.ka(retextureFrom[i], retextureTo[i]);
		}
		return model;
	}

	/** The inventory model for an interface, animated by animation when given. */
	final Model getInterfaceModel(int flags, DisplayTarget target, int check, int nextFrame, int tick, int guard, int frame, PlayerModel appearance, LocRouteDef animation) {
		Model model = buildModel(target, flags);
		if (model == null || animation == null) {
			return model;
		}
		return animation.buildModel(flags, false, (byte) 1, model, frame, 0, nextFrame, tick);
	}

	/**
	 * Draws the inventory icon into a 36 by 32 pixel array: the model is turned and placed by the
	 * icon view, then outlined (style 1 black, 2 also white) and shadowed (mode = shadow colour,
	 * 0 = none). The amount is written for stackable items unless iconFlag is set.
	 */
	final int[] renderIcon(DisplayTarget target, PlayerModel player, boolean iconFlag, int variant, int mode, TextRenderer font, int style, int amount, int check, DisplayTarget altTarget) {
		Model model = buildModel(target, 0x800);
		if (model == null) {
			return null;
		}
		// Angles are scaled by 8 for the model: 256 becomes 2048.
		model.AA(xAngle << 3);
		model.I(yAngle << 3);
		model.v(zAngle << 3);
		RenderSurface surface = target.createSurface();
		surface.GA(xOffset, yOffset + 16, zoom);
		target.clear();
		target.drawModel(model, null, surface, null, 1);
		// The amount shows for stackable items or amounts other than 1. An amount of -1 never
		// shows.
		if (font != null && !iconFlag && (stackable == 1 || amount != 1) && amount != -1) {
			font.drawText(BitMasks.formatAmount((byte) 105, amount), -1, 0, 0xffff00, 9, 1);
		}
		int[] pixels = target.KA(0, 0, 36, 32);
		if (style >= 1) {
			// The outline colour is not 0, because 0 marks an empty pixel. That lets the white
			// pass and the shadow see the black ring.
			outline(pixels, 0xff000001);
		}
		if (style >= 2) {
			// Runs on the already outlined pixels, so style 2 puts a white ring outside the black
			// one.
			outline(pixels, 0xffffffff);
		}
		if (mode != 0) {
			// Walking from the bottom-right means a written shadow pixel is never read again. The
			// shadow stays one pixel wide, and row 0 and column 0 never get one.
			for (int y = 31; y > 0; y--) {
				for (int x = 35; x > 0; x--) {
					if (pixels[x + y * 36] == 0 && pixels[x - 1 + (y - 1) * 36] != 0) {
						pixels[x + y * 36] = mode;
					}
				}
			}
		}
		return pixels;
	}

	private static void outline(int[] pixels, int colour) {
		// Reads from a copy, so pixels outlined in this pass do not spread the outline further.
		int[] source = pixels.clone();
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 36; x++) {
				if (source[x + y * 36] == 0 && ((x > 0 && source[x - 1 + y * 36] != 0) || (x < 35 && source[x + 1 + y * 36] != 0) || (y > 0 && source[x + (y - 1) * 36] != 0) || (y < 31 && source[x + (y + 1) * 36] != 0))) {
					pixels[x + y * 36] = colour;
				}
			}
		}
	}
}
