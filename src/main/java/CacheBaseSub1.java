/**
 * Loads the default sprite groups from the cache and keeps textures for single images.
 * loadDefaultSprites reads each group's file, turns every IndexedSprite into a Sprite through the
 * display target, and stores the results in a static array on a holder class; two files are kept
 * as single sprites instead. clearSlots resets the value and count arrays of an IntArrayEntry
 * fetched from GameClientRefresher. Each instance owns one D3DTexture2D built from alpha bytes or
 * from int pixels.
 */
final class CacheBaseSub1 extends CacheBase {
	
	/**
	 * Created in either constructor and never reassigned in this class.
	 */
	D3DTexture2D buffer;
	
	static int loadDefaultSpritesCalls;
	static int clearSlotsCalls;
	/**
	 * Cleared by loadDefaultSprites when variant is not 81 and by every releaseLabel call; nothing
	 * in this class sets it again after that.
	 */
	static ScriptOwner scriptOwner = new ScriptOwner("", 14);

	/** Loads each sprite group from the cache and creates its copies through the display target. */
	static final void loadDefaultSprites(DisplayTarget displayTarget, OpcodeCache cache, byte variant) {
		++loadDefaultSpritesCalls;

		// Every group follows the same pattern: the holder gets a new array sized to the file's
		// sprite count, replacing the old one, so a file with zero sprites yields an empty array,
		// and each element is converted with createFontBuffer(..., true).
		IndexedSprite[] sprites = IndexedSprite.loadSpritesFromFile(cache, OpcodeHolder8.spriteFileId, 0);
		DefaultSprites.healthBar = new Sprite[sprites.length];
		for (int i = 0; sprites.length > i; ++i) {
			DefaultSprites.healthBar[i] = displayTarget.createFontBuffer(sprites[i], true);
		}

		IndexedSprite[] sprites2 = IndexedSprite.loadSpritesFromFile(cache, SpriteHolderA.spriteFileId, 0);
		DefaultBarSprites.timerBar = new Sprite[sprites2.length];
		for (int i = 0; sprites2.length > i; ++i) {
			DefaultBarSprites.timerBar[i] = displayTarget.createFontBuffer(sprites2[i], true);
		}

		IndexedSprite[] sprites3 = IndexedSprite.loadSpritesFromFile(cache, SpriteHolderB.spriteFileId, 0);
		NpcNode.headIconSprites = new Sprite[sprites3.length];
		for (int i = 0; sprites3.length > i; ++i) {
			NpcNode.headIconSprites[i] = displayTarget.createFontBuffer(sprites3[i], true);
		}

		// This group's file id comes from RenderTarget.minimapIconsFileId, not from a spriteFileId
		// field.
		IndexedSprite[] sprites4 = IndexedSprite.loadSpritesFromFile(cache, RenderTarget.minimapIconsFileId, 0);
		MinimapIconSprites.icons = new Sprite[sprites4.length];
		for (int i = 0; sprites4.length > i; ++i) {
			MinimapIconSprites.icons[i] = displayTarget.createFontBuffer(sprites4[i], true);
		}

		IndexedSprite[] sprites5 = IndexedSprite.loadSpritesFromFile(cache, SpriteHolderJ.spriteFileId, 0);
		HintArrowSprites.sprites = new Sprite[sprites5.length];
		for (int i = 0; sprites5.length > i; ++i) {
			HintArrowSprites.sprites[i] = displayTarget.createFontBuffer(sprites5[i], true);
		}

		IndexedSprite[] sprites6 = IndexedSprite.loadSpritesFromFile(cache, SpriteHolderE.spriteFileId, 0);
		MiscUtils.sprites = new Sprite[sprites6.length];
		for (int i = 0; sprites6.length > i; ++i) {
			MiscUtils.sprites[i] = displayTarget.createFontBuffer(sprites6[i], true);
		}

		IndexedSprite[] sprites7 = IndexedSprite.loadSpritesFromFile(cache, ConfigKeyTableW.spriteFileId, 0);
		SpriteArrayHolder.sprites = new Sprite[sprites7.length];
		for (int i = 0; sprites7.length > i; ++i) {
			SpriteArrayHolder.sprites[i] = displayTarget.createFontBuffer(sprites7[i], true);
		}

		IndexedSprite[] sprites8 = IndexedSprite.loadSpritesFromFile(cache, ClientRenderSettings.spriteFileId, 0);
		HitmarkSprites.sprites = new Sprite[sprites8.length];
		for (int i = 0; sprites8.length > i; ++i) {
			HitmarkSprites.sprites[i] = displayTarget.createFontBuffer(sprites8[i], true);
		}

		IndexedSprite[] sprites9 = IndexedSprite.loadSpritesFromFile(cache, InterfaceRenderer.spriteFileId, 0);
		ArrowSprites.arrowSprites = new Sprite[sprites9.length];
		for (int i = 0; i < sprites9.length; ++i) {
			ArrowSprites.arrowSprites[i] = displayTarget.createFontBuffer(sprites9[i], true);
		}

		IndexedSprite[] sprites10 = IndexedSprite.loadSpritesFromFile(cache, CacheIndexes.spriteFileId, 0);
		FlagSprites.flagSprites = new Sprite[sprites10.length];
		for (int i = 0; i < sprites10.length; ++i) {
			FlagSprites.flagSprites[i] = displayTarget.createFontBuffer(sprites10[i], true);
		}

		IndexedSprite[] sprites11 = IndexedSprite.loadSpritesFromFile(cache, OpcodeHolder28.spriteFileId, 0);
		PvpSprites.icons = new Sprite[sprites11.length];
		for (int i = 0; sprites11.length > i; ++i) {
			PvpSprites.icons[i] = displayTarget.createFontBuffer(sprites11[i], true);
		}

		IndexedSprite[] sprites12 = IndexedSprite.loadSpritesFromFile(cache, WidgetPanel.spriteFileId, 0);
		SpriteCache.sprites = new Sprite[sprites12.length];
		for (int i = 0; sprites12.length > i; ++i) {
			SpriteCache.sprites[i] = displayTarget.createFontBuffer(sprites12[i], true);
		}

		// These two files are read with loadSprite and stored as single Sprite fields rather than
		// arrays.
		SpriteDrawing.rotatedDrawer = displayTarget.createFontBuffer(IndexedSprite.loadSprite(cache, CounterHolderA.spriteFileId, 0), true);
		CameraYaw.sprite = displayTarget.createFontBuffer(IndexedSprite.loadSprite(cache, LoadState.spriteFileId, 0), true);

		IndexedSprite[] sprites13 = IndexedSprite.loadSpritesFromFile(cache, LayerLookup.spriteFileId, 0);
		// The check sits between reading the last file and storing it; any variant other than 81
		// nulls scriptOwner, while sprite loading proceeds the same either way.
		if (variant != 81) {
			scriptOwner = null;
		}
		MinimapEdgeSprites.arrows = new Sprite[sprites13.length];
		for (int i = 0; i < sprites13.length; ++i) {
			MinimapEdgeSprites.arrows[i] = displayTarget.createFontBuffer(sprites13[i], true);
		}
	}

	static final void clearSlots(int i, boolean bln, byte b) {
		++clearSlotsCalls;
		// A null entry leaves nothing to reset, so the method then only counts the call.
		IntArrayEntry entry = GameClientRefresher.getArray(i, bln, 27628);
		int unusedValue = 120 / ((b - -47) / 37);

		if (entry != null) {
			// counts is indexed by the same slot, so it must be at least as long as values.
			for (int slot = 0; entry.values.length > slot; ++slot) {
				// Every slot ends with value -1 and count 0; for example, values of length 3 sets
				// values[0..2] and counts[0..2].
				entry.values[slot] = -1;
				entry.counts[slot] = 0;
			}
		}
	}

	/**
	 * Both branches leave scriptOwner null, so every call ends with it cleared whatever the
	 * argument.
	 */
	public static void releaseLabel(int bogus) {
		if (bogus != 8716) {
			scriptOwner = null;
		}
		scriptOwner = null;
	}

	/**
	 * Both constructors create the texture and then apply the same setWrap call. This one takes
	 * byte data and the other takes int pixels.
	 */
	CacheBaseSub1(DirectXToolkit displayTarget, int width, int height, byte[] data) {
		buffer = new D3DTexture2D(displayTarget, PixelFormat.ALPHA, width, height, false, data, 0, 0);
		buffer.setWrap(false, (byte) -68, false);
	}

	/**
	 * Unlike the byte constructor, no PixelFormat is passed here.
	 */
	CacheBaseSub1(DirectXToolkit displayTarget, int width, int height, int[] pixels) {
		buffer = new D3DTexture2D(displayTarget, width, height, false, pixels, 0, 0);
		buffer.setWrap(false, (byte) -68, false);
	}

}
