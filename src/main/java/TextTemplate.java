/**
 * Cacheable text definition decoded from an opcode stream. It holds description fragments split on
 * '<', a list of values, and slots that each name a LaunchConfig plus that config's parameter
 * values. formatText interleaves the fragments with slot values read from a buffer and formatted
 * by formatter. applyValues writes values back using each slot's valueSize. The static
 * updateAllParticles steps every particle system and counts those still running.
 */
final class TextTemplate extends CacheableNode {
	static int descriptionCalls;
	int[] values;
	static int defaultValue;
	static int updateCount;
	static OutgoingPacket outgoingOpcode;
	static int[] scratchValues;
	private String[] descriptions;
	static int formatCount;
	static int slotCount;
	private int[] slotIds;
	static int valueCount;
	static int lengthCount;
	static int decodeCount;
	static int applyCount;
	static int spawnCount;
	private int[][] slotValues;
	boolean enabled;
	static int endCount;
	static int maskCount;
	static int[] spareValues;
	ValueFormatter formatter;

	final void decode(byte mode, StreamBuffer buffer) {
		// Only mode 4 decodes. Fields are read until a zero opcode ends the definition.
		if (mode == 4)
			while (true) {
				int readUnsignedByte = buffer.readUnsignedByte();
				if (readUnsignedByte == 0) {
					endCount++;
					break;
				}
				decodeField(0, readUnsignedByte, buffer);
			}
	}

	private final void decodeField(int reset, int opcode, StreamBuffer buffer) {
		if (opcode == 1)
			descriptions = StringSplitter.split(buffer.readString(), '<', true);
		else if (opcode == 2) {
			int readUnsignedByte = buffer.readUnsignedByte();
			values = new int[readUnsignedByte];
			for (int index = 0; index < readUnsignedByte; index++)
				values[index] = buffer.readUnsignedShort();
		} else if (opcode == 3) {
			int readUnsignedByte = buffer.readUnsignedByte();
			slotIds = new int[readUnsignedByte];
			slotValues = new int[readUnsignedByte][];
			for (int index = 0; index < readUnsignedByte; index++) {
				int readUnsignedShort = buffer.readUnsignedShort();
				LaunchConfig descriptor = LaunchConfigLoader.get((byte) -117, readUnsignedShort);
				// A slot whose config is not found keeps id 0 and a null value array, and no
				// parameter shorts are read for it.
				if (descriptor != null) {
					slotIds[index] = readUnsignedShort;
					slotValues[index] = new int[descriptor.paramCount];
					for (int valueIndex = 0; valueIndex < descriptor.paramCount; valueIndex++)
						slotValues[index][valueIndex] = buffer.readUnsignedShort();
				}
			}
		} else if (opcode == 4)
			enabled = false;
		if (reset != 0)
			values = null;
		decodeCount++;
	}

	final String getDescription(int capacity) {
		descriptionCalls++;
		StringBuffer buffer = new StringBuffer(capacity);
		if (descriptions == null)
			return "";
		// Fragments are joined with "...", so ["a","b"] gives "a...b".
		buffer.append(descriptions[0]);
		for (int index = 1; index < descriptions.length; index++) {
			buffer.append("...");
			buffer.append(descriptions[index]);
		}
		return buffer.toString();
	}

	static final void updateAllParticles(DisplayTarget target, boolean keepCaches, long time) {
		ParticleStats.runningSystems = 0;
		// The previous frame's particle count is saved before the counter is zeroed for this pass.
		ParticleHistory.lastParticleCount = ParticleCounter.spareCounter;
		if (!keepCaches)
			releaseCaches(true);
		updateCount++;
		ParticleCounter.spareCounter = 0;
		long startTime = SceneGridReset.getSyncedTime(0);
		for (ModelEffects particle = (ModelEffects) ModelEffects.systems.cursorFirst((byte) -112); particle != null; particle = (ModelEffects) ModelEffects.systems
				.cursorNext(-20740))
			if (particle.update(target, time))
				ParticleStats.runningSystems++;
		// The debug report prints only on times that are a multiple of 100.
		if (ClientSettings.debugParticles && time % 100L == 0L)
			System.out.println((("Particle system count: " + ModelEffects.systems.size(0)) + ", running: "
					+ ParticleStats.runningSystems + ". Particles: " + ParticleCounter.spareCounter) + ". Time taken: "
					+ ((-startTime) + SceneGridReset.getSyncedTime(0)) + "ms");
	}

	final int getParticleValue(int seed, int index, int slot) {
		valueCount++;
		// Every missing or out-of-range slot or index yields -1.
		if (slotIds == null)
			return -1;
		if (slot < 0)
			return -1;
		if (slot >= slotIds.length)
			return -1;
		if (slotValues[slot] == null)
			return -1;
		if (index < 0 || slotValues[slot].length <= index)
			return -1;
		int check = -77 / ((45 - seed) / 51);
		return slotValues[slot][index];
	}

	final String formatText(int seed, StreamBuffer buffer) {
		formatCount++;
		StringBuffer text = new StringBuffer(80);
		int divisor = 49 / ((seed - -60) / 32);
		// Slot i appends fragment i and then its formatted value, and the last fragment closes the
		// text. With three fragments and two slots the result is d0 v0 d1 v1 d2. The formatter
		// must be set whenever slots exist.
		if (slotIds != null)
			for (int index = 0; slotIds.length > index; index++) {
				if (descriptions != null)
					text.append(descriptions[index]);
				// The raw value is read from the buffer using the slot config's valueType.
				text.append(formatter.format(slotValues[index],
						buffer.readValue((byte) 67, LaunchConfigLoader.get((byte) 64, slotIds[index]).valueType),
						getEffectType(index, (byte) -78), true));
			}
		if (descriptions != null)
			text.append(descriptions[descriptions.length - 1]);
		return text.toString();
	}

	public static void releaseCaches(boolean clear) {
		outgoingOpcode = null;
		if (clear) {
			scratchValues = null;
			spareValues = null;
		}
	}

	/**
	 * Returns null when there are no slots or i is out of range; otherwise it looks up the slot's
	 * config by id.
	 */
	final LaunchConfig getEffectType(int i, byte mode) {
		slotCount++;
		int divisor = 20 % ((-32 - mode) / 43);
		if (slotIds == null)
			return null;
		if (i < 0)
			return null;
		if (slotIds.length <= i)
			return null;
		return LaunchConfigLoader.get((byte) 27, slotIds[i]);
	}

	final int getCount(int flag) {
		lengthCount++;
		// Returns 0 when no slots were decoded.
		if (slotIds == null)
			return 0;
		if (flag != 0)
			decode((byte) -5, null);
		return slotIds.length;
	}

	final void applyValues(StreamBuffer buffer, byte mode, int[] values) {
		applyCount++;
		if (slotIds != null) {
			int index = 0;
			if (mode == -61)
				for (; index < slotIds.length && values.length > index; index++) {
					int count = getEffectType(index, (byte) 90).valueSize;
					if (count > 0)
						buffer.writeValue(values[index], false, count);
				}
		}
	}

	final void adjustValues(int i) {
		// Only the argument 32768 runs the adjustment, passing each value through
		// ValueMasks.apply.
		if (i == 32768) {
			maskCount++;
			if (values != null)
				for (int index = 0; values.length > index; index++)
					values[index] = ValueMasks.apply(values[index], 32768);
		}
	}
	
	static {
		defaultValue = -50;
		outgoingOpcode = new OutgoingPacket(19, 7);
		scratchValues = new int[1000];
	}

	public TextTemplate() {
		// Enabled by default; only opcode 4 turns it off.
		enabled = true;
	}
}
