/**
 * Base for frame timers: subclasses keep a ticked time and a target time, and tick first waits out
 * the milliseconds left until the target, then advances the target by one interval and returns how
 * many logic ticks are due. Subclasses differ only in the clock they sample. Static helpers here
 * also move the camera along a spline path and draw minimap icons, both working on shared camera
 * globals.
 */
abstract class ConfigKeyTableG {
	static OpcodeCache fileStore;
	static int updateCalls;
	static int ticksPerSecond = TickRateCalculator.compute(1600, 36161);
	static int renderCalls;
	static OpcodeCache cacheOne;
	static int syncCalls;
	static OpcodeCache cacheTwo;

	public ConfigKeyTableG() {
	}

	abstract int advanceTicks(int check, long interval);

	abstract void reset(int check);

	abstract long elapsedTicks(boolean flag);

	abstract long currentTime(int check);

	final int tick(int threshold, long interval) {
		syncCalls++;
		// elapsedTicks samples the clock and returns the milliseconds left until the target, 0
		// when it is already due.
		long ticks = this.elapsedTicks(true);
		// The wait goes to ItemDefinition.sleep only when it is longer than threshold.
		if (threshold < ticks) {
			ItemDefinition.sleep(threshold - 1, ticks);
		}
		// Returns 1 on schedule, or up to 10 when the loop has fallen behind.
		return this.advanceTicks(-65536, interval);
	}

	public static void release(byte check) {
		cacheOne = null;
		if (check > -2) {
			updateCameraAngles(-53);
		}
		cacheTwo = null;
	}

	static final void updateCameraAngles(int location) {
		updateCalls++;
		// Both a position path and a look-at path must be set; -1 means none.
		if (ClientBusyState.cameraPath == -1 || ClientRenderSettings.lastSelected == -1) {
			return;
		}
		// The step added to progress runs from the start speed toward the target speed as progress
		// grows; e.g. start 100, target 300 and progress 32768 give a step of 100, so progress
		// grows by 200.
		int step = (-CameraStartState.speed + CameraSpeedTarget.state) * CameraBlendState.progress >> 16;
		CameraBlendState.progress += step + CameraStartState.speed;
		// Progress is clamped at 65535; pathJustCompleted is true only on the first frame that
		// reaches the end, since pathComplete is set right after.
		if (CameraBlendState.progress >= 65535) {
			if (!RenderUtils.pathComplete) {
				BaseOffset.pathJustCompleted = true;
			} else {
				BaseOffset.pathJustCompleted = false;
			}
			CameraBlendState.progress = 65535;
			RenderUtils.pathComplete = true;
		} else {
			BaseOffset.pathJustCompleted = false;
			RenderUtils.pathComplete = false;
		}
		float blend = CameraBlendState.progress / 65535.0F;
		float[] position = new float[3];
		// Segment n uses points 2n to 2n+3, so neighbouring segments share two points.
		int pointIndex = 2 * CameraPathCursor.segment;
		int axis = 0;
		int path = ClientBusyState.cameraPath;
		// cubic interpolation of the camera position along its path
		while (axis < 3) {
			int startTerm = CameraMap.paths[path][pointIndex][axis] * 3;
			int controlTerm = CameraMap.paths[path][1 + pointIndex][axis] * 3;
			int curveTerm = 3 * (CameraMap.paths[path][2 + pointIndex][axis] + -CameraMap.paths[path][3 + pointIndex][axis] + CameraMap.paths[path][2 + pointIndex][axis]);
			int startValue = CameraMap.paths[path][pointIndex][axis];
			// A cubic in blend that gives the segment's first point at blend 0.
			position[axis] = blend * (((-curveTerm + CameraMap.paths[path][2 + pointIndex][axis] + (-startValue + controlTerm)) * blend + (curveTerm + (startTerm - controlTerm * 2))) * blend + (-startTerm + controlTerm)) + startValue;
			axis++;
		}
		// Positions are made relative to the map base, 512 units per base step, with Y negated.
		CameraXState.cameraX = -(512 * MapBaseX.baseX) + (int) position[0];
		LocationData.cameraY = (int) position[1] * -1;
		CameraZState.cameraZ = (int) position[2] - 512 * MapBaseY.baseY;
		float[] target = new float[3];
		int targetIndex = 2 * MenuActionUtils.lookSegment;
		int targetPath = ClientRenderSettings.lastSelected;
		int targetAxis = 0;
		// same interpolation for the point the camera looks at
		while (targetAxis < 3) {
			int targetStartTerm = 3 * CameraMap.paths[targetPath][targetIndex][targetAxis];
			int targetControlTerm = 3 * CameraMap.paths[targetPath][targetIndex + 1][targetAxis];
			int targetCurveTerm = 3 * (CameraMap.paths[targetPath][2 + targetIndex][targetAxis] + CameraMap.paths[targetPath][2 + targetIndex][targetAxis] + -CameraMap.paths[targetPath][targetIndex + 3][targetAxis]);
			int targetStartValue = CameraMap.paths[targetPath][targetIndex][targetAxis];
			target[targetAxis] = targetStartValue + ((targetStartTerm + -(targetControlTerm * 2) + targetCurveTerm + blend * (-targetCurveTerm + targetControlTerm + (-targetStartValue + CameraMap.paths[targetPath][targetIndex + 2][targetAxis]))) * blend + (-targetStartTerm + targetControlTerm)) * blend;
			targetAxis++;
		}
		float dx = -position[0] + target[0];
		float dy = (-position[1] + target[1]) * -1.0F;
		float dz = -position[2] + target[2];
		// Pitch and yaw come from the direction to the look-at point and are masked into 0..16383.
		InputStreamAdapter.cameraPitch = (int) (Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 2607.5945876176133) & 0x3FFF;
		CameraYaw.yaw = (int) (-Math.atan2(dx, dz) * 2607.5945876176133) & 0x3FFF;
		// Zoom is interpolated linearly by progress between component 3 of points pointIndex and
		// pointIndex+2.
		MapBaseX.cameraZoom = ((-CameraMap.paths[path][pointIndex][3] + CameraMap.paths[path][2 + pointIndex][3]) * CameraBlendState.progress >> 16) + CameraMap.paths[path][pointIndex][3];
	}

	static final void drawMinimapIcon(byte check, int dx, InterfaceDefinition definition, int x, CacheBase graphics, int iconIndex, long maxDistanceSquared, int dy, int y) {
		renderCalls++;
		int checkValue = 94 / ((61 - check) / 62);
		int distanceSquared = dx * dx + dy * dy;
		// Icons further than maxDistanceSquared are not drawn.
		if (distanceSquared > maxDistanceSquared) {
			return;
		}
		int radius = Math.min(definition.width / 2, definition.height / 2);
		// Inside the circle bounded by the smaller half-dimension the icon is drawn at its own
		// offset.
		if (distanceSquared <= radius * radius) {
			AnchoredTarget.drawOverlayAt(dx, dy, x, y, graphics, definition, MinimapIconSprites.icons[iconIndex], 121);
			return;
		}
		// Edge arrows sit 10 units inside the circle.
		radius -= 10;
		int angle = CameraState.frameCounter == 4 ? (int) CameraYaw.yaw & 0x3FFF : AngleConstants.angleOffset + (int) CameraYaw.yaw & 0x3FFF;
		int sin = TrigTables.sine[angle];
		int cos = TrigTables.cosine[angle];
		// Outside frameCounter 4 the rotation also adds angleOffset, and sin and cos shrink by
		// 256/(256 + zoom).
		if (CameraState.frameCounter != 4) {
			sin = sin * 256 / (256 + CameraZoom.zoom);
			cos = 256 * cos / (256 + CameraZoom.zoom);
		}
		// icons outside the minimap circle are drawn on its edge, pointing towards them
		double direction = Math.atan2((dy * cos) + sin * dx >> 14, dy * -sin + cos * dx >> 14);
		int offsetX = (int)(Math.sin(direction) * radius);
		int offsetY = (int)(radius * Math.cos(direction));
		// The arrow is placed at radius along direction from the box center; screen Y grows
		// downward, hence -offsetY.
		MinimapEdgeSprites.arrows[iconIndex].drawRotated(offsetX + (x + definition.width / 2.0F), -offsetY + (y + definition.height / 2.0F), 4096, (int)(65535.0 * (-direction / 6.283185307179586)));
	}
}
