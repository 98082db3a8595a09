/**
 * Draws a "You are here" marker and label on the world map at the local player's position.
 * drawYouAreHere checks that the map and screen rectangles are non-empty, then projects the
 * player's world position through the active area. It drops the marker if the point falls outside
 * the visible map bounds. Otherwise it scales the point linearly into the screen rectangle, with Y
 * flipped, and clamps it 8 pixels inside the edges. It then draws a gold X with a black outline
 * and a text label centred to its right.
 */
final class ClientWorldMapMarker {

	private static final String YOU_ARE_HERE_LABEL = "'You are here'";

	/**
	 * Opaque black, used for the icon outline and the label shadow.
	 */
	private static final int MARKER_OUTLINE = 0xff000000;
	private static final int MARKER_GOLD = 0xffcc00;
	private static final int MARKER_HIGHLIGHT = 0xffff66;
	private static final int LABEL_COLOR = 0xbfb8ad;

	/**
	 * The label centre sits 13 + 42 = 55 pixels right of the marker, so the text starts about 13
	 * pixels past it.
	 */
	private static final int LABEL_OFFSET_X = 13;
	private static final int LABEL_HALF_WIDTH = 42;

	private ClientWorldMapMarker() {
	}

	static void drawYouAreHere(DisplayTarget target) {
		if (target == null || GameWorld.myPlayer == null || WorldMapManager.activeArea == null) {
			return;
		}

		int mapWidth = WorldMapManager.mapMaxX - WorldMapManager.mapMinX;
		int mapHeight = WorldMapManager.mapMaxY - WorldMapManager.mapMinY;
		int screenWidth = WorldMapManager.screenMaxX - WorldMapManager.screenMinX;
		int screenHeight = WorldMapManager.screenMaxY - WorldMapManager.screenMinY;

		if (mapWidth <= 0 || mapHeight <= 0 || screenWidth <= 0 || screenHeight <= 0) {
			return;
		}

		// Dividing the world coordinates by 512 and adding the map base gives the coordinates
		// passed to the projection.
		int localSubX = GameWorld.myPlayer.worldX >> 9;
		int localSubY = GameWorld.myPlayer.worldZ >> 9;

		int worldX = MapBaseX.baseX + localSubX;
		int worldY = MapBaseY.baseY + localSubY;

		int[] mapPoint = new int[3];
		// projectWorldToMap fills mapPoint, and only its entries 1 and 2 are used; a false return
		// means the player is not on this area.
		if (!WorldMapManager.activeArea.projectWorldToMap(
				worldX,
				0,
				GameWorld.myPlayer.z,
				worldY,
				mapPoint)) {
			return;
		}

		int mapX = mapPoint[1] - WorldMapManager.offsetX;
		int mapY = mapPoint[2] - WorldMapManager.offsetY;

		if (mapX < WorldMapManager.mapMinX
				|| mapX > WorldMapManager.mapMaxX
				|| mapY < WorldMapManager.mapMinY
				|| mapY > WorldMapManager.mapMaxY) {
			return;
		}

		int screenX = scaleToScreenX(mapX);
		int screenY = scaleToScreenY(mapY);

		screenX = clamp(screenX, WorldMapManager.screenMinX + 8, WorldMapManager.screenMaxX - 8);
		screenY = clamp(screenY, WorldMapManager.screenMinY + 8, WorldMapManager.screenMaxY - 8);

		drawYouAreHereIcon(target, screenX, screenY);
		drawLabel(screenX, screenY);
	}

	private static int scaleToScreenX(int mapX) {
		// The product is done in long to avoid int overflow. For example, map 0..1000 onto screen
		// 0..500 puts mapX 400 at 200.
		return WorldMapManager.screenMinX
				+ (int) ((long) (mapX - WorldMapManager.mapMinX)
						* (WorldMapManager.screenMaxX - WorldMapManager.screenMinX)
						/ (WorldMapManager.mapMaxX - WorldMapManager.mapMinX));
	}

	// Screen Y grows downwards while map Y grows upwards, so the axis is flipped.
	private static int scaleToScreenY(int mapY) {
		// With the same ranges, mapY 400 lands at screenMaxY - 200.
		return WorldMapManager.screenMaxY
				- (int) ((long) (mapY - WorldMapManager.mapMinY)
						* (WorldMapManager.screenMaxY - WorldMapManager.screenMinY)
						/ (WorldMapManager.mapMaxY - WorldMapManager.mapMinY));
	}

	private static void drawYouAreHereIcon(DisplayTarget target, int centerX, int centerY) {
		// The thicker, longer black X is drawn first so the gold X on top leaves a border; a 3x1
		// and a 1x3 highlight then mark the centre.
		drawXStroke(target, centerX, centerY, MARKER_OUTLINE, 5, 2);
		drawXStroke(target, centerX, centerY, MARKER_GOLD, 4, 1);

		target.C(centerX - 1, centerY, 3, 1, MARKER_HIGHLIGHT, 0);
		target.C(centerX, centerY - 1, 1, 3, MARKER_HIGHLIGHT, 0);
	}

	private static void drawXStroke(DisplayTarget target, int anchorX, int anchorY, int color, int radius, int size) {
		// Subtracting half the square size centres each square on the diagonal. A radius of 5
		// draws 11 squares along each of the two diagonals.
		int half = size / 2;

		for (int step = -radius; step <= radius; step++) {
			target.C(anchorX + step - half, anchorY + step - half, size, size, color, 0);
			target.C(anchorX + step - half, anchorY - step - half, size, size, color, 0);
		}
	}

	private static void drawLabel(int anchorX, int anchorY) {
		if (Fonts.defaultFont == null) {
			return;
		}

		int textCenterX = anchorX + LABEL_OFFSET_X + LABEL_HALF_WIDTH;
		textCenterX = clamp(textCenterX, WorldMapManager.screenMinX + LABEL_HALF_WIDTH, WorldMapManager.screenMaxX - LABEL_HALF_WIDTH);

		int textY = anchorY + 4;
		textY = clamp(textY, WorldMapManager.screenMinY + 12, WorldMapManager.screenMaxY - 4);

		// Drawn once offset by one pixel in black as a shadow, then again in the label colour.
		Fonts.defaultFont.drawShadowCentered(textCenterX + 1, -1, YOU_ARE_HERE_LABEL, textY + 1, MARKER_OUTLINE, -28812);
		Fonts.defaultFont.drawShadowCentered(textCenterX, -1, YOU_ARE_HERE_LABEL, textY, LABEL_COLOR, -28812);
	}

	private static int clamp(int value, int minimum, int maximum) {
		// If the range is inverted, for example a screen 60 pixels wide against a 42-pixel half
		// width, the value is returned unchanged.
		if (maximum < minimum) {
			return value;
		}

		if (value < minimum) {
			return minimum;
		}

		if (value > maximum) {
			return maximum;
		}

		return value;
	}
}
