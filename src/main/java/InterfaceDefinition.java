/**
 * One interface component. uid is group << 16 | file; parentId is the parent's uid or -1.
 */
final class InterfaceDefinition {
	int uid = -1;
	int parentId = -1;
	int componentIndex = -1;
	int slotIndex = -1;
	int type;
	int scriptSlot;
	int x, y, width, height;
	int baseX, baseY, fixedWidth, fixedHeight;
	byte xMode, yMode;
	int xAltMode, yAltMode;
	boolean hidden;
	int scrollX, scrollY, scrollWidth, scrollHeight;
	int color;
	int alpha;
	boolean filled;
	int lineWidth = 1;
	boolean lineMirrored;
	int fontId = -1;
	String text = "";
	String name = "";
	String altText = "";
	String tooltip = "";
	String actionName;
	String optionText;
	String[] options;
	int textLineHeight;
	int textHorizontalAlign;
	int textVerticalAlign;
	int textMaxLines;
	boolean textShadow;
	int spriteId = -1;
	int overlaySprite = -1;
	int spriteAngle;
	boolean tiled;
	int vectorGraphicId = -1;
	int graphicAngle;
	int graphicScale;
	int itemId = -1;
	int itemAmount;
	int itemBorder;
	int itemOutline;
	int itemShadowColor;
	boolean usePlayerAppearance;
	int modelType = 1;
	int modelId = -1;
	int mediaSubId = -1;
	long playerNameHash;
	int modelOffsetX, modelOffsetY;
	int translateX, translateY;
	int rotationX, rotationY, rotationZ;
	int zoom = 100;
	int modelBaseWidth, modelBaseHeight;
	boolean orthographic;
	int projectionScale;
	int projectionDepth;
	boolean disableSmoothing;
	int animationId = -1;
	int animationFrame;
	int nextAnimationFrame = 1;
	int animationTick;
	int standAnimationId = -1;
	int moveAnimationId = -1;
	int dragRenderMode;
	boolean selected;
	int redrawStamp = -1;
	int rectSlot = -1;
	int[] paramValues;
	InterfaceDefinition[] components;
	Object[] ops;
	Object[] scriptArgs;
	Object[] loadHook;
	Object[] layoutHook;
	Object[] scrollHook;
	Object[] resizeHook;
	/** Particle system of the model shown (type 6), made when the model has emitters. */
	ModelEffects modelEffect;

	private CacheBase mask;
	private int maskSpriteId = -1;
	private Sprite sprite;
	private int cachedSpriteId = -1;
	private Model model;
	private int cachedModelId = -1;
	private static final java.util.HashMap<Integer, TextRenderer> fonts = new java.util.HashMap<Integer, TextRenderer>();
	private static DisplayTarget fontToolkit;

	/**
	 * Reads one component file. Layout (after the leading 0xff marker): type, [name if type bit 7],
	 * content slot, parent (0xffff none), x, y, width, height (signed shorts), the four layout modes,
	 * hidden, slot (0xffff none), then the type's fields, then options, action name, tooltip, params and scripts.
	 */
	final void decode(StreamBuffer buffer, byte guard) {
		// The marker byte is read and not checked.
		buffer.readUnsignedByte();
		type = buffer.readUnsignedByte();
		// Bit 7 of the type byte flags a name. The type itself is the low 7 bits.
		if ((type & 0x80) != 0) {
			type &= 0x7f;
			name = buffer.readString();
		}
		scriptSlot = buffer.readUnsignedShort();
		int parent = buffer.readUnsignedShort();
		// uid must be set before decode, since the parent keeps this component's group. uid
		// 0x00050003 with parent 7 gives 0x00050007.
		parentId = parent == 65535 ? -1 : (uid & ~0xffff) | parent;
		// The short cast makes positions signed: 0xFFF6 gives -10. Width and height stay unsigned.
		x = baseX = (short) buffer.readUnsignedShort();
		y = baseY = (short) buffer.readUnsignedShort();
		width = fixedWidth = buffer.readUnsignedShort();
		height = fixedHeight = buffer.readUnsignedShort();
		xAltMode = buffer.readUnsignedByte();
		yAltMode = buffer.readUnsignedByte();
		xMode = (byte) buffer.readUnsignedByte();
		yMode = (byte) buffer.readUnsignedByte();
		hidden = buffer.readUnsignedByte() == 1;
		slotIndex = buffer.readId();
		// Other types read no fields of their own.
		if (type == 0) {
			scrollWidth = buffer.readUnsignedShort();
			scrollHeight = buffer.readUnsignedShort();
		} else if (type == 3) {
			color = buffer.readInt();
			filled = buffer.readUnsignedByte() == 1;
			alpha = buffer.readUnsignedByte();
		} else if (type == 4) {
			fontId = buffer.readId();
			text = buffer.readString();
			textLineHeight = buffer.readUnsignedByte();
			textHorizontalAlign = buffer.readUnsignedByte();
			textVerticalAlign = buffer.readUnsignedByte();
			textShadow = buffer.readUnsignedByte() == 1;
			textMaxLines = buffer.readUnsignedByte();
			color = buffer.readInt();
			alpha = buffer.readUnsignedByte();
		} else if (type == 5) {
			spriteId = buffer.readInt();
			spriteAngle = buffer.readUnsignedShort();
			tiled = buffer.readUnsignedByte() == 1;
			alpha = buffer.readUnsignedByte();
			color = buffer.readInt();
			vectorGraphicId = buffer.readId();
			graphicAngle = buffer.readUnsignedShort();
			graphicScale = buffer.readUnsignedShort();
		} else if (type == 6) {
			modelType = buffer.readUnsignedByte();
			modelId = buffer.readId();
			modelOffsetX = (short) buffer.readUnsignedShort();
			modelOffsetY = (short) buffer.readUnsignedShort();
			rotationX = buffer.readUnsignedShort();
			rotationY = buffer.readUnsignedShort();
			rotationZ = buffer.readUnsignedShort();
			zoom = buffer.readUnsignedShort();
			animationId = buffer.readId();
			orthographic = buffer.readUnsignedByte() == 1;
			modelBaseWidth = buffer.readUnsignedShort();
			modelBaseHeight = buffer.readUnsignedShort();
		} else if (type == 9) {
			lineWidth = buffer.readUnsignedByte();
			color = buffer.readInt();
			lineMirrored = buffer.readUnsignedByte() == 1;
		}
		// A count of 0 leaves options null.
		int count = buffer.readUnsignedByte();
		if (count > 0) {
			options = new String[count];
			for (int i = 0; i < count; i++)
				options[i] = buffer.readString();
		}
		actionName = buffer.readString();
		tooltip = buffer.readString();
		count = buffer.readUnsignedByte();
		if (count > 0) {
			paramValues = new int[count];
			for (int i = 0; i < count; i++)
				paramValues[i] = buffer.readInt();
		}
		// The six scripts are read in this fixed order.
		ops = readScript(buffer);
		loadHook = readScript(buffer);
		layoutHook = readScript(buffer);
		scrollHook = readScript(buffer);
		resizeHook = readScript(buffer);
		scriptArgs = readScript(buffer);
	}

	/** A script is its argument count, then per argument a tag (0 int, 1 string) and value. */
	private static Object[] readScript(StreamBuffer buffer) {
		int count = buffer.readUnsignedByte();
		// An empty script is null, not an empty array.
		if (count == 0)
			return null;
		Object[] script = new Object[count];
		for (int i = 0; i < count; i++) {
			// Any tag other than 1 is read as an int.
			if (buffer.readUnsignedByte() == 1)
				script[i] = buffer.readString();
			else
				script[i] = new Integer(buffer.readInt());
		}
		return script;
	}

	/** Sets (or with null clears) the right-click option at index, growing the list as needed. */
	final void setOption(byte guard, int index, String option) {
		// Clearing beyond the list returns without growing it.
		if (options == null || options.length <= index) {
			if (option == null)
				return;
			// For example, a 2-entry list set at index 4 grows to 5, leaving slots 2-3 null.
			String[] grown = new String[index + 1];
			if (options != null)
				System.arraycopy(options, 0, grown, 0, options.length);
			options = grown;
		}
		// A null inside the list clears the slot and does not shrink the list.
		options[index] = option;
	}

	/** The component's sprite as drawn by the toolkit, cached until spriteId changes. */
	final Sprite getSprite(byte guard, DisplayTarget toolkit) {
		if (spriteId == -1)
			return null;
		// Only a spriteId change is noticed here. After a toolkit change, releaseToolkitObjects
		// must run first.
		if (sprite != null && cachedSpriteId == spriteId)
			return sprite;
		IndexedSprite source = IndexedSprite.loadFirstSprite(IndexHost.idx8, spriteId);
		// Null while the sprite file is missing. Nothing is cached, so the next call tries again.
		if (source == null)
			return null;
		sprite = toolkit.createFontBuffer(source, true);
		cachedSpriteId = spriteId;
		return sprite;
	}

	/** Drops the mask, sprite and model made by the toolkit in use (a renderer switch), so the next draw makes them again. */
	final void releaseToolkitObjects() {
		mask = null;
		sprite = null;
		model = null;
	}

	/**
	 * The clip mask of the component's sprite (minimap and compass shape): for each row the first
	 * opaque column and the run length up to the last opaque one.
	 */
	final CacheBase loadSprite(DisplayTarget toolkit, int guard) {
		if (spriteId == -1)
			return null;
		if (mask != null && maskSpriteId == spriteId)
			return mask;
		IndexedSprite source = IndexedSprite.loadFirstSprite(IndexHost.idx8, spriteId);
		if (source == null)
			return null;
		int w = source.getFullWidth();
		int h = source.getFullHeight();
		int[] pixels = source.getPixels();
		int[] starts = new int[h];
		int[] lengths = new int[h];
		for (int row = 0; row < h; row++) {
			// A row with no opaque pixel keeps start 0 and length w.
			int first = 0;
			int last = w;
			for (int col = 0; col < w; col++) {
				// Pixel value 0 is transparent.
				if (pixels[col + row * w] != 0) {
					first = col;
					break;
				}
			}
			// The search stops at first. With w = 6 and a row of 0,0,5,0,7,0, first is 2, last 5
			// and length 3.
			for (int col = w - 1; col >= first; col--) {
				if (pixels[col + row * w] != 0) {
					last = col + 1;
					break;
				}
			}
			starts[row] = first;
			lengths[row] = last - first;
		}
		mask = toolkit.createTexture(w, h, starts, lengths);
		maskSpriteId = spriteId;
		return mask;
	}

	/** The plain model (modelType 1) of this component, posed for the animation frame when one is given. */
	final Model getModel(LocLoader itemLoader, SequenceLoader animations, int frame, LocRouteDef animation,
			Object renderLoader, PlayerModel appearance, Object kitLoader, byte guard, Object paletteLoader,
			int nextFrame, int tick, int flags, DisplayTarget toolkit, Object baseLoader) {
		// Other model types give null here.
		if (modelType != 1 || modelId == -1)
			return null;
		// The model is remade only when modelId changes or after a release.
		if (model == null || cachedModelId != modelId) {
			byte[] data = ConfigKeyTableG.cacheOne.getFile(modelId, 0);
			if (data == null)
				return null;
			model = toolkit.createModel(new ModelTemplate(data), flags, 0, 64, 768);
			cachedModelId = modelId;
		}
		// Without an animation the cached model itself is returned. Otherwise buildModel poses it.
		if (animation == null)
			return model;
		return animation.buildModel(flags, true, (byte) 0, model, frame, 0, nextFrame, tick);
	}

	/** The text font (fontId): glyphs from the sprite archive, metrics from the font archive. */
	final TextRenderer getFont(DisplayTarget toolkit, int guard) {
		if (fontId == -1)
			return null;
		// Fonts are shared by all components and dropped whenever the toolkit changes.
		if (fontToolkit != toolkit) {
			fonts.clear();
			fontToolkit = toolkit;
		}
		TextRenderer font = fonts.get(fontId);
		if (font != null)
			return font;
		byte[] metrics = FrameHost.idx13.getFile(fontId, 0);
		IndexedSprite[] glyphs = IndexedSprite.loadSprites(IndexHost.idx8, fontId);
		// Null while either file is missing. Nothing is cached, so the next call tries again.
		if (metrics == null || glyphs == null)
			return null;
		font = toolkit.createScene(new CameraMap(metrics), glyphs, true);
		fonts.put(fontId, font);
		return font;
	}

	/** The vector graphic vectorGraphicId from archive, or null while its file is missing. */
	final VectorGraphic getVectorGraphic(Object loader, byte guard, OpcodeCache archive) {
		// Nothing is cached, so each call decodes a new graphic.
		byte[] data = archive.getFile(vectorGraphicId, 0);
		return data == null ? null : new VectorGraphic(new StreamBuffer(data));
	}

	/** Keeps the particle system of the drawn model (its emitters and effectors) placed on it. */
	final void applyAnimation(RenderSurface matrix, Model model, int cycle, boolean check, DisplayTarget toolkit) {
		model.updateAttachments(matrix);
		PathStep[] steps = model.getPathSteps();
		CameraBlendState[] blends = model.getBlendStates();
		// A model with no emitters and no effectors releases any particle system it had.
		if ((steps == null || steps.length == 0) && (blends == null || blends.length == 0)) {
			if (modelEffect != null) {
				modelEffect.release();
				modelEffect = null;
			}
			return;
		}
		// Made once, then reused while the model keeps its effects.
		if (modelEffect == null)
			modelEffect = ModelEffects.create(cycle, true);
		modelEffect.attach(toolkit, cycle, steps, blends, false);
	}

	/**
	 * A filled polygon in a 4096 by 4096 box: point count (byte), x and y per point (shorts), colour
	 * (int). It is drawn scaled to the component, turned by angle (16384 a full turn) about the centre.
	 */
	static final class VectorGraphic {
		final int[] points;
		final int colour;

		VectorGraphic(StreamBuffer buffer) {
			// The points are stored interleaved as x, y pairs.
			points = new int[buffer.readUnsignedByte() * 2];
			for (int i = 0; i < points.length; i++)
				points[i] = buffer.readUnsignedShort();
			colour = buffer.readInt();
		}

		final void render(int unused, int width, int x, DisplayTarget toolkit, int height, int unused2, int angle, int unused3,
				int scale, int y) {
			// 16384 units make a full turn, so 4096 is a quarter turn (π/2).
			double turn = angle * Math.PI * 2.0 / 16384.0;
			double cos = Math.cos(turn);
			double sin = Math.sin(turn);
			// 0 means unscaled, and 4096 equals 1.0.
			double factor = scale == 0 ? 1.0 : scale / 4096.0;
			int[] screen = new int[points.length];
			for (int i = 0; i < points.length; i += 2) {
				// Points are centred on 2048 and mapped onto the component. With factor 1 and
				// width 100, x 4096 lands 50 right of centre.
				double px = (points[i] - 2048) * factor * width / 4096.0;
				double py = (points[i + 1] - 2048) * factor * height / 4096.0;
				// Rotation is about the component's centre. The int cast truncates toward zero.
				screen[i] = x + width / 2 + (int) (px * cos - py * sin);
				screen[i + 1] = y + height / 2 + (int) (px * sin + py * cos);
			}
			EdgeRasterizer.drawPolygon(toolkit, screen, colour);
		}
	}
}
