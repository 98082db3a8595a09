/**
 * The world map elements placed in the active area (OverlayState nodes), walked by
 * SceneTileRenderer.findSelectedEntry. The placements are not decoded.
 */
final class ComponentRegistry2 {
	static BufferPool entries;
}
