/**
 * Holds one animation-style definition decoded from an opcode stream, then derives fixed-point
 * per-step values from it. Callers construct it, which sets the defaults, then call decode, which
 * reads opcodes through readAttribute until a zero byte, and then computeInterpolation, which
 * splits the two tint colours into channels and turns the decoded ranges, percentages and
 * frameHeight into step sizes. The statics are call counters plus shared scratch arrays and a key
 * table that clearStatics releases, which resetCounterAndFlush can trigger while holding the
 * shared applet lock.
 */
final class SequenceFrame {
	int tintColor;
	int frameHeight;
	int resizeHeight;
	int resizeWidth;
	int frameWidth;
	int[] frameOffsets;
	int[] frameIndices;
	short left;
	boolean hasRotation;
	private int blueFactor;
	int redBase;
	int alphaBase;
	short right;
	boolean smoothScale;
	int[] spareArray;
	short top;
	int linkedSoundId;
	int redStepCount;
	short sizeY;
	int blueBase;
	int redColourMult;
	private int redTop;
	int alphaDelta;
	boolean loops;
	boolean hideFlag;
	private int alphaTop;
	int anchorIndex;
	int redDelta;
	static ConfigKeyTableW configKeyTable;
	int extraHeight;
	int blueStep;
	int blueColourMult;
	int redStep;
	static int setCount;
	private int greenTop;
	private int bluePercent;
	static float[] floatScratch = new float[4];
	boolean cacheFlag;
	static int updateCount;
	int greenStep;
	int[] frameSounds;
	private int blueTop;
	boolean alphaEnabled;
	int greenBase;
	int greenDelta;
	int greenColourMult;
	boolean overrideFlag;
	int originX;
	int clipEnd;
	int clipStart;
	int shadowMode;
	static int endCount;
	int rotationTarget;
	int blueTarget;
	int rotationPosition;
	int alternateFrameIndex;
	static int rotateCount;
	int blendMode;
	int blueDelta;
	private int redColour;
	int rotateStep;
	int rotateSteps;
	int rotateSpan;
	static int clearCount;
	boolean extraFlag2;
	static int[] scratchArray;
	int extraHeight2;
	private int tintTop;
	static int decodeCount;
	private int scalePercent;
	private int tintBottom;
	int originY;
	int rangeBottom;
	int rangeTop;
	boolean extraFlagB;
	// Read by the particle code but set by no opcode here (none ties to them): the reader defaults.
	int emissionRate = 65536;
	int spreadMin = 4096, spreadMax = 8192, riseSpeed = 8192, colour = 0xffffffff;
	int distanceDecayType, distanceDecayRate;
	int[] localEffectorIds, effectorIds, effectorIndices;
	long[] globalEffectorKeys;
	boolean cullBelowGround, collidesWithObjects, global;

	static {
		configKeyTable = new ConfigKeyTableW();
	}

	static final void resetCounterAndFlush(byte flag, int stateValue) {
		SceneState.stateValue = stateValue;
		setCount++;
		synchronized (AppletHolder.sharedState) {
			AppletHolder.sharedState.flush(false);
			// The state value is stored before the lock is taken; statics are cleared only when
			// flag is at most 51, after which floatScratch, configKeyTable and scratchArray are
			// null for every later user.
			if (flag <= 51) {
				clearStatics(-113);
			}
		}
	}
	final void decode(StreamBuffer buffer, byte flag) {
		// Any flag of -122 or above sets loops to true before decoding, so an opcode 34 in the
		// stream can still turn it off.
		if (flag >= -122) {
			loops = true;
		}
		int opcode;
		// A zero opcode ends the definition; each other opcode consumes its own payload in
		// readAttribute.
		while ((opcode = buffer.readUnsignedByte()) != 0) {
			readAttribute(opcode, buffer, 39);
		}

		endCount++;
	}

	static final int rotateValue(int initialValue, int rotation, byte flag, int boundary) {
		rotateCount++;
		// Only the low two bits count, so rotation 5 acts like 1: 0 returns initialValue, 1
		// returns 4095 - boundary, 2 returns 4095 - initialValue and 3 returns boundary, with 4095
		// the top of a 12-bit range.
		int adjustedRotation = rotation & 3;
		if (adjustedRotation == 0) {
			return initialValue;
		}
		int mirrored = 4095 + -boundary;
		if (adjustedRotation == 1) {
			return mirrored;
		}
		// throws when the flag makes the divisor zero
		int unused = -9 % ((flag - 19) / 48);
		if (adjustedRotation == 2) {
			return 4095 + -initialValue;
		}
		return boundary;
	}
	public static void clearStatics(int i) {
		floatScratch = null;
		// Any argument other than 1 also sets clearCount to 1.
		if (i != 1) {
			clearCount = 1;
		}
		configKeyTable = null;
		scratchArray = null;
	}
	private final void readAttribute(int opcode, StreamBuffer buffer, int flag) {
		if (opcode == 1) {
			left = (short) buffer.readUnsignedShort();
			right = (short) buffer.readUnsignedShort();
			top = (short) buffer.readUnsignedShort();
			sizeY = (short) buffer.readUnsignedShort();
			// all four values are stored divided by 8
			int shift = 3;
			// Shifting by 3 multiplies by 8 within a short, so only stored values up to 4095 stay
			// positive: 4095 becomes 32760.
			left <<= shift;
			sizeY <<= shift;
			top <<= shift;
			right <<= shift;
		} else if (opcode == 2) {
			// Opcodes 2 and 29 read their payload and discard it, keeping the following opcodes
			// aligned.
			buffer.readUnsignedByte();
		} else if (opcode == 3) {
			rangeBottom = buffer.readInt();
			rangeTop = buffer.readInt();
		} else if (opcode == 4) {
			originX = buffer.readUnsignedByte();
			originY = buffer.readByte(false);
		} else if (opcode == 5) {
			// Shifting by 12 and then by 2 multiplies by 16384, so a stored 2 becomes 32768;
			// opcode 5 sets both clip ends to the same value, while opcode 31 reads them
			// separately.
			clipStart = clipEnd = buffer.readUnsignedShort() << 12 << 2;
		} else if (opcode == 6) {
			tintBottom = buffer.readInt();
			tintTop = buffer.readInt();
		} else if (opcode == 7) {
			frameWidth = buffer.readUnsignedShort();
			frameHeight = buffer.readUnsignedShort();
		} else if (opcode == 8) {
			resizeWidth = buffer.readUnsignedShort();
			resizeHeight = buffer.readUnsignedShort();
		} else if (opcode == 9) {
			// Each list opcode (9, 10, 25) reads a one-byte count and then that many unsigned
			// shorts; a count of zero leaves an empty array.
			int count = buffer.readUnsignedByte();
			frameIndices = new int[count];
			for (int index = 0; index < count; index++) {
				frameIndices[index] = buffer.readUnsignedShort();
			}
		} else if (opcode == 10) {
			int count = buffer.readUnsignedByte();
			frameOffsets = new int[count];
			for (int index = 0; index < count; index++) {
				frameOffsets[index] = buffer.readUnsignedShort();
			}
		} else if (opcode == 12) {
			rotationTarget = buffer.readByte(false);
		} else if (opcode == 13) {
			blendMode = buffer.readByte(false);
		} else if (opcode == 14) {
			shadowMode = buffer.readUnsignedShort();
		} else if (opcode == 15) {
			alternateFrameIndex = buffer.readUnsignedShort();
		} else if (opcode == 16) {
			extraFlagB = buffer.readUnsignedByte() == 1;
			linkedSoundId = buffer.readUnsignedShort();
			extraHeight2 = buffer.readUnsignedShort();
			extraFlag2 = buffer.readUnsignedByte() == 1;
		} else if (opcode == 17) {
			extraHeight = buffer.readUnsignedShort();
		} else if (opcode == 18) {
			tintColor = buffer.readInt();
		} else if (opcode == 19) {
			anchorIndex = buffer.readUnsignedByte();
		} else if (opcode == 20) {
			blueFactor = buffer.readUnsignedByte();
		} else if (opcode == 21) {
			redColour = buffer.readUnsignedByte();
		} else if (opcode == 22) {
			blueTarget = buffer.readInt();
		} else if (opcode == 23) {
			bluePercent = buffer.readUnsignedByte();
		} else if (opcode == 24) {
			// Opcodes 24, 26, 32 and 34 only clear flags that the constructor sets true, and 30
			// and 33 only set flags it leaves false.
			smoothScale = false;
		} else if (opcode == 25) {
			int count = buffer.readUnsignedByte();
			frameSounds = new int[count];
			for (int index = 0; index < count; index++) {
				frameSounds[index] = buffer.readUnsignedShort();
			}
		} else if (opcode == 26) {
			alphaEnabled = false;
		} else if (opcode == 27) {
			rotateSpan = buffer.readUnsignedShort() << 12 << 2;
		} else if (opcode == 28) {
			scalePercent = buffer.readUnsignedByte();
		} else if (opcode == 29) {
			buffer.readShort(2);
		} else if (opcode == 30) {
			overrideFlag = true;
		} else if (opcode == 31) {
			clipStart = buffer.readUnsignedShort() << 12 << 2;
			clipEnd = buffer.readUnsignedShort() << 12 << 2;
		} else if (opcode == 32) {
			cacheFlag = false;
		} else if (opcode == 33) {
			hideFlag = true;
		} else if (opcode == 34) {
			loops = false;
		}
		// throws when the flag makes the divisor zero
		int unused = 107 % ((-39 - flag) / 60);
		decodeCount++;
	}
	public SequenceFrame() {
		hasRotation = false;
		// The four private percentage fields default to 100, meaning the full frameHeight in the
		// step counts computeInterpolation derives.
		redColour = 100;
		overrideFlag = false;
		cacheFlag = true;
		bluePercent = 100;
		linkedSoundId = -1;
		alphaEnabled = true;
		extraHeight = -1;
		blueFactor = 100;
		extraHeight2 = -1;
		originX = 0;
		// -1 in rotateSpan and blueTarget, and -2 in blendMode and rotationTarget, mark values not
		// supplied; computeInterpolation tests for exactly these.
		rotateSpan = -1;
		blendMode = -2;
		anchorIndex = 0;
		shadowMode = 0;
		alternateFrameIndex = -1;
		rotationTarget = -2;
		blueTarget = -1;
		loops = true;
		hideFlag = false;
		smoothScale = true;
		scalePercent = 100;
		extraFlagB = true;
		extraFlag2 = true;
	}
	final void computeInterpolation(int i) {
		// Either value decoded above its default of -2 turns rotation on.
		if (rotationTarget > -2 || blendMode > -2) {
			hasRotation = true;
		}
		updateCount++;
		// Channels are unpacked as alpha, red, green, blue from high byte to low: a tintBottom of
		// 0x80FF4020 gives alpha 128, green 64 and blue 32, while red is masked with the argument
		// i rather than 0xff.
		redBase = tintBottom >> 16 & i;
		greenTop = tintTop >> 8 & 0xff;
		redTop = tintTop >> 16 & 0xff;
		greenBase = tintBottom >> 8 & 0xff;
		redDelta = -redBase + redTop;
		greenDelta = -greenBase + greenTop;
		blueTop = tintTop & 0xff;
		blueBase = tintBottom & 0xff;
		alphaTop = tintTop >> 24 & 0xff;
		blueDelta = -blueBase + blueTop;
		alphaBase = tintBottom >> 24 & 0xff;
		alphaDelta = -alphaBase + alphaTop;
		// ~rotateSpan != 0 means rotateSpan is not -1, so this runs only after opcode 27.
		if (~rotateSpan != 0) {
			// The step count is scalePercent of frameHeight, raised to at least 1 so the division
			// below is defined.
			rotateSteps = scalePercent * frameHeight / 100;
			if (rotateSteps == 0) {
				rotateSteps = 1;
			}
			// Spreads the distance from the clip midpoint to rotateSpan over the steps: clipStart
			// 0, clipEnd 32768, rotateSpan 65536 and 10 steps give (65536 - 16384 - 0) / 10 =
			// 4915.
			rotateStep = (rotateSpan + -((clipEnd - clipStart) / 2) + -clipStart) / rotateSteps;
		}
		if (blueTarget != -1) {
			redStepCount = bluePercent * frameHeight / 100;
			if (redStepCount == 0) {
				redStepCount = 1;
			}
			// Same as (blueTarget minus the midpoint of rangeBottom and rangeTop) / redStepCount.
			rotationPosition = (-((rangeTop - rangeBottom) / 2) - (rangeBottom - blueTarget)) / redStepCount;
		}
		if (tintColor != 0) {
			blueColourMult = frameHeight * blueFactor / 100;
			redColourMult = frameHeight * redColour / 100;
			if (blueColourMult == 0) {
				blueColourMult = 1;
			}
			// Each channel step is the distance from the tint range's midpoint to that channel of
			// tintColor, shifted into 8.8 fixed point and divided by blueColourMult; the 0xff08a9
			// mask drops the alpha byte, so the shift leaves the red byte.
			redStep = (((tintColor & 0xff08a9) >> 16) + -redBase + -(redDelta / 2) << 8) / blueColourMult;
			blueStep = (-(blueDelta / 2) + (-blueBase + (tintColor & 255)) << 8) / blueColourMult;
			if (redColourMult == 0) {
				redColourMult = 1;
			}
			greenStep = (-(greenDelta / 2) + ((tintColor & 65535) >> 8) + -greenBase << 8) / blueColourMult;
			// The 4 nudge moves each step toward zero, so 10 becomes 6 and -10 becomes -6, but a
			// step of exactly 0 becomes 4.
			redStep += redStep > 0 ? -4 : 4;
			// greenColourMult receives the alpha step and is the only step divided by
			// redColourMult.
			greenColourMult = (-(alphaDelta / 2) + (tintColor >> 24 & 0xff) + -alphaBase << 8) / redColourMult;
			greenStep += greenStep > 0 ? -4 : 4;
			blueStep += blueStep > 0 ? -4 : 4;
			greenColourMult += greenColourMult > 0 ? -4 : 4;
		}
	}
}
