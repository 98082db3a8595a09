/** Draws the game scene into the component that holds it. */
final class MapState {
	/** How far behind the looked-at point the player camera stands (world units, 512 a tile). */
	private static final int CAMERA_DISTANCE = 1600;
	/** The scene's near clip distance (world units). */
	private static final int NEAR = 50;

	/**
	 * Sets the scene viewport to the component rectangle (with black bars where the aspect needs
	 * them) and the fog distance, clipped to that rectangle; then, once the region is built and the
	 * local player is there, draws the scene from the camera: the ground of each plane and the tile
	 * walk (Texture.updateVisibility).
	 */
	static void drawScene(int height, int x, int width, int y, boolean alternate, byte guard) {
		DisplayTarget toolkit = ComponentDrawer.renderContext;
		toolkit.ca(x, y, x + width, y + height);
		ResourceCache2.adjustViewport(true, y, x, height, (byte) -112, width);
		InactivePipeline.updateViewport(-5788);
		Player player = GameWorld.myPlayer;
		// The viewport and fog are already set, so an early return still leaves the bars and clip
		// in place.
		if (player == null || SceneRendererArray.renderers == null || PendingLoadHolder.pendingRegion != -1)
			return;
		// camera modes 2 (looking at a tile) and 3 (a path) are placed by the game tick
		if (CameraState.frameCounter != 2 && CameraState.frameCounter != 3)
			followPlayer(player);
		RenderSurface camera = toolkit.createSurface();
		// Translating by the negated camera position puts the camera at the origin. Yaw, then
		// pitch, then turn about it.
		camera.GA(-CameraXState.cameraX, -LocationData.cameraY, -CameraZState.cameraZ);
		camera.P(CameraYaw.yaw);
		camera.S(GameInputStream.cameraPitch);
		// Kept so useSceneCamera and projectOnScene reuse this frame's camera between frames.
		Projection.projector = camera;
		// the colour (the fog colour, as the toolkit has it) and depth of the last frame go
		toolkit.C(ViewportOrigin.start, ViewportOffsets.stageRetries, IntegerNode.extent, Class16.flagCount, SceneOffsets.sceneOffsetX, 0);
		toolkit.clear();
		useSceneCamera(toolkit);
		// The camera's world position is shifted down to its tile.
		setWalkWindow(CameraXState.cameraX >> SceneScale.tileShift, CameraZState.cameraZ >> SceneScale.tileShift);
		if (Texture2D.commandQueue == null)
			Texture2D.commandQueue = new BufferedCommandQueue();
		// Counts only frames whose scene is actually drawn.
		FrameCounter.frame++;
		// Actors are placed before the tile walk so they are drawn in this frame.
		ActorPlacer.placeAll();
		Texture.updateVisibility(0, null, 0, (byte) 0, 0, 0);
		Npc.drawOverheads(Class16.flagCount, false, IntegerNode.extent, ViewportOffsets.stageRetries, ViewportOrigin.start, 0, 0);
	}

	/**
	 * Sets the toolkit to the last scene draw's camera (Projection.projector), centred on the game
	 * view, with its scale and clip distances. The pick between frames (MenuInput, WalkRequest) sets
	 * it again, since a model drawn in an interface after the scene (InterfaceRenderer2) leaves its own.
	 */
	static void useSceneCamera(DisplayTarget toolkit) {
		toolkit.setBuffer(Projection.projector);
		// The centre is the viewport origin plus half its extent. The same scale serves x and y.
		toolkit.m(ViewportOrigin.start + IntegerNode.extent / 2, ViewportOffsets.stageRetries + Class16.flagCount / 2,
				StringHasher.pendingCounter, StringHasher.pendingCounter);
		// The far clip is the view radius in world units, e.g. 25 tiles with a tileShift of 9 is
		// 12800.
		toolkit.sa(NEAR, PlayerModel.tileRadius << SceneScale.tileShift);
	}

	/**
	 * Projects the world point (x, y, z) through the last scene draw's camera as the toolkits do with
	 * useSceneCamera's centre and scale: out gets canvas x, y and the depth. False at or in front of
	 * the near clip, where the ground draw (FullTileRenderer) drops a tile with such a corner; a point
	 * past the far clip or off the canvas, which the toolkit's na drops, is kept, as that draw keeps it.
	 */
	static boolean projectOnScene(int x, int y, int z, int[] out) {
		Projection.projector.writeRegion(x, y, z, out);
		// Rejecting points at or nearer than NEAR also keeps the divisions below from using a tiny
		// or zero depth.
		if (out[2] <= NEAR)
			return false;
		// A perspective divide, e.g. scale 512, x 256 and depth 1024 lands 128 pixels right of
		// centre.
		out[0] = ViewportOrigin.start + IntegerNode.extent / 2 + StringHasher.pendingCounter * out[0] / out[2];
		out[1] = ViewportOffsets.stageRetries + Class16.flagCount / 2 + StringHasher.pendingCounter * out[1] / out[2];
		return true;
	}

	/**
	 * The player camera: it looks at the ground under the local player from CAMERA_DISTANCE away
	 * along the camera's yaw, pitched down (within 1024..3072 as CachedModel2.updateCameraAngles
	 * keeps it).
	 */
	private static void followPlayer(Player player) {
		int pitch = Math.max(1024, Math.min(3072, GameInputStream.cameraPitch));
		// Written back so the stored pitch stays within 1024 to 3072.
		GameInputStream.cameraPitch = pitch;
		// Yaw wraps to 0..16383 to index the trig tables.
		int yaw = CameraYaw.yaw & 0x3fff;
		int ground = NamedQueueEntry.getHeightAt(player.worldX, -1, player.z, player.worldZ);
		// Trig values are scaled by 16384, hence >> 14. With a cosine of 8192 the horizontal part
		// is 800.
		int along = CAMERA_DISTANCE * TrigTables.cosine[pitch] >> 14;
		CameraXState.cameraX = player.worldX + (along * TrigTables.sine[yaw] >> 14);
		CameraZState.cameraZ = player.worldZ - (along * TrigTables.cosine[yaw] >> 14);
		// The vertical part of the distance is taken off the ground height under the player.
		LocationData.cameraY = ground - (CAMERA_DISTANCE * TrigTables.sine[pitch] >> 14);
	}

	/**
	 * The tiles the walk covers: the view radius around the camera tile (kept on the scene's tiles),
	 * within the scene; a tile is in view when an edge of its ground may be on the viewport (FA).
	 */
	private static void setWalkWindow(int tileX, int tileY) {
		int radius = PlayerModel.tileRadius;
		// The camera tile is clamped onto the scene, so a camera off the scene still gets a window
		// at its edge.
		tileX = Math.max(0, Math.min(SceneBounds.sizeX - 1, tileX));
		tileY = Math.max(0, Math.min(SceneBounds.sizeY - 1, tileY));
		Texture2D.friendCheckCode = tileX;
		SceneCenter.tileY = tileY;
		TileBoundsX.unusedCallCount = Math.max(0, tileX - radius);
		// The upper limits are exclusive and the lower ones inclusive.
		TileLimitX.limit = Math.min(SceneBounds.sizeX, tileX + radius);
		TileMinX.start = Math.max(0, tileY - radius);
		TileLimitY.limit = Math.min(SceneBounds.sizeY, tileY + radius);
		// visibilityMap is indexed from tileX - radius, so it needs 2 * radius + 1 entries a side;
		// [radius][radius] is the camera tile.
		for (int dx = 0; dx <= radius * 2; dx++)
			for (int dy = 0; dy <= radius * 2; dy++) {
				int x = tileX - radius + dx, y = tileY - radius + dy;
				boolean inView = false;
				// A tile off the scene skips the corner test and stays out of view.
				for (int corner = 0; corner < 4 && !inView && x >= 0 && y >= 0 && x < SceneBounds.sizeX && y < SceneBounds.sizeY; corner++) {
					// the edge from this corner to the next one round the tile (0, 1, 3, 2)
					int worldX = x + (corner & 1) << SceneScale.tileShift, worldZ = y + (corner >> 1) << SceneScale.tileShift;
					int nextX = x + 1 - (corner >> 1) << SceneScale.tileShift, nextZ = y + (corner & 1) << SceneScale.tileShift;
					// Heights always come from plane 0's ground.
					inView = ComponentDrawer.renderContext.FA(worldX, SceneRendererArray.renderers[0].getHeight(worldX, worldZ), worldZ,
							nextX, SceneRendererArray.renderers[0].getHeight(nextX, nextZ), nextZ);
				}
				ActorBase.visibilityMap[dx][dy] = inView;
			}
	}
}
