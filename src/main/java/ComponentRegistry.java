/**
 * Holds one model definition read from a stream and builds Models from it. readDefinition feeds
 * each opcode to decodeOpcode, which fills in the model id, animation, scale, rotation, lighting,
 * blend settings and the recolor and retexture tables. All three getModel methods funnel into
 * buildModel. buildModel keeps a base model in configCache.smallCache, keyed per target slot, and
 * derives each returned model from it by copying or animating, then scaling, rotating and
 * blending.
 */
final class ComponentRegistry {
	static int decodeCalls;
	private int ambientOffset;
	private int rotation;
	private int blendParam;
	private int scaleX;
	static int buildModelCalls;
	private short[] retextureDst;
	int animationId;
	byte blendMode;
	private int modelId;
	static int opcode40Calls;
	private int scaleY;
	static int getModelCalls;
	private int ambientLight;
	private short[] recolorDst;
	private short[] recolorSrc;
	ConfigCache configCache;
	private short[] retextureSrc;
	boolean flagged;
	int cacheKey;
	static int getModelTransformedCalls;
	static int readStringCalls;
	static OpcodeCache opcodeCache;
	static int getModelAltCalls;
	static InterfaceDefinition[][] interfaceDefinitions;

	/**
	 * Works out the flag set the result needs, reuses or rebuilds the cached base model, then
	 * derives the result from it. Scale 128 and rotation 0 count as untouched and add no flags.
	 */
	private final Model buildModel(SceneRenderer handle, int offsetX, int seqFrame, SequenceLoader animation, int xOffset, boolean allowBlend, SceneRenderer blendRenderer, DisplayTarget blendModel, int offsetZ, int offsetY, byte mode, boolean keepRecolor, int offsetX2, int extraFlags) {
		buildModelCalls++;
		int flags = extraFlags;
		LocRouteDef def = (animationId == -1 || seqFrame == -1) ? null : animation.getRoute(animationId, (byte) -98);
		// Blending needs both the caller's allowBlend and a nonzero blendMode set by opcode 9 or
		// 11 to 16. blendMode 3 adds flags 7, and any other mode adds 2.
		boolean applyBlend = (allowBlend & (blendMode != 0));
		if (def != null) {
			flags |= def.computeFlags(-87, offsetY, false, seqFrame);
		}
		if (applyBlend) {
			flags |= (this.blendMode == 3 ? 7 : 2);
		}
		if (scaleY != 128) {
			flags |= 0x2;
		}
		if (this.scaleX != 128 || rotation != 0) {
			flags |= 0x5;
		}
		Model baseModel;
		int key;
		synchronized (configCache.smallCache) {
			// the target's slot index is kept in the top bits of the cache key
			key = cacheKey | blendModel.slotIndex << 29;
			baseModel = (Model) configCache.smallCache.get(key, -32);
		}
		// The base model is rebuilt when it is absent, or when getSample on its h() value and the
		// flags is nonzero. In that second case, getPixel recomputes flags from the same inputs
		// before the rebuild.
		if (baseModel == null || blendModel.getSample(baseModel.h(), flags) != 0) {
			if (baseModel != null) {
				flags = blendModel.getPixel(flags, baseModel.h());
			}
			// Bits 0x4000 and 0x8000 are added for the build only when the retexture or recolor
			// tables exist, ahead of the UA and ka calls below that apply them.
			int extendedFlags = flags;
			if (retextureSrc != null) {
				extendedFlags |= 0x4000;
			}
			if (recolorSrc != null) {
				extendedFlags |= 0x8000;
			}
			ModelTemplate template = SoundEffectDecoder.loadEffect(configCache.fallbackCache, modelId, 0, 0);
			// A missing template makes every getModel variant return null.
			if (template == null) {
				return null;
			}
			if (template.version < 13) {
				template.upgrade(2, (byte) 88);
			}
			// Lighting starts at 64 and 850, and the opcode 7 and 8 bytes are added to these. For
			// example, an opcode 8 byte of 10 gives 860.
			baseModel = blendModel.createModel(template, extendedFlags, configCache.capacity, 64 + ambientOffset, 850 + ambientLight);
			if (retextureSrc != null) {
				for (int index = 0; index < retextureSrc.length; index++) {
					baseModel.UA(retextureSrc[index], retextureDst[index]);
				}
			}
			if (recolorSrc != null) {
				for (int index = 0; index < recolorSrc.length; index++) {
					baseModel.ka(recolorSrc[index], recolorDst[index]);
				}
			}
			baseModel.ia(flags);
			synchronized (configCache.smallCache) {
				configCache.smallCache.put(key, true, baseModel);
			}
		}
		// Without an animation route, the base model goes through copy. Otherwise the route builds
		// the frame from it using seqFrame.
		Model model = def == null ? baseModel.copy(mode, flags, true) : def.buildModel(flags, false, mode, baseModel, seqFrame, 0, offsetY, offsetX2);
		if (scaleX != 128 || scaleY != 128) {
			model.l(scaleX, scaleY, scaleX);
		}
		if (rotation != 0) {
			// Only exact right angles rotate, at 4096 units per quarter turn, so 270 gives 12288.
			// Other nonzero values still add flags 0x5 but apply no turn.
			if (rotation == 90) {
				model.I(4096);
			}
			if (rotation == 180) {
				model.I(8192);
			}
			if (rotation == 270) {
				model.I(12288);
			}
		}
		// When keepRecolor is false, recolorSrc is dropped, so later rebuilds skip recoloring.
		// Every getModel method passes true.
		if (!keepRecolor) {
			recolorSrc = null;
		}
		if (applyBlend) {
			model.OA(blendMode, blendParam, blendRenderer, handle, offsetX, xOffset, offsetZ);
		}
		// Sets the caller's own flags on the result, after the wider set used while building.
		model.ia(extraFlags);
		return model;
	}

	/**
	 * Reads opcodes until a 0 byte, passing each other opcode and its operands to decodeOpcode. A
	 * guard above -118 also clears the statics at the terminator.
	 */
	final void readDefinition(byte guard, StreamBuffer buffer) {
		decodeCalls++;
		while (true) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0) {
				if (guard > -118) {
					releaseStatics((byte) 54);
				}
				break;
			}
			decodeOpcode(opcode, buffer, 40);
		}
	}

	/**
	 * Both statics end null whatever the token.
	 */
	public static void releaseStatics(byte token) {
		if (token != 74) {
			opcodeCache = null;
		}
		interfaceDefinitions = null;
		opcodeCache = null;
	}

	/**
	 * lightLevel reaches buildModel as offsetY and lightBias as offsetX2. No blending is applied,
	 * and mode 2 goes to copy or to the route.
	 */
	final Model getModel(int lightBias, int lightLevel, int seqFrame, int extraFlags, DisplayTarget target, SequenceLoader config, int readFlag) {
		if (readFlag != 0) {
			readDefinition((byte) 47, (StreamBuffer) null);
		}
		getModelCalls++;
		return buildModel(null, 0, seqFrame, config, 0, false, null, target, 0, lightLevel, (byte) 2, true, lightBias, extraFlags);
	}

	static final String readString(boolean reset, StreamBuffer buffer) {
		if (reset) {
			opcodeCache = null;
		}
		readStringCalls++;
		return TextReader.readString(32767, buffer, 0);
	}

	final Model getModelAlt(int lightBias, int extraFlags, byte guard, SequenceLoader config, int seqFrame, DisplayTarget target, int lightLevel) {
		getModelAltCalls++;
		// Any guard other than 90 overwrites cacheKey, which changes the cache slot used by this
		// build and by later ones.
		if (guard != 90) {
			cacheKey = 33;
		}
		return buildModel(null, 0, seqFrame, config, 0, false, null, target, 0, lightLevel, (byte) 5, true, lightBias, extraFlags);
	}

	final Model getModelTransformed(int lightBias, SequenceLoader config, boolean allowBlend, int offsetY, int lightBiasAlt, int offsetX, SceneRenderer sceneRenderer, int offsetZ, int lightLevel, SceneRenderer blendRenderer, DisplayTarget target, int guard, int seqFrame) {
		getModelTransformedCalls++;
		// Guards above -32 return null without building.
		if (guard > -32) {
			return null;
		}
		// The arguments are reordered here: blendRenderer fills the handle slot, sceneRenderer
		// fills the blend renderer slot, and offsetY becomes the extra flags.
		return buildModel(blendRenderer, offsetX, seqFrame, config, lightBias, allowBlend, sceneRenderer, target, offsetZ, lightLevel, (byte) 2, true, lightBiasAlt, offsetY);
	}

	/**
	 * Opcodes not listed change nothing and read no operand bytes. source only affects the
	 * opcode40Calls counter.
	 */
	private final void decodeOpcode(int opcode, StreamBuffer buffer, int source) {
		if (opcode == 1) {
			modelId = buffer.readUnsignedShort();
		} else if (opcode == 2) {
			animationId = buffer.readUnsignedShort();
		} else if (opcode == 4) {
			scaleX = buffer.readUnsignedShort();
		} else if (opcode == 5) {
			scaleY = buffer.readUnsignedShort();
		} else if (opcode == 6) {
			rotation = buffer.readUnsignedShort();
		} else if (opcode == 7) {
			ambientOffset = buffer.readUnsignedByte();
		} else if (opcode == 8) {
			ambientLight = buffer.readUnsignedByte();
		} else if (opcode == 9) {
			blendMode = 3;
			blendParam = 8224;
		} else if (opcode == 10) {
			flagged = true;
		} else if (opcode == 11) {
			blendMode = 1;
		} else if (opcode == 12) {
			blendMode = 4;
		} else if (opcode == 13) {
			blendMode = 5;
		} else if (opcode == 14) {
			blendMode = 2;
			// The operand byte is scaled by 256, so 32 gives 8192.
			blendParam = buffer.readUnsignedByte() * 256;
		} else if (opcode == 15) {
			blendMode = 3;
			blendParam = buffer.readUnsignedShort();
		} else if (opcode == 16) {
			blendMode = 3;
			blendParam = buffer.readInt();
		} else if (opcode == 40) {
			// Each appearance replaces both tables with up to 255 pairs. Values above 32767 wrap
			// negative when cast to short, so 40000 is stored as -25536.
			int count = buffer.readUnsignedByte();
			retextureSrc = new short[count];
			retextureDst = new short[count];
			for (int index = 0; count > index; index++) {
				retextureSrc[index] = (short) buffer.readUnsignedShort();
				retextureDst[index] = (short) buffer.readUnsignedShort();
			}
		} else if (opcode == 41) {
			int count = buffer.readUnsignedByte();
			recolorSrc = new short[count];
			recolorDst = new short[count];
			for (int j = 0; j < count; j++) {
				recolorSrc[j] = (short) buffer.readUnsignedShort();
				recolorDst[j] = (short) buffer.readUnsignedShort();
			}
		}
		if (source == 40) {
			opcode40Calls++;
		}
	}

	/**
	 * These defaults mean no scaling (128), no rotation, no animation (-1) and no blending until
	 * opcodes set them.
	 */
	public ComponentRegistry() {
		scaleX = 128;
		ambientLight = 0;
		blendMode = 0;
		animationId = -1;
		blendParam = -1;
		flagged = false;
		rotation = 0;
		scaleY = 128;
		ambientOffset = 0;
	}
}
