/**
 * Loads animation definitions through a cache. On a miss it reads file id of archive group 1,
 * decodes it if present and runs update. A definition whose flagValue is 2 is registered once in
 * the shared registry before being cached. The class also holds shared lookup tables and the slot
 * counter used by location queuing.
 */
class ObjectDefinitionLoader2 {
	static int[] overlayCounts = ShapeFaceSides.floorCounts();
	// shade bit of each blend slot of TerrainBuilder
	static int[] shadeValues = new int[13];
	static int[] scratchArray = new int[13];
	static int loadCount;
	static int[] lookupTable = { 0, 1, 2, 2, 1, 1, 2, 3, 1, 3, 3, 4, 2, 0, 4 };
	static int nextSlot;
	// Content type of the compass component: 1404, the one left of the 1400-1407 component content types.
	static int iconContentType = 1404;

	static final AnimationDefinition loadDefinition(byte b, int id) {
		loadCount++;
		// A cache hit returns at once, skipping decoding and registration.
		AnimationDefinition cached = (AnimationDefinition) DefinitionCaches.animations.get(id, -56);
		if (cached != null) {
			return cached;
		}

		byte[] data = ClientResources.definitionArchive.getFile(1, id);
		AnimationDefinition definition = new AnimationDefinition();
		definition.unusedCount = id;
		if (b >= -46) {
			scratchArray = null;
		}
		// Missing data still yields a definition with defaults, which is cached like any other.
		if (data != null) {
			definition.decode(new StreamBuffer(data), (byte) 114);
		}

		definition.update(true);
		// The registeredSlots check stops a second registration. The stored slot is the count
		// before it is incremented.
		if (definition.flagValue == 2 && ExtendedDisplayTarget.registeredSlots.get(65, id) == null) {
			ExtendedDisplayTarget.registeredSlots.put(id, -44, new IntegerNode(DefinitionCounters.registeredCount));
			DefinitionRegistry.registered[DefinitionCounters.registeredCount++] = definition;
		}

		DefinitionCaches.animations.put(id, true, definition);
		return definition;
	}

	public static void releaseCaches(boolean z) {
		scratchArray = null;
		if (!z) {
			lookupTable = null;
		}
	}
}
