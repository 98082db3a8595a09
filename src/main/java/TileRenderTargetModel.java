/**
 * Scene object that keeps its own Model, built from a LocDefinition in the constructor and rebuilt
 * on demand by buildRenderData. getRenderableForState reuses the stored model only while the
 * display target accepts its flags; otherwise it builds a fresh one without storing it. Hit tests
 * and hitboxes go through that method, while rendering uses the stored model. A scene fragment
 * built with the model is handed out once, by update or applyModel, then cleared.
 */
final class TileRenderTargetModel extends TileRenderTarget implements SceneObject {

	/**
	 * True only for a nonzero shadowType at full detail; createModel then takes a lighting entry
	 * from LightingPool.
	 */
	private boolean 	castsShadow;
	private CircleHitbox 	hitbox;
 	/**
 	 * Fragment from the last build; update and applyModel hand it on and null it.
 	 */
 	private ConsoleBuffer model;
	private boolean		lowDetail;
	Model 			renderable;

	private byte rotation;
	private byte level;
	private byte shape;
	/**
	 * Kept as short; getTypeId masks with 0xffff, so id 40000 stored as -25536 reads back as
	 * 40000.
	 */
	private short typeId;

	private boolean mirrored;
	private boolean hasOverlay;

	static long			timestamp;
	static int			isAnimatedCallCount;
	static int 			getShapeCallCount;
	static int 			updateCallCount;
	static int 			getRotationCallCount;
	static int 			releaseRenderableCallCount;
	static int 			getTypeIdCallCount;
	static int 			applyModelCallCount;
	static int 			getRenderableCallCount;
	static int 			renderableForStateCallCount;
	static int 			buildRenderDataCallCount;
	static int 			resetStateCallCount;
	static int			createSpriteCallCount;
	static int 			isReadyCallCount;
	static int 			checkRegionCallCount;
	static int 			drawToCallCount;
	static int 			prepareCallCount;
	static int 			createModelCallCount;

	/**
	 * Returns the stored model only when getSample on its h() value with these flags yields 0.
	 * Otherwise it builds a new model on each call and never stores it.
	 */
	private final Model getRenderableForState(int flags, DisplayTarget displayTarget, byte dummy) {
		if(dummy >= -29)
			hitbox = null;
		renderableForStateCallCount++;
		if (renderable != null && displayTarget.getSample(renderable.h(), flags) == 0) {
			return renderable;
		}
		LocModel data
			= buildRenderData(flags, false, displayTarget, false);
		if (data != null) {
			return data.model;
		}
		return null;
	}

	private final LocModel buildRenderData(int flags, boolean dummy, DisplayTarget displayTarget, boolean withFragment) {
		if(dummy)
			getRotation(-106);
		buildRenderDataCallCount++;
		LocDefinition definition = ClearKeyEvents.definitionCache.loadEntry(typeId & 0xffff,(byte)123);
		SceneRenderer aboveRenderer;
		SceneRenderer tileRenderer;
		// Low detail pairs standardGrounds[0] above with the instance ground of this level.
		// Otherwise level 2, for example, pairs standardGrounds[3] above with standardGrounds[2],
		// and level 3 has nothing above.
		if(lowDetail) {
			aboveRenderer = StandardRegion.standardGrounds[0];
			tileRenderer = InstanceRegion.instanceGrounds[level];
		}
		else {
			if(level < 3)
				aboveRenderer = StandardRegion.standardGrounds[1+level];
			else
				aboveRenderer = null;
			tileRenderer = StandardRegion.standardGrounds[level];
		}
		return definition.buildModel(tileRenderer, shape, tileX, rotation, 31302, displayTarget, tileZ, withFragment, height,aboveRenderer,flags);
	}

	@Override
    public final Model getRenderable(int flags, int dummy,DisplayTarget displayTarget) {
		getRenderableCallCount++;
		if(dummy != 17925)
			releaseRenderable(false);
	    return getRenderableForState(flags, displayTarget,(byte)-87);
	}

	@Override
	final boolean checkRegion(int regionX, int regionY, int dummy, DisplayTarget displayTarget) {
		if(dummy < 117)
			return false;
		checkRegionCallCount++;
		// Uses flags 131072 and hands the tile position to the surface's GA before the point test,
		// as createModel does.
		Model model = getRenderableForState(131072, displayTarget, (byte)-96);
		if(model != null) {
			RenderSurface renderSurface = displayTarget.getBuffer();
			renderSurface.GA(tileX, height, tileZ);
	        return model.containsPoint(regionX, regionY, renderSurface, false);
		}
	    return false;
	}

	@Override
	public final void releaseRenderable(boolean bool) {
		if(renderable != null)
			renderable.unload();
		releaseRenderableCallCount++;
		if(!bool)
			buildRenderData(3, false, null, false);
	}

  	TileRenderTargetModel(DisplayTarget target,LocDefinition objectDef, int level,
  			int surface,int i,int z,boolean lowDetail, int shape, int rotation, boolean mirrored) {
  		super(surface,i,z,RenderModeController.rotateIndex(shape, 11330, rotation));
  		castsShadow = ((objectDef.shadowType != 0) && !lowDetail);
  		this.lowDetail = lowDetail;
  		this.tileZ = z;
  		this.level = (byte) level;
  		this.shape = (byte) shape;
  		this.rotation = (byte) rotation;
  		this.mirrored = mirrored;
  		this.tileX = surface;
  		typeId = (short) (objectDef.id);
  		hasOverlay = ((target.isOverlaySupported()) &&
				   (objectDef.overlayEnabled) &&
				   (!lowDetail) &&
				   (PreferencesHolder.preferences
				    .checkPendingState(28869, PreferenceKeys.overlayKey)) != 0);
  		// Mirrored objects add 0x10000, giving 67584, and keep a copy made with those flags. If
  		// the build returns null, both fields stay null and later calls to getRenderableForState
  		// rebuild.
  		int flags = 2048;
  		if(mirrored) {
  			flags = 2048|0x10000;
  		}
  		LocModel local = buildRenderData(flags, false, target, hasOverlay);
  		if(local != null) {
  			renderable = local.model;
  			model = local.fragment;
  			if(mirrored) {
  				renderable = renderable.copy((byte)0,flags,false);
  			}
   		}
  	}

	@Override
  	public final int getShape(byte dummy) {
		if(dummy <= 35) {
			return -86;
		}
		getShapeCallCount++;
		return shape;
	}

	@Override
  	public final int getRotation(int dummy) {
		if(dummy != 20377) {
			return -103;
		}
		getRotationCallCount++;
		return rotation;
	}

	@Override
  	final boolean isReady(int dummy) {
		if(dummy != 0) {
			typeId = -28;
		}
		isReadyCallCount++;
		return mirrored;
	}

	@Override
  	final void resetState(int i) {
		mirrored = false;
		resetStateCallCount++;
		if(renderable != null) {
			// Passes h() with bit 0x10000 cleared to ia; this is the bit the constructor adds for
			// mirrored objects.
			renderable.ia(renderable.h() & ~0x10000);
		}
		if(i <= 118){
			checkRegion(73,-53,18,null);
		}
	}

	@Override
	final void drawTo(RenderTarget class24, int destination, DisplayTarget displayTarget, int leftRight, int upDown, int offset, boolean draw) {
		// Merges only with a TileRenderTargetModel or ModelEntity, and only when both sides have a
		// model; any other target is ignored.
		if(!(class24 instanceof TileRenderTargetModel)) {
			if(class24 instanceof ModelEntity) {
				ModelEntity modelEntity = (ModelEntity) class24;
				if(renderable != null && modelEntity.model != null)
					renderable.merge(modelEntity.model,leftRight,destination,offset,draw);
			}
		}
		else {
			TileRenderTargetModel tileRenderTargetModel = (TileRenderTargetModel) class24;
			if(renderable != null && tileRenderTargetModel.renderable != null) {
				renderable.merge(tileRenderTargetModel.renderable, leftRight, destination, offset, draw);
			}
		}
		if(upDown != -8763) {
			releaseRenderable(false);
		}
		drawToCallCount++;
  	}

	@Override
  	final void prepare(byte dummy,DisplayTarget target) {
		if(dummy < 91) {
			model = null;
		}
		prepareCallCount++;
	}

	@Override
  	final QueuedModel createModel(DisplayTarget target, byte dummy) {
		createModelCallCount++;
		if(renderable != null) {
			RenderSurface renderSurface = target.getBuffer();
			renderSurface.GA(tileX, height, tileZ);
			QueuedModel lighting = null;
			if(castsShadow) {
				lighting = LightingPool.obtain(1,(byte) -101);
			}
		    if(dummy >= -47) {
				createHitbox((byte)124,null);
			}
			renderable.render(renderSurface, (lighting == null) ? null : lighting.entries[0], 0);
			return lighting;
		}
		return null;
	}

	@Override
  	public final void update(int dummy, DisplayTarget target) {
		updateCallCount++;
		// Works only for this argument. The stored fragment wins, and a rebuild with flags 262144
		// runs only when none is stored and hasOverlay is set.
		if(dummy == -20929) {
			Object placeholder = null;
		    ConsoleBuffer sceneFragment;
			if(model == null && hasOverlay) {
				LocModel local = buildRenderData(262144,false,target,true);
				sceneFragment = (local != null) ? local.fragment : null;
			}
		    else {
		    	sceneFragment = model;
		    	model = null;
		    }
			if (sceneFragment != null)
			    FragmentUpdater.update(sceneFragment, level, tileX, tileZ, null);
		}
	}

	@Override
  	public final void applyModel(int preferenceTypeFlags, DisplayTarget preferenceSet) {
		applyModelCallCount++;
		Object placeholder = null;
		if(preferenceTypeFlags != 27921) {
			drawTo(null, 112, null, -39, 6, 27, true);
		}
	    ConsoleBuffer sceneFragment;
		// Same choice as update, but the fragment goes to FragmentApplier whatever the argument.
		if (model != null) {
		    sceneFragment = model;
		    model = null;
		}
		else if(hasOverlay) {
			LocModel local = buildRenderData(262144,false,preferenceSet,true);
			sceneFragment =  (local != null) ? local.fragment : null;
		}
	    else {
	    	sceneFragment = null;
	    }
		if(sceneFragment != null)
		    FragmentApplier.apply(sceneFragment,level, tileX, tileZ, null);
	}

	@Override
  	final CircleHitbox createHitbox(byte dummy, DisplayTarget displayTarget) {
		if(dummy <= 121) {
			hitbox = null;
		}
		// Built lazily from the flag-0 model and cached; an argument of 121 or less clears it
		// first, forcing a rebuild.
		if(hitbox == null) {
			hitbox = HitboxFactory.create(255, getRenderableForState(0, displayTarget, (byte) -43),tileX, height, tileZ);
		}
		createSpriteCallCount++;
		return hitbox;
	}

	@Override
  	public final boolean isAnimated(boolean bool) {
		isAnimatedCallCount++;
		if(bool) {
			return true;
		}
		return hasOverlay;
	}

	@Override
  	public final int getTypeId(int dummy) {
		getTypeIdCallCount++;
		if(dummy != -5582) {
			return -71;
		}
		return 0xffff & typeId;
	}
}
