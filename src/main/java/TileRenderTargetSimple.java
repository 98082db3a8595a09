/**
 * Scene object that holds no model of its own. It asks its TileLookup for one on each prepare,
 * createModel, checkRegion and getRenderable call, with flags specific to each call. Placement
 * uses the tile position shifted right by 9. createModel also creates or updates a cached hitbox,
 * which createHitbox returns. drawTo and resetState throw.
 */
final class TileRenderTargetSimple extends TileRenderTarget implements SceneObject {

	private boolean 		hasOverlay;
	private CircleHitbox 	hitbox;
	TileLookup 				lookup;

	static int 				isAnimatedCallCount;
	static int 				getShapeCallCount;
	static int 				updateCallCount;
	static int 				getRotationCallCount;
	static int 				releaseRenderableCallCount;
	static int 				getTypeIdCallCount;
	static int 				applyModelCallCount;
	static int 				getRenderableCallCount;
	static int 				resetStateCallCount;
	static int				createSpriteCallCount;
	static int 				isReadyCallCount;
	static int 				checkRegionCallCount;
	static int 				drawToCallCount;
	static int 				prepareCallCount;
	static int 				createModelCallCount;
	static int 				pathBufferSizeCallCount;

	static HashTable 		cache = new HashTable(32);
	static OutgoingPacket 	outgoingOpcode = new OutgoingPacket(61,4);

	@Override
	final void prepare(byte dummy,DisplayTarget displayTarget) {
		prepareCallCount++;
		if(dummy <= 91)
			createHitbox((byte)-30,null);
		// Fetches with flags 262144 and places with the last argument false, whereas createModel
		// uses 2048 and true.
		Model model = lookup.getModel(true,262144,tileX,tileZ,0,displayTarget,true);
		if(model != null)
		{
			// The local tile index is the coordinate shifted right by 9; for example, 1536 becomes
			// 3.
			int localX = tileX >> 9;
			int localZ = tileZ >> 9;
			RenderSurface renderSurface = displayTarget.getBuffer();
			renderSurface.GA(tileX,height,tileZ);
			lookup.place(displayTarget,renderSurface, localX, localZ,model,localX,localZ,(byte)-122,false);
		}
	}

	final static int getPathBufferSize(int dummy)
	{
		pathBufferSizeCallCount++;
		// Zero when no path is stored, otherwise two per step, so 10 steps give 20.
		if(PathState.steps == null)
			return 0;
		if(dummy != 0)
			outgoingOpcode = null;
		return PathState.steps.length * 2;
	}

	public static void clearStatics2(byte dummy) {
		cache = null;
		outgoingOpcode = null;
		int foo = -120 / ((dummy + 25) / 52);
	}

	@Override
	public final void releaseRenderable(boolean flag) {
		if(flag) {
			releaseRenderableCallCount++;
		}
	}

	@Override
	public final int getTypeId(int dummy) {
		getTypeIdCallCount++;
		if(dummy != -5582)
			createHitbox((byte)-109,null);
		return lookup.typeId;
	}

	@Override
	final QueuedModel createModel(DisplayTarget displayTarget, byte dummy2) {
		createModelCallCount++;
		// If the lookup returns no model, nothing is drawn and the hitbox is left untouched.
		Model model =  lookup.getModel(true, 2048, tileX, tileZ, 0, displayTarget, false);
		if(model == null) {
			return null;
		}
		if(dummy2 > -47) {
			drawTo(null, -43, null, -63, 73, 44, true);
		}
		RenderSurface renderSurface = displayTarget.getBuffer();
		renderSurface.GA(tileX, height, tileZ);
		QueuedModel lighting = null;
		// A QueuedModel is obtained only for shadow-casting objects. Otherwise null is passed
		// to render and returned.
		if(hasOverlay) {
			lighting = LightingPool.obtain(1,(byte)-87);
		}
		int localX = tileX >> 9;
		int localZ = tileZ >> 9;
		lookup.place(displayTarget,renderSurface, localX, localZ,model,localX, localZ,(byte)-82,true);
		// With lighting on the lookup, the display target draws the model using its scene flags;
		// otherwise the model renders itself.
		if (lookup.lighting == null) {
			model.render(renderSurface, (lighting == null) ? null : lighting.entries[0], 0);
		}
		else {
			displayTarget.drawModel(model, (lookup.lighting).getSceneFlags(),renderSurface ,(lighting == null) ? null : lighting.entries[0], 0);
		}
		// The hitbox is created on the first successful call and afterwards updated with the new
		// model and position.
		if(hitbox == null) {
			hitbox = HitboxFactory.create(255,model,tileX,height,tileZ);
		}
		else {
			HitboxOutputStream.updateHitbox(height,-75,tileX,model,hitbox,tileZ);
		}
		return lighting;
	}

	@Override
	public final int getShape(byte dummy) {
		getShapeCallCount++;
		if(dummy <= 35)
			clearStatics2((byte)85);
		return lookup.shape;
	}

	@Override
	final boolean checkRegion(int regionX, int regionY, int dummy2, DisplayTarget displayTarget) {
		checkRegionCallCount++;
		Model model = lookup.getModel(false, 131072, tileX, tileZ, 0, displayTarget, false);
		if(model != null){
			RenderSurface renderSurface = displayTarget.getBuffer();
			renderSurface.GA(tileX, height, tileZ);
			if(dummy2 < 117)
				getRotation(81);
            return model.containsPoint(regionX, regionY, renderSurface, false);
		}
		return false;
	}

	@Override
	final CircleHitbox createHitbox(byte dummy, DisplayTarget displayTarget) {
		// Returns the hitbox cached by createModel only for arguments above 121, and null before
		// the first createModel.
		if(dummy <= 121)
			return null;
		createSpriteCallCount++;
		return hitbox;

	}

	@Override
	public final void applyModel(int dummy,DisplayTarget target) {
		applyModelCallCount++;
		if(dummy != 27921)
			outgoingOpcode = null;
		lookup.apply((byte)-101,target);
	}

	@Override
	final void drawTo(RenderTarget class24, int upDown, DisplayTarget displayTarget, int leftRight, int dummy, int offset,boolean draw) {
		drawToCallCount++;
		if(dummy != -8763) {
			prepare((byte)48,null);
		}
		// Always throws IllegalStateException after counting, so this type never merges with
		// another target.
		throw new IllegalStateException();
	}

	@Override
	final void resetState(int i) {
		if(i < 118) {
			hasOverlay = true;
		}
		resetStateCallCount++;
		// Always throws IllegalStateException after counting.
		throw new IllegalStateException();
	}

	@Override
	public final int getRotation(int i) {
		getRotationCallCount++;
		if(i != 20377)
			getRenderable(-51, 41, null);
		return lookup.rotation;
	}

	@Override
	final boolean isReady(int i) {
		isReadyCallCount++;
		if(i != 0) {
			hitbox = null;
		}
		// Always false for this type.
		return false;
	}

	@Override
	public final Model getRenderable(int flags, int dummy,DisplayTarget displayTarget) {
		getRenderableCallCount++;
		if(dummy != 17925) {
			drawTo(null,58,null,103,56,54,true);
		}
		// Unlike the other lookups, this passes 0 for both coordinates instead of tileX and tileZ.
		return lookup.getModel(false, flags, 0, 0, 0, displayTarget, false);
	}

	@Override
	public final void update(int i, DisplayTarget displayTarget) {
		if(i != -20929) {
			getRenderable(69,81,null);
		}
		updateCallCount++;
		lookup.update(124,displayTarget);
	}

	@Override
	public final boolean isAnimated(boolean bool) {
		if(bool) {
			outgoingOpcode = null;
		}
		isAnimatedCallCount++;
		return lookup.isAnimated(96);
	}

	TileRenderTargetSimple(DisplayTarget displayTarget, LocDefinition objectDef,
							 int chunkX, int chunkY, int type,int heightOffset, int surface, boolean lowDetail, int orientation, int originX,int originZ) {
		// In super, type lands as tileX, heightOffset as height and surface as tileZ. The lookup
		// then reads this.tileX and this.tileZ, which super has already set.
		super(type, heightOffset, surface, RenderModeController.rotateIndex(orientation,11330,originX));
		this.lookup = new TileLookup(displayTarget, objectDef, orientation,originX, chunkX, chunkY, this.tileX, this.tileZ, lowDetail,originZ);
		// Set from a nonzero shadowType at full detail, the same test TileRenderTargetModel uses
		// for castsShadow.
		hasOverlay = ((objectDef.shadowType != 0) && !lowDetail);
	}
}
