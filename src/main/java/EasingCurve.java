/**
 * Drives a light's intensity over time from a periodic wave. The stream constructor reads flags, a
 * position, a table of clamped byte ranges, a colour and a type byte. It maps the type to a wave
 * shape, speed, floor and amplitude through setEasingType, then asks the target to create the
 * light. Each later updateCurve call turns a time into an intensity and pushes it into that light.
 * setParams can overwrite the wave parameters directly, and static helpers test flag masks,
 * compare layer objects and zero shared counters.
 */
final class EasingCurve {

	private int amplitude;
	short[] packedRanges;
	Light light;
	int easingType;
	boolean flag8Set;
	boolean flag16Set;
	private int angleOffset;
	private int waveType;
	private int scale;
	private int phase;
	int flags;
	static int[] sizeMasks = { 2047, 16383, 65535 };
	static int[] inScreenIndexes = new int[2048];
	static int resetCalls;
	static int checkCalls;
	static int setParamsCalls;
	static int isFlagCalls;
	static int setTypeCalls;
	static int updateCalls;
	static int createCalls;
	static int hasFlagCalls;

	/**
	 * True when any of bits 0x80, 0x100 or 0x400 is set in mask; index is not read.
	 */
	static final boolean hasFlagMask(int index, int mode, int mask) {
		hasFlagCalls++;
		if (mode != -18310)
			resetCounters(6);
		if ((mask & 0x580) == 0)
			return false;
		return true;
	}

	static final boolean isKnownLayer(DisplayModeFlags layer, int check) {
		isFlagCalls++;
		if (check != -24883)
			return false;
		if (NetworkState.modeFlags == layer
				|| ShaderState.qaBuild == layer
				|| layer == ModeNode.displayMode
				|| OutputStreamWrapper.displayMode == layer)
			return true;
		return false;
	}

	/**
	 * A mode other than -16646 makes one recursive call with -16646, so resetCalls rises by two in
	 * that case.
	 */
	static final void resetCounters(int mode) {
		RenderModeController.lastCode = 0;
		SocketConnection.counter = 0;
		ActiveToken.defaultCounter = 0;
		TileByteTable.count = 0;
		if (mode != -16646)
			resetCounters(-16646);
		resetCalls++;
	}

	/**
	 * Picks shape, speed (scale), floor (angleOffset) and amplitude from easingType; value only
	 * decides whether checkFlag runs first. In every branch angleOffset + amplitude is 2048, so
	 * peak intensity is 1.0; type 16 swings between 1792/2048 = 0.875 and 1.0. Scale 2048 gives
	 * one cycle per 50 time units, 4096 two and 8192 four. Unlisted types, including 0 and 1, get
	 * wave 0, which updateCurve holds constant.
	 */
	private final void setEasingType(byte value) {
		setTypeCalls++;
		if (value < 120)
			checkFlag(-117, -49, 81);
		int type = easingType;
		if (type == 2) {
			waveType = 1;
			scale = 2048;
			amplitude = 2048;
			angleOffset = 0;
		} else if (type != 3) {
			if (type != 4) {
				if (type != 5) {
					if (type != 12) {
						if (type != 13) {
							if (type != 10) {
								if (type != 11) {
									if (type != 6) {
										if (type != 7) {
											if (type != 8) {
												if (type != 9) {
													if (type != 14) {
														if (type != 15) {
															if (type == 16) {
																angleOffset = 1792;
																amplitude = 256;
																scale = 8192;
																waveType = 1;
															} else {
																scale = 2048;
																amplitude = 2048;
																waveType = 0;
																angleOffset = 0;
															}
														} else {
															waveType = 1;
															amplitude = 512;
															angleOffset = 1536;
															scale = 4096;
														}
													} else {
														waveType = 1;
														amplitude = 768;
														angleOffset = 1280;
														scale = 2048;
													}
												} else {
													waveType = 3;
													scale = 4096;
													amplitude = 1024;
													angleOffset = 1024;
												}
											} else {
												waveType = 3;
												angleOffset = 1024;
												scale = 2048;
												amplitude = 1024;
											}
										} else {
											scale = 4096;
											angleOffset = 1280;
											waveType = 3;
											amplitude = 768;
										}
									} else {
										angleOffset = 1280;
										scale = 2048;
										amplitude = 768;
										waveType = 3;
									}
								} else {
									scale = 4096;
									waveType = 3;
									amplitude = 512;
									angleOffset = 1536;
								}
							} else {
								amplitude = 512;
								waveType = 3;
								scale = 2048;
								angleOffset = 1536;
							}
						} else {
							waveType = 2;
							angleOffset = 0;
							amplitude = 2048;
							scale = 8192;
						}
					} else {
						amplitude = 2048;
						angleOffset = 0;
						waveType = 2;
						scale = 2048;
					}
				} else {
					scale = 8192;
					waveType = 4;
					angleOffset = 0;
					amplitude = 2048;
				}
			} else {
				angleOffset = 0;
				waveType = 4;
				scale = 2048;
				amplitude = 2048;
			}
		} else {
			amplitude = 2048;
			waveType = 1;
			angleOffset = 0;
			scale = 4096;
		}
	}

	final void updateCurve(int time, boolean flag, byte b) {
		if (b != -111)
			phase = 105;
		updateCalls++;
		int level;
		if (!flag) {
			// Masked to 0..2047 after the addition; phase 0, scale 2048, time 25 gives 25 * 2048 /
			// 50 = 1024.
			int angle = phase + time * scale / 50 & 0x7ff;
			// Wave 1 adds a sine sample / 16 to 1024, wave 3 halves a table entry, wave 4 is
			// square (0 below angle 1024, 2048 from it) and wave 2 a ramp equal to angle.
			int wave = waveType;
			if (wave == 1)
				level = 1024 - -(TrigTables.sine[angle << 3] >> 4);
			else if (wave == 3)
				level = WaveTables.waveTable[angle] >> 1;
			else if (wave == 4)
				level = angle >> 10 << 11;
			else if (wave == 2)
				level = angle;
			else if (wave == 5) {
				// Triangle: angle 1536 folds to 512 and doubles to level 1024; the peak 2048 comes
				// at angle 1024.
				int folded = angle < 1024 ? angle : -angle + 2048;
				level = folded << 1;
			} else
				level = 2048;
		} else
			level = 2048;
		// Intensity is (angleOffset + level * amplitude / 2048) / 2048; for type 8 (floor 1024,
		// amplitude 1024) level 2048 gives 1.0 and level 0 gives 0.5.
		light.setIntensity(-22243,
				(angleOffset - -(level * amplitude >> 11)) / 2048.0F);
	}

	/**
	 * Replaces the four wave parameters without touching easingType or phase.
	 */
	final void setParams(int angleOffset, int check,
			int amplitude, int scale, int waveType) {
		this.amplitude = amplitude;
		this.scale = scale;
		if (check != 512)
			light = null;
		this.angleOffset = angleOffset;
		this.waveType = waveType;
		setParamsCalls++;
	}

	static final boolean checkFlag(int mode, int flags, int unused) {
		checkCalls++;
		if (mode <= 102)
			resetCounters(64);
		if ((flags & 0x21) == 0)
			return false;
		return true;
	}

	private final void createCurve(int sample, int z,
			DisplayTarget target, int x, int check, int base, int y) {
		if (check != 2086)
			packedRanges = null;
		createCalls++;
		light = target.createLight(x, z, y,
				base, sample, 1.0F);
	}

	public static void clearStatics(int mode) {
		sizeMasks = null;
		inScreenIndexes = null;
		if (mode != 16)
			isKnownLayer(null, 116);
	}

	protected EasingCurve() {
		if (WaveTables.waveTable == null)
			WaveTableLoader.initTables(true);
		setEasingType((byte) 123);
	}

	EasingCurve(DisplayTarget target, StreamBuffer buffer, int shift) {
		if (WaveTables.waveTable == null)
			WaveTableLoader.initTables(true);
		flags = buffer.readUnsignedByte();
		flag8Set = (8 & flags) != 0;
		flag16Set = (flags & 0x10) != 0;
		flags &= 0x7;
		int x = buffer.readUnsignedShort() << shift;
		int y = buffer.readUnsignedShort() << shift;
		int z = buffer.readUnsignedShort() << shift;
		int count = buffer.readUnsignedByte();
		int length = 2 * count + 1;
		packedRanges = new short[length];
		for (int j = 0; j < packedRanges.length; j++) {
			short packed = (short) buffer.readUnsignedShort();
			// High byte is an index clamped to length - 1, low byte a run clamped so index + run
			// stays within length; with count 2 (length 5), 0x0709 becomes index 4, run 1.
			int index = packed >>> 8;
			if (length <= index)
				index = -1 + length;
			int run = 0xff & packed;
			if (length - index < run)
				run = -index + length;
			packedRanges[j] = (short) BitUtil
					.withFlag(run, index << 8);
		}
		int base = (SceneScale.halfTile + (count << SceneScale.tileShift));
		int sample = (ColorTableNode.colors != null ? ColorTableNode.colors[buffer
				.readUnsignedShort()]
				: Palette.hslToRgb[65535 & OpcodeTable47.toColourIndex(
						127, buffer.readUnsignedShort())]);
		int typeByte = buffer.readUnsignedByte();
		// Top three bits set the start phase in steps of 256 (0x45 gives 0x40 << 3 = 512), the low
		// five the type; type 31 skips setEasingType, leaving every wave parameter at zero and
		// intensity at 0 until setParams.
		phase = (typeByte & 0xe0) << 3;
		easingType = typeByte & 0x1f;
		if (easingType != 31)
			setEasingType((byte) 121);
		createCurve(sample, z, target, x, 2086, base, y);
	}

}
