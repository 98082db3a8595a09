final class ClipRegion {
	// Bottom row (inclusive) of the texture raster clip.
	static int maxPlane;
}
