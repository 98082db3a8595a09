/**
 * The model source of an animated scenery object: the definition, where the object stands and
 * its ground fragment, rebuilt whenever the model is asked for.
 */
final class TileLookup {
	private final LocDefinition definition;
	private final byte level;
	private final byte plane;
	private final boolean lowDetail;
	private final int tileX;
	private final int tileZ;
	private final boolean castsShadow;
	private ConsoleBuffer fragment;
	CircleHitbox hitbox;
	int typeId;
	int shape;
	int rotation;
	int animationId;
	/** The frame of the playing sequence, the client cycles spent in it, and the cycle it was last advanced to. */
	private int frame, frameTick, frameCycle;
	ModelEffects lighting;

	/**
	 * level and plane are stored as bytes, so values outside -128..127 wrap.
	 */
	TileLookup(DisplayTarget target, LocDefinition definition, int shape, int rotation, int level,
			int plane, int tileX, int tileZ, boolean lowDetail, int animationId) {
		this.definition = definition;
		this.shape = shape;
		this.rotation = rotation;
		this.level = (byte) level;
		this.plane = (byte) plane;
		this.tileX = tileX;
		this.tileZ = tileZ;
		this.lowDetail = lowDetail;
		// Starts the sequence at the current cycle, so the first sequence() call counts cycles
		// from construction.
		setAnimation((byte) 0, animationId);
		typeId = definition.id;
		// Fixed at construction; a low-detail loc never casts a shadow.
		castsShadow = definition.shadowType != 0 && !lowDetail;
	}

	/**
	 * The particle emitter definition by id (PathStep.kind, the model's emitter attachments), from
	 * the particle archive as ObjectDefinitionLoader2 loads the effectors (group 1). CHOSEN: group
	 * 0, the tree shows no group for emitters. A missing file gives the defaults.
	 */
	static final SequenceFrame lookup(int guard, int id) {
		SequenceFrame cached = (SequenceFrame) DefinitionCaches.emitters.get(id, -56);
		if (cached != null) {
			return cached;
		}
		// A missing file still gives a default definition that is cached, so the archive is read
		// once per id.
		byte[] data = ClientResources.definitionArchive.getFile(0, id);
		SequenceFrame definition = new SequenceFrame();
		if (data != null) {
			definition.decode(new StreamBuffer(data), (byte) -123);
		}
		// 0xff: the mask that keeps the red base an 8-bit channel like the others.
		definition.computeInterpolation(0xff);
		// Cached only after computeInterpolation, so every cached entry is already prepared.
		DefinitionCaches.emitters.put(id, true, definition);
		return definition;
	}

	// plays sequence animationId (-1 none) from its first frame
	final void setAnimation(byte guard, int animationId) {
		this.animationId = animationId;
		frame = frameTick = 0;
		frameCycle = GameClock.defaultCounter;
	}

	/**
	 * The playing sequence (null for none or one without frames), its frame advanced by the client
	 * cycles since the last call as interface models advance (CachedModel2.updateInterfaceAnimations).
	 */
	private LocRouteDef sequence() {
		LocRouteDef route = animationId == -1 ? null : ClientConstants.soundConfig.getRoute(animationId, (byte) 0);
		if (route == null || route.modelRefs == null)
			return null;
		// Elapsed cycles build up here between calls; frames advance only when sequence() is
		// called.
		frameTick += GameClock.defaultCounter - frameCycle;
		frameCycle = GameClock.defaultCounter;
		// Leftover ticks carry across frames. With lengths 3 and 3 and 7 ticks at frame 0, this
		// passes frame 1 and reaches frame 2 with tick 1, which then wraps.
		while (frameTick > route.baseIndices[frame]) {
			frameTick -= route.baseIndices[frame];
			if (++frame >= route.modelRefs.length) {
				// Past the last frame it steps back mapIcon frames; a result out of range restarts
				// at frame 0.
				frame -= route.mapIcon;
				if (frame < 0 || frame >= route.modelRefs.length)
					frame = 0;
			}
		}
		return route;
	}

	final boolean isAnimated(int guard) {
		return animationId != -1;
	}

	final Model getModel(boolean keepFragment, int flags, int x, int z, int height, DisplayTarget target,
			boolean withFragment) {
		LocModel built = build(flags, x, z, height, target, withFragment);
		if (built == null)
			return null;
		// The fragment is kept only when both flags ask for it; otherwise the earlier fragment
		// stays.
		if (keepFragment && withFragment)
			fragment = built.fragment;
		return built.model;
	}

	private LocModel build(int flags, int x, int z, int height, DisplayTarget target, boolean withFragment) {
		// A low-detail loc always uses ground 0 with nothing above; plane 3 also has nothing
		// above.
		SceneRenderer[] grounds = lowDetail ? InstanceRegion.instanceGrounds : StandardRegion.standardGrounds;
		if (grounds == null)
			return null;
		SceneRenderer ground = grounds[lowDetail ? 0 : plane];
		SceneRenderer above = !lowDetail && plane < 3 ? grounds[plane + 1] : null;
		return definition.buildModel(ground, shape, x, rotation, 31302, target, z, withFragment, height, above, flags, sequence(), frame);
	}

	// moves the ground fragment of the last model to where the model is drawn
	final void place(DisplayTarget target, RenderSurface surface, int localX, int localZ, Model model,
			int x, int z, byte guard, boolean draw) {
		if (fragment != null && draw)
			FragmentUpdater.update(fragment, level, tileX, tileZ, null);
	}

	final void apply(byte guard, DisplayTarget target) {
		if (fragment != null)
			FragmentApplier.apply(fragment, level, tileX, tileZ, null);
	}

	final void update(int guard, DisplayTarget target) {
		if (fragment != null) {
			FragmentUpdater.update(fragment, level, tileX, tileZ, null);
			// Cleared after the update, so a second call does nothing until a new fragment is
			// kept.
			fragment = null;
		}
	}

	// draws the model standing at world (x, height, z) with the lighting (null: none); returns its hitbox, made or updated
	final CircleHitbox draw(DisplayTarget target, int x, int height, int z, QueuedModel lighting, CircleHitbox hitbox) {
		Model model = getModel(true, 2048, x, z, 0, target, false);
		if (model == null)
			return hitbox;
		RenderSurface surface = target.getBuffer();
		surface.GA(x, height, z);
		// A tile is 512 world units: x 5376 is tile 10.
		place(target, surface, x >> 9, z >> 9, model, x >> 9, z >> 9, (byte) -82, true);
		LightingState light = lighting == null ? null : lighting.entries[0];
		if (this.lighting == null)
			model.render(surface, light, 0);
		else
			target.drawModel(model, this.lighting.getSceneFlags(), surface, light, 0);
		// A hitbox that is passed in is updated in place; one is created only when none is given.
		if (hitbox == null)
			return HitboxFactory.create(255, model, x, height, z);
		HitboxOutputStream.updateHitbox(height, -75, x, model, hitbox, z);
		return hitbox;
	}

	// draws the loc standing at world (x, height, z), lit by a shadow light when it casts one; keeps its hitbox, returns the light
	final QueuedModel drawLit(DisplayTarget target, int x, int height, int z) {
		// A shadow light is obtained only for locs that cast a shadow; otherwise the light is
		// null.
		QueuedModel light = castsShadow ? LightingPool.obtain(1, (byte) -87) : null;
		hitbox = draw(target, x, height, z, light, hitbox);
		return light;
	}

	// whether the screen point (screenX, screenY) hits the model standing at world (x, height, z)
	final boolean contains(int screenX, int screenY, DisplayTarget target, int x, int height, int z) {
		Model model = getModel(false, 131072, x, z, 0, target, false);
		if (model == null)
			return false;
		RenderSurface surface = target.getBuffer();
		surface.GA(x, height, z);
		return model.containsPoint(screenX, screenY, surface, false);
	}

	// builds the model with its ground fragment before the frame
	final void prepare(DisplayTarget target, int x, int height, int z) {
		Model model = getModel(true, 262144, x, z, 0, target, true);
		if (model != null) {
			RenderSurface surface = target.getBuffer();
			surface.GA(x, height, z);
			// draw is false, so preparing keeps the fragment without moving it.
			place(target, surface, x >> 9, z >> 9, model, x >> 9, z >> 9, (byte) -122, false);
		}
	}
}
