/**
 * Builds the minimap image of one plane: 4 by 4 pixels per tile in the ground's minimap colour
 * (a flat overlay tile without one: its south-west shade), with a 48 pixel margin, north up (the
 * top row is the last tile row).
 */
final class MinimapBuilder {
	static boolean build(int plane, DisplayTarget target, byte guard) {
		// With no target or no ground renderer for the plane, nothing is built and the old image
		// stays.
		if (target == null || SceneRendererArray.renderers == null || !(SceneRendererArray.renderers[plane] instanceof AbstractGround))
			return false;
		GroundQuadGrid[][] quads = ((AbstractGround) SceneRendererArray.renderers[plane]).groundQuads;
		OverlayQuadGrid[][] overlays = ((AbstractGround) SceneRendererArray.renderers[plane]).overlayQuads;
		if (quads == null && overlays == null)
			return false;
		int tilesX = MapRegionNode.mapSize;
		int tilesY = DefinitionHolder.defaultLimit;
		// Each tile takes 4 pixels, plus a 48 pixel margin on each side, so 104 tiles give 104*4 +
		// 96 = 512.
		int width = tilesX * 4 + 96;
		int height = tilesY * 4 + 96;
		int[] pixels = new int[width * height];
		for (int x = 0; x < tilesX; x++)
			for (int y = 0; y < tilesY; y++) {
				GroundQuadGrid quad = quads == null ? null : quads[x][y];
				OverlayQuadGrid overlay = overlays == null ? null : overlays[x][y];
				int colour = quad != null ? quad.minimapColour : overlay == null ? 0
						: Palette.hslToRgb[(overlay.secondaryColour != -1 ? overlay.secondaryColour : overlay.colourSW) & 0xffff] & 0xffffff;
				// Tiles with no colour leave their pixels at 0.
				if (colour <= 0)
					continue;
				// Sets the top (alpha) byte to 0xff.
				colour |= 0xff000000;
				// Rows are flipped: with tilesY 104, tile y 0 lands at row 48 + 103*4 = 460.
				int offset = 48 + x * 4 + (48 + (tilesY - 1 - y) * 4) * width;
				for (int row = 0; row < 4; row++, offset += width)
					for (int column = 0; column < 4; column++)
						pixels[offset + column] = colour;
			}
		MinimapState.compass = target.createBitmap(pixels, 0, width, width, height);
		return true;
	}
}
