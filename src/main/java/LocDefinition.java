/**
 * A loc (scenery) definition, filled by DefinitionCache2. Opcodes (0 ends the list):
 * 1 models (count, then shape and model id each), 2 name, 3 width and height, 4 animation id,
 * 5 minimap icon, 6 map sprite and its rotation offset (sprite rotates with the loc), 7 mirrored,
 * 8 shadow type, 9 ground overlay, 10 recolour pairs, 11 retexture pairs, 12 ambient and
 * contrast, 13 morph (varp, varbit, count, then count + 1 ids, the last being the fallback;
 * 65535 = none), 14 clears state, 15 strippable extras, 16 extra values, 17 extra strings,
 * 249 params.
 */
final class LocDefinition {
	static IncomingPacket incomingOpcode = new IncomingPacket(99, -2);
	static IncomingPacket secondIncomingOpcode = new IncomingPacket(109, -2);
	DefinitionCache2 loader;
	int id;
	String name = "null";
	int[] modelIds;
	int[] modelShapes;
	/**
	 * A loc that never sends opcode 3 takes one tile.
	 */
	int width = 1;
	int height = 1;
	int animationId = -1;
	int minimapIconId = -1;
	int spriteDefId = -1;
	boolean animated;
	int animOffset;
	boolean mirrored;
	int shadowType;
	boolean overlayEnabled;
	short[] recolourFrom;
	short[] recolourTo;
	short[] retextureFrom;
	short[] retextureTo;
	int ambient;
	int contrast;
	int varpIndex = -1;
	int varbitIndex = -1;
	int[] childIds;
	boolean clearsState;
	boolean stateFlag = true;
	int stateValue = -1;
	boolean strippable;
	int[] extraValues;
	String[] extraStrings;
	HashTable paramTable;

	final void decode(StreamBuffer buffer, int check) {
		// An opcode not listed in decodeOpcode reads no bytes. Its data would then be taken as the
		// next opcodes, so the data may hold only listed opcodes.
		for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
			decodeOpcode(opcode, buffer);
		}
	}

	private void decodeOpcode(int opcode, StreamBuffer buffer) {
		if (opcode == 1) {
			// A count of 0 leaves both arrays empty, which buildModel treats as having no model.
			int count = buffer.readUnsignedByte();
			modelShapes = new int[count];
			modelIds = new int[count];
			for (int i = 0; i < count; i++) {
				modelShapes[i] = buffer.readUnsignedByte();
				modelIds[i] = buffer.readUnsignedShort();
			}
		} else if (opcode == 2) {
			name = buffer.readString();
		} else if (opcode == 3) {
			width = buffer.readUnsignedByte();
			height = buffer.readUnsignedByte();
		} else if (opcode == 4) {
			animationId = buffer.readUnsignedShort();
		} else if (opcode == 5) {
			minimapIconId = buffer.readUnsignedShort();
		} else if (opcode == 6) {
			spriteDefId = buffer.readUnsignedShort();
			// A map sprite also marks the loc as rotating its sprite.
			animOffset = buffer.readUnsignedByte();
			animated = true;
		} else if (opcode == 7) {
			mirrored = true;
		} else if (opcode == 8) {
			shadowType = buffer.readUnsignedByte();
		} else if (opcode == 9) {
			overlayEnabled = true;
		} else if (opcode == 10 || opcode == 11) {
			short[][] swaps = readSwaps(buffer);
			if (opcode == 10) {
				recolourFrom = swaps[0];
				recolourTo = swaps[1];
			} else {
				retextureFrom = swaps[0];
				retextureTo = swaps[1];
			}
		} else if (opcode == 12) {
			ambient = buffer.readByte(false);
			contrast = buffer.readByte(false);
		} else if (opcode == 13) {
			varpIndex = buffer.readId();
			varbitIndex = buffer.readId();
			// The count is one less than the ids read; for example, count 2 reads three ids, and
			// the third is the fallback.
			childIds = new int[buffer.readUnsignedByte() + 1];
			for (int i = 0; i < childIds.length; i++) {
				childIds[i] = buffer.readId();
			}
		} else if (opcode == 14) {
			clearsState = true;
		} else if (opcode == 15) {
			strippable = true;
		} else if (opcode == 16) {
			// A repeated opcode 16 or 17 replaces the earlier list.
			extraValues = new int[buffer.readUnsignedByte()];
			for (int i = 0; i < extraValues.length; i++) {
				extraValues[i] = buffer.readInt();
			}
		} else if (opcode == 17) {
			extraStrings = new String[buffer.readUnsignedByte()];
			for (int i = 0; i < extraStrings.length; i++) {
				extraStrings[i] = buffer.readString();
			}
		} else if (opcode == 249) {
			// The current table is passed in, so repeated 249 opcodes can add to it.
			paramTable = DefinitionNode.decodeParams(paramTable, buffer);
		}
	}

	/** A recolour or retexture list (count, then from and to of each pair): [0] the from values, [1] the to values. */
	static short[][] readSwaps(StreamBuffer buffer) {
		int count = buffer.readUnsignedByte();
		short[][] swaps = new short[2][count];
		for (int i = 0; i < count; i++) {
			// The cast wraps values above 32767; for example, 40000 is stored as -25536.
			swaps[0][i] = (short) buffer.readUnsignedShort();
			swaps[1][i] = (short) buffer.readUnsignedShort();
		}
		return swaps;
	}

	/** A loc without a width or height still takes one tile. */
	final void postDecode(int check) {
		// A 0 from opcode 3 is raised to 1 so the loc covers at least one tile.
		if (width < 1) {
			width = 1;
		}
		if (height < 1) {
			height = 1;
		}
	}

	/** The form the morph variables select (the last child when out of range); null for none. */
	final LocDefinition getChild(int check, ConfigLookup varps) {
		int state = -1;
		// When both are set the varp wins. With neither set, state stays -1 and the fallback is
		// used.
		if (varpIndex != -1) {
			state = varps.getRaw(0, varpIndex);
		} else if (varbitIndex != -1) {
			state = varps.getBits(varbitIndex, -100);
		}
		// childIds is null unless opcode 13 was read, so this is only for locs with a morph. For
		// example, with three ids a state of 5 picks the last.
		int child = state >= 0 && state < childIds.length - 1 ? childIds[state] : childIds[childIds.length - 1];
		// -1 means this state shows no loc.
		return child == -1 ? null : loader.loadEntry(child, (byte) 64);
	}

	/** True when the loc has a model for this shape (without shapes: the centrepiece, 10). */
	final boolean supportsType(int type, byte check) {
		if (modelShapes == null) {
			// With no shapes listed, the models serve shape 10 only.
			return type == 10 && modelIds != null;
		}
		for (int i = 0; i < modelShapes.length; i++) {
			if (modelShapes[i] == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The model of this loc for shape, turned by rotation quarter turns (and mirrored), and when
	 * withFragment is set and the loc casts a shadow, the ground fragment under it. Null while a
	 * model file is missing.
	 */
	final LocModel buildModel(SceneRenderer ground, int shape, int x, int rotation, int check, DisplayTarget target, int z, boolean withFragment, int height, SceneRenderer above, int flags) {
		return buildModel(ground, shape, x, rotation, check, target, z, withFragment, height, above, flags, null, 0);
	}

	/** As above, posed at frame of sequence (null: none) before it is mirrored and turned. */
	final LocModel buildModel(SceneRenderer ground, int shape, int x, int rotation, int check, DisplayTarget target, int z, boolean withFragment, int height, SceneRenderer above, int flags, LocRouteDef sequence, int frame) {
		if (modelIds == null) {
			return null;
		}
		ModelTemplate[] parts = new ModelTemplate[modelIds.length];
		int count = 0;
		for (int i = 0; i < modelIds.length; i++) {
			// Shape 11 uses the shape 10 models. All parts of the matching shape are merged into
			// one model.
			if (modelShapes == null || modelShapes[i] == (shape == 11 ? 10 : shape)) {
				ModelTemplate part = SoundEffectDecoder.loadEffect(loader.secondaryStore, modelIds[i], 0, 0);
				// One missing part fails the whole model, so a partial model is never built.
				if (part == null) {
					return null;
				}
				parts[count++] = part;
			}
		}
		if (count == 0) {
			return null;
		}
		// A single part is used as is, without merging.
		ModelTemplate template = count == 1 ? parts[0] : new ModelTemplate(parts, count);
		// The recolour and retexture bits are added before createModel because the swaps below are
		// applied to the created model.
		int modelFlags = flags | (recolourFrom != null ? 0x4000 : 0) | (retextureFrom != null ? 0x8000 : 0);
		// Ambient and contrast are offsets from 64 and 768; for example, ambient -10 gives 54.
		Model model = target.createModel(template, modelFlags, 64, 64 + ambient, 768 + contrast);
		for (int i = 0; recolourFrom != null && i < recolourFrom.length; i++) {
			model.UA(recolourFrom[i], recolourTo[i]);
		}
		for (int i = 0; retextureFrom != null && i < retextureFrom.length; i++) {
			model.ka(retextureFrom[i], retextureTo[i]);
		}
		if (sequence != null) {
			// The pose is applied before mirroring and turning, as the method comment states.
			model = sequence.buildModel(modelFlags, false, (byte) 0, model, frame, 0, -1, 0);
		}
		if (mirrored) {
			model.l(-128, 128, 128);
		}
		if ((rotation & 3) != 0) {
			// Only the low two bits count, each a quarter turn of 4096. For example, rotation 3
			// gives 12288 and rotation 4 gives no turn.
			model.I((rotation & 3) * 4096);
		}
		LocModel result = new LocModel();
		result.model = model;
		// The fragment stays null without a shadow type or ground.
		if (withFragment && shadowType != 0 && ground != null) {
			result.fragment = ground.resample(x, z, null);
		}
		return result;
	}
}
