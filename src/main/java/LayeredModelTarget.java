/*
 * Draws and hit-tests up to three item models stacked at a target's position. It also holds static
 * helpers for loading native libraries, flushing open interfaces, mapping texture sources and a
 * Base64-style decode table. createModel fetches each model from the item loader and renders the
 * third, second and base layers into slots 2, 1 and 0 of a pooled three-entry appearance.
 * checkRegion tests the same models in reverse order and stops at the first hit. loadNativeLibrary
 * consults a shared registry of loaded libraries and the owner's class loader, then loads from a
 * configured file, preloading jawt.dll first for jaclib.
 */
import java.io.File;

final class LayeredModelTarget extends PositionedTarget {
	int baseOffset;
	int thirdSpriteId = -1;
	static int applyViewportCalls;
	static int hitTestCalls;
	int baseSpriteId;
	static int[] scratchInts = new int[13];
	static int mapBlendModeCalls;
	static int passesMaskCalls;
	static Sprite cachedSprite;
	int thirdOffset;
	static int clearScratchCalls;
	static long spareLong = 0L;
	static int createAppearanceCalls;
	int secondOffset;
	int secondSpriteId = -1;
	static int flushPendingCalls;
	static int loadNativeLibraryCalls;
	static int[] decodeTable = new int[128];
	static int probeOverlayCalls;
	static int decodeState;
	static Class cachedClass;

	// Base64 decode table that also accepts '*' for '+' and '-' for '/'.
	static {
		// Every slot starts at -1, so bytes outside the alphabet decode as invalid. The loops then
		// map A–Z to 0–25, a–z to 26–51 (97−71 = 26) and 0–9 to 52–61 (48+4 = 52).
		for (int i = 0; LayeredModelTarget.decodeTable.length > i; i++) {
			LayeredModelTarget.decodeTable[i] = -1;
		}
		for (int i = 65; i <= 90; i++) {
			LayeredModelTarget.decodeTable[i] = -65 + i;
		}
		for (int i = 97; i <= 122; i++) {
			LayeredModelTarget.decodeTable[i] = i - 71;
		}
		for (int i = 48; i <= 57; i++) {
			LayeredModelTarget.decodeTable[i] = i - -4;
		}
		int[] table = LayeredModelTarget.decodeTable;
		LayeredModelTarget.decodeTable[47] = 63;
		table[45] = 63;
		int[] table2 = LayeredModelTarget.decodeTable;
		LayeredModelTarget.decodeTable[43] = 62;
		table2[42] = 62;
		decodeState = 0;
	}

	static final boolean loadNativeLibrary(byte code, Class owner, String name) {
		loadNativeLibraryCalls++;
		// An already loaded library counts as success only for the class loader that loaded it.
		// Any other loader gets false instead of a second load.
		Class loaded = (Class) NativeLibraries.loadedLibraries.get(name);
		if (loaded != null) {
			if (loaded.getClassLoader() != owner.getClassLoader()) {
				return false;
			}
			return true;
		}
		Object placeholder = null;
		if (code != -8) {
			mapBlendMode(null, false);
		}
		// A library with no configured file returns false. The path is made canonical before
		// loading, and the owner is recorded only after System.load returns. Any Throwable is
		// logged and reported as false.
		File file = (File) LibraryFileHolder.files.get(name);
		if (file != null) {
			try {
				file = new File(file.getCanonicalPath());
				preloadJawt(name);
				System.load(file.getPath());
				NativeLibraries.loadedLibraries.put(name, owner);
				return true;
			} catch (Throwable e) {
				DebugLog.error("native load failed name=" + name + " file=" + file, e);
				return false;
			}
		}
		return false;
	}

	private static final void preloadJawt(String name) {
		// Only jaclib on an OS name starting with win triggers this. jawt.dll is looked for under
		// java.home/bin, then under java.home/jre/bin, and is loaded first so it is already
		// present when the library itself loads. Failures are logged and swallowed, so the main
		// load still proceeds.
		if ("jaclib".equals(name) && ClientInfo.osName != null && ClientInfo.osName.startsWith("win")) {
			try {
				String property = System.getProperty("java.home");
				if (property == null) {
					return;
				}
				File file = new File(new File(property, "bin"), "jawt.dll");
				if (!file.exists()) {
					file = new File(new File(new File(property), "jre" + File.separator + "bin"), "jawt.dll");
				}
				if (file.exists()) {
					System.load(file.getPath());
					DebugLog.info("preloaded jawt file=" + file.getPath());
				}
			} catch (Throwable e) {
				DebugLog.error("jawt preload failed", e);
			}
			return;
		}
	}

	@Override
	final QueuedModel createModel(DisplayTarget target, byte mode) {
		createAppearanceCalls++;
		RenderSurface surface = target.getBuffer();
		// Passes positionY less 10 here, whereas checkRegion passes positionY unchanged.
		surface.GA(positionX, -10 + positionY, plane);
		QueuedModel appearance = LightingPool.obtain(3, (byte) -67);
		// ~id != 0 is the same test as id != -1, so an id of -1 means this layer is absent and its
		// slot stays untouched.
		if (~thirdSpriteId != 0) {
			Model model = InterfaceRenderer.locLoader.getItemDefinition(-1, thirdSpriteId).getInterfaceModel(
					2048, target,
					thirdOffset, 0, -1,
					-4039, 0, null, null);
			if (model != null) {
				model.render(
						surface,
						appearance.entries[2], 0);
			}
		}
		if (~secondSpriteId != 0) {
			Model model = InterfaceRenderer.locLoader.getItemDefinition(-1, secondSpriteId).getInterfaceModel(
					2048, target,
					secondOffset, 0, -1,
					-4039, 0, null, null);
			if (model != null) {
				model.render(
						surface,
						appearance.entries[1], 0);
			}
		}
		// The base layer has no -1 check and is always looked up. A null model leaves entry 0
		// untouched.
		Model model = InterfaceRenderer.locLoader.getItemDefinition(-1, baseSpriteId).getInterfaceModel(
				2048, target, baseOffset,
				0, -1, -4039, 0, null, null);
		if (model != null) {
			model.render(surface, appearance.entries[0],
					0);
		}
		// Modes above -47 also flush pending interface updates after drawing, with code 88.
		if (mode > -47) {
			flushPending(88, true);
		}
		return appearance;
	}

	public static void releaseBuffers(int code) {
		decodeTable = null;
		cachedSprite = null;
		// Only code 0 also drops the scratch array. The decode table and the cached sprite are
		// always cleared.
		if (code == 0) {
			scratchInts = null;
		}
	}

	@Override
	final void prepare(byte code, DisplayTarget target) {
		clearScratchCalls++;
		if (code < 91) {
			cachedSprite = null;
		}
	}

	@Override
	final CircleHitbox createHitbox(byte code, DisplayTarget target) {
		// Always returns null. The counter only increments for codes above 121.
		if (code <= 121) {
			return null;
		}
		probeOverlayCalls++;
		return null;
	}

	static final void flushPending(int code, boolean flag) {
		ColourSpriteOperation.createPacket((byte) 118, OutgoingOpcodes.pendingFlush);
		PacketCounters.unusedCount++;
		flushPendingCalls++;
		// The list is walked with first and next. When the current entry is no longer linked, the
		// walk restarts from the head, and an empty list ends the loop. Only entries with mode 0
		// get their subcomponents refreshed.
		for (InterfaceOpenNode entry = (InterfaceOpenNode) InterfaceState.openInterfaces.first(
				-117); entry != null; entry = (InterfaceOpenNode) InterfaceState.openInterfaces
						.next(0)) {
			if (!entry.isLinked(64)) {
				entry = (InterfaceOpenNode) InterfaceState.openInterfaces.first(-122);
				if (entry == null) {
					break;
				}
			}
			if (entry.mode == 0) {
				NodeList.refreshSubs(true, flag, entry, -101);
			}
		}
		// The pending definition is marked loaded and cleared only for code -1. The call from
		// createModel passes 88 and never reaches this.
		if (code == -1 && PermutationNode.pendingDefinition != null) {
			Bounds.markLoaded(PermutationNode.pendingDefinition,
					0);
			PermutationNode.pendingDefinition = null;
		}
	}

	@Override
	final boolean checkRegion(int x, int y, int threshold, DisplayTarget target) {
		hitTestCalls++;
		RenderSurface surface = target.getBuffer();
		surface.GA(positionX, positionY, plane);
		// Thresholds below 117 report no hit without loading any model.
		if (threshold < 117) {
			return false;
		}
		// The base layer is tested first, then the second and third, each only if its id is not
		// -1. The first model that contains the point returns true.
		Model model = InterfaceRenderer.locLoader.getItemDefinition(-1, baseSpriteId).getInterfaceModel(
				131072, target, baseOffset,
				0, -1, -4039, 0, null, null);
		if (model != null && model.containsPoint(x, y, surface, true)) {
			return true;
		}
		if (secondSpriteId != -1) {
			Model secondModel = InterfaceRenderer.locLoader.getItemDefinition(-1, secondSpriteId).getInterfaceModel(
					131072, target,
					secondOffset, 0, -1, -4039, 0, null, null);
			if (secondModel != null && secondModel.containsPoint(x, y, surface, true)) {
				return true;
			}
		}
		if (thirdSpriteId != -1) {
			Model thirdModel = InterfaceRenderer.locLoader.getItemDefinition(-1, thirdSpriteId).getInterfaceModel(
					131072, target,
					thirdOffset, 0, -1, -4039, 0, null, null);
			if (thirdModel != null && thirdModel.containsPoint(x, y, surface, true)) {
				return true;
			}
		}
		return false;
	}

	static final void applyViewport(byte code) {
		ComponentDrawer.renderContext.setColor(RedChannel.colorRed, GreenChannel.colorGreen, HashTable.colorBlue);
		applyViewportCalls++;
		// Any code other than 22 recurses once with 22, so the colour is set twice.
		if (code != 22) {
			applyViewport((byte) 22);
		}
	}

	// Maps a texture source to its OpenGL combiner operand constant.
	static final int mapBlendMode(TextureSource mode, boolean flag) {
		mapBlendModeCalls++;
		if (!flag) {
			mapBlendMode(null, true);
		}
		// Sources are compared by reference. Texture, primary colour, previous and constant each
		// map to one fixed constant, and any other source throws IllegalArgumentException.
		if (mode != TextureStage.texture) {
			if (mode != ColorSources.primaryColor) {
				if (mode == PreviousStage.previous) {
					return 34168;
				}
				if (ConstantSource.constant == mode) {
					return 34166;
				}
				throw new IllegalArgumentException();
			}
			return 34167;
		}
		return 5890;
	}

	public LayeredModelTarget() {}

	static final boolean passesMask(int unusedA, int mode, int flags) {
		passesMaskCalls++;
		// Only mode 2048 is filtered. It passes when bit 0x800 is set, so flags 0x801 pass and
		// flags 0x7FF fail.
		if (mode != 2048) {
			return true;
		}
		if ((flags & 0x800) == 0) {
			return false;
		}
		return true;
	}

	static Class findClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// The checked ClassNotFoundException is rethrown as an error that carries the same
			// message.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
